/*
 * Writes a plain 2000 by 1000 PNG to the cache directory and hands its path to the BlinkFeed
 * manager in a Bundle under the wallpaper key. It then checks the bounds of the drawable that
 * getWallPaper returns for it.
 */
package com.htc.lockscreen.bfcontent;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.Bundle;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The BlinkFeed wallpaper fills the content's height, centred, when it is wider than the screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBoundsTest {

    @Test
    public void aWideWallpaperIsCentred() throws Exception {
        HostExample host = HostExample.start(null);
        HtcBFContainerViewManager feed = host.manager.getHtcBFContainerViewManager();
        // The feed is made visible, and visibleTexts called once, before the wallpaper is asked
        // for.
        feed.updateBFVisibility(true);
        host.visibleTexts();
        File picture = new File(host.context.getCacheDir(), "feed_wallpaper.png");
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", picture);
        Bundle data = new Bundle();
        data.putString(ContainerConst.STR_KEY_WALLPAPER, picture.getAbsolutePath());

        Rect bounds = feed.getWallPaper(data).getBounds();

        // Scaled so its height fills 1920, the picture becomes 2000 × 1920 / 1000 = 3840 wide, so
        // centred on x 540 it spans 540 − 1920 to 540 + 1920.
        assertEquals(new Rect(540 - 1920, 0, 540 + 1920, 1920), bounds);
    }
}
