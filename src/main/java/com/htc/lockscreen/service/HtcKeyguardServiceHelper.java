/*
 * Binds to the lock screen command service in the com.htc.lockscreen package and forwards screen
 * actions to it as an int in a Bundle. updateScreen posts a message to a main-looper handler. The
 * handler calls the remote service directly when a binder is connected; otherwise it keeps the
 * action in mPendingAction. When the connection comes up, onServiceConnected stores the interface
 * and posts a check message that replays the stored action and then clears it. The constructor
 * starts binding, and cleanUp drops queued messages and unbinds; bind and unbind both hold the
 * object's monitor.
 */
package com.htc.lockscreen.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreen.ILockScreenCommandService;
import com.htc.lockscreen.LockScreenCommandService;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

public class HtcKeyguardServiceHelper {
    private static final String TAG = "kgServHelp";
    private static final String KEYGUARD_PACKAGE = "com.htc.lockscreen";
    private static final String KEYGUARD_CLASS = "com.htc.lockscreen.LockScreenCommandService";

    /**
     * Bundle key under which doKeyguardAction puts the action int sent with each command.
     */
    private static final String KEY_ACTION = "htc_lockscreen_action";
    public static final int ACTION_NONE = 0;
    public static final int ACTION_GOTO_LOCK_SCREEN = 200;
    public static final int ACTION_GOTO_UNLOCK_SCREEN = 300;

    /**
     * Message codes for mHandler, kept apart from the 2001-2008 codes used by the reminder stub's
     * handler.
     */
    private static final int WHAT_UPDATE_SCREEN = 3001;
    private static final int WHAT_CHECK_PENDING_ACTION = 3002;

    /**
     * Set in onServiceConnected and nulled on disconnect or unbind; while it is null,
     * doUpdateScreen defers the action instead of calling the service.
     */
    ILockScreenCommandService mKeyguardService;
    MyHandler mHandler;
    private Context mContext;
    private boolean mHasKeyguardService = true;
    /**
     * Non-null from the start of binding until unbinding, so checkServiceStatus can skip a second
     * bind or an unbind when nothing is bound.
     */
    private ServiceConnection mKeyguardConnection;
    /**
     * Holds at most one deferred action: a newer deferred action overwrites it, and a direct call
     * resets it to ACTION_NONE.
     */
    private int mPendingAction = ACTION_NONE;

    public HtcKeyguardServiceHelper(Context context) {
        mContext = context;
        // Both the handler and the ServiceConnection callbacks run on the main thread, so
        // mPendingAction and mKeyguardService are read and written on one thread.
        mHandler = new MyHandler(Looper.getMainLooper());
        checkServiceStatus(true);
    }

    public void cleanUp() {
        // Queued updates are removed before unbinding so none of them runs against a helper that
        // is being torn down.
        clearAllMessages();
        checkServiceStatus(false);
    }

    public boolean hasKeyguardService() {
        return mHasKeyguardService;
    }

    public void updateScreen(int what) {
        // Only the latest request survives: calling with 200 and then 300 before the handler runs
        // delivers only 300.
        MyUtil.removeMessage(mHandler, WHAT_UPDATE_SCREEN);
        Message msg = Message.obtain();
        if(null != msg) {
            msg.what = WHAT_UPDATE_SCREEN;
            msg.arg1 = what;
            MyUtil.sendMessage(mHandler, msg);
        }
    }

    private void updatePendingFlag(int action) {
        mPendingAction = action;
    }

    private void clearAllMessages() {
        MyUtil.removeMessage(mHandler, WHAT_UPDATE_SCREEN);
        MyUtil.removeMessage(mHandler, WHAT_CHECK_PENDING_ACTION);
    }

    /**
     * A repeated call with the same argument does nothing, because the connection field shows
     * whether a bind is already in place.
     */
    private synchronized void checkServiceStatus(boolean binding) {
        if(binding) {
            if(null == mKeyguardConnection) {
                bindKeyguardService();
            }
        } else {
            if(null != mKeyguardConnection) {
                unBindKeyguardService();
            }
        }
    }

