/*
 * Stand-in for the preference store of HTC's OpenSense social app (authority
 * com.htc.opensense.social, SocialContract.CONTENT_AUTHORITY), another app that no registry
 * serves. It keeps the user's social preferences, such as "key_enable_account_TYPE" (whether the
 * account type's plug-in is on), as key/value text:
 * - query content://com.htc.opensense.social/get_preference?keys=K1&keys=K2 gives the rows
 *   (key, value) of the asked keys that are set;
 * - insert content://com.htc.opensense.social/preference with values key and value sets one.
 */
package com.htc.opensense.social;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SocialPreferenceProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.opensense.social";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    private final Map<String, String> mPreferences = new HashMap<String, String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (!"get_preference".equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {KEY, VALUE});
        for (String key : uri.getQueryParameters("keys")) {
            String value = mPreferences.get(key);
            if (value != null) {
                cursor.addRow(new Object[] {key, value});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!"preference".equals(uri.getLastPathSegment()) || values.getAsString(KEY) == null) {
            throw new IllegalArgumentException("Unknown uri or no key: " + uri);
        }
        mPreferences.put(values.getAsString(KEY), values.getAsString(VALUE));
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, Uri.encode(values.getAsString(KEY)));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return mPreferences.remove(uri.getLastPathSegment()) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".preference";
    }
}
