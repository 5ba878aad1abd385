package com.htc.lockscreen.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote device lock. A device management server (the OMA-DM client, whose PIN check
 * HtcDeviceUnlockScreen calls) can lock the phone; while it is locked LSState reports
 * DEVICELOCK_MODE, shortcuts, easy access and fingerprint stay off, and HtcDeviceUnlockScreen asks
 * for the lock PIN when the server set one.
 *
 * The DM client keeps the lock in Settings.Secure: KEY_DEVICE_LOCK (1 while locked),
 * KEY_DEVICE_LOCK_PIN (1 when the lock can be lifted with a PIN) and KEY_DEVICE_LOCK_MESSAGE (the
 * server's text). This controller reads them at init and on each restart, watches them while
 * started, tells its callbacks and sends ACTION_DEVICE_LOCK_CHANGED to LSState on each change.
 */
public class DeviceLockCtrl extends BaseCtrl {
    private static final String TAG = "DeviceLockCtrl";

    public static final String KEY_DEVICE_LOCK = "htc_dm_device_lock";
    public static final String KEY_DEVICE_LOCK_PIN = "htc_dm_device_lock_pin";
    public static final String KEY_DEVICE_LOCK_MESSAGE = "htc_dm_device_lock_message";

    /** Sent to the callback (LSState) whenever the lock turns on or off. */
    public static final int ACTION_DEVICE_LOCK_CHANGED = 1;

    /**
     * Listeners of the lock. onDeviceLockUpdate carries the lock and the server's text;
     * onDeviceLockReset follows a lock lifted with the PIN. onDeviceLockPretimeChanged and
     * onDeviceLockCountDownTime are part of the listener contract for a DM client that reports a
     * delay before the lock or a wait after failed PINs; the Settings keys above carry neither, so
     * this controller never calls them.
     */
    public interface DeviceLockCtrlCallBack {
        void onDeviceLockPretimeChanged(int aTime);
        void onDeviceLockUpdate(boolean aIsActivated, CharSequence aMessage);
        void onDeviceLockCountDownTime(long aStartTime, long aEndTime, long aMessageCnt);
        void onDeviceLockReset();
    }

    private Context mSysContext;
    private boolean mDeviceLock = false;
    private boolean mPinEnable = false;
    private CharSequence mMessage;
    private ContentObserver mObserver;
    private final List<WeakReference<DeviceLockCtrlCallBack>> mCallbacks =
            new ArrayList<WeakReference<DeviceLockCtrlCallBack>>();

    @Override
    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        super.init(sysContext, pluginContext, utils);
        mSysContext = sysContext;
        // Read at once, so LSState's first view mode already knows the lock.
        readState();
    }

    @Override
    public void onStartCtrl() {
        // LSState (and through it the mediator) hears of a lock found at the start as of any other.
        if (readState() || mDeviceLock) {
            sendAction(ACTION_DEVICE_LOCK_CHANGED);
        }
        if (mObserver == null && mSysContext != null) {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            mObserver = new ContentObserver(new Handler(looper)) {
                @Override
                public void onChange(boolean selfChange) {
                    updateState();
                }
            };
            ContentResolver cr = mSysContext.getContentResolver();
            cr.registerContentObserver(Settings.Secure.getUriFor(KEY_DEVICE_LOCK), false, mObserver);
            cr.registerContentObserver(Settings.Secure.getUriFor(KEY_DEVICE_LOCK_PIN), false, mObserver);
            cr.registerContentObserver(Settings.Secure.getUriFor(KEY_DEVICE_LOCK_MESSAGE), false, mObserver);
        }
    }

    @Override
    public void onStopCtrl() {
        if (mObserver != null && mSysContext != null) {
            mSysContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        mObserver = null;
    }

    @Override
    public void onScreenRestart() {
        super.onScreenRestart();
        // A change made while the observer was not told (another user, a missed notify) is
        // picked up each time the keyguard comes back.
        updateState();
    }

    /** True while the server holds the device locked. */
    public boolean getDeviceLock() {
        return mDeviceLock;
    }

    /** True when the lock can be lifted on the phone with the server's PIN. */
    public boolean getPinEnable() {
        return mPinEnable;
    }

    /**
     * Called once the lock PIN was accepted: the lock is lifted here at once (the DM client clears
     * its own record), listeners and LSState are told, and then the keyguard is dismissed.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The PIN check answers on a worker thread; the keyguard is left on the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        MyLog.i(TAG, "dismiss lock:" + mDeviceLock);
        if (mDeviceLock) {
            mDeviceLock = false;
            notifyUpdate();
            for (DeviceLockCtrlCallBack cb : getCallbacks()) {
                cb.onDeviceLockReset();
            }
            sendAction(ACTION_DEVICE_LOCK_CHANGED);
        }
        final LSState state = LSState.getInstance();
        if (state != null) {
            // Queued behind the action, so the keyguard has taken the change (and reset) before
            // the next security view shows.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    state.dismiss(false);
                }
            });
        }
    }

    /** A new listener is told the current lock at once. The same listener is kept only once. */
    public void registerCallback(DeviceLockCtrlCallBack cb) {
        if (cb == null) {
            return;
        }
        for (WeakReference<DeviceLockCtrlCallBack> ref : mCallbacks) {
            if (ref.get() == cb) {
                return;
            }
        }
        mCallbacks.add(new WeakReference<DeviceLockCtrlCallBack>(cb));
        cb.onDeviceLockUpdate(mDeviceLock, mMessage);
    }

    public void removeCallback(DeviceLockCtrlCallBack cb) {
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            DeviceLockCtrlCallBack c = mCallbacks.get(i).get();
            if (c == null || c == cb) {
                mCallbacks.remove(i);
            }
        }
    }

    /** Reads the keys; true when the lock itself changed. */
    private boolean readState() {
        if (mSysContext == null) {
            return false;
        }
        ContentResolver cr = mSysContext.getContentResolver();
        boolean lock = Settings.Secure.getInt(cr, KEY_DEVICE_LOCK, 0) == 1;
        mPinEnable = Settings.Secure.getInt(cr, KEY_DEVICE_LOCK_PIN, 0) == 1;
        mMessage = Settings.Secure.getString(cr, KEY_DEVICE_LOCK_MESSAGE);
        boolean changed = lock != mDeviceLock;
        mDeviceLock = lock;
        return changed;
    }

    private void updateState() {
        boolean changed = readState();
        MyLog.i(TAG, "updateState lock:" + mDeviceLock + " pin:" + mPinEnable + " changed:" + changed);
        // Listeners also hear PIN or text changes; LSState only the lock itself.
        notifyUpdate();
        if (changed) {
            sendAction(ACTION_DEVICE_LOCK_CHANGED);
        }
    }

    private void notifyUpdate() {
        for (DeviceLockCtrlCallBack cb : getCallbacks()) {
            cb.onDeviceLockUpdate(mDeviceLock, mMessage);
        }
    }

    private List<DeviceLockCtrlCallBack> getCallbacks() {
        List<DeviceLockCtrlCallBack> list = new ArrayList<DeviceLockCtrlCallBack>();
        for (WeakReference<DeviceLockCtrlCallBack> ref : mCallbacks) {
            DeviceLockCtrlCallBack cb = ref.get();
            if (cb != null) {
                list.add(cb);
            }
        }
        return list;
    }
}
