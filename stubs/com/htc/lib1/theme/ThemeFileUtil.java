/*
 * Stand-in for HTC's theme file library (com.htc.lib1.theme.ThemeFileUtil), served by no registry.
 * On HTC phones it unpacks the files of the applied Sense theme and says where they are. Here the
 * applied theme's folder is the one Settings.System "htc_theme_path" names (the key the
 * HtcCommonUtil stand-in reads too); a theme's files are looked up in it, and each applied theme
 * type is recorded with its time in the caller's shared preferences.
 */
package com.htc.lib1.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.File;

public class ThemeFileUtil {
    public static final String SETTING_THEME_PATH = "htc_theme_path";
    private static final String PREFS = "htc_applied_theme_info";

    /** The theme files the lock screen asks for, with their place inside a theme folder. */
    public enum ThemeFile {
        WallpaperLockscreen("wallpaper/lockscreen.jpg");

        private final String mRelativePath;

        ThemeFile(String relativePath) {
            mRelativePath = relativePath;
        }

        public String getRelativePath() {
            return mRelativePath;
        }
    }

    /** The applied theme's folder, ending in '/', or null when no theme is applied. */
    public static String getAppsThemePath(Context context) {
        if (context == null) {
            return null;
        }
        String path = Settings.System.getString(context.getContentResolver(), SETTING_THEME_PATH);
        if (path == null || path.length() == 0) {
            return null;
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /** The files of the applied theme for this type that exist; empty when there are none. */
    public static File[] getThemeFiles(Context context, ThemeFile type) {
        String folder = getAppsThemePath(context);
        if (folder == null || type == null) {
            return new File[0];
        }
        File file = new File(folder + type.getRelativePath());
        return file.isFile() ? new File[] {file} : new File[0];
    }

    /** Records that a theme of this type was applied now. */
    public static void saveAppliedThemeInfo(Context context, int type) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putLong("applied_" + type, System.currentTimeMillis()).apply();
    }
}
