/*
 * Binder implementation of the reminder service interface. Incoming binder calls are turned into
 * messages on a main-looper handler, so the client list and both helpers are touched only on the
 * main thread. Remote clients are registered by binder identity and receive view-mode changes or
 * unlock callbacks through doNotify. View-mode registration and unlock are forwarded to
 * HtcReminderServiceHelper, which gets this stub through setClient. Lock and unlock screen
 * requests go to HtcKeyguardServiceHelper. Teardown is queued as its own message: it detaches from
 * the helper, drops the clients and unbinds the keyguard service.
 */
package com.htc.lockscreen.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;
import com.htc.reminderview.service.IHtcReminderClient;
import com.htc.reminderview.service.IHtcReminderService;

import java.util.ArrayList;

public class HtcReminderServiceStub extends IHtcReminderService.Stub {
    private static final String TAG = "RemiServStub";

    /**
     * The only command sendCommand acts on; any other action string is logged and ignored.
     */
    private static final String ACTION_GOTO_LOCKSCREEN = "backToLockScreen";
    private static final int WHAT_REGISTER_CLIENT = 2001;
    private static final int WHAT_UNREGISTER_CLIENT = 2002;
    private static final int WHAT_REGISTER_VIEWMODE = 2003;
    private static final int WHAT_UNREGISTER_VIEWMODE = 2004;
    private static final int WHAT_NOTIFY = 2005;
    private static final int WHAT_UNLOCK = 2006;
    private static final int WHAT_GOTO_LOCKSCREEN = 2007;
    private static final int WHAT_CLEANUP = 2008;

    /**
     * Values carried in arg1 of a WHAT_NOTIFY message to choose which client callback doNotify
     * calls.
     */
    private static final int NOTIFY_VIEWMODE = 1001;
    private static final int NOTIFY_UNLOCK = 1002;

    /**
     * Changed only on the handler thread; after doCleanUp it is null, which turns register,
     * unregister and notify into no-ops.
     */
    private ArrayList<IHtcReminderClient> mHtcReminderClients;
    private MyHandler mHandler;
    private Context mContext;

    private HtcReminderServiceHelper mHtcReminderServiceHelper;
    private HtcKeyguardServiceHelper mHtcKeyguardServiceHelper;

    public HtcReminderServiceStub(Context context, HtcReminderServiceHelper helper) {
        mContext = context;
        // Binder calls arrive on binder threads, and this main-looper handler puts them in one
        // order on one thread.
        mHandler = new MyHandler(Looper.getMainLooper());
        mHtcReminderClients = new ArrayList<IHtcReminderClient>();
        mHtcReminderServiceHelper = helper;
        if(null != mHtcReminderServiceHelper) {
            mHtcReminderServiceHelper.setClient(this);
        }
        // Creating the keyguard helper starts binding the keyguard service at once.
        mHtcKeyguardServiceHelper = new HtcKeyguardServiceHelper(mContext);
    }

    public void cleanUp() {
        MyLog.i(TAG, "cleanUp");
        // WHAT_CLEANUP is not among the codes cleared, so the cleanup message posted next
        // survives; a second cleanUp queues another cleanup that finds every field already null.
        clearAllMessages();
        MyUtil.sendMessage(mHandler, WHAT_CLEANUP);
    }

    private void doCleanUp() {
        if(null != mHtcReminderServiceHelper) {
            mHtcReminderServiceHelper.setClient(null);
        }
        if(null != mHtcReminderClients) {
            mHtcReminderClients.clear();
            mHtcReminderClients = null;
        }
        if(null != mHtcKeyguardServiceHelper) {
            mHtcKeyguardServiceHelper.cleanUp();
            mHtcKeyguardServiceHelper = null;
        }
    }

    private void clearAllMessages() {
        MyUtil.removeMessage(mHandler, WHAT_REGISTER_CLIENT);
        MyUtil.removeMessage(mHandler, WHAT_UNREGISTER_CLIENT);
        MyUtil.removeMessage(mHandler, WHAT_REGISTER_VIEWMODE);
        MyUtil.removeMessage(mHandler, WHAT_UNREGISTER_VIEWMODE);
        MyUtil.removeMessage(mHandler, WHAT_NOTIFY);
        MyUtil.removeMessage(mHandler, WHAT_GOTO_LOCKSCREEN);
        MyUtil.removeMessage(mHandler, WHAT_UNLOCK);
    }

    /**
     * Runs on the calling binder thread, not through the handler, and falls back to VIEW_MODE_NONE
     * when the helper is missing or throws.
     */
    public int getViewMode() {
        // 999999999 is used as "no view mode"
        int viewMode = HtcReminderServiceHelper.VIEW_MODE_NONE;
        try {
            if(null != mHtcReminderServiceHelper) {
                viewMode = mHtcReminderServiceHelper.getViewMode();
            }
        } catch(Exception e) {
            MyLog.w(TAG, "getVM e: " + e);
        }
        return viewMode;
    }

