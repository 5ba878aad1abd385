/*
 * Stand-in for HTC's usage-profile manager (com.htc.lib1.upm.HtcUPManager), served by no registry.
 * The real one queues usage records and uploads them to HTC's servers; here each record is kept in
 * the local database htc_upm.db (table records: time, actor_type, actor_id, action, data), where
 * it can be read back.
 */
package com.htc.lib1.upm;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class HtcUPManager implements UPManager {
    public static final String DATABASE_NAME = "htc_upm.db";
    public static final String TABLE_RECORDS = "records";

    private static HtcUPManager sInstance;

    private final SQLiteOpenHelper mHelper;
    private boolean mDebugLog;

    private HtcUPManager(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " time INTEGER, actor_type TEXT, actor_id TEXT, action TEXT, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized HtcUPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HtcUPManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private void insert(String actorType, String actorId, String action, String data) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("actor_type", actorType);
        values.put("actor_id", actorId);
        values.put("action", action);
        values.put("data", data);
        mHelper.getWritableDatabase().insert(TABLE_RECORDS, null, values);
        if (mDebugLog) {
            Log.d("write " + actorType + "/" + actorId + "/" + action + ": " + data);
        }
    }

    @Override
    public void write(String actorType, String actorId, String action, String parameter, int priority) {
        insert(actorType, actorId, action, parameter + "=" + priority);
    }

    @Override
    public void write(String actorType, String actorId, String action, String[] keys, String[] values) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                data.append('&');
            }
            data.append(keys[i]).append('=').append(i < values.length ? values[i] : "");
        }
        insert(actorType, actorId, action, data.toString());
    }

    @Override
    public void secureWrite(String actorType, String actorId, String action, String parameter, int priority) {
        write(actorType, actorId, action, parameter, priority);
    }

    @Override
    public void enableDebugLog(boolean flag) {
        mDebugLog = flag;
    }

    @Override
    public void enableSendingOnNonHtcDevice(boolean flag) {
    }
}