    private void doUpdateScreen(int action) {
        int pending = ACTION_NONE;
        // Only remember the action for later when a keyguard service is expected
        int pendingAction = mHasKeyguardService ? action : ACTION_NONE;

        // Example: if 300 arrives before the connection, mPendingAction becomes 300; if it arrives
        // while connected, the call goes out and an older pending action is reset to ACTION_NONE.
        if(null != mKeyguardService) {
            doKeyguardAction(action);
        } else {
            pending = pendingAction;
        }
        updatePendingFlag(pending);
    }

    private void doKeyguardAction(int action) {
        // Any exception from the remote call is logged and swallowed, and the action is not queued
        // again.
        try {
            Bundle params = new Bundle();
            params.putInt(KEY_ACTION, action);
            mKeyguardService.doKeyguardAction(LockScreenCommandService.ACTION_REMINDER_COMMAND, params);
        } catch(Exception e) {
            MyLog.w(TAG, "doKeyguardAction e: " + e);
        }
    }

    private void checkPendingAction() {
        // Runs after onServiceConnected; the flag is cleared even when the replayed call fails, so
        // each pending action is tried only once.
        if(ACTION_NONE != mPendingAction) {
            doKeyguardAction(mPendingAction);
            updatePendingFlag(ACTION_NONE);
        }
    }

    /**
     * Wraps the raw binder in the interface proxy and returns null if that throws.
     */
    final ILockScreenCommandService getService(IBinder service) {
        try {
            return ILockScreenCommandService.Stub.asInterface(service);
        } catch(Exception e) {
            MyLog.i(TAG, "getService e: " + e);
        }
        return null;
    }

    private void bindKeyguardService() {
        synchronized(this) {
            if(mHasKeyguardService && null != mContext) {
                // The connection object is stored before bindService is called, so it also stays
                // set when bindService returns false.
                mKeyguardConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName comp, IBinder service) {
                        MyLog.d(TAG, "Connected: " + this);
                        mKeyguardService = getService(service);
                        // The replay goes through the handler rather than running here, so it is
                        // serialized with doUpdateScreen after mKeyguardService is set.
                        MyUtil.sendMessage(mHandler, WHAT_CHECK_PENDING_ACTION);
                    }

                    public void onServiceDisconnected(ComponentName comp) {
                        MyLog.d(TAG, "Disconnected: " + this);
                        // After a disconnect, updates are deferred again until onServiceConnected
                        // runs once more.
                        mKeyguardService = null;
                    }
                };

                Intent intent = new Intent();
                if(null != intent) {
                    intent.setClassName(KEYGUARD_PACKAGE, KEYGUARD_CLASS);
                    // BIND_AUTO_CREATE makes the system create the target service if it is not
                    // running; failure is only logged.
                    if(!mContext.bindService(intent, mKeyguardConnection, Context.BIND_AUTO_CREATE)) {
                        MyLog.d(TAG, "bindServiceAsUser Fail");
                    }
                }
            }
        }
    }

    private void unBindKeyguardService() {
        synchronized(this) {
            if(null != mKeyguardConnection && null != mContext) {
                try {
                    // unbindService throws IllegalArgumentException for a connection that is not
                    // registered, so the call is wrapped and the fields are reset either way.
                    mContext.unbindService(mKeyguardConnection);
                    MyLog.d(TAG, "un-bindService");
                } catch(Exception e) {
                    MyLog.w(TAG, "un-bindService e: " + e);
                }
                // Clearing the connection lets a later checkServiceStatus(true) bind again.
                mKeyguardConnection = null;
                mKeyguardService = null;
            }
        }
    }

    class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if(null != msg) {
                // Unknown message codes are ignored.
                switch(msg.what) {
                    case WHAT_UPDATE_SCREEN: {
                        doUpdateScreen(msg.arg1);
                        break;
                    }
                    case WHAT_CHECK_PENDING_ACTION: {
                        checkPendingAction();
                        break;
                    }
                }
            }
        }
    }

}