    public void notifyViewModeChange(int viewMode) {
        Message msg = Message.obtain();
        if(null != msg) {
            msg.what = WHAT_NOTIFY;
            msg.arg1 = NOTIFY_VIEWMODE;
            // The new view mode rides in arg2, so it can be passed from any thread and delivered
            // on the handler thread.
            msg.arg2 = viewMode;
            MyUtil.sendMessage(mHandler, msg);
        }
    }

    public void notifyUnlock() {
        Message msg = Message.obtain();
        if(null != msg) {
            msg.what = WHAT_NOTIFY;
            msg.arg1 = NOTIFY_UNLOCK;
            // arg2 is not used for unlock; it is filled only so the message has the same shape as
            // a view-mode notification.
            msg.arg2 = HtcReminderServiceHelper.VIEW_MODE_NONE;
            MyUtil.sendMessage(mHandler, msg);
        }
    }

    private void doNotify(int type, int viewMode) {
        if(null != mHtcReminderClients) {
            IHtcReminderClient client = null;
            try {
                // The size is read once; that is safe because the list is changed only on this
                // same handler thread.
                final int size = mHtcReminderClients.size();
                for(int i = 0; i < size; i++) {
                    // A failing client is logged and the remaining clients are still notified
                    try {
                        client = mHtcReminderClients.get(i);
                        if(null != client) {
                            switch(type) {
                                case NOTIFY_VIEWMODE: {
                                    client.onViewModeChange(viewMode);
                                    break;
                                }
                                case NOTIFY_UNLOCK: {
                                    client.unlock();
                                    break;
                                }
                            }
                        }
                    } catch(Exception e2) {
                        // The log line includes the failing client so a dead remote can be
                        // identified.
                        StringBuffer buf = new StringBuffer("");
                        if(null != buf) {
                            MyLog.e(TAG, buf.append("notify ")
                                    .append(type).append(", E: ")
                                    .append(e2).append(", ")
                                    .append(client).toString());
                        }
                    }
                }
            } catch(Exception e) {
                MyLog.w(TAG, "notify: " + type + " e: " + e);
            }
        }
    }

    private void doGoToLockScreen() {
        if(null != mHtcKeyguardServiceHelper) {
            mHtcKeyguardServiceHelper.updateScreen(HtcKeyguardServiceHelper.ACTION_GOTO_LOCK_SCREEN);
        }
    }

    private void doGoToUnlockScreen() {
        if(null != mHtcKeyguardServiceHelper) {
            mHtcKeyguardServiceHelper.updateScreen(HtcKeyguardServiceHelper.ACTION_GOTO_UNLOCK_SCREEN);
        }
    }

    @Override
    public int registerClient(IHtcReminderClient client) {
        // A null client is ignored, but the current view mode is still returned.
        if(null != client) {
            Message msg = Message.obtain();
            if(null != msg) {
                msg.what = WHAT_REGISTER_CLIENT;
                msg.obj = client;
                MyUtil.sendMessage(mHandler, msg);
            }
        }
        // The view mode is returned right away, while registration happens later on the handler; a
        // notification queued before the register message does not reach this client.
        return getViewMode();
    }

    private void doRegisterClient(IHtcReminderClient client) {
        if(null != client) {
            try {
                MyLog.i(TAG, "regiClient: " + client.asBinder() + ", " + client);

                // Duplicates are matched by binder identity, so registering the same remote twice
                // keeps a single entry.
                if(null == mHtcReminderClients || getRegisteredClientIndex(client) >= 0) {
                    MyLog.w(TAG, "regiClient Ignore: " + client);
                } else {
                    mHtcReminderClients.add(client);
                }
            } catch(Exception e) {
                MyLog.w(TAG, "regiClient e: " + e);
            }
        }
    }

    @Override
    public void unregisterClient(IHtcReminderClient client) {
        // The list is checked here on the caller's thread and again in doUnregisterClient, because
        // a cleanup may run in between.
        if(null != mHtcReminderClients && null != client) {
            Message msg = Message.obtain();
            if(null != msg) {
                msg.what = WHAT_UNREGISTER_CLIENT;
                msg.obj = client;
                MyUtil.sendMessage(mHandler, msg);
            }
        }
    }

