/*
 * Robolectric test of the theme flow. It writes a green one-colour JPEG into a theme folder,
 * points the htc_theme_path system setting at that folder, installs the launcher and starts the
 * host, then lets queued work run through Waits.settle. It then rewrites the JPEG in red, renames
 * the first bar shortcut through LauncherBarProvider and raises htc_theme_changed_0. The shortcuts
 * must show the new title, while the lock wallpaper id taken after the first start must stay the
 * same.
 */
package com.htc.lockscreen.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import com.htc.launcher.settings.LauncherBarProvider;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.example.Launcher;
import com.htc.lockscreen.setting.SettingDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A Sense theme: its lock wallpaper is taken over once; a theme change re-reads the shortcuts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeChangeTest {

    /** The theme's lock screen wallpaper, THEME/wallpaper/lockscreen.jpg, in one colour. */
    private static void lockscreenJpg(File theme, int color) throws Exception {
        // The path is relative to the theme folder, so the second call overwrites the same file,
        // and mkdirs matters only on the first call.
        File file = new File(theme, "wallpaper/lockscreen.jpg");
        file.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the decoded colour close to the one given, within the tolerance
            // that Waits.near allows.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @Test
    public void themeChangeRereadsShortcutsAndTheLockWallpaperIsTakenOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File theme = new File(context.getFilesDir(), "theme");
        lockscreenJpg(theme, Color.GREEN);
        // The path is stored before the launcher and host start, so anything they read at start-up
        // already sees the green theme.
        Settings.System.putString(context.getContentResolver(), "htc_theme_path", theme.getPath());
        Launcher.install(context);
        HostExample host = HostExample.start(null);
        Waits.settle();
        // The theme's lock wallpaper became the system's lock wallpaper (the lock screen recycles
        // its copy, so its id tells it).
        WallpaperManager wallpapers = WallpaperManager.getInstance(context);
        int lockId = wallpapers.getWallpaperId(WallpaperManager.FLAG_LOCK);
        // A positive id alone would not show that a bitmap was stored, so both are checked; only
        // the id is kept for the final comparison.
        assertTrue(lockId > 0 && shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertEquals("Phone", SettingDB.getInstance().getShortcutInfos(context).get(0).getTitle());

        // The user applies another theme: new icons in the bar, another lock wallpaper.
        lockscreenJpg(theme, Color.RED);
        ContentValues values = new ContentValues();
        values.put("title", "Dialer");
        // Only the row with cellX 0 is renamed, and get(0) is expected to be that row once the
        // shortcuts are read again.
        context.getContentResolver().update(LauncherBarProvider.CONTENT_URI, values, "cellX = 0", null);
        // Slot 0's changed flag set to 1 is the theme-change signal; settle then lets the lock
        // screen process it.
        Settings.System.putInt(context.getContentResolver(), "htc_theme_changed_0", 1);
        Waits.settle();
        assertEquals("Dialer", SettingDB.getInstance().getShortcutInfos(context).get(0).getTitle());

        WallpaperSetting.getInstance().setWallpaperType(context, WallpaperSetting.WALLPAPER_TYPE_HOME);
        Waits.settle();
        // The id must not change even though the JPEG is now red, so the theme's wallpaper is not
        // taken over a second time.
        assertEquals(lockId, wallpapers.getWallpaperId(WallpaperManager.FLAG_LOCK));
    }
}
