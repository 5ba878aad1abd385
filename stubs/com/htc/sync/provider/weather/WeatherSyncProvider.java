/*
 * Stand-in for the HTC weather app's sync provider (authority com.htc.sync.provider.weather),
 * another app that no registry serves. It keeps the store that the com.htc.lib2.weather
 * stand-ins read, in an SQLite database of its own:
 * - "location": the places apps keep (columns app, name, timezoneId);
 * - "data": the weather kept for a request (columns request, name, timezoneId, sunset "HH:mm").
 * Rows are added with insert and read with query (selection and arguments as given); update and
 * delete work on the same tables.
 */
package com.htc.sync.provider.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class WeatherSyncProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.sync.provider.weather";
    public static final String TABLE_LOCATION = "location";
    public static final String TABLE_DATA = "data";

    private static final String DB_NAME = "weather_sync.db";
    private static final int DB_VERSION = 1;

    private SQLiteOpenHelper mHelper;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_LOCATION
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app TEXT, name TEXT, timezoneId TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_DATA
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, request TEXT, name TEXT,"
                    + " timezoneId TEXT, sunset TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DBHelper(getContext());
        return true;
    }

    /** "location" or "data"; anything else is no table of this provider. */
    private static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 1) {
            String table = segments.get(0);
            if (TABLE_LOCATION.equals(table) || TABLE_DATA.equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = getTable(uri);
        Cursor c = mHelper.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder != null ? sortOrder : "_id");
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
