/*
 * Serves one read-only query that tells a caller how to ask the user to confirm the device
 * credential. A query on the confirm_device_credential path takes a title and a description from
 * the selection arguments and checks whether the lock is secure. It returns a one-row, one-column
 * cursor holding either a serialized intent URI or an empty string. Every other path returns a
 * null cursor, and every write operation returns null or zero without touching any data.
 */
package com.htc.lockscreen.service;

import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;

public class IntentProvider extends ContentProvider
{
    private static final String LOG_PREFIX = "IntentProvider";

    public static final String ACTION_CONFIRM_DEVICE_CREDENTIAL = "android.app.action.CONFIRM_DEVICE_CREDENTIAL";

    private static final String DB_AUTHORITY = "com.htc.lockscreen.service.intent_provider";

    private static final String DB_ConfirmDeviceCredential = "confirm_device_credential";
    private static final String COL_ConfirmDeviceCredentialIntent_uri = "intent_uri";
    private static final String[] COL_ConfirmDeviceCredentialIntent =  {COL_ConfirmDeviceCredentialIntent_uri};

    private static final int CODE_ConfirmDeviceCredential = 1;

    /**
     * Maps the one supported path under DB_AUTHORITY to CODE_ConfirmDeviceCredential; any other
     * URI matches NO_MATCH and falls to the default branch of query.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        sURLMatcher.addURI(DB_AUTHORITY,  DB_ConfirmDeviceCredential, CODE_ConfirmDeviceCredential);
    }

    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;

        switch ( sURLMatcher.match(uri) )
        {
            case CODE_ConfirmDeviceCredential:
                // selectionArgs must hold at least two entries, title first and description
                // second; projection, selection and sortOrder are not read.
                cursor = createConfirmDeviceCredentialIntent(selectionArgs[0], selectionArgs[1]);
                break;

            default:
                break;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

	@Override
	public String getType(Uri uri) {
		return null;
	}

    /**
     * Builds the one-row answer for query: the cursor is sized for a single row and has only the
     * intent_uri column.
     */
    private Cursor createConfirmDeviceCredentialIntent(CharSequence title, CharSequence description)
    {
        MyLog.si(LOG_PREFIX, "createConfirmDeviceCredentialIntent title:" + title + " description:" + description);

        Context context = getContext();
        LockUtils lockUtils = new LockUtils(context);

        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

        MatrixCursor cursor = new MatrixCursor(COL_ConfirmDeviceCredentialIntent, 1);

        Object[] row = new Object[1];
        // The lock counts as secure when either LockUtils or the platform KeyguardManager reports
        // it, so one positive check is enough to produce an intent.
        if ( lockUtils.isSecure() || keyguardManager.isKeyguardSecure() )
        {
            Intent intent = new Intent(ACTION_CONFIRM_DEVICE_CREDENTIAL);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_DESCRIPTION, description);
            intent.setPackage("com.android.settings");
            // toUri(0) flattens the action, extras and target package into one string so it fits
            // the single text column; a caller can rebuild the intent with Intent.parseUri.
            row[0] = intent.toUri(0);
        }
        else
        {
            // An empty string, not a missing row, marks a device with no secure lock, so the row
            // always exists and the caller only has to test for emptiness.
            row[0] = "";
        }

        cursor.addRow(row);

        return cursor;
    }

    public static final String EXTRA_DESCRIPTION = "android.app.extra.DESCRIPTION";

    public static final String EXTRA_TITLE = "android.app.extra.TITLE";
}
