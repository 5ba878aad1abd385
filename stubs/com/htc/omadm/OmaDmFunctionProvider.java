/*
 * Stand-in for the OMA-DM client's exported function provider (content://com.htc.omadm.ext/function),
 * another app that no registry serves. The device management server can lock the phone remotely
 * (lock(): the DM client then sets Settings.Secure htc_dm_device_lock, htc_dm_device_lock_pin and
 * htc_dm_device_lock_message, which ctrl.DeviceLockCtrl reads) and give the PIN that lifts the lock.
 * HtcDeviceUnlockScreen asks the provider to check a typed PIN: a query whose projection is
 * {"checkPinCode", PIN} gives one row, one column: "1" when the PIN is the stored one, else "0".
 * A right PIN lifts the lock, as the DM client clears its own record.
 */
package com.htc.omadm;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

public class OmaDmFunctionProvider extends ContentProvider {
    public static final String AUTHORITY = "com.htc.omadm.ext";
    static final String KEY_DEVICE_LOCK = "htc_dm_device_lock";
    static final String KEY_DEVICE_LOCK_PIN = "htc_dm_device_lock_pin";
    static final String KEY_DEVICE_LOCK_MESSAGE = "htc_dm_device_lock_message";

    private String mLockPin;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The server locks the phone; with a PIN, the lock can be lifted on the phone with it. */
    public synchronized void lock(String pin, String message) {
        mLockPin = pin;
        ContentResolver cr = getContext().getContentResolver();
        Settings.Secure.putString(cr, KEY_DEVICE_LOCK_MESSAGE, message);
        Settings.Secure.putInt(cr, KEY_DEVICE_LOCK_PIN, pin != null ? 1 : 0);
        Settings.Secure.putInt(cr, KEY_DEVICE_LOCK, 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (projection == null || projection.length < 2 || !"checkPinCode".equals(projection[0])) {
            return null;
        }
        boolean right;
        synchronized (this) {
            right = mLockPin != null && mLockPin.equals(projection[1]);
            if (right) {
                mLockPin = null;
                Settings.Secure.putInt(getContext().getContentResolver(), KEY_DEVICE_LOCK, 0);
            }
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { "result" });
        cursor.addRow(new Object[] { right ? "1" : "0" });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
