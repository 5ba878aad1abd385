/*
 * Works out one display mode for the lock screen notification area and passes it to registered
 * callbacks. Screen lifecycle events recompute the mode from SIM, signal, emergency, owner-info
 * and sunset state, and store it in mViewMode. Delivery goes through a handler message delayed by
 * 200 ms, so a burst of updates reaches callbacks only once. Callbacks are held weakly, and each
 * new one gets the current mode at once when it registers.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Message;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotificationViewCtrl extends BaseCtrl {

    public static enum ViewMode {
        SIMLOCK_MODE,
        NOSIM_MODE,
        NOSIGNAL_MODE,
        NORMAL_MODE,
        FINGER_HINT_MODE,
        SUNSET_MODE,
        EMERGENCY_MODE,
        DEVICEOWNERINFO_MODE,
        OWNERINFO_MODE,
        DUAL_CLOCK_MODE,
    }

    /**
     * Called with the current mode, once when a callback registers and again after each delayed
     * update runs.
     */
    public static interface NotificationViewCtrlCallback {
        public void updateViewMode(ViewMode mode);
    }

    /**
     * Time in milliseconds between a recompute and its delivery; any recompute within this window
     * restarts the wait.
     */
    public static final int UPDATE_VIEW_DELAY_TIME = 200;
    public static final int MSG_VIEW_UPDATE = 1000;

    static String LOG_PREFIX = "NotificationViewCtrl";

    /**
     * Starts as NORMAL_MODE, so a callback that registers before any recompute receives
     * NORMAL_MODE.
     */
    private ViewMode mViewMode = ViewMode.NORMAL_MODE;
    /**
     * Weak references mean this list does not keep callbacks alive; an entry whose callback was
     * collected returns null from get().
     */
    private final ArrayList<WeakReference<NotificationViewCtrlCallback>> mCallbacks = new ArrayList<WeakReference<NotificationViewCtrlCallback>>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this controller, and
     * handleUpdateView runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIEW_UPDATE:
                    handleUpdateView();
                    break;
            }
        }
    };

    /**
     * Reads mViewMode when the message runs, not when it was posted, so only the latest computed
     * mode is sent.
     */
    final void handleUpdateView() {

        MyLog.i(LOG_PREFIX, "handleUpdateView mViewMode:" + mViewMode);

        for (int i = 0; i < mCallbacks.size(); i++) {
            NotificationViewCtrlCallback callback = mCallbacks.get(i).get();
            // Collected callbacks are skipped here but stay in the list until the next
            // registCallBack prunes them.
            if (callback != null) {
                callback.updateViewMode(mViewMode);
            }
        }

    }

    /**
     * Returns false when LSState has no SunsetCtrl.
     */
    private boolean showSunset() {
        boolean showSunset = false;
        SunsetCtrl sunsetCtrl = LSState.getInstance().mSunsetCtrl;
        if (sunsetCtrl != null) {
            showSunset = sunsetCtrl.showSunset();
        }
        return showSunset;
    }

    @Override
    public void onScreenPause() {
        super.onScreenPause();
        // Each screen lifecycle callback and onStartCtrl recomputes the mode, then schedules a
        // delivery.
        updateNotificationView();
    }

    @Override
    public void onScreenRestart() {
        super.onScreenRestart();
        updateNotificationView();
    }

    @Override
    public void onScreenTurnedOn() {
        super.onScreenTurnedOn();
        updateNotificationView();
    }

    @Override
    public void onStartCtrl() {
        updateNotificationView();
    }

    @Override
    public void onStopCtrl() {

    }

    /**
     * Callbacks are compared by identity, so registering the same object twice leaves one entry
     * and sends nothing the second time.
     */
    public void registCallBack(NotificationViewCtrlCallback callback) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (mCallbacks.get(i).get() == callback) {
                return;
            }
        }

        mCallbacks.add(new WeakReference<NotificationViewCtrlCallback>(callback));
        // Passing null matches every reference whose callback has been collected, so this prunes
        // dead entries.
        removeCallback(null);

        // Sent at once rather than through the delayed handler message.
        sendUpdates(callback);
    }

    public void removeCallback(NotificationViewCtrlCallback callback) {
        // Walks backward so that removing index i does not shift entries not yet visited.
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).get() == callback) {
                mCallbacks.remove(i);
            }
        }
    }

    public void sendUpdates(NotificationViewCtrlCallback callback) {
        callback.updateViewMode(mViewMode);
    }

    public void unregisterCallBack(NotificationViewCtrlCallback callback) {

        // registCallBack keeps at most one entry per callback object.
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (mCallbacks.get(i).get() == callback) {
                mCallbacks.remove(i);
            }
        }

    }

    public void updateNotificationView() {

        ViewMode viewMode = ViewMode.NORMAL_MODE;
        // When the screen has not started, the mode stays NORMAL_MODE whatever the other state is.
        if (LSState.getInstance().isScreenStart()) {
            TelephoneStateCtrl telephoneStateCtrl = LSState.getInstance().getTelephoneStateCtrl();
            // With no TelephoneStateCtrl, all four SIM and signal flags are false.
            boolean isSimMissed = telephoneStateCtrl != null ? telephoneStateCtrl.isSimMissed() : false;
            boolean isSimPermDisabled = telephoneStateCtrl != null ? telephoneStateCtrl.isSimInvalid() : false;
            boolean isSimLocked = telephoneStateCtrl != null ? telephoneStateCtrl.isSimLocked() : false;
            boolean isNoSignal = telephoneStateCtrl != null ? telephoneStateCtrl.isNoSignal() : false;
            boolean showSunset = showSunset();
            boolean showEmergencyCall = LSState.getInstance().getSettingObserver().inEmergencyMode();

            boolean showDeviceOwnerInfo = false;
            boolean showOwnerInfo = false;

            LockUtils lockPatternUtils = LSState.getInstance().getLockPatternUtils();
            showDeviceOwnerInfo = lockPatternUtils != null ? lockPatternUtils.isDeviceOwnerInfoEnabled() : false;
            showOwnerInfo = lockPatternUtils != null ? lockPatternUtils.isOwnerInfoEnabled(lockPatternUtils.getCurrentUser()) : false;

            // The first true condition wins. For example, a locked SIM with owner info enabled
            // gives SIMLOCK_MODE. A missing SIM gives NOSIM_MODE only when the project setting
            // allows it; otherwise the check falls through to the later conditions.
            viewMode = showEmergencyCall ? ViewMode.EMERGENCY_MODE :
                    (isSimMissed && MyProjectSettings.isSupportShowNoSIMState()) ? ViewMode.NOSIM_MODE :
                            isSimPermDisabled ? ViewMode.NOSIM_MODE :
                                    isSimLocked ? ViewMode.SIMLOCK_MODE :
                                            isNoSignal ? ViewMode.NOSIGNAL_MODE :
                                                    showDeviceOwnerInfo ? ViewMode.DEVICEOWNERINFO_MODE :
                                                            showOwnerInfo ? ViewMode.OWNERINFO_MODE :
                                                                    showSunset ? ViewMode.SUNSET_MODE :

                                                                            ViewMode.NORMAL_MODE;

        }
        // Stored at once, so sendUpdates reports the new mode even before the delayed message
        // runs.
        mViewMode = viewMode;

        // Removing the pending message before posting debounces updates. Screen-on followed by
        // restart 50 ms later gives one delivery, 200 ms after the restart.
        mHandler.removeMessages(MSG_VIEW_UPDATE);
        mHandler.sendEmptyMessageDelayed(MSG_VIEW_UPDATE, UPDATE_VIEW_DELAY_TIME);

        MyLog.i(LOG_PREFIX, "updateNotificationView mViewMode:" + mViewMode);
    }

}
