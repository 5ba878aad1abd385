/*
 * Runs shortcut-setting updates off the main thread, one start request at a time. Each start
 * request is turned into a message and handled on a single background handler thread, which is
 * created on first use. A visibility update saves the value passed in the intent. A customize
 * update saves the value that SettingDB loads, when one is set. Both paths broadcast a change when
 * they save, and every handled message ends by asking the service to stop for its own start id.
 */
package com.htc.lockscreen.setting;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;

public class SettingService extends Service {
    private static final String LOG_PREFIX = "SettingDBService";
    public static final String EXTRA_ACTION = "setting_action";
    public static final String EXTRA_VALUE = "setting_value";
    public static final String SHORTCUT_VISIBILITY_CHANGED_ACTION = "com.htc.idlescreen.shortcut.visibility.changed";
    
    /**
     * Message codes for the background handler; an unknown action leaves what at 0, which falls to
     * the default case and only stops the request.
     */
    private static final int WHAT_ON_BASE = 30000;
    private static final int WHAT_ON_UPDATE_CUSTOMIZE = WHAT_ON_BASE + 3;

    private static final int WHAT_ON_UPDATE_VISIBILITY = WHAT_ON_BASE + 2;

    /**
     * Built lazily by initBgHandler on the first start request and reused afterwards; onDestroy
     * quits its looper and clears it, so a later start builds a fresh thread.
     */
    public Handler mBgHandler;
        
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Sent after each saved visibility value so that receivers of
     * SHORTCUT_VISIBILITY_CHANGED_ACTION can reload it.
     */
    private void broadcastShortcutChanged() {
        //send broadcast
        Intent i = new Intent(SHORTCUT_VISIBILITY_CHANGED_ACTION);
        HtcLocalBroadcastManagerReflection.getInstance(this).sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        if (mBgHandler != null) {
            mBgHandler.getLooper().quit();
            mBgHandler = null;
        }
        super.onDestroy();

    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        String action = intent.getStringExtra(EXTRA_ACTION);
        MyLog.i(LOG_PREFIX, "onStartCommand action:" + action);

        // init background handler
        initBgHandler();
        
        Message msg = Message.obtain();
        // The start id travels with the message so the handler can stop the service for exactly
        // this request once its work is done.
        msg.arg1 = startId;

        if (SettingDB.ACTION_UPDATE_SHORTCUT_VISIBILITY.equals(action)) {
            // A missing extra is read as 1.
            msg.arg2 = intent.getIntExtra(EXTRA_VALUE, 1);
            msg.what = WHAT_ON_UPDATE_VISIBILITY;

        } else if (SettingDB.ACTION_UPDATE_CUSTOMIZE.equals(action)) {
            msg.what = WHAT_ON_UPDATE_CUSTOMIZE;

        }

        MyUtil.sendMessage(mBgHandler, msg);
        /*
         * If we get killed, after returning from here, restart.
         */
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Synchronized so that concurrent callers cannot start two threads; the null check makes
     * repeated start requests share one looper.
     */
    private synchronized void initBgHandler() {
        if (mBgHandler == null) {
            HandlerThread handlerThread = new HandlerThread("ShortcutDB");
            handlerThread.start();

            Looper looper = handlerThread.getLooper();

            mBgHandler = new MyBGHandler(looper);
        }
    }

    private class MyBGHandler extends Handler {
        public MyBGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int startId = msg.arg1;
            
            switch (msg.what) {
            case WHAT_ON_UPDATE_VISIBILITY:
                int visibility = msg.arg2;
                SettingDB.getInstance().saveShortcutVisibility(SettingService.this, visibility);
                broadcastShortcutChanged();
                break;

            case WHAT_ON_UPDATE_CUSTOMIZE:
                customizeSetting();
                break;

            default:
                break;
            }
            // stopSelfResult stops the service only when startId is the most recent start, so the
            // service stays alive while newer requests are still queued.
            stopSelfResult(startId);

        }

    }

    private void customizeSetting() {
        // if Cust_idlescreen_ShortcutList : Visibility exist, update value
        // Cust_idlescreen_ShortcutList : Visibility Returns 1, TRUE. Returns 0, FALSE.
        boolean ret = false;

        // A negative value means no customized visibility is set, and then nothing is saved or
        // broadcast; a 0, for example, is saved and logged as False.
        int custVisibility = SettingDB.loadSIESCVisibility(this);
        if (custVisibility >= 0) {
            ret = true;
            if (MyLog.IsDebugLog()) {
                Log.v("HtcLockScreen", "Cust_idlescreen_ShortcutList : Visibility> \""
                        + (custVisibility > 0 ? "True" : "False") + "\"");
            }
            SettingDB.getInstance().saveShortcutVisibility(SettingService.this, custVisibility);
        }

        if (ret) {
            broadcastShortcutChanged();
        }
    }

}
