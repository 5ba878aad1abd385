package com.htc.lockscreen.service;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;

import java.util.ArrayList;

/**
 * Keeps the reminder view modes for HtcReminderService. A reminder app registers the view mode
 * it wants the lock screen in (e.g. while an alarm rings) and unregisters it when done; the mode
 * in force is the one registered last that is still registered, or VIEW_MODE_NONE when there is
 * none. Each change of the mode in force is passed to the client (HtcReminderServiceStub), which
 * tells the registered reminder clients; so is an unlock.
 *
 * Called from the stub's handler and, for getViewMode, from binder threads, so every method is
 * synchronized.
 */
public class HtcReminderServiceHelper {
    private static final String TAG = "RemiServHelp";

    /** The stub's "no view mode" value. */
    public static final int VIEW_MODE_NONE = 999999999;

    private Context mContext;
    private HtcReminderServiceStub mClient;
    /** Registered view modes, oldest first; a mode registered twice is held twice. */
    private final ArrayList<Integer> mViewModes = new ArrayList<Integer>();

    public synchronized void init(Context context) {
        mContext = context;
        mViewModes.clear();
    }

    /** The stub that is told of changes; null stops the telling. */
    public synchronized void setClient(HtcReminderServiceStub client) {
        mClient = client;
    }

    /** The view mode in force, VIEW_MODE_NONE when no mode is registered. */
    public synchronized int getViewMode() {
        final int size = mViewModes.size();
        return size > 0 ? mViewModes.get(size - 1) : VIEW_MODE_NONE;
    }

    public synchronized void registerViewMode(int viewMode) {
        final int before = getViewMode();
        mViewModes.add(viewMode);
        notifyIfChanged(before);
    }

    /** Drops the latest registration of this mode; a mode never registered changes nothing. */
    public synchronized void unregisterViewMode(int viewMode) {
        final int before = getViewMode();
        final int index = mViewModes.lastIndexOf(viewMode);
        if (index >= 0) {
            mViewModes.remove(index);
        } else {
            MyLog.w(TAG, "unregisterViewMode not registered: " + viewMode);
        }
        notifyIfChanged(before);
    }

    /**
     * The lock screen was asked to unlock: the reminder view modes end, and the clients are told
     * of the unlock.
     */
    public synchronized void unlock() {
        final int before = getViewMode();
        mViewModes.clear();
        if (mClient != null) {
            mClient.notifyUnlock();
        }
        notifyIfChanged(before);
    }

    public synchronized void cleanUp() {
        mViewModes.clear();
        mClient = null;
        mContext = null;
    }

    private void notifyIfChanged(int before) {
        final int now = getViewMode();
        if (now != before) {
            MyLog.i(TAG, "viewMode: " + before + " -> " + now);
            if (mClient != null) {
                mClient.notifyViewModeChange(now);
            }
        }
    }
}
