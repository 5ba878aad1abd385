/*
 * Decides whether the lock screen should be skipped and passes the answer to the keyguard view
 * state manager. Occlusion, screen on/off, pause, restart and reminder-view actions update status
 * flags, and updateByPassModeByStatus folds them into the cached mIsByPassLockscreen.
 * needByPassLockScreen then applies the force flags on top of that cached value.
 * checkBypassLockScreen delivers the result, usually queued on a main-looper handler that exists
 * only after onStartCtrl. init must run first so that LSState, the update monitor and LockUtils
 * are available; without LSState, checkBypassLockScreen does nothing.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyUtil;

public class ByPassCtrl extends BaseCtrl {
    private static final int DELAY_TIME_CHECK_BYPASS_LS = 300;
    private static final String LOG_PREFIX = "ByPassCtrl";

    private boolean mBypassByOccluded;
    private Handler mHandler;
    /**
     * Cached bypass decision. It is recomputed by updateByPassModeByStatus, overwritten directly
     * by onScreenChanged, and cleared by needByPassLockScreen when no unlock is needed.
     */
    private boolean mIsByPassLockscreen;
    private int mKeyguardActionByReminderView;
    private boolean mLockWhenSimAbsent;


    private boolean mBypassByPreviousSecure;
    Context mSysContext = null;
    KeyguardUpdateMonitor mUpdateMonitor = null;

    LockUtils mLockPatternUtils = null;

    private SecurityMode mPreviousSecurityMode;

    private boolean mForceByPass;
    private boolean mForceNoByPass;
    /**
     * Set on every occlusion. If it is already set at the next occlusion, the force-no-bypass flag
     * is dropped.
     */
    private boolean mHiddenBySinaActivity;
    private LSState mLSState;

    private Runnable mCheckByPassLSRunnable = new CheckByPassLSRunnable(this);

    private static class CheckByPassLSRunnable implements Runnable {
        private final ByPassCtrl ctrl;

        CheckByPassLSRunnable(ByPassCtrl ctrl) {
            this.ctrl = ctrl;
        }

        @Override
        public void run() {
            ctrl.checkBypassLockScreen();
        }
    }

    public ByPassCtrl() {
        mPreviousSecurityMode = SecurityMode.Invalid;
        mIsByPassLockscreen = false;
        mBypassByOccluded = false;
        mBypassByPreviousSecure = false;
        mForceByPass = false;
        mKeyguardActionByReminderView = 0;
        mForceNoByPass = false;
        mHiddenBySinaActivity = false;
    }

    private void cancelRunnable(Runnable runnable) {
        if (runnable != null && mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    private void clearStatus() {
        mForceByPass = false;
        mBypassByOccluded = false;
        mKeyguardActionByReminderView = 0;
        updateByPassModeByStatus();
    }

    /**
     * Removes any pending check before posting, so at most one check is queued and each call
     * restarts the delay. Does nothing until onStartCtrl has created the handler.
     */
    private void delayCheckBypassLockScreen(long delayedTime) {
        if (mHandler != null) {
            cancelRunnable(mCheckByPassLSRunnable);
            mHandler.postDelayed(mCheckByPassLSRunnable, delayedTime);
        }
    }

    /**
     * Returns the first matching reason in priority order; it is used only in the bypass log line.
     */
    private String getByPassReason() {
        String reason = "";
        if (isBypassByScreenOccluded()) {
            reason = " screenHidden";
        } else if (mLockWhenSimAbsent) {
            reason = " lock when SIM absent";
        } else if (mBypassByPreviousSecure) {
            reason = " pre secure need to byPass";
        } else if (isBypassLockscreen()) {
            reason = " now secure need to bypass";
        }
        return reason;
    }

    private boolean getKeyGuardScreenoccluded() {
        boolean occluded = false;

        if (mLSState != null) {
            HtcStatusBarKeyguardViewManager mHtcStatusBarKeyguardViewManager = mLSState.getKeyguardStatusBarViewManager();
            if (mHtcStatusBarKeyguardViewManager != null) {
                occluded = mHtcStatusBarKeyguardViewManager.isOccluded();
            }
        }

        return occluded;
    }

    /**
     * Occlusion counts toward bypass unless the last reminder-view action was 200.
     */
    private boolean isBypassByScreenOccluded() {
        return mBypassByOccluded && mKeyguardActionByReminderView != 200;
    }

    /**
     * Unlock is needed only when the lock is secure and the current user has no trust. Before init
     * the answer is false, which makes needByPassLockScreen reset the cached bypass.
     */
    private boolean isNeedUnlockScreen() {
        boolean needUnlockScreen = false;
        if (mLSState != null && mUpdateMonitor != null && mLockPatternUtils != null) {
            int currentUserId = mLockPatternUtils.getCurrentUser();
            boolean userTrustIsManaged = mUpdateMonitor.getUserHasTrust(currentUserId);

            needUnlockScreen = mLSState.isSecure() && !userTrustIsManaged;
        }

        return needUnlockScreen;
    }

    /**
     * Pushes the current needByPassLockScreen result to the keyguard view state manager.
     * Evaluating that result can itself reset the cached flag.
     */
    public void checkBypassLockScreen() {
        HtcKeyguardViewStateManager keyguardViewStateManager = null;

        if (mLSState != null) {
            keyguardViewStateManager = mLSState.getKeyguardViewStateManager();
        }

        if (keyguardViewStateManager != null) {
            keyguardViewStateManager.ByPassLockscreen(needByPassLockScreen());
        }
    }

    /**
     * The action is stored before recomputing so that isBypassByScreenOccluded sees it. When the
     * keyguard is not occluded, a check is queued with no delay, replacing any pending one.
     */
    public void doKeyguardActionByReminderView(int action) {
        MyLog.d(LOG_PREFIX, "doKeyguardAction: " + action);
        mKeyguardActionByReminderView = action;
        updateByPassModeByStatus();

        if (!getKeyGuardScreenoccluded()) {
            MyLog.i(LOG_PREFIX, "doKeyguardAction: show");
            delayCheckBypassLockScreen(0);
        }

    }

    /**
     * Forced bypass is skipped while the keyguard is occluded, unless needByPassNow is true. Once
     * set, it stays until a screen pause, screen-off or occlusion clears it.
     */
    public void forceByPassNextTime(boolean needByPassNow) {
        if (needByPassNow || !getKeyGuardScreenoccluded()) {
            mForceByPass = true;
        }
    }

    /**
     * Clearing the occlusion marker lets the forced no-bypass survive the next occlusion. It is
     * dropped only at the occlusion after that, or on screen pause.
     */
    public void forceNoByPassNextTime(String reason) {
        MyLog.i(LOG_PREFIX, "ForceNoByPass: " + reason);
        mHiddenBySinaActivity = false;
        mForceNoByPass = true;
    }

    @Override
    public void init(Context context, Context ls, LockUtils lockUtils) {
        mSysContext = context;
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        mLockPatternUtils = lockUtils;
        mLSState = LSState.getInstance();
    }

    /**
     * Settings-based check. It is true for modes that LockUtils marks as needing bypass, or when
     * the bypass setting is on and the mode is neither None nor Invalid. For example, mode None
     * with the setting on gives false unless LockUtils flags None.
     */
    public boolean isBypassLockscreen() {
        boolean isByPassLockscreen = false;
        if (mLSState != null) {
            SettingObserver observer =  mLSState.getSettingObserver();
            SecurityMode mode = mLSState.getSecurityMode();
            boolean isSecure = mode != SecurityMode.None && mode != SecurityMode.Invalid;
            boolean isByPassSecure = LockUtils.isNeedByPassUnLockscreenMode(mode);
            boolean isByPassLSSet = observer != null ? observer.isByPassLockscreen() : false;
            isByPassLockscreen = (isByPassLSSet && isSecure) || isByPassSecure;
            MyLog.v(LOG_PREFIX, "isSecure:" + isSecure + " isByPassSecure:" + isByPassSecure + " isByPassLSSet:" + isByPassLSSet);
        }
        return isByPassLockscreen;
    }

    /**
     * Order of precedence: a NetworkLockStuck mode yields false, then forced bypass yields true,
     * then forced no-bypass yields false, and only otherwise does the cached flag decide. Once no
     * unlock is needed, the cached flag is cleared here rather than ignored, so it stays false
     * until the next recompute.
     */
    public boolean needByPassLockScreen() {
        boolean needByPass = false;

        if (!noneedByPassLockScreen()) {
            if (mForceByPass) {
                MyLog.i(LOG_PREFIX, "force BP");
                needByPass = true;
            }else if(mForceNoByPass){
                MyLog.i(LOG_PREFIX, "force NO BP");
            } else {
                if (mIsByPassLockscreen && !isNeedUnlockScreen()) {
                    MyLog.i(LOG_PREFIX, "needByPassLockScreen reset");
                    mIsByPassLockscreen = false;
                }

                if (mIsByPassLockscreen) {
                    MyLog.i(LOG_PREFIX, "Bypass:" + getByPassReason());
                }

                needByPass = mIsByPassLockscreen;
            }
        }

        return needByPass;
    }

    public boolean noneedByPassLockScreen() {
        boolean noneedByPass = false;

        if (mLSState != null) {
            HtcStatusBarKeyguardViewManager mhtcStatusBarKeyguardViewManager = mLSState.getHtcStatusBarKeyguardViewManager();
            if (mhtcStatusBarKeyguardViewManager != null) {
                SecurityMode modeNow = mhtcStatusBarKeyguardViewManager.getSecurityMode();
                noneedByPass = (modeNow == SecurityMode.NetworkLockStuck);
            }
        }

        return noneedByPass;
    }

    @Override
    public void onOccludedChanged(boolean occluded) {
        boolean isLockScreenShowingOnTop = false;
        boolean isLockScreenEnable = true;
        // Entering occlusion cancels any forced bypass and reminder action and marks bypass by
        // occlusion, so the keyguard can be skipped when it is later revealed.
        if (occluded) {
            if (mHiddenBySinaActivity) {
                mForceNoByPass = false;
            }
            mHiddenBySinaActivity = true;
            mForceByPass = false;
            mBypassByOccluded = true;
            mKeyguardActionByReminderView = 0;
            updateByPassModeByStatus();
        } else {
            // With no LSState, the lock screen is assumed to be on top and enabled, so the
            // occlusion bypass is kept.
            if (mLSState != null) {
                isLockScreenShowingOnTop = MyUtil.isScreenOn(mLSState.getSystemUIContext());
                isLockScreenEnable = mLSState.isScreenStart();
            } else {
                isLockScreenShowingOnTop = true;
            }

            // The occlusion bypass survives only while the screen is on and the lock screen is
            // started. Otherwise it is dropped before recomputing.
            if (!isLockScreenShowingOnTop || !isLockScreenEnable) {
                mBypassByOccluded = false;
            }

            updateByPassModeByStatus();
            delayCheckBypassLockScreen(DELAY_TIME_CHECK_BYPASS_LS);
        }
        MyLog.v(LOG_PREFIX, "onOccludedChanged ByOccluded:" + mBypassByOccluded + ", hidden:" + occluded + ", NoBP: " + mForceNoByPass);
    }

    @Override
    public void onScreenChanged(boolean inLockScreen, SecurityMode securityMode) {
        super.onScreenChanged(inLockScreen, securityMode);

        mPreviousSecurityMode = securityMode;
        // Sets the cached flag directly and overrides the combined status until the next
        // recompute. The mode saved above feeds the previous-secure term of that recompute.
        mIsByPassLockscreen = !inLockScreen;

        MyLog.v(LOG_PREFIX, "onScreenChanged: inLockScreen: " + inLockScreen + ", securityMode: " + securityMode);

    }

    @Override
    public void onScreenPause() {
        super.onScreenPause();

        // Pause also drops forced no-bypass, which screen-off keeps.
        mForceNoByPass = false;
        clearStatus();
    }

    @Override
    public void onScreenRestart() {
        super.onScreenRestart();

        // Re-reads occlusion from the status bar view manager, because the clearStatus call on
        // pause reset it.
        mBypassByOccluded = getKeyGuardScreenoccluded();
        updateByPassModeByStatus();
    }

    @Override
    public void onScreenTurnedOff(int why) {
        super.onScreenTurnedOff(why);

        clearStatus();
    }

    @Override
    public void onScreenTurnedOn() {
        super.onScreenTurnedOn();

        mBypassByOccluded = getKeyGuardScreenoccluded();
        updateByPassModeByStatus();
    }

    @Override
    public void onStartCtrl() {
        // Created once on the main looper and kept for later restarts; stopCtrl only removes the
        // pending check.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onStopCtrl() {
        cancelRunnable(mCheckByPassLSRunnable);
    }

    /**
     * The cached flag is occlusion bypass OR previous mode needs bypass OR lock when SIM absent OR
     * the user's bypass setting on a secure lock (isBypassLockscreen, the last reason that
     * getByPassReason names). For example, occluded with reminder action 200 and no other term
     * gives false. It logs only when the flag changes.
     */
    public void updateByPassModeByStatus() {
        boolean ByPassLockscreen = isBypassByScreenOccluded();
        mLockWhenSimAbsent = mLSState != null ? mLSState.isLockWhenSimAbsent() : false;
        mBypassByPreviousSecure = LockUtils.isNeedByPassUnLockscreenMode(mPreviousSecurityMode);

        ByPassLockscreen = ByPassLockscreen || mBypassByPreviousSecure || mLockWhenSimAbsent || isBypassLockscreen();

        if(mIsByPassLockscreen != ByPassLockscreen) {
            mIsByPassLockscreen = ByPassLockscreen;
            MyLog.d(LOG_PREFIX, "updByPass - ByOccluded: " + mBypassByOccluded + ", ByReminderView: " + mKeyguardActionByReminderView + ", SimAbsent: " + mLockWhenSimAbsent + ", ByPreviousSecure: " + mBypassByPreviousSecure + ", IsByPassLockscreen: " + mIsByPassLockscreen);
        }

    }
}
