/*
 * Sets up the wallpaper provider app for a test. install registers a package that declares a
 * settings activity with the shadow package manager, and creates the provider class at its
 * authority. add inserts one wallpaper row and writes a JPEG image under that row's id. settings
 * writes the settings row and setting reads one column of it. Because add, settings and setting
 * all go through the provider, install must run first.
 */
package com.htc.lockscreen.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prassein.sit.htc.provider.SinaWallpaperProvider;

import org.robolectric.Robolectric;

import java.io.OutputStream;

/** The Sina wallpaper app (com.prassein.sit.htc) as a run sets it up: installed, with wallpapers. */
final class SinaApp {
    static final String PACKAGE = "com.prassein.sit.htc";
    /**
     * The intro, image/<id> and settings paths are appended to this base URI.
     */
    static final Uri PROVIDER = Uri.parse("content://" + SinaWallpaperProvider.AUTHORITY);

    private SinaApp() {
    }

    static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // The activity is declared on the package so that the lock screen's settings button has a
        // SettingsActivity in this package to start.
        ActivityInfo settings = new ActivityInfo();
        settings.name = PACKAGE + ".activity.SettingsActivity";
        settings.packageName = PACKAGE;
        settings.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {settings};
        shadowOf(context.getPackageManager()).installPackage(info);
        // Robolectric creates the provider and registers it for its authority, so content resolver
        // calls in tests reach it.
        Robolectric.setupContentProvider(SinaWallpaperProvider.class, SinaWallpaperProvider.AUTHORITY);
    }

    /** A wallpaper the app has fetched: its row and its image, a plain colour, width x height. */
    static void add(Context context, String id, String title, String intro, int color, int width,
            int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("introContent", intro);
        values.put("url", "http://example.com/" + id);
        context.getContentResolver().insert(Uri.withAppendedPath(PROVIDER, "intro"), values);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        // The image goes through the provider's output stream at image/<id> as a quality-100 JPEG.
        // try-with-resources closes the stream even if compression fails.
        try (OutputStream out = context.getContentResolver().openOutputStream(
                Uri.withAppendedPath(PROVIDER, "image/" + id))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** The app's settings: wallpapers on the lock screen, and the change period (-1: by hand). */
    static void settings(Context context, boolean enable, int minutes) {
        ContentValues values = new ContentValues();
        // The enable flag is stored as the text "true" or "false".
        values.put("isAutoLock", String.valueOf(enable));
        values.put("changeFrequency", minutes);
        context.getContentResolver().update(Uri.withAppendedPath(PROVIDER, "settings"), values, null, null);
    }

    /**
     * Reads the first settings row and returns the column as a string, so numbers come back as
     * text such as "-1".
     */
    static String setting(Context context, String column) {
        try (android.database.Cursor c = context.getContentResolver().query(
                Uri.withAppendedPath(PROVIDER, "settings"), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }
}
