/*
 * Keeps one shared cache of how the current user gets past the keyguard, and tells listeners when
 * it changes. The instance registers with KeyguardUpdateMonitor when it is built. Each trust,
 * trust-managed, face-unlock, wake or sleep event reruns update, which reads LSState's secure flag
 * and the monitor's trust state. setDeviceLock feeds the extra device-lock flag into the same
 * computation. Whenever any cached flag changes, every listener gets the inverse of the insecure
 * flag, that is, whether a credential is needed.
 */
package com.htc.lockscreen.util;

import android.content.Context;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;

import java.util.ArrayList;

/**
 * Caches how the current user gets past the keyguard, for the lock icon: whether no credential
 * is needed (the keyguard is not secure, or a trust agent keeps the device unlocked, and no
 * device lock holds it), whether a trust agent manages the user, and whether face unlock is
 * running. Listeners hear when the method turns secure or insecure.
 */
public class UnlockMethodCache {
    private static final String PREFIX = "UnlockMethodCache";

    private static UnlockMethodCache sInstance;

    private final ArrayList<OnUnlockMethodChangedListener> mListeners = new ArrayList<OnUnlockMethodChangedListener>();
    private final KeyguardUpdateMonitor mKeyguardUpdateMonitor;

    private boolean mMethodInsecure = false;
    private boolean mTrustManaged = false;
    private boolean mFaceUnlockRunning = false;
    private boolean mDeviceLock = false;

    private UnlockMethodCache(Context context) {
        mKeyguardUpdateMonitor = KeyguardUpdateMonitor.getInstance(context);
        if (mKeyguardUpdateMonitor != null) {
            // mCallback is set by a field initializer, so it already exists here even though it is
            // declared below the constructor; from here on the monitor's events drive update.
            mKeyguardUpdateMonitor.registerCallback(mCallback);
        }
        // The listener list is still empty at this point, so this forced update only fills the
        // fields and logs.
        update(true);
    }

    public static synchronized UnlockMethodCache getInstance(Context context) {
        if (sInstance == null) {
            // Only the first caller's context is used; any later context is ignored.
            sInstance = new UnlockMethodCache(context);
        }
        return sInstance;
    }

    /** True when the keyguard can be passed without entering a credential. */
    public boolean isMethodInsecure() {
        return mMethodInsecure;
    }

    public boolean isTrustManaged() {
        return mTrustManaged;
    }

    public boolean isFaceUnlockRunning() {
        return mFaceUnlockRunning;
    }

    /** An active device lock makes the method secure whatever else holds. */
    public void setDeviceLock(boolean deviceLock) {
        if (mDeviceLock != deviceLock) {
            mDeviceLock = deviceLock;
            update(false);
        }
    }

    public void addListener(OnUnlockMethodChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OnUnlockMethodChangedListener listener) {
        mListeners.remove(listener);
    }

    private void update(boolean updateAlways) {
        int user = KeyguardUpdateMonitor.getCurrentUser();
        LSState state = LSState.getInstance();
        boolean secure = state != null && state.isSecure();
        boolean hasTrust = false;
        boolean trustManaged = false;
        boolean faceUnlockRunning = false;
        if (mKeyguardUpdateMonitor != null) {
            hasTrust = mKeyguardUpdateMonitor.getUserHasTrust(user);
            trustManaged = mKeyguardUpdateMonitor.getUserTrustIsManaged(user);
            // Face unlock counts as running only for a trust-managed user.
            faceUnlockRunning = mKeyguardUpdateMonitor.isFaceUnlockRunning(user) && trustManaged;
        }
        // Example: a secure keyguard whose trust agent grants trust, with no device lock, gives
        // (false || true) && true, so insecure. The same case with the device lock set gives
        // secure.
        boolean methodInsecure = (!secure || hasTrust) && !mDeviceLock;

        // mDeviceLock is not compared here, so a device-lock change notifies only when it flips
        // one of the three derived flags.
        boolean changed = methodInsecure != mMethodInsecure || trustManaged != mTrustManaged
                || faceUnlockRunning != mFaceUnlockRunning;
        mMethodInsecure = methodInsecure;
        mTrustManaged = trustManaged;
        mFaceUnlockRunning = faceUnlockRunning;

        if (changed || updateAlways) {
            MyLog.d(PREFIX, "update insecure:" + methodInsecure + " trustManaged:" + trustManaged
                    + " face:" + faceUnlockRunning + " deviceLock:" + mDeviceLock);
            notifyListeners();
        }
    }

    private void notifyListeners() {
        // Iterates over a copy so a listener may add or remove listeners from inside its callback.
        ArrayList<OnUnlockMethodChangedListener> listeners = new ArrayList<OnUnlockMethodChangedListener>(mListeners);
        for (OnUnlockMethodChangedListener listener : listeners) {
            listener.onMethodSecureChanged(!mMethodInsecure);
        }
    }

    private final KeyguardUpdateMonitorCallback mCallback = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onTrustChanged(int userId) {
            // The event's userId is not used; update always reads the current user.
            update(false);
        }

        @Override
        public void onTrustManagedChanged(int userId) {
            update(false);
        }

        @Override
        public void onFaceUnlockStateChanged(boolean running, int userId) {
            update(false);
        }

        @Override
        public void onStartedWakingUp() {
            update(false);
        }

        @Override
        public void onFinishedGoingToSleep(int why) {
            update(false);
        }
    };

    public static interface OnUnlockMethodChangedListener {
        void onMethodSecureChanged(boolean methodSecure);
    }
}
