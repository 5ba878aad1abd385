/*
 * Serves as the keyguard that the host creates and then drives through its callback methods. The
 * host must call start() before anything else, because start builds the lock utils, update
 * monitor, view managers and command receiver that the other methods use. Host calls and local
 * command broadcasts all end in one of two paths. The show path (doKeyguardLocked, then
 * showLocked) sets mShowing, and the hide path (keyguardDone, then handleHide) clears it. Both
 * paths update the status bar view manager, LSState, the update monitor, the status bar flags and
 * the registered state callbacks in the same order. Security is re-evaluated on each call from the
 * lock settings, the SIM lock and the device lock.
 */
package com.htc.lockscreen.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.htc.lockscreen.Const;
import com.htc.lockscreen.LockScreenCommandService;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;
import com.htc.lockscreen.wrapper.PowerManagerReflection;
import com.htc.lockscreen.wrapper.StatusBarManagerReflection;

import java.util.ArrayList;

/**
 * The keyguard that the host creates and drives through HtcKeyguardViewMediatorCallback. It keeps
 * whether the lock screen shows, tells ctrl.LSState and the update monitor what the host reports,
 * and hides the lock screen when the keyguard is done.
 */
public class KeyguardViewMediator extends HtcKeyguardViewMediatorCallback {
    private static final String TAG = "KeyguardViewMediator";

    /**
     * The system context reaches system services, LockUtils, the update monitor, the status bar
     * and the local broadcasts. The plugin context goes to LSState and the view state manager.
     */
    private final Context mSysContext;
    private final Context mPluginContext;
    /**
     * The LSState singleton is shared with the rest of the lock screen, so every show, hide,
     * occlusion and user change is reported to it.
     */
    private final LSState mLSState = LSState.getInstance();
    /**
     * These are the callbacks registered through addStateMonitorCallback.
     * notifyShowingStateChanged tells them of each show or hide.
     */
    private final ArrayList<IKeyguardStateCallbackWrapper> mStateCallbacks = new ArrayList<IKeyguardStateCallbackWrapper>();

    private LockUtils mLockUtils;
    private KeyguardUpdateMonitor mUpdateMonitor;
    private HtcKeyguardViewStateManager mKeyguardViewStateManager;
    private KeyguardActivityLauncher mActivityLauncher;
    /**
     * verifyUnlock sets this callback, and keyguardDone reports to it exactly once and then clears
     * it.
     */
    private IKeyguardExitCallbackWrapper mExitCallback;

    private boolean mSystemReady;
    private boolean mShowing;
    private boolean mOccluded;
    /**
     * Starts enabled. While it is false, doKeyguardLocked shows nothing, and this covers the
     * timeout, sleep and device lock paths too.
     */
    private boolean mExternallyEnabled = true;
    /** Set when disabling the keyguard hid the lock screen, so that re-enabling shows it again. */
    private boolean mNeedToReshowWhenReenabled;
    private boolean mNeedsInput;
    /**
     * keyguardDonePending sets this flag so that readyForKeyguardDone completes the unlock later.
     * Showing or hiding clears it.
     */
    private boolean mKeyguardDonePending;
    /**
     * While the remote device lock is on, isSecure is true even without a credential or a SIM
     * lock.
     */
    private boolean mDeviceLock;
    private boolean mScreenOn;

