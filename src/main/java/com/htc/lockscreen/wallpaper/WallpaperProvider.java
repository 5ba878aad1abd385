package com.htc.lockscreen.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.htc.lockscreen.debug.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The lock screen wallpaper store that WallpaperSetting reads and writes
 * (content://com.htc.lockscreen.wallpaper.provider), kept per user:
 * - "wallpaper": the wallpaper image file, opened with openFile (mode "r" to read, "w"/"wt" to
 *   write); reading a user's wallpaper before one was written fails with FileNotFoundException.
 * - "wallpaper_type": one row with the column wallpaper_type (WALLPAPER_TYPE_HOME until set);
 *   update with that column sets it.
 * A uri may carry its user as "userId@authority" (ContentProvider.maybeAddUserId); without one it
 * is user 0.
 */
public class WallpaperProvider extends ContentProvider {
    private static final String TAG = "WpProvider";

    private static final String PREFS = "lockscreen_wallpaper";
    private static final String FILE_PREFIX = "lockscreen_wallpaper_";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The user a uri is for: the number before '@' in its authority, else 0. */
    private static int getUserId(Uri uri) {
        String authority = uri != null ? uri.getEncodedAuthority() : null;
        if (authority != null) {
            int at = authority.indexOf('@');
            if (at > 0) {
                try {
                    return Integer.parseInt(authority.substring(0, at));
                } catch (NumberFormatException e) {
                    MyLog.w(TAG, "bad user in " + uri);
                }
            }
        }
        return 0;
    }

    /** The first path segment: "wallpaper", "wallpaper_type" or something this provider lacks. */
    private static String getTable(Uri uri) {
        List<String> segments = uri != null ? uri.getPathSegments() : null;
        return (segments != null && segments.size() == 1) ? segments.get(0) : null;
    }

    private File getWallpaperFile(int userId) {
        return new File(getContext().getFilesDir(), FILE_PREFIX + userId + ".jpg");
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String typeKey(int userId) {
        return WallpaperSetting.KEY_WALLPAPER_TYPE + "_" + userId;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!WallpaperSetting.URI_WALLPAPER.equals(getTable(uri))) {
            throw new FileNotFoundException("no file at " + uri);
        }
        File file = getWallpaperFile(getUserId(uri));
        int pfdMode = ParcelFileDescriptor.parseMode(mode);
        if ((pfdMode & ParcelFileDescriptor.MODE_WRITE_ONLY) == 0
                && (pfdMode & ParcelFileDescriptor.MODE_READ_WRITE) == 0 && !file.isFile()) {
            throw new FileNotFoundException("no wallpaper yet for " + uri);
        }
        return ParcelFileDescriptor.open(file, pfdMode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!WallpaperSetting.URI_WALLPAPER_TYPE.equals(getTable(uri))) {
            return null;
        }
        int type = getPrefs().getInt(typeKey(getUserId(uri)), WallpaperSetting.WALLPAPER_TYPE_HOME);
        MatrixCursor cursor = new MatrixCursor(new String[] {WallpaperSetting.KEY_WALLPAPER_TYPE}, 1);
        cursor.addRow(new Object[] {type});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!WallpaperSetting.URI_WALLPAPER_TYPE.equals(getTable(uri)) || values == null
                || values.getAsInteger(WallpaperSetting.KEY_WALLPAPER_TYPE) == null) {
            return 0;
        }
        int type = values.getAsInteger(WallpaperSetting.KEY_WALLPAPER_TYPE);
        getPrefs().edit().putInt(typeKey(getUserId(uri)), type).commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** Deleting "wallpaper" removes the user's wallpaper image. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (WallpaperSetting.URI_WALLPAPER.equals(getTable(uri))) {
            File file = getWallpaperFile(getUserId(uri));
            return file.delete() ? 1 : 0;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String table = getTable(uri);
        if (WallpaperSetting.URI_WALLPAPER.equals(table)) {
            return "image/jpeg";
        } else if (WallpaperSetting.URI_WALLPAPER_TYPE.equals(table)) {
            return "vnd.android.cursor.item/vnd.com.htc.lockscreen.wallpaper_type";
        }
        return null;
    }
}
