/*
 * Stand-in for the HTC launcher's settings provider (authority com.htc.launcher.settings), another
 * app that no registry serves. It keeps the launcher's bar, the apps and folders the launcher
 * docks, in an SQLite database of its own: table "launcher_bar", one row a docked item, with the
 * columns the lock screen reads (title, icon as PNG bytes, itemType, cellX, intent as an intent
 * URI, packageName, className, notifyCount, iconPackage, iconResource, iconType, profileId).
 * Rows are added with insert and read with query (selection and arguments as given); update and
 * delete work on the same table. The bar starts empty, as the launcher's does before it is set.
 */
package com.htc.launcher.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class LauncherBarProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.launcher.settings";
    public static final String TABLE_LAUNCHER_BAR = "launcher_bar";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_LAUNCHER_BAR);

    private static final String DB_NAME = "launcher_settings.db";
    private static final int DB_VERSION = 1;

    private SQLiteOpenHelper mHelper;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_LAUNCHER_BAR
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, profileId INTEGER DEFAULT 0,"
                    + " title TEXT, icon BLOB, itemType INTEGER DEFAULT 0, cellX INTEGER,"
                    + " className TEXT, packageName TEXT, intent TEXT, notifyCount INTEGER DEFAULT 0,"
                    + " iconPackage TEXT, iconResource TEXT, iconType INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAUNCHER_BAR);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DBHelper(getContext());
        return true;
    }

    /** "launcher_bar"; anything else is no table of this provider. */
    private static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 1 && TABLE_LAUNCHER_BAR.equals(segments.get(0))) {
            return TABLE_LAUNCHER_BAR;
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = getTable(uri);
        Cursor c = mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder != null ? sortOrder : "cellX");
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        long id = mHelper.getWritableDatabase().insert(table, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }
}