    private void doUnregisterClient(IHtcReminderClient client) {
        if(null != mHtcReminderClients && null != client) {
            try {
                MyLog.i(TAG, "unRegiClient: " + client.asBinder());
                final int size = mHtcReminderClients.size();
                int index = getRegisteredClientIndex(client);
                // getRegisteredClientIndex returns -1 for an unknown client, so nothing is removed
                // in that case.
                if(index >= 0 && index < size) {
                    mHtcReminderClients.remove(index);
                }
            } catch(Exception e) {
                MyLog.w(TAG, "unRegiClient e: " + e);
            }
        }
    }

    @Override
    public void registerViewMode(int viewMode) {
        Message msg = Message.obtain();
        if(null != msg) {
            msg.what = WHAT_REGISTER_VIEWMODE;
            msg.arg1 = viewMode;
            MyUtil.sendMessage(mHandler, msg);
        }
    }

    private void doRegisterViewMode(int viewMode) {
        try {
            MyLog.i(TAG, "regiVMode: " + viewMode);
            if(null != mHtcReminderServiceHelper) {
                mHtcReminderServiceHelper.registerViewMode(viewMode);
            }
        } catch(Exception e) {
            MyLog.w(TAG, "regiVMode e: " + e);
        }
    }

    @Override
    public void unregisterViewMode(int viewMode) {
        Message msg = Message.obtain();
        if(null != msg) {
            msg.what = WHAT_UNREGISTER_VIEWMODE;
            msg.arg1 = viewMode;
            MyUtil.sendMessage(mHandler, msg);
        }
    }

    private void doUnregisterViewMode(int viewMode) {
        try {
            MyLog.i(TAG, "unRegiVMode: " + viewMode);
            if(null != mHtcReminderServiceHelper) {
                mHtcReminderServiceHelper.unregisterViewMode(viewMode);
            }
        } catch(Exception e) {
            MyLog.w(TAG, "unRegiVMode e: " + e);
        }
    }

    @Override
    public Bundle sendCommand(String action, Bundle bundle) {
        MyLog.i(TAG, "sendCommand: " + action);
        if(TextUtils.equals(action, ACTION_GOTO_LOCKSCREEN)) {
            MyUtil.sendMessage(mHandler, WHAT_GOTO_LOCKSCREEN);
        }
        return null;
    }

    /**
     * Linear search that returns the position of the entry whose binder matches, for example 1
     * when searching for B in [A, B], or -1 when there is no match or an exception occurs.
     */
    private int getRegisteredClientIndex(IHtcReminderClient client) {
        int index = -1;
        if(null != mHtcReminderClients && null != client) {
            try {
                IBinder targetBinder = client.asBinder();
                IHtcReminderClient c = null;
                IBinder binder = null;
                final int size = mHtcReminderClients.size();
                for(int i = 0; i < size; i++) {
                    c = mHtcReminderClients.get(i);
                    binder = (null != c) ? c.asBinder() : null;
                    // Binder references are compared instead of the interface objects, because
                    // each incoming call can wrap the same remote binder in a new proxy object.
                    if(targetBinder == binder) {
                        index = i;
                        break;
                    }
                }
            } catch(Exception e) {
                MyLog.w(TAG, "getRegisteredClientIndex e: " + e);
            }
        }
        return index;
    }

    @Override
    public void unlock() {
        MyUtil.sendMessage(mHandler, WHAT_UNLOCK);
    }

    private void doUnlock() {
        try {
            if(null != mHtcReminderServiceHelper) {
                mHtcReminderServiceHelper.unlock();
            }
        } catch(Exception e) {
            MyLog.w(TAG, "unlock e: " + e);
        }
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if(null != msg) {
                switch(msg.what) {
                    case WHAT_REGISTER_CLIENT: {
                        doRegisterClient((IHtcReminderClient)msg.obj);
                        break;
                    }
                    case WHAT_UNREGISTER_CLIENT: {
                        doUnregisterClient((IHtcReminderClient)msg.obj);
                        break;
                    }
                    case WHAT_REGISTER_VIEWMODE: {
                        doRegisterViewMode(msg.arg1);
                        break;
                    }
                    case WHAT_UNREGISTER_VIEWMODE: {
                        doUnregisterViewMode(msg.arg1);
                        break;
                    }
                    case WHAT_NOTIFY: {
                        doNotify(msg.arg1, msg.arg2);
                        break;
                    }
                    case WHAT_GOTO_LOCKSCREEN: {
                        doGoToLockScreen();
                        break;
                    }
                    case WHAT_UNLOCK: {
                        // The keyguard is asked for the unlock screen before the helper's unlock
                        // runs, and both happen inside one message, so no other message comes
                        // between them.
                        doGoToUnlockScreen();
                        doUnlock();
                        break;
                    }
                    case WHAT_CLEANUP: {
                        doCleanUp();
                        break;
                    }
                }
            }
        }
    }

}
