/*
 * Checks that a bitmap saved through WallpaperSetting becomes the background of the lock screen's
 * root view when the type is custom, and that the home type leaves the background null. Each test
 * starts the host, changes the setting, and calls Waits.settle before asserting. solid builds a 64
 * by 96 bitmap of one colour, so Waits.assertBackground can check the background by colour.
 */
package com.htc.lockscreen.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The lock screen's own wallpaper: saved through WallpaperSetting, shown as the background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockWallpaperTest {
    private final WallpaperSetting mSetting = WallpaperSetting.getInstance();

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void savedWallpaperBecomesTheBackgroundAsCustom() throws Exception {
        HostExample host = HostExample.start(null);
        Waits.settle();
        // Before any wallpaper is saved, the root has no background.
        assertNull(host.manager.getRootView().getBackground());

        // A bitmap saved this way returns true and sets the type to custom.
        assertTrue(mSetting.setLockScreenWallpaper(host.context, solid(Color.BLUE)));
        Waits.settle();

        assertEquals(WallpaperSetting.WALLPAPER_TYPE_CUSTOM, mSetting.getWallpaperType(host.context));
        Waits.assertBackground(host, Color.BLUE);
    }

    /** A Sina wallpaper keeps the type; the home type clears the background. */
    @Test
    public void sinaWallpaperKeepsTheTypeAndHomeTypeClearsTheBackground() throws Exception {
        HostExample host = HostExample.start(null);
        // Passing true stores the image but leaves the type as home, so no background appears yet.
        mSetting.setLockScreenWallpaper(host.context, solid(Color.RED), true);
        Waits.settle();
        assertEquals(WallpaperSetting.WALLPAPER_TYPE_HOME, mSetting.getWallpaperType(host.context));
        assertNull(host.manager.getRootView().getBackground());

        // The lock-wallpaper-changed broadcast, sent under that permission, makes the root show
        // the stored red image.
        host.context.sendBroadcast(new Intent(WallpaperSetting.ACTION_LS_WALLPAPER_CHANGED),
                "com.htc.permission.APP_DEFAULT");
        Waits.settle();
        Waits.assertBackground(host, Color.RED);

        // Setting the type back to home clears the background again.
        mSetting.setWallpaperType(host.context, WallpaperSetting.WALLPAPER_TYPE_HOME);
        Waits.settle();
        assertNull(host.manager.getRootView().getBackground());
    }
}