    /** The lock screen's own commands (LockScreenCommandService), sent as local broadcasts. */
    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is null when the broadcast carries no extras. A reminder command then does
            // nothing, because doKeyguardAction requires options.
            Bundle options = intent.getExtras();
            if (LockScreenCommandService.INTENT_ACTION_FORCE_DISMISS.equals(intent.getAction())) {
                doKeyguardAction(LockScreenCommandService.ACTION_FORCE_DISMISS, options);
            } else if (LockScreenCommandService.INTENT_ACTION_REMINDER_COMMAND.equals(intent.getAction())) {
                doKeyguardAction(LockScreenCommandService.ACTION_REMINDER_COMMAND, options);
            }
        }
    };

    /**
     * The constructor only stores the contexts; start() must run before any host callback.
     */
    public KeyguardViewMediator(Context sysContext, Context pluginContext) {
        super(sysContext, pluginContext);
        mSysContext = sysContext;
        mPluginContext = pluginContext;
    }

    @Override
    public void start() {
        MyLog.i(TAG, "start");
        // LSState.init needs the lock utils, so they are created first. The view state manager is
        // handed to LSState before the status bar view manager is built with it.
        mLockUtils = new LockUtils(mSysContext);
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        mLSState.init(mSysContext, mPluginContext, mLockUtils);
        mLSState.setViewMediatorCallback(this);
        mActivityLauncher = new KeyguardActivityLauncher(mSysContext, this);
        mKeyguardViewStateManager = new HtcKeyguardViewStateManager(mPluginContext, this);
        mLSState.setKeyguardViewStateManager(mKeyguardViewStateManager);
        mStatusBarKeyguardViewManager = new HtcStatusBarKeyguardViewManager(mSysContext, mPluginContext, this,
                mKeyguardViewStateManager, mLockUtils);
        mFingerprintUnlockController = new FingerprintUnlockController();

        // The receiver is registered last so that no command can arrive before the status bar view
        // manager exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LockScreenCommandService.INTENT_ACTION_FORCE_DISMISS);
        filter.addAction(LockScreenCommandService.INTENT_ACTION_REMINDER_COMMAND);
        HtcLocalBroadcastManagerReflection.getInstance(mSysContext).registerReceiver(mCommandReceiver, filter);
    }

    public KeyguardActivityLauncher getActivityLauncher() {
        return mActivityLauncher;
    }

    public HtcStatusBarKeyguardViewManager getStatusBarKeyguardViewManager() {
        return mStatusBarKeyguardViewManager;
    }

    @Override
    public void onSystemReady() {
        MyLog.i(TAG, "onSystemReady");
        mSystemReady = true;
        // Once the system is ready, the lock screen is shown for the first time unless the
        // keyguard was disabled first.
        doKeyguardLocked(null);
    }

    @Override
    public void onBootCompleted() {
        mUpdateMonitor.dispatchBootCompleted();
    }

    /**
     * Shows the lock screen unless the host disabled the keyguard; when it already shows, its
     * views are only brought back to the lock screen.
     */
    public void doKeyguardLocked(Bundle options) {
        if (!mExternallyEnabled) {
            MyLog.d(TAG, "doKeyguard: not showing because externally disabled");
            return;
        }
        if (mShowing) {
            // A second show request only resets the views, so the show steps and their
            // notifications run once for each show.
            resetKeyguard();
            return;
        }
        showLocked(options);
    }

    private void showLocked(Bundle options) {
        MyLog.i(TAG, "showLocked");
        mShowing = true;
        // This clears a done that was pending from an earlier showing, so it cannot hide this new
        // one.
        mKeyguardDonePending = false;
        mLSState.onDoKeyguard();
        mStatusBarKeyguardViewManager.show(options);
        mLSState.setKeyguardShow(true);
        mUpdateMonitor.onKeyguardVisibilityChanged(true);
        // The status bar and the callbacks read mShowing, so they are updated only after it is
        // set.
        adjustStatusBarLocked();
        notifyShowingStateChanged();
    }

    private void handleHide() {
        // Both keyguardDone and startKeyguardExitAnimation hide the keyguard, and this check makes
        // the second hide do nothing.
        if (!mShowing) {
            return;
        }
        MyLog.i(TAG, "handleHide");
        mShowing = false;
        mKeyguardDonePending = false;
        mStatusBarKeyguardViewManager.hide();
        mLSState.setKeyguardShow(false);
        mUpdateMonitor.onKeyguardVisibilityChanged(false);
        adjustStatusBarLocked();
        notifyShowingStateChanged();
        mLSState.onKeyguardGone();
    }

    private void notifyShowingStateChanged() {
        // The loop iterates over a copy, so a callback registered during the loop cannot break the
        // iteration.
        for (IKeyguardStateCallbackWrapper callback : new ArrayList<IKeyguardStateCallbackWrapper>(mStateCallbacks)) {
            callback.onShowingStateChanged(mShowing);
            callback.onSimSecureStateChanged(mUpdateMonitor.isSimPinSecure());
            callback.onInputRestrictedStateChanged(isInputRestricted());
        }
    }

    @Override
    public void keyguardDone(boolean authenticated) {
        MyLog.i(TAG, "keyguardDone: " + authenticated);
        if (authenticated) {
            // Failed unlock attempts are cleared only by a successful unlock.
            mUpdateMonitor.clearFailedUnlockAttempts();
        }
        if (mExitCallback != null) {
            // An unlock the host asked to verify reports to it and ends there when it failed.
            mExitCallback.onKeyguardExitResult(authenticated);
            mExitCallback = null;
            if (!authenticated) {
                return;
            }
        }
        // For example, verifyUnlock on a non-secure screen reports true to the exit callback,
        // clears it, then reaches this line and hides the keyguard.
        mLSState.onKeyguardDone(authenticated);
        handleHide();
    }

    @Override
    public void keyguardDonePending(boolean strongAuth) {
        // The strongAuth flag is ignored here. The hide waits until readyForKeyguardDone.
        mKeyguardDonePending = true;
    }

    @Override
    public void readyForKeyguardDone() {
        // Without a pending done, a readiness signal does nothing.
        if (mKeyguardDonePending) {
            keyguardDone(true);
        }
    }

    @Override
    public void keyguardDoneDrawing() {
    }

    @Override
    public void keyguardGone() {
        mLSState.onKeyguardGone();
    }

    @Override
    public void startKeyguardExitAnimation(long startTime, long fadeoutDuration) {
        // The keyguard is hidden at once when the exit animation starts; this class runs no
        // animation of its own.
        handleHide();
    }

    @Override
    public void dismiss() {
        dismiss(false);
    }

    @Override
    public void handleDismiss() {
        dismiss(false);
    }

    /**
     * Leaves the lock screen: at once where no credential is needed, else through the security
     * view. An occluded keyguard is left alone unless allowWhileOccluded.
     */
    public void dismiss(boolean allowWhileOccluded) {
        // If the keyguard is not showing, nothing happens. An occluding activity keeps the
        // keyguard unless the caller allows it.
        if (!mShowing || (mOccluded && !allowWhileOccluded)) {
            return;
        }
        if (isSecure()) {
            mStatusBarKeyguardViewManager.showBouncer();
        } else {
            keyguardDone(true);
        }
    }

    @Override
    public void doKeyguardAction(String action, Bundle options) {
        MyLog.i(TAG, "doKeyguardAction: " + action);
        if (LockScreenCommandService.ACTION_FORCE_DISMISS.equals(action)) {
            // A force dismiss of a showing non-secure keyguard unlocks at once. In every other
            // case it goes through dismiss(true), which shows the bouncer when the keyguard is
            // secure and even when it is occluded.
            if (mShowing && !isSecure()) {
                keyguardDone(true);
            } else {
                dismiss(true);
            }
        } else if (LockScreenCommandService.ACTION_REMINDER_COMMAND.equals(action) && options != null) {
            // When the key is missing this reads 0, and a 0 command takes whichever branch equals
            // 0 in Const or none.
            int command = options.getInt(Const.KEYGUARD_KEY_ACTION);
            if (command == Const.KEYGUARD_ACTION_GOTO_UNLOCK_SCREEN) {
                dismiss(true);
            } else if (command == Const.KEYGUARD_ACTION_GOTO_LOCK_SCREEN) {
                resetKeyguard();
            } else if (command == Const.KEYGUARD_ACTION_FORCE_DISMISS) {
                // A forced dismiss from a reminder takes the same path as the force dismiss
                // broadcast.
                doKeyguardAction(LockScreenCommandService.ACTION_FORCE_DISMISS, options);
            }
        }
    }

    @Override
    public void verifyUnlock(IKeyguardExitCallbackWrapper callback) {
        // When the keyguard is not showing, the unlock succeeds at once. When it is not secure,
        // the unlock is done and reported through keyguardDone. When it is secure, the result
        // waits for the bouncer to end in keyguardDone.
        if (!mShowing) {
            callback.onKeyguardExitResult(true);
        } else if (!isSecure()) {
            mExitCallback = callback;
            keyguardDone(true);
        } else {
            mExitCallback = callback;
            mStatusBarKeyguardViewManager.showBouncer();
        }
    }

    @Override
    public void resetKeyguard() {
        if (mShowing) {
            mStatusBarKeyguardViewManager.reset();
        }
    }

    public boolean isSecure() {
        // The null checks let this be asked before start() has run.
        return (mLockUtils != null && mLockUtils.isSecure())
                // A SIM that waits for its PIN or PUK, or is network locked, has its own screen.
                || (mUpdateMonitor != null && mUpdateMonitor.isSimLocked())
                || mDeviceLock;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean isOccluded() {
        return mOccluded;
    }

    @Override
    public boolean isShowingAndNotOccluded() {
        return mShowing && !mOccluded;
    }

    @Override
    public boolean isInputRestricted() {
        // Input stays restricted while the lock screen shows or while a view has asked for input.
        return mShowing || mNeedsInput;
    }

    @Override
    public void setOccluded(boolean isOccluded) {
        // Repeated reports of the same occlusion are dropped, so the view manager and LSState hear
        // only changes.
        if (mOccluded != isOccluded) {
            mOccluded = isOccluded;
            mStatusBarKeyguardViewManager.setOccluded(isOccluded);
            mLSState.onOccludedChanged(isOccluded);
            adjustStatusBarLocked();
        }
    }

    @Override
    public void setKeyguardEnabled(boolean enabled) {
        mExternallyEnabled = enabled;
        // Disabling the keyguard hides only a non-secure lock screen; a secure one stays up. For
        // example, disable while a swipe lock shows: it hides and the flag is set. Enable again:
        // the flag is cleared and the lock screen is shown again.
        if (!enabled && mShowing && !isSecure()) {
            mNeedToReshowWhenReenabled = true;
            handleHide();
        } else if (enabled && mNeedToReshowWhenReenabled) {
            mNeedToReshowWhenReenabled = false;
            doKeyguardLocked(null);
        }
    }

    @Override
    public void setNeedsInput(boolean needsInput) {
        mNeedsInput = needsInput;
    }

    @Override
    public void doKeyguardTimeout(Bundle options) {
        doKeyguardLocked(options);
    }

    @Override
    public void setCurrentUser(int newUserId) {
        // LSState hears the switch starting before the update monitor changes user, and hears it
        // completing after.
        mLSState.onUserSwitching(newUserId);
        KeyguardUpdateMonitor.setCurrentUser(newUserId);
        mLSState.onUserSwitchComplete(newUserId);
    }

    /** A change of the remote device lock: a locked device shows the lock screen. */
    public void onDeviceLockChanged(boolean lock) {
        mDeviceLock = lock;
        // Locking while the lock screen is hidden shows it. Otherwise, when unlocking or already
        // showing, the lock screen is refreshed so the security change takes effect.
        if (lock && !mShowing) {
            doKeyguardLocked(null);
        } else {
            updateLockScreenState();
        }
    }

    /** The security state changed: a showing lock screen is brought up to date. */
    public void updateLockScreenState() {
        resetKeyguard();
        notifyShowingStateChanged();
    }

    /** While the lock screen shows, the status bar can't be pulled down over a secure one. */
    public void adjustStatusBarLocked() {
        int flags = StatusBarManagerReflection.DISABLE_NONE;
        // For example, a showing, unoccluded PIN lock adds DISABLE_EXPAND. A hidden or occluded
        // one sends DISABLE_NONE, which lifts the block.
        if (mShowing && !mOccluded && isSecure()) {
            flags |= StatusBarManagerReflection.DISABLE_EXPAND;
        }
        new StatusBarManagerReflection(mSysContext).disable(flags);
    }

    @Override
    public void userActivity() {
        PowerManager pm = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
        // The activity is stamped with SystemClock.uptimeMillis, the time base that PowerManager's
        // user activity uses.
        PowerManagerReflection.userActivity(pm, SystemClock.uptimeMillis(), false);
    }

    @Override
    public void onScreenTurnedOn() {
        mScreenOn = true;
        mUpdateMonitor.dispatchScreenTurnedOn();
    }

    @Override
    public void onScreenTurningOn(HtcStatusBarKeyguardViewManagerCallback.IKeyguardDrawnCallbackWrapper callback) {
        // The keyguard is reported as drawn right away, so the host does not wait for it when the
        // screen turns on.
        if (callback != null) {
            callback.onDrawn();
        }
    }

    @Override
    public void onScreenTurnedOff() {
        mScreenOn = false;
        mUpdateMonitor.dispatchScreenTurnedOff();
    }

    @Override
    public boolean isScreenOn() {
        return mScreenOn;
    }

    @Override
    public void onStartedWakingUp() {
        mUpdateMonitor.dispatchStartedWakingUp();
    }

    @Override
    public void onStartedGoingToSleep(int why) {
        mUpdateMonitor.dispatchStartedGoingToSleep(why);
        // A secure lock screen comes back after the user's lock timeout (LockPhoneAfterCtrl) or
        // at once where the power button locks instantly; any other comes back at once.
        if (!mShowing && (!isSecure() || mLockUtils.getPowerButtonInstantlyLocks(mLockUtils.getCurrentUser()))) {
            doKeyguardLocked(null);
        }
    }

    @Override
    public void onFinishedGoingToSleep(int why, boolean strongAuth) {
        mUpdateMonitor.dispatchFinishedGoingToSleep(why);
    }

    @Override
    public void onDreamingStarted() {
        mLSState.notifyDreamStart(false);
    }

    @Override
    public void onDreamingStopped() {
        mLSState.notifyDreamStop(false);
    }

    @Override
    public void onActivityDrawn() {
    }

    @Override
    public void playTrustedSound() {
    }

    @Override
    public int getBouncerPromptReason() {
        return KeyguardSecurityView.PROMPT_REASON_NONE;
    }

    @Override
    public void addStateMonitorCallback(IKeyguardStateCallbackWrapper callback) {
        // A new callback gets the current showing and input state at once. The SIM secure state
        // reaches it only at the next show or hide.
        mStateCallbacks.add(callback);
        callback.onShowingStateChanged(mShowing);
        callback.onInputRestrictedStateChanged(isInputRestricted());
    }
}
