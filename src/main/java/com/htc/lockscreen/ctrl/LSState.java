/*
 * Acts as one process-wide hub between the lock screen's controllers and the keyguard framework.
 * init stores the contexts and initializes every controller in mControls with this object as its
 * callback. It then posts a UI message, at once if boot has completed or later from the
 * boot-completed listener, whose handler runs registerLocked to start the monitors and
 * controllers. Keyguard, SIM, dream, screen and user events fan out to each enabled controller in
 * mControls order, and controllers report back through onControlAction, which routes each report
 * to the view state manager or to other controllers. Shared flags such as view mode, security
 * mode, screen start and delayed security live here and are read through getters; uninit undoes
 * the registration.
 */
package com.htc.lockscreen.ctrl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib3.dalvik.system.HtcVMRuntime;
import com.htc.lockscreen.Const;
import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.drag.SpeedRecorder;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.HtcOnDismissAction;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.keyguard.KeyguardActivityLauncher;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.keyguard.KeyguardViewMediator;
import com.htc.lockscreen.ui.MasterHeadView;
import com.htc.lockscreen.ui.footer.ButtonFooter;
import com.htc.lockscreen.util.LSModeMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.OOBEMonitor;
import com.htc.lockscreen.util.ShortcutMetaData;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PowerManagerReflection;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

import java.io.IOException;
import java.util.ArrayList;

/**
 * LockScreen State Controller
 */
public class LSState implements BaseCtrl.ControlCallback, LSModeMonitor.LSModeListener, OOBEMonitor.OOBEMonitorListener {

    /**
     * Receives carrier and SIM events from the dual-SIM controller, which registerLocked registers
     * it with, and passes them to the telephone and notification controllers, keyed by slot.
     */
    public class LSDualSIMCtrlCallback extends DualSIMCtrlCallback {

        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int subscription) {
            MyLog.i(LOG_PREFIX, "onRefreshCarrierInfo plmn:"+plmn+ " phoneId"+ subscription);
            // The airplane-mode state is refreshed before the telephone controller updates its
            // carrier info, and the notification view is refreshed last.
            if (mEventCtrl != null) {
            	mEventCtrl.updateAirPlaneMode();
            }
            if(mTelephoneStateCtrl != null) mTelephoneStateCtrl.onRefreshCarrierInfo(plmn, spn, subscription);
            if(mNotificationViewCtrl != null) mNotificationViewCtrl.updateNotificationView();
        }

        @Override
        public void onSimStateChanged(IccCardConstants.State simState, int subscription) {
            if(mTelephoneStateCtrl != null) mTelephoneStateCtrl.onIccStateChanged(simState, subscription);
            if(mNotificationViewCtrl != null) mNotificationViewCtrl.updateNotificationView();
            switch (simState) {
            case READY:
                KeyguardSecurityModel.SecurityMode mode = getCurrentSecurityMode();
                // In DualIcc mode only the slot the view state manager is currently asking about
                // counts. For example, if the manager waits on slot 1 and slot 0 turns READY, the
                // result is false. In DualPin, DualPuk and DualNetworkLock any slot turning READY
                // counts. Every other mode gives false.
                boolean unlockDual = mode == KeyguardSecurityModel.SecurityMode.DualIcc ?
                        (mKeyguardViewStateManager != null && mKeyguardViewStateManager.getDualIccPhoneSlot() == subscription) :
                            (mode == KeyguardSecurityModel.SecurityMode.DualPin || mode == KeyguardSecurityModel.SecurityMode.DualPuk || mode == KeyguardSecurityModel.SecurityMode.DualNetworkLock);
                // The dismiss is posted with a delay, and the handler checks the security mode
                // again when the message fires, so no dismiss happens if the lock screen has
                // already left the SIM security view by then.
                if (unlockDual) {
                    // Finish LockScreen after SimState is READY.
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_BACKUP_UNLOCK_FOR_DUAL_SIM_PIN, 500L);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onSimHotSwapAbsent(int slotId){
        }
    }

    /**
     * Keyguard update monitor listener. registerLocked registers it and unregisterLocked removes
     * it. It turns wake, sleep, SIM, carrier and bouncer events into controller callbacks and
     * state changes here.
     */
    private class LSKeyguardMonitorCallBack extends KeyguardUpdateMonitorCallback {

        @Override
        public void onKeyguardVisibilityChanged(boolean showing) {
            // Visibility is stored inverted as the hidden flag. setScreenHidden ignores a value
            // equal to the current one, so repeated reports do nothing.
            setScreenHidden(!showing);
        }

        @Override
        public void onStartedWakingUp() {
            MyLog.i(LOG_PREFIX, "onScreenTurnedOn");
            super.onStartedWakingUp();
            // Dispatch follows the order of mControls and skips null and disabled controllers. The
            // same pattern is used by most fan-out loops in this class.
            BaseCtrl ctrls[] = mControls;
            for (BaseCtrl ctrl:ctrls) {
                if (ctrl != null && ctrl.isEnable()){
                    ctrl.onScreenTurnedOn();
                }
            }

            // Keyguard not started yet: hide the footer's parent until the screen restarts.
            if (mScreenStart == false) {
                if (mButtonFooter != null) {
                    ViewGroup group = (ViewGroup)mButtonFooter.getParent();

                    if (group != null) {
                        MyLog.i(LOG_PREFIX, "group: " + group + ", " + "group visibility: " + group.getVisibility());
                        // Only the alpha is changed, so the group keeps its place in the layout.
                        // Nothing in this class sets the alpha back.
                        group.setAlpha(0f);
                    }
                    else {
                        MyLog.i(LOG_PREFIX, "group is null");
                    }
                }
                else {
                    MyLog.i(LOG_PREFIX, "mButtonFooter is null");
                }
            }
        }

        @Override
        public void onFinishedGoingToSleep(int why) {
            super.onFinishedGoingToSleep(why);
            // Going to sleep clears the SIM-absent flag, so isLockWhenSimAbsent is true only from
            // a hot-swap removal until the next sleep or screen pause.
            mIsLockWhenSimAbsent = false;

            BaseCtrl ctrls[] = mControls;
            for (BaseCtrl ctrl:ctrls) {
                if (ctrl != null && ctrl.isEnable()){
                    ctrl.onScreenTurnedOff(why);
                }
            }

            // The view state manager hears about the screen turning off after all enabled
            // controllers have.
            if (mKeyguardViewStateManager != null) {
                mKeyguardViewStateManager.onScreenTurnedOff(why);
            }
        }

        @Override
        public void onSimStateChanged(int phoneId, int subId, IccCardConstants.State simState) {
            // The phone id, not the subscription id, is what reaches the telephone controller as
            // the slot. subId is not used.
            if(mTelephoneStateCtrl != null) mTelephoneStateCtrl.onIccStateChanged(simState, phoneId);
            if(mNotificationViewCtrl != null) mNotificationViewCtrl.updateNotificationView();
            switch (simState) {
            case READY:
                KeyguardSecurityModel.SecurityMode mode = getCurrentSecurityMode();
                // Only the single-SIM PIN and PUK modes schedule the backup unlock. The handler
                // checks the same two modes again before dismissing.
                if ((mode == KeyguardSecurityModel.SecurityMode.SimPin || mode == KeyguardSecurityModel.SecurityMode.SimPuk)) {
                    // Finish LockScreen after SimState is READY.
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN, 500L);
                }
                break;
            default:
                break;
            }
        }
        @Override
        public void onSimStateChanged(IccCardConstants.State simState) {
            // This overload carries no slot, so it goes to the telephone controller's
            // onSimStateChanged rather than onIccStateChanged.
            if(mTelephoneStateCtrl != null) mTelephoneStateCtrl.onSimStateChanged(simState);
            if(mNotificationViewCtrl != null) mNotificationViewCtrl.updateNotificationView();
            switch (simState) {
                case READY:
                    KeyguardSecurityModel.SecurityMode mode = getCurrentSecurityMode();
                    if ((mode == KeyguardSecurityModel.SecurityMode.SimPin || mode == KeyguardSecurityModel.SecurityMode.SimPuk)) {
                        // Finish LockScreen after SimState is READY.
                        MyUtil.sendMessage(mUIHandler, WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN, 500L);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            if (mEventCtrl != null) {
                mEventCtrl.updateAirPlaneMode();
            }
            if(mTelephoneStateCtrl != null) mTelephoneStateCtrl.onRefreshCarrierInfo(plmn, spn);
            if(mNotificationViewCtrl != null) mNotificationViewCtrl.updateNotificationView();
        }
        @Override
        public void onSimHotSwapAbsent(int slotId, int subId) {
        	MyLog.i(LOG_PREFIX, "onSimHotSwapAbsent phonetype:");
            // Unlike most dispatch loops here, every non-null controller is told, including
            // disabled ones, and it gets the slot id.
            for (BaseCtrl ctrl:mControls) {
                if (ctrl != null){
                    ctrl.onSimHotSwapAbsent(slotId);
                }
            }
            if(MyProjectSettings.isLockWhenSimAbsent()){
            	mIsLockWhenSimAbsent = true;
                // The bypass mode is re-evaluated after the flag is set to true.
                if(mByPassCtrl != null) mByPassCtrl.updateByPassModeByStatus();
            }
        }
        
       @Override
        public void onKeyguardBouncerChanged(boolean bouncer) {
        	// Only a real change is dispatched, so a duplicate report is dropped. mBouncerShowing
        	// is written only here.
        	if (mBouncerShowing != bouncer) {
                MyLog.i(LOG_PREFIX, "onKeyguardBouncerChanged:" + bouncer);
    
                mBouncerShowing = bouncer;
    
                BaseCtrl ctrls[] = mControls;
                for (BaseCtrl ctrl:ctrls) {
                    if (ctrl != null && ctrl.isEnable()){
                        ctrl.onBouncerChanged(bouncer);
                    }
                }
        	}
       }
    }

    /**
     * Checks the device's accounts of type com.google one at a time through confirmCredentials.
     * Each callback advances the index and asks for the next account, so requests never overlap.
     * If any result bundle carries an "intent" entry, mEnableFallback becomes true and next()
     * stops the chain. For example, with three accounts where the second returns an intent, the
     * third is never asked.
     */
    private class AccountAnalyzer implements AccountManagerCallback<Bundle> {
        private int mAccountIndex;
        private Account mAccounts[];
        private final AccountManager mAccountManager;

        /**
         * The account list is loaded at construction and reloaded by every start().
         */
        private AccountAnalyzer(AccountManager accountManager) {
            mAccountManager = accountManager;
            refreshAccount();
        }

        private void next() {
            // The chain stops once fallback is enabled or the index passes the last account. With
            // zero accounts nothing is requested and the flag stays false.
            if (mEnableFallback == false && mAccountIndex < mAccounts.length) {
                // With no options, no activity and a null handler, AccountManager runs this
                // callback on the main thread when the request finishes.
                mAccountManager.confirmCredentials(mAccounts[mAccountIndex], null, null, this, null);
            }
        }

        private void refreshAccount() {
            if (mAccountManager != null) {
                // If the manager is null the previous array is kept, which is null before the
                // first successful load.
                mAccounts = mAccountManager.getAccountsByType("com.google");
            }
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // Every failure, including a cancelled request, is swallowed. The finally block still
            // advances, so one failing account does not stall the chain.
            try {
                Bundle data = future.getResult();
                if (data.getParcelable("intent") != null) {
                    MyLog.i(LOG_PREFIX,"mEnableFallback: True");
                    mEnableFallback = true;
                }
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            } catch (Exception e) {
            } finally {
                mAccountIndex++;
                next();
            }
        }

        /**
         * Resets the flag and index and reloads the accounts, so each run starts from the first
         * account and sees accounts added since the last run.
         */
        public void start() {
            mEnableFallback = false;
            mAccountIndex = 0;
            refreshAccount();
            next();
        }
    }

    /**
     * Only ACTION_CONFIGURATION_CHANGED is registered for this receiver (see registerReceiver).
     * Each enabled controller gets onConfigurationChange in mControls order.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    BaseCtrl ctrls[] = mControls;
                    for (BaseCtrl ctrl:ctrls) {
                        if (ctrl != null && ctrl.isEnable()){
                            ctrl.onConfigurationChange();
                        }
                    }
                }
            }
        }
    }

    /**
     * Outside listener told by notifyScreenChanged, and only when the lock-screen flag or the
     * security mode actually changes.
     */
    public interface ScreenChangeCallback{
        public void notifyScreenChanged(boolean inLockscrene, KeyguardSecurityModel.SecurityMode mode);
    }

    private static final String LOG_PREFIX = "LSState";
    /**
     * Message codes handled by MyUIHandler. They are compared only by the switch there, so they
     * must simply be distinct.
     */
    private final static int WHAT_UI_INIT = 0x01;
    private final static int WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN = 0x11;
    private final static int WHAT_UI_BACKUP_UNLOCK_FOR_DUAL_SIM_PIN = 0x12;
    private final static int WHAT_UI_DELAY_SECURITY_TIMEOUT = 0x3E9;
    private final static int WHAT_UI_DREAM_START = 0x3EA;
    private final static int WHAT_UI_DREAM_STOP = 0x3EB;

    /**
     * vold.decrypt value that inDecrypting treats as decryption finished.
     */
    private final static String DECRYPT_STATE = "trigger_restart_framework";

    /**
     * Set by init and cleared by uninit. onControlAction drops every controller report while it is
     * false.
     */
    private boolean mInit = false;
    /**
     * Created lazily under the class lock in getInstance. It lives for the process, and uninit
     * does not clear it.
     */
    private static LSState mInstance = null;

    private Context mSysContext;
    private Context mPluginContext;

    private Looper mNonUiLooper;
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * singleton. Every WHAT_UI message, including registration, runs on that thread.
     */
    Handler mUIHandler = new MyUIHandler();

    /**
     * mLockUtils is built from the system context in init and answers security and policy queries.
     * mLockPatternUtils is the instance the caller passes to init; it is handed to each controller
     * and used for credential entry.
     */
    private LockUtils mLockUtils;
    private LockUtils mLockPatternUtils;

    private HtcKeyguardViewStateManager mKeyguardViewStateManager;
    private HtcStatusBarKeyguardViewManager mHtcStatusBarKeyguardViewManager;

    private ButtonFooter mButtonFooter;
    public final BlindfeedViewCtrl mBlindfeedViewCtrl = new BlindfeedViewCtrl();
    public final NotificationViewCtrl mNotificationViewCtrl = new NotificationViewCtrl();
    public final DualSIMCtrl mDualSIMCtrl = new DualSIMCtrl();
    public final ShortcutCtrl mShortcutCtrl = new ShortcutCtrl();
    public final UIEventCtrl mUIEventCtrl = new UIEventCtrl();
    public final FingerprintCtrl mFingerprintCtrl = new FingerprintCtrl();
    public final StartApplicationCtrl mStartApplicationCtrl = new StartApplicationCtrl();
    public final ByPassCtrl mByPassCtrl = new ByPassCtrl();
    public final AccessibilityCtrl mAccessbilityCtrl = new AccessibilityCtrl();
    public final SettingObserver mSettingObserver = new SettingObserver();
    public final WallpaperCtrl mWallpaperCtrl = new WallpaperCtrl();
    public final EventCtrl mEventCtrl = new EventCtrl();
    public final TelephoneStateCtrl mTelephoneStateCtrl = new TelephoneStateCtrl();
    public final EasyAccessCtrl mEasyAccessCtrl = new EasyAccessCtrl();
    public final BICtrl mBICtrl = new BICtrl();
    public final PasswordRecoveryCtrl mPWRecoveryCtrl = new PasswordRecoveryCtrl();
    public final AppUpdateCtrl mAppUpdateCtrl = new AppUpdateCtrl();
    public final MisTriggerProtectCtrl mMisTriggerProtectCtrl = new MisTriggerProtectCtrl();
    public final DeviceLockCtrl mDeviceLockCtrl = new DeviceLockCtrl();
    public final DBCtrl mDBCtrl = new DBCtrl();
    public final WipedataCtrl mWipedataCtrl = new WipedataCtrl();
    public final HtcThemeCtrl mHtcThemeCtrl = new HtcThemeCtrl();
    public final SunsetCtrl mSunsetCtrl = new SunsetCtrl();
    public final SinaWallpaperCtrl mSinaWallpaperCtrl = new SinaWallpaperCtrl();
    public final LockPhoneAfterCtrl mLockPhoneAfterCtrl = new LockPhoneAfterCtrl();

    /**
     * Order here is the order in which every fan-out reaches the controllers. The array must stay
     * declared after the controller fields, because instance initializers run in textual order and
     * an earlier declaration would capture nulls.
     */
    public final BaseCtrl mControls[] = {
            mShortcutCtrl, mUIEventCtrl, mStartApplicationCtrl, mAccessbilityCtrl, mSettingObserver,
            mWallpaperCtrl, mEventCtrl, mTelephoneStateCtrl, mEasyAccessCtrl, mBICtrl, mByPassCtrl,
            mPWRecoveryCtrl, mAppUpdateCtrl, mMisTriggerProtectCtrl, mDeviceLockCtrl, mDBCtrl, 
            mWipedataCtrl, mHtcThemeCtrl, mBlindfeedViewCtrl, mNotificationViewCtrl, mDualSIMCtrl, 
            mSunsetCtrl, mSinaWallpaperCtrl, mFingerprintCtrl, mLockPhoneAfterCtrl
    };
    
    /**
     * Recomputed by updateViewMode from kid mode, device lock, setup state, restore and emergency
     * mode.
     */
    private Const.ViewMode mCurViewMode = Const.ViewMode.NORMAL_MODE;

    private PowerManager mPM;

    /**
     * Remembers the last disableGC request, so a repeat of the same value makes no runtime call.
     */
    private boolean mIsDisabledGC = false;
    private boolean mIsLaunchAppAfterUnlock = false;
    private boolean mScreenStart = false;
    private boolean mEnableFallback;
    private boolean mOOBEDone = false;
    /**
     * Set to true when the account check is asked for before boot completes.
     */
    boolean mPaddingAccountAnalyzer = false;
    private boolean mDeviceLock = false;

    private boolean mIsBFExpandMode = false;
    private boolean mIsBFAnimating = false;
    private boolean mBouncerShowing = false;

    private int mUIMode = 0;

    /**
     * Each callback is created once, so the same instance that is registered can later be removed.
     */
    private LSKeyguardMonitorCallBack mWrapLSKeyguardMonitorCallBack = new LSKeyguardMonitorCallBack();
    private LSDualSIMCtrlCallback mLSDualSIMCtrlCallback = new LSDualSIMCtrlCallback();

    AccountAnalyzer mAccountAnalyzer;
    MyReceiver mReceiver;
    KeyguardUpdateMonitor mUpdateMonitor;
    private OOBEMonitor mOOBEMonitor = new OOBEMonitor();
    private LSModeMonitor mLSModeMonitor = new LSModeMonitor();
    private KeyguardViewMediator mViewMediator;

    private boolean mIsLockWhenSimAbsent = false;

    /**
     * Set by dismissWithStartActivity for launches that skip the unlock. It is cleared by the
     * timeout message or by the next screen restart.
     */
    private boolean mDelaySecurity = false;
    private boolean mScreenHidden = false;
    private boolean mInLockScreen = true;
    private int mUnlockAnimation = 0;
    /**
     * Uptime in milliseconds of the last prepareUnlock or updateUnlockTime call. It is 0 until
     * then.
     */
    public long mUnlockTime = 0;

    /**
     * Last mode passed to notifyScreenChanged, Invalid until the first report. The SIM READY
     * handling reads it through getCurrentSecurityMode.
     */
    private KeyguardSecurityModel.SecurityMode mSecurityMode = KeyguardSecurityModel.SecurityMode.Invalid;

    /**
     * Last value given to setKeyguardShow. registerLocked copies it into mScreenStart, so a show
     * that arrives before registration is not lost.
     */
    private boolean mKeyguardStart = false;

    /**
     * setScreenChanged listeners. uninit sets it to null, and every user of the list checks for
     * that.
     */
    private ArrayList<ScreenChangeCallback> mScreenChangeCallback = new ArrayList<ScreenChangeCallback>();

    private LSState() {
    }

    /**
     * Writes the manager's own occluded state back into it, refreshing whatever setOccluded
     * updates without changing the value.
     */
    private void forceUpdateOccluded() {
        MyLog.i(LOG_PREFIX, "forceUpdateOccluded");
        if (mHtcStatusBarKeyguardViewManager != null) {
            boolean occluded = mHtcStatusBarKeyguardViewManager.isOccluded();
            mHtcStatusBarKeyguardViewManager.setOccluded(occluded);
        }
    }

    public static synchronized LSState getInstance() {
        if (mInstance == null) {
            mInstance = new LSState();
        }
        return mInstance;
    }

    private boolean isDeviceDMLocked() {
        // Stays false until init has assigned the update monitor. After that it reads the device
        // lock controller.
        return mUpdateMonitor != null ? mDeviceLockCtrl.getDeviceLock() : false;
    }

    private boolean isKeyguardStart() {
        return mKeyguardStart;
    }

    /**
     * Before boot completes, or before init, it only records that a check is pending. After that
     * it creates the analyzer once and restarts it. registerLocked and every onScreenRestart call
     * it, so the account check runs again each time the keyguard is shown.
     */
    final void maybeEnableFallback(Context context) {
        boolean isComplete = mUpdateMonitor != null ? mUpdateMonitor.hasBootCompleted() : false;
        if (isComplete) {
            if (mAccountAnalyzer == null) {
                mAccountAnalyzer = new AccountAnalyzer(AccountManager.get(context));
            }
            if (mAccountAnalyzer != null) {
                mAccountAnalyzer.start();
            }
        } else {
            mPaddingAccountAnalyzer = true;
        }
    }

    /**
     * Runs on the UI handler's thread, posted by notifyDreamStart, whatever thread the notify came
     * from.
     */
    private void onDreamStart(boolean dismiss) {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onDreamStart(dismiss);
            }
        }
    }

    private void onDreamStop(boolean dismiss) {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onDreamStop(dismiss);
            }
        }
    }

    private void onScreenPause() {
        MyLog.i(LOG_PREFIX, "onScreenPause");
        // The flag is cleared before dispatch, so a controller that calls isScreenStart from its
        // onScreenPause already sees false.
        mScreenStart = false;
        mIsLockWhenSimAbsent = false;
        BaseCtrl[] ctrls = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onScreenPause();
            }
        }
    }

    /**
     * Marks the screen as started and cancels any delayed-security window along with its pending
     * timeout. It reruns the account check, then gives each enabled controller onScreenRestart,
     * followed at once by onScreenTurnedOn if the display is on. One controller gets both calls
     * before the next gets either. The mode monitor is refreshed last.
     */
    private void onScreenRestart() {
        final boolean isScreenOn = MyUtil.isScreenOn(mSysContext);
        MyLog.i(LOG_PREFIX, "onScreenRestart isScreenOn:" + isScreenOn);
        mScreenStart = true;
        setDelaySecurity(false);
        maybeEnableFallback(mSysContext);
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onScreenRestart();
                if (isScreenOn) {
                    ctrl.onScreenTurnedOn();
                }
            }
        }
        if (mLSModeMonitor != null) {
            mLSModeMonitor.refreshMode();
        }
    }

    /**
     * Runs on the UI handler thread under the LSState lock, from WHAT_UI_INIT. It starts the setup
     * and mode monitors with this object as listener and registers both callback objects. It then
     * starts every non-null controller, enabled or not, and replays restart, turned-on and
     * boot-completed to each one, so a controller that starts late still sees those events. If
     * init never ran, mSysContext is null and nothing is registered.
     */
    private void registerLocked() {
        MyLog.i(LOG_PREFIX, "registerLocked");
        // deal with screen status
        if (mSysContext == null) {
            MyLog.e(LOG_PREFIX, "registerLocked fail");
            return;
        }

        if (mOOBEMonitor != null){
            mOOBEMonitor.startMonitor(mSysContext, this);
        }

        if (mLSModeMonitor != null){
            mLSModeMonitor.startMonitor(mSysContext, this);
        }

        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mWrapLSKeyguardMonitorCallBack);
            // Picks up a setKeyguardShow call that arrived before registration.
            mScreenStart = isKeyguardStart();
        }

        if (mDualSIMCtrl != null){
            mDualSIMCtrl.registerCallback(mLSDualSIMCtrlCallback);
        }

        maybeEnableFallback(mSysContext);
        boolean isScreenOn = MyUtil.isScreenOn(mSysContext);
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null){
                ctrl.startCtrl();
                if (mScreenStart) {
                    ctrl.onScreenRestart();
                }
                if (isScreenOn) {
                    ctrl.onScreenTurnedOn();
                }
                ctrl.onBootCompleted();
            }
        }
    }

    /**
     * Registers the configuration receiver for the owner user, and only once, because of the
     * mReceiver null check. It is called from init without waiting for boot.
     */
    private void registerReceiver() {
        if (mReceiver == null && mSysContext != null) {
            mReceiver = new MyReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

            ContextReflection.registerReceiverAsUser(mSysContext, mReceiver,
                    UserHandleReflection.getUserHandle(UserHandleReflection.USER_OWNER), intentFilter, null, null);
        }
    }

    /**
     * Always cancels a pending timeout first. Each call with true posts a new timeout, so the
     * window restarts. For example, calling true and then true again later makes the timeout count
     * from the second call. A call with false leaves no timeout pending.
     */
    private synchronized void setDelaySecurity(boolean delay) {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_DELAY_SECURITY_TIMEOUT);
        if (mDelaySecurity != delay) {
            mDelaySecurity = delay;
            MyLog.i(LOG_PREFIX, "setDelaySecurity: " + delay);
        }
        if (mDelaySecurity) {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_DELAY_SECURITY_TIMEOUT, Const.sDelaySecurityTimeout);
        }
    }

    /**
     * Stops both monitors and removes the keyguard listener. Each enabled controller then loses
     * its callback before stopCtrl runs, so reports from its shutdown do not reach this object.
     */
    private void unregisterLocked() {
        MyLog.i(LOG_PREFIX, "unregisterLocked");

        if (mOOBEMonitor != null){
            mOOBEMonitor.stopMonitor();
        }

        if (mLSModeMonitor != null){
            mLSModeMonitor.stopMonitor();
        }

        KeyguardUpdateMonitor.getInstance(mSysContext).removeCallback(mWrapLSKeyguardMonitorCallBack);

        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.setCallback(null);
                ctrl.stopCtrl();
            }
        }
    }

    /**
     * Clears mReceiver so that a later registerReceiver can register again.
     */
    private void unregisterReceiver() {
        if (mReceiver != null && mSysContext != null) {
            mSysContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void updateChargeView() {
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.updateChargeView();
        }
    }

    /**
     * The view mode is recomputed on every call, even when the value is the same. Only a change is
     * logged.
     */
    @Override
    public void OnOOBEDone(boolean isDone){
        if(mOOBEDone != isDone) {
            MyLog.i(LOG_PREFIX, "OnOOBEDone: " + isDone);
        }
        mOOBEDone = isDone;
        updateViewMode();
    }

    public void adjustStatusBarLocked() {
        if (mViewMediator != null) {
            mViewMediator.adjustStatusBarLocked();
        }
    }

    /**
     * Walks from the status bar manager to the container view manager to the head view. If any of
     * them is missing, nothing happens.
     */
    public void changeAnimationState(int state) {
        if (mHtcStatusBarKeyguardViewManager != null) {
            HtcBFContainerViewManager bfContainerViewManager= mHtcStatusBarKeyguardViewManager.getHtcBFContainerViewManager();
            if (bfContainerViewManager != null) {
                MasterHeadView masterHeadView = bfContainerViewManager.getMastHeadView();
                if (masterHeadView != null) {
                    masterHeadView.changeAnimationState(state);
                }
            }
        }
    }

    public void cleanCurrentFailedPasswordAttempts() {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.cleanCurrentFailedPasswordAttempts();
            }
        }
    }
    
    public void clearKeyguardViewStateManager(HtcKeyguardViewStateManager callback) {
        synchronized (this) {
            MyLog.d(LOG_PREFIX,
                    "clearKeyguardViewStateManager: " + callback);
            // Clears only when the caller is the stored instance, so an old manager clearing
            // itself after a newer one was set does not drop the newer one.
            if (callback != null && mKeyguardViewStateManager == callback) {
                mKeyguardViewStateManager = null;
            }
        }
    }

    /**
     * Calls the runtime only when the request differs from the last one. Failures are logged, not
     * thrown.
     */
    public void disableGC(boolean ignore) {
        if (mIsDisabledGC != ignore) {
            mIsDisabledGC = ignore;
            try {
                if (ignore) {
                    MyLog.i("disableGc");
                    HtcVMRuntime.disableGcInRange(4L);
                }
                else {
                    MyLog.i("restoreGc");
                    HtcVMRuntime.restoreGc(true);
                }
            }
            catch (Exception e) {
                MyLog.w("disableGC e: " + e);
            }
        }
    }

    public void dismiss(boolean isBack) {
        MyLog.i(LOG_PREFIX, "dismiss: " + isBack);
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.dismiss(isBack);
        }
    }

    public boolean dismissWithStartActivity(Intent intent, long delay) {
        // Uses profile 0 and a non-folder launch.
        return dismissWithStartActivity(intent, 0, delay, false);
    }

    public boolean dismissWithStartActivity(Intent intent, long profileId, long delay, boolean isHtcFolder) {
        MyLog.si(LOG_PREFIX, "dismissWithStartActivity intent:" + intent);
        // The launch flags come from the shortcut metadata and two intent checks. For example, a
        // camera intent with no metadata gives isHtcCamera true, so isMedia and isNotWakeHome are
        // true as well. Any other intent gets isNotWakeHome only when its metadata says to skip
        // the unlock.
        ShortcutMetaData smd = ShortcutMetaData.loadMetaData(mSysContext, intent);
        boolean isHtcCamera = MyUtil.isHtcCamera(mSysContext, intent);
        boolean isMedia = MyUtil.isHtcMusic(intent) || isHtcCamera;
        boolean isNotWakeHome = false;
        if (smd != null){
            isNotWakeHome = smd.isSkipUnlock() || isHtcCamera;
        }
        else{
            isNotWakeHome = isHtcCamera;
        }
        if (isNotWakeHome) {
            // The delayed-security window opens before the launch is handed to the start
            // controller. It closes on its timeout or on the next screen restart.
            setDelaySecurity(true);
        }
        return mStartApplicationCtrl.startApplication(intent, profileId, smd, isMedia, isNotWakeHome, isHtcCamera, delay, isHtcFolder);
    }

    public void dispatchBackDropViewVisibility(boolean show) {
        MyLog.i(LOG_PREFIX, "dispatchBackDropViewVisibility:" + show);
        if (mHtcStatusBarKeyguardViewManager != null) {
            mHtcStatusBarKeyguardViewManager.onBackDropViewChangedListener(show);
        }
    }

    public void doByPassAction(int action) {
        if (mByPassCtrl != null) {
            mByPassCtrl.doKeyguardActionByReminderView(action);
        }
    }

    public void doKeyguardLocked(Bundle options) {
        if (mViewMediator != null) {
            mViewMediator.doKeyguardLocked(options);
        }
    }

    public void forceByPassNextTime() {
        if (mByPassCtrl != null) {
            mByPassCtrl.forceByPassNextTime(false);
        }
    }

    public KeyguardActivityLauncher getActivityLauncher() {
        return mKeyguardViewStateManager != null ? mKeyguardViewStateManager.getActivityLauncher() : null;
    }

    public BICtrl getBICtrl() {
        return mBICtrl;
    }
    
    public BlindfeedViewCtrl getBlindfeedViewCtrl() {
        return mBlindfeedViewCtrl;
    }

    public Intent getCarOrHomeIntent(boolean bypass) {
        Intent intent = null;
        // Without a mode monitor this falls back to a plain home intent that ignores bypass.
        if (mLSModeMonitor != null){
            intent = mLSModeMonitor.getCarOrHomeIntent(bypass);
        }
        else{
            MyLog.e(LOG_PREFIX, "getCarOrHomeIntent without mLSModeMonitor");
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }
    
    public Configuration getConfiguration() {
        Configuration config = null;
        if (mSysContext != null) {
            Resources res = mSysContext.getResources();
            if (res != null) {
                config = res.getConfiguration();
            }
        }
        return config;
    }

    /**
     * Returns the cached mode from notifyScreenChanged. getSecurityMode asks the view state
     * manager instead.
     */
    public KeyguardSecurityModel.SecurityMode getCurrentSecurityMode(){
        return mSecurityMode;
    }
    
    public int getDualIccPhoneSlot() {
    	// Returns the main slot when no view state manager is set.
    	int user = TelephoneStateCtrl.DUAL_MAIN_SLOT;
    	if (mKeyguardViewStateManager != null) {
    		user = mKeyguardViewStateManager.getDualIccPhoneSlot();
    	}
    	return user;
    }

    public EasyAccessCtrl getEasyAccessCtrl() {
        return mEasyAccessCtrl;
    }
    
    public boolean getEnableFallback() {
        return mEnableFallback;
    }

    public EventCtrl getEventCtrl() {
        return mEventCtrl;
    }

    public HtcStatusBarKeyguardViewManager getHtcStatusBarKeyguardViewManager(){
        return mHtcStatusBarKeyguardViewManager;
    }

    public HtcThemeCtrl getHtcThemeCtrl() {
        return mHtcThemeCtrl;
    }

    public HtcStatusBarKeyguardViewManager getKeyguardStatusBarViewManager(){
        return mHtcStatusBarKeyguardViewManager;
    }    
    
    public HtcKeyguardViewStateManager getKeyguardViewStateManager() {
        return mKeyguardViewStateManager;
    }

    public LockUtils getLockPatternUtils(){
        return mLockPatternUtils;
    }
    
    public MisTriggerProtectCtrl getMisTriggerProtectCtrl() {
        return mMisTriggerProtectCtrl;
    }

    /**
     * Starts one background HandlerThread on first use, under the instance lock, and later calls
     * reuse its looper. HandlerThread.getLooper waits until the thread's looper exists, so the
     * result is never null once the thread has started.
     */
    public Looper getNonUILooper() {
        synchronized (this) {
            if (mNonUiLooper == null) {
                HandlerThread thread = new HandlerThread("LSState thread");
                thread.start();
                mNonUiLooper = thread.getLooper();
            }
            return mNonUiLooper;
        }
    }

    public Context getPluginContext() {
        return mPluginContext;
    }

    public boolean getScreenHidden(){
        return mScreenHidden;
    }    
    
    /**
     * Asks the view state manager for its current mode and maps it through getAlternateFor.
     * Without a manager it returns Invalid.
     */
    public KeyguardSecurityModel.SecurityMode getSecurityMode() {
        KeyguardSecurityModel.SecurityMode alternate = KeyguardSecurityModel.SecurityMode.Invalid;
        if (mKeyguardViewStateManager != null) {
            KeyguardSecurityModel.SecurityMode mode = mKeyguardViewStateManager.getSecurityMode();
            alternate = mKeyguardViewStateManager.getAlternateFor(mode);
        }
        return alternate;
    }

    public SettingObserver getSettingObserver() {
        return mSettingObserver;
    }
    
    public ShortcutCtrl getShortcutCtrl() {
        return mShortcutCtrl;
    }

    public Bitmap getSinaWallpaper() {
        return mSinaWallpaperCtrl != null ? mSinaWallpaperCtrl.getSinaWallpaper() : null;
    }
    
    public SinaWallpaperCtrl getSinaWallpaperCtrl() {
        return mSinaWallpaperCtrl;
    }
    
    public StartApplicationCtrl getStartApplicationCtrl() {
        return mStartApplicationCtrl;
    }

    public Context getSystemUIContext() {
        return mSysContext;
    }

    public TelephoneStateCtrl getTelephoneStateCtrl() {
        return mTelephoneStateCtrl;
    }

    public UIEventCtrl getUIEventCtrl() {
        return mUIEventCtrl;
    }

    public int getUIMode() {
        return mUIMode;
    }

    public Const.ViewMode getViewMode() {
        return mCurViewMode;
    }

    public WallpaperCtrl getWallpaperCtrl() {
        return mWallpaperCtrl;
    }

    public void handleUserSwitching() {
        if (mHtcStatusBarKeyguardViewManager != null) {
            HtcBFContainerViewManager bfContainerViewManager= mHtcStatusBarKeyguardViewManager.getHtcBFContainerViewManager();
            if (bfContainerViewManager != null) {
                MasterHeadView masterHeadView = bfContainerViewManager.getMastHeadView();
                if (masterHeadView != null) {
                    masterHeadView.setDisplayMode();
                }
            }
        }
    }

    /**
     * Returns true only when storage encryption is activating or active and vold.decrypt is
     * non-empty and differs from DECRYPT_STATE. An empty property counts as not decrypting.
     */
    public boolean inDecrypting(){
        boolean ret = false;

        if (isStorageEncrypt()) {
            String state = SystemPropertiesReflection.get("vold.decrypt");
            MyLog.i(LOG_PREFIX, "inDecrypting state:" + state);
            if (!"".equals(state)) {
                ret = !DECRYPT_STATE.equals(state);
            }
        }
        return ret;
    }

    public boolean inSecure() {
        return mLockUtils != null ? mLockUtils.inSecure() : false;
    }

    /**
     * Does its work only on the first call, or on the first call after uninit. mInit is set before
     * the controllers are initialized, so reports they send during init already pass the guard in
     * onControlAction.
     */
    public void init(Context context, Context pluginContext, LockUtils lockUtils) {
        synchronized (this) {
            if (!mInit) {
                mUpdateMonitor = KeyguardUpdateMonitor.getInstance(context);
                // Boot state is read from the update monitor before mSysContext is assigned below,
                // so getInstance is handed the new system context itself.
                boolean boot = mUpdateMonitor.hasBootCompleted();
                MyLog.i(LOG_PREFIX, "init bootCmp:" + boot);

                mInit = true;
                mSysContext = context;
                mPluginContext = pluginContext;
                mLockUtils = new LockUtils(mSysContext);
                mLockPatternUtils = lockUtils;
                // Starts the background thread now, so controllers can ask for the looper from
                // their own init.
                getNonUILooper();

                SpeedRecorder.init(mPluginContext);
                BaseCtrl ctrls[] = mControls;
                for (BaseCtrl ctrl:ctrls) {
                    if (ctrl != null) {
                        ctrl.setCallback(this);
                        ctrl.init(context, pluginContext, lockUtils);
                    }
                }

                // A pending init message is removed first, so init after uninit cannot queue
                // registration twice. When boot has not completed, registration waits for
                // mBootCmpListener.
                MyUtil.removeMessage(mUIHandler, WHAT_UI_INIT);
                if (boot) {
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_INIT);
                }
                else {
                    mUpdateMonitor.registerCallback(mBootCmpListener);
                }

                registerReceiver();
            }
        }
    }

    public boolean isAllcaps() {
        return MyUtil.isInAllCapsLocale(mSysContext);
    }
    
    public boolean isBFAnimating() {
        return mBlindfeedViewCtrl.isBFAnimating();
    }
    
    public boolean isBFContainerVisible() {
        return mKeyguardViewStateManager != null ? mKeyguardViewStateManager.isBFContainerVisible() : false;
    }
    
    public boolean isBFExpandMode() {
        return mBlindfeedViewCtrl.isBFExpandMode();
    }
    
    public boolean isDelaySecurity() {
        return mDelaySecurity;
    }

    public boolean isDevicelock() {
        return mDeviceLockCtrl == null ? false : mDeviceLockCtrl.getDeviceLock();
    }

    public boolean isEmergencyMode() {
        return mSettingObserver != null ? mSettingObserver.inEmergencyMode() : false;
    }

    /**
     * Car mode is reported as the mode monitor's landscape state.
     */
    public boolean isEnableCarMode(){
        return mLSModeMonitor.isLandscape();
    }

    public boolean isInLockScreen(){
        return mInLockScreen;
    }

    public boolean isInPrism() {
        // Without a mode monitor this defaults to true.
        return mLSModeMonitor != null ? mLSModeMonitor.isInPrism() : true;
    }

    public boolean isKeuguardFeatureCameraDisabled(){
        boolean ret = false;

        DevicePolicyManager dpm;
        if (mLockUtils != null){
            dpm = mLockUtils.getDevicePolicyManager();
        }
        else{
            dpm = null;
        }

        // A null admin asks DevicePolicyManager for the combined flags of all admins. Without a
        // policy manager the flags are 0, so the camera counts as allowed.
        final int flags = dpm != null ? dpm.getKeyguardDisabledFeatures(null) : 0;

        // bit 2: keyguard camera disabled
        ret = (flags & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) != 0;

        MyLog.i(LOG_PREFIX, "isKeuguardFeatureCameraDisabled flags:"+flags + " isDisabled:" + ret);
        return ret;
    }

    public boolean isKeyguardShowing() {
        return mViewMediator != null ? mViewMediator.isShowing() : false;
    }
    
    public boolean isKidMode() {
        return mUIMode == LSModeMonitor.MODE_KID;
    }

    public boolean isLaunchAppAfterUnlock() {
        return mIsLaunchAppAfterUnlock;
    }

    public boolean isLockScreenUIResumed() {
        // True only when the keyguard has been started and the status bar manager reports the
        // screen on. It is false while no manager is set.
        boolean screenStart = isScreenStart();
        boolean screenTurnedON = false;
        if (mHtcStatusBarKeyguardViewManager != null) {
            screenTurnedON = mHtcStatusBarKeyguardViewManager.isScreenOn();
        }
        MyLog.d(LOG_PREFIX, "isLSUIResumed  screenStart: " + screenStart + " screenTurnedON: " + screenTurnedON);
        return screenStart && screenTurnedON;
    }

    public boolean isLockWhenSimAbsent(){
        return mIsLockWhenSimAbsent;
    }

    public boolean isOOBEDone() {
        return mOOBEDone;
    }

    public boolean isOccluded() {
        return mViewMediator != null ? mViewMediator.isOccluded() : false;
    }

    public boolean isPowerSaving() {
        return mSettingObserver!= null ? mSettingObserver.isPowerSaving() : false;
    }

    public boolean isScreenStart() {
        return mScreenStart;
    }

    public boolean isScreenStartAndNotHidden() {
        // Reads the mediator's showing-and-not-occluded state, not mScreenStart or mScreenHidden.
        return mViewMediator != null ? mViewMediator.isShowingAndNotOccluded() : false;
    }

    public boolean isSecure() {
        return mViewMediator != null ? mViewMediator.isSecure() : false;
    }

    public boolean isShortcutVisible() {
        return mShortcutCtrl!= null ? mShortcutCtrl.isShortcutVisible() : true;
    }

    public boolean isShowingMusicPlayer() {
        return mKeyguardViewStateManager != null ? mKeyguardViewStateManager.isShowingMusicPlayer() : false;
    }
    
    public boolean isSinaInfoVisiable() {
        return mSinaWallpaperCtrl != null ? mSinaWallpaperCtrl.isSinaInfoVisible() : false;
    }
    
    public boolean isStorageEncrypt(){
        DevicePolicyManager dpm;
        if(mLockUtils != null){
            dpm = mLockUtils.getDevicePolicyManager();
        }
        else{
            dpm = null;
        }

        // Without a policy manager the status is -1, which matches neither encryption state, so
        // the result is false.
        final int status = dpm != null ? dpm.getStorageEncryptionStatus() : -1;
        MyLog.i(LOG_PREFIX, "isStorageEncrypt state:" + status);
        // activating or active
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING ||
                status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
    }

    public boolean isTouchExplorationEnabled() {
        return mAccessbilityCtrl.isTouchExplorationEnabled();
    }
    
    public void keyguardDonePending(boolean b) {
        if (mViewMediator != null) {
            mViewMediator.keyguardDonePending(b);
        }       
    }

    public void notifyActivityDrawn(long startTime) {
    }

    public void notifyDreamStart(boolean dismiss) {
        // Posted to the UI handler, so controllers get dream callbacks on the handler's thread.
        // The flag travels in arg1 and is decoded as arg1 > 0.
        Message body = Message.obtain();
        body.what = WHAT_UI_DREAM_START;
        body.arg1 = dismiss ? 1 : 0;
        MyUtil.sendMessage(mUIHandler, body);
    }

    public void notifyDreamStop(boolean dismiss){
        Message body = Message.obtain();
        body.what = WHAT_UI_DREAM_STOP;
        body.arg1 = dismiss ? 1 : 0;
        MyUtil.sendMessage(mUIHandler, body);
    }

    public void notifyScreenChanged(boolean inLockScreen, KeyguardSecurityModel.SecurityMode mode) {
        // Acts only when either value changes. Both fields are stored before dispatch, so a
        // controller that calls getCurrentSecurityMode during its callback sees the new mode.
        // Controllers are told before outside listeners.
        if (mInLockScreen != inLockScreen || mSecurityMode != mode) {
            mInLockScreen = inLockScreen;
            mSecurityMode = mode;
            BaseCtrl ctrls[] = mControls;
            for(BaseCtrl ctrl:ctrls){
                if(ctrl != null && ctrl.isEnable()){
                    ctrl.onScreenChanged(inLockScreen, mode);
                }
            }
            if (mScreenChangeCallback != null) {
                // The list is copied first. A callback removed during dispatch is still called
                // this round if it had not been reached, and one added during dispatch is not
                // called this round.
                final ArrayList<ScreenChangeCallback> callbacks = new ArrayList<ScreenChangeCallback>(mScreenChangeCallback);
                final int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    ScreenChangeCallback callback = callbacks.get(i);
                    if (callback != null) {
                        callback.notifyScreenChanged(mInLockScreen, mSecurityMode);
                    }
                }
            }
        }
    }

    public void notifyTouchDriverUnlockAction() {
        try{
            // Exceptions from the native call are logged and not rethrown.
            MyUtil.NatvieJniUnlockWrap(2);
        }
        catch (Exception e){
            MyLog.w("NatvieJniUnlockWrap e: " + e);
        }
    }

    @Override
    public void onControlAction(BaseCtrl ctrl, int action, Object data) {
        if (!mInit) {
            MyLog.w(LOG_PREFIX, "onControlAction Failed.");
            return;
        }
        if (ctrl == mSettingObserver) {
            MyLog.i(LOG_PREFIX, "onControlAction SettingObserver: " + action);
            // An emergency-lock change only recomputes the view mode. Every other setting action
            // refreshes shortcut visibility, easy access, the wallpaper and bypass, and only the
            // boot-ready action also runs the bypass lock check.
            if(action == SettingObserver.WHAT_ON_EMERGENCY_LOCK){
                updateViewMode();
            } else {
                if (mKeyguardViewStateManager!= null) {
                    mKeyguardViewStateManager.updateShortcutVisible();
                }
                if(mEasyAccessCtrl != null)mEasyAccessCtrl.onSettingChanged();
                if(mWallpaperCtrl != null)mWallpaperCtrl.onSettingChanged();
                if (mByPassCtrl != null) {
                    mByPassCtrl.updateByPassModeByStatus();
                    if (action == SettingObserver.WHAT_ON_BYPASS_LOCKSCREEN_UPDATE_WHEN_BOOT_READY) {
                        mByPassCtrl.checkBypassLockScreen();
                    }
                }
            }
        } else if (ctrl == mShortcutCtrl){
            MyLog.i(LOG_PREFIX, "onControlAction ShortcutCtrl: " + action);
            if (mKeyguardViewStateManager!= null) {
                mKeyguardViewStateManager.onShortcutUpdate();
            }
        } else if (ctrl == mUIEventCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction UIEventCtrl: " + action);
            // Restore state feeds updateViewMode, so a restore report recomputes the mode, and a
            // battery report refreshes the charge view.
            if (action == UIEventCtrl.ACTION_LS_RESTORE) {
                updateViewMode();
            } else if (action == UIEventCtrl.ACTION_BATTERY_UPDATE) {
                updateChargeView();
            }
        } else if (ctrl == mFingerprintCtrl) {
            if (FingerprintCtrl.ACTION_VERIFY_PASS == action) {
                final boolean isShowing = mKeyguardViewStateManager != null ? mKeyguardViewStateManager.isBouncerShowing() : false;

                MyLog.d(LOG_PREFIX, "onControlAction FingerprintCtrl isShowing:" + isShowing);
                // A fingerprint success dismisses only when the bouncer is not showing. Otherwise
                // the bouncer handles the unlock. A finger with a quick-launch app (data) starts
                // it once the keyguard is gone.
                if (!isShowing) {
                    if (data instanceof Intent) {
                        dismissWithStartActivity((Intent) data, 0);
                    } else {
                        dismiss(false);
                    }
                }
            } else if (FingerprintCtrl.ACTION_NEED_ENTER_PASSWORD == action) {
                // Too many failed fingers: the lock screen goes to its security view for the
                // password.
                if (mKeyguardViewStateManager != null && !mKeyguardViewStateManager.isBouncerShowing()) {
                    dismiss(false);
                }
            }
        } else if (ctrl == mEventCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction EventCtrl: " + action);
            // The telephone controller sees the radio change before the notification view is
            // refreshed.
            if (action == EventCtrl.WHAT_UI_RADIO_CHANGED && mTelephoneStateCtrl != null) {
                mTelephoneStateCtrl.onRadioChange();
                // A radio change (airplane mode, radio technology, Wi-Fi calling) changes the
                // notice and the carrier label, which follow the notification view.
                if (mNotificationViewCtrl != null) {
                    mNotificationViewCtrl.updateNotificationView();
                }
            }
            if (action == EventCtrl.WHAT_UI_ROAMING_CHANGED && mNotificationViewCtrl != null) {
                mNotificationViewCtrl.updateNotificationView();
            }
            if (action == EventCtrl.WHAT_UI_TIMEZONE_CHANGE) {
                if (mSunsetCtrl != null) {
                    mSunsetCtrl.updateWeatherDeta();
                }
                if (mNotificationViewCtrl != null) {
                    mNotificationViewCtrl.updateNotificationView();
                }
            }
        } else if (ctrl == mTelephoneStateCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction TelephoneStateCtrl: " + action);
        } else if (ctrl == mEasyAccessCtrl) {
            MyLog.i(LOG_PREFIX, "onControlAction mEasyAccessCtrl: " + action);
            if(action == EasyAccessCtrl.ACTION_SHOW_SPEAKER_HINT) {
                if(mKeyguardViewStateManager != null) mKeyguardViewStateManager.showSpeakerSupportHint(View.VISIBLE);
            } else if(action == EasyAccessCtrl.ACTION_HIDE_SPEAKER_HINT) {
                if(mKeyguardViewStateManager != null) mKeyguardViewStateManager.showSpeakerSupportHint(View.GONE);
            } else if(action == EasyAccessCtrl.ACTION_SHOW_NOT_SUPPORT_SPEAKER_HINT) {
                if(mKeyguardViewStateManager != null) mKeyguardViewStateManager.showNotSupportSpeakerHint(View.VISIBLE);
            } else if(action == EasyAccessCtrl.ACTION_SHOW_SPEAKER_INITIAL_ENGINE_HINT) {
                if(mKeyguardViewStateManager != null) mKeyguardViewStateManager.showInitialSpeakerEngineHint(View.VISIBLE);
            }
        } else if (ctrl == mDeviceLockCtrl) {
            // Reads the lock state from the controller itself rather than from data, then pushes
            // it to the mediator through updateDevicelock.
            boolean lock = mDeviceLockCtrl.getDeviceLock();
            MyLog.d(LOG_PREFIX,"onDeviceLockChange lock:" + lock);
            updateDevicelock(lock);
        } else if (ctrl == mSunsetCtrl) {
            if (action == SunsetCtrl.ACTION_UPDATE_SUNSET && mNotificationViewCtrl != null) {
                mNotificationViewCtrl.updateNotificationView();
            }
        } else if (ctrl == mSinaWallpaperCtrl) {
            if (action == SinaWallpaperCtrl.ACTION_SETTING_CHANGED) {
                // A settings change sends the enabled flag to both the wallpaper controller and
                // the view state manager, and the manager also gets the play style. A wallpaper
                // change sends the bitmap to the wallpaper controller and the info object to the
                // manager.
                final boolean enable = mSinaWallpaperCtrl.isSinaWallpaperEnable();
                if (mWallpaperCtrl != null) {
                    mWallpaperCtrl.onSinaSettingsChanged(enable);
                }
                if (mKeyguardViewStateManager != null) {
                    mKeyguardViewStateManager.onSinaSettingsChanged(enable, mSinaWallpaperCtrl.getPlayStyle());
                }
            } else if (action == SinaWallpaperCtrl.ACTION_WALLPAPER_CHANGED) {
                if (mWallpaperCtrl != null) {
                    mWallpaperCtrl.onSinaWallpaperChanged(mSinaWallpaperCtrl.getSinaWallpaper());
                }
                if (mKeyguardViewStateManager != null) {
                    mKeyguardViewStateManager.onSinaWallpaperChanged(mSinaWallpaperCtrl.getSinaWallpaperInfo());
                }
            }
        } else if (ctrl == mAppUpdateCtrl) {
            // The AppUpdateCtrl data for action 5001 must be a String intent action, or the cast
            // fails.
            if (AppUpdateCtrl.ACTION_SINA_WALLPAPER_APP_UPDATED == action && mSinaWallpaperCtrl != null) {
                mSinaWallpaperCtrl.handleSinaWallpaperAppUpdated((String) data);
            }
        }
    }

    public void onDeviceLockChanged(boolean lock) {
        // Goes straight to the mediator; the controllers are not told.
        if (mViewMediator != null) {
            mViewMediator.onDeviceLockChanged(lock);
        }
    }

    public void onDoKeyguard() {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onDoKeyguard();
            }
        }
    }

    public void onKeyguardDone(boolean authenticated) {
        BaseCtrl ctrls[] = mControls;
        for(BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onKeyguardDone(authenticated);
            }
        }
    }
    
    public void onKeyguardGone() {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onKeyguardGone();
            }
        }
    }

    @Override
    public void onModeChanged(int mode, boolean immediate) {
        // The immediate flag is not used here. The mode goes through onUIModeChanged.
        onUIModeChanged(mode);
        
        if(mode == LSModeMonitor.MODE_NOLOCK){
        	if(mByPassCtrl != null){
        	}
        }
    }

    public void onOccludedChanged(boolean occluded) {
        BaseCtrl ctrls[] = mControls;
        // Every non-null controller is told, including disabled ones, and then the view state
        // manager.
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null){
                ctrl.onOccludedChanged(occluded);
            }
        }
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.onOccludedChanged(occluded);
        }
    }

    public void onQuickBootTurnedOff() {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onQuickBootTurnedOff();
            }
        }
    }

    public void onScreenVerifyPassed() {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()){
                ctrl.onScreenVerifyPassed();
            }
        }
    }
    
    public void onThemeChange(int theme) {
        BaseCtrl ctrls[] = mControls;
        for(BaseCtrl ctrl:ctrls){
            if(ctrl != null && ctrl.isEnable()){
                ctrl.onThemeChange(theme);
            }
        }
    }

    public void onUIModeChanged(int mode) {
        MyLog.i(LOG_PREFIX, "onUIModeChanged mode: " + mode);
        // Stored before updateViewMode, because that method reads mUIMode to decide on kid mode.
        mUIMode = mode;
        updateViewMode();
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.updateUIMode(mUIMode);
        }
    }

    public void onUserSwitchComplete(int user) {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onUserSwitchComplete(user);
            }
        }
    }

    public void onUserSwitching(int user) {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onUserSwitching(user);
            }
        }
    }

    public void onWindowFocusChanged(boolean focus) {
        BaseCtrl ctrls[] = mControls;
        for (BaseCtrl ctrl:ctrls) {
            if (ctrl != null && ctrl.isEnable()) {
                ctrl.onWindowFocusChanged(focus);
            }
        }
    }

    public void pokeWakeLock() {
        MyLog.d(LOG_PREFIX, "pokeWakeLock");
        // The PowerManager is looked up once and cached. Until init sets the system context, the
        // wake-up is skipped and logged.
        if (mPM == null && mSysContext != null) {
            mPM = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
        }

        if (mPM != null) {
            PowerManagerReflection.wakeUp(mPM, SystemClock.uptimeMillis());
        }
        else{
            MyLog.d(LOG_PREFIX,"PowerManager is null");
        }
    }

    public void prepareUnlock(int type, boolean isPW, boolean mWaitPatternAnim) {
        MyLog.i(LOG_PREFIX, "prepareUnlock action:" + type + " faceLock:" + isPW +  " disableAnimation:" + mWaitPatternAnim);
        // Only the unlock time is recorded; the arguments are only logged.
        updateUnlockTime();
    }

    public void registerBatteryCallback(UIEventCtrl.BatteryCallback callback) {
        if (mUIEventCtrl != null) {
            mUIEventCtrl.registerBatteryCallback(callback);
        }
    }
    
    public void registerScreenChangedCallback(ScreenChangeCallback callback) {
        // Duplicate registrations are ignored. After uninit the list is null, so new registrations
        // are dropped silently.
        if (mScreenChangeCallback != null && !mScreenChangeCallback.contains(callback)) {
            mScreenChangeCallback.add(callback);
        }
    }

    public void reportFailedUnlockAttempt() {
        BaseCtrl ctrls[] = mControls;
        for(BaseCtrl ctrl:ctrls){
            if(ctrl != null && ctrl.isEnable()){
                ctrl.reportFailedUnlockAttempt();
            }
        }
    }

    /**
     * One verdict of any unlock check (credential or fingerprint). A pass clears the failed
     * attempts kept by the controls and the update monitor and tells the controls; a failure is
     * counted as reportFailedUnlockAttempt does.
     */
    public void reportUnlockAttempt(boolean success) {
        MyLog.i(LOG_PREFIX, "reportUnlockAttempt: " + success);
        if (success) {
            cleanCurrentFailedPasswordAttempts();
            if (mUpdateMonitor != null) {
                mUpdateMonitor.clearFailedUnlockAttempts();
            }
            onScreenVerifyPassed();
        } else {
            reportFailedUnlockAttempt();
        }
    }

    public void requireCredentialEntry() {
        if (mLockPatternUtils != null) {
            // Asks for credential entry for the current user of the lock utilities passed to init.
            mLockPatternUtils.requireCredentialEntry(mLockPatternUtils.getCurrentUser());
        }
    }
    
    public void setFooterPanel(ButtonFooter footerPanel) {
        mButtonFooter = footerPanel;
    }

    public void setHtcStatusBarKeyguardViewManager(HtcStatusBarKeyguardViewManager statusbarKeyguardViewManager){
        mHtcStatusBarKeyguardViewManager = statusbarKeyguardViewManager;
    }
    
    public void setKeyguardShow(boolean start) {
        // Stored first, so isKeyguardStart and a later registerLocked see the new value. true runs
        // the restart path and false the pause path.
        mKeyguardStart = start;
        if (start) {
            onScreenRestart();
        }
        else {
            onScreenPause();
        }
    }

    public void setKeyguardViewStateManager(HtcKeyguardViewStateManager stateManager) {
        synchronized (this) {
            // A null argument is ignored; clearKeyguardViewStateManager is the way to drop a
            // manager.
            if (stateManager != null) {
                MyLog.d(LOG_PREFIX, "setKeyguardViewStateManager: " + stateManager);
                mKeyguardViewStateManager = stateManager;
            }
        }
    }

    public void setLaunchAppAfterUnlock(boolean enable) {
        mIsLaunchAppAfterUnlock = enable;
    }

    public void setOnDismissAction(HtcOnDismissAction action) {
        if (mKeyguardViewStateManager != null) {
            mKeyguardViewStateManager.setOnDismissAction(action);
        }
    }
    
    public void setScreenHidden(boolean hidden){
        if (mScreenHidden != hidden) {
            MyLog.i(LOG_PREFIX, "setScreenHidden hidden:" + hidden);
            mScreenHidden = hidden;
            
            // The view state manager hears about a hidden change before the enabled controllers
            // do.
            if(mKeyguardViewStateManager != null) mKeyguardViewStateManager.onScreenHidden(mScreenHidden);

            BaseCtrl ctrls[] = mControls;
            for(BaseCtrl ctrl:ctrls){
                if(ctrl != null && ctrl.isEnable()){
                    ctrl.onScreenHidden(hidden);
                }
            }
        }
    }

    public void setViewMediatorCallback(KeyguardViewMediator mediator){
        mViewMediator = mediator;
    }

    public void uninit() {
        MyLog.i(LOG_PREFIX, "uninit");
        synchronized (this) {
            // mInit is cleared before teardown, so controller reports made while stopping are
            // ignored. The listener list is nulled, which turns later register and notify calls
            // into no-ops.
            mInit = false;
            unregisterLocked();
            unregisterReceiver();
            if (mScreenChangeCallback != null) {
                mScreenChangeCallback.clear();
                mScreenChangeCallback = null;
            }
        }
    }

    public void unregisterBatteryCallback(UIEventCtrl.BatteryCallback callback) {
        if (mUIEventCtrl != null) {
            mUIEventCtrl.unregisterBatteryCallback(callback);
        }
    }
    
    public void unregisterScreenChangedCallback(ScreenChangeCallback callback) {
        if (mScreenChangeCallback != null) {
            mScreenChangeCallback.remove(callback);
        }
    }

    public void updateDevicelock(boolean lock){
        // Only a change is logged. The mediator is told on every call.
        if(mDeviceLock != lock) {
            MyLog.i(LOG_PREFIX, "updDevicelock: " + lock);
        }
        mDeviceLock = lock;
        onDeviceLockChanged(mDeviceLock);
    }

    public void updateLockScreenState() {
        if (mViewMediator != null) {
            mViewMediator.updateLockScreenState();
        }
    }
    
    public void updateUnlockTime() {
        mUnlockTime = SystemClock.uptimeMillis();
    }

    public void updateViewMode(){
        // Priority runs kid mode, then device lock, then setup not done, then restore, then
        // emergency, then normal. For example, kid mode with setup unfinished gives KID_MODE. The
        // manager is told on every call, whether or not the mode changed.
        Const.ViewMode mode = Const.ViewMode.NORMAL_MODE;
        
        boolean isKidMode = mUIMode == LSModeMonitor.MODE_KID;
        boolean isDeviceLock = isDevicelock();
        boolean isRestore = mUIEventCtrl != null ? mUIEventCtrl.isRestore() : false;
        boolean isEmergencyMode = isEmergencyMode();
        
        if(isKidMode) {
            mode = Const.ViewMode.KID_MODE;
        } else if(isDeviceLock) {
            mode = Const.ViewMode.DEVICELOCK_MODE;
        } else if(mOOBEDone == false) {
            mode = Const.ViewMode.OOBERUN_MODE;
        } else if(isRestore) {
            mode = Const.ViewMode.RESTORE_MODE;
        } else if(isEmergencyMode) {
            mode = Const.ViewMode.EMERGENCY_MODE;
        }
        
        if(mode != mCurViewMode) {
            mCurViewMode = mode;
                    
            MyLog.i(LOG_PREFIX, "updViewMode: " + mCurViewMode);
        }
        
        if(mKeyguardViewStateManager != null) mKeyguardViewStateManager.updateViewMode(mCurViewMode, isRestore);
    }

    public void userActivity() {
        if (mViewMediator != null) {
            mViewMediator.userActivity();
        }
    }

    /**
     * Runs on the looper bound to mUIHandler and carries out registration, the delayed-security
     * timeout, the SIM backup unlocks and dream dispatch.
     */
    private class MyUIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case WHAT_UI_INIT:
                // Holds the same lock as init and uninit, so registration cannot interleave with
                // them.
                synchronized (LSState.this) {
                    registerLocked();
                    // The device lock flag is read after the controllers have been started, so the
                    // device lock controller has already had startCtrl.
                    mDeviceLock = isDeviceDMLocked();
                }
                break;
            case WHAT_UI_DELAY_SECURITY_TIMEOUT:
                setDelaySecurity(false);
                break;
            case WHAT_UI_BACKUP_UNLOCK_FOR_SIM_PIN:
                // Checked again when the message fires. If the SIM security view is gone by then,
                // no dismiss happens.
                KeyguardSecurityModel.SecurityMode mode = getCurrentSecurityMode();
                if (mode == KeyguardSecurityModel.SecurityMode.SimPin || mode == KeyguardSecurityModel.SecurityMode.SimPuk) {
                    dismiss(false);
                }
                break;
            case WHAT_UI_BACKUP_UNLOCK_FOR_DUAL_SIM_PIN:
                KeyguardSecurityModel.SecurityMode curMode = getCurrentSecurityMode();
                // The dual-slot re-check accepts DualIcc, DualPin and DualPuk.
                boolean unlockDual = curMode == KeyguardSecurityModel.SecurityMode.DualIcc ||
                        curMode == KeyguardSecurityModel.SecurityMode.DualPin || curMode == KeyguardSecurityModel.SecurityMode.DualPuk;
                if (unlockDual) {
                    dismiss(false);
                }
                break;
            case WHAT_UI_DREAM_START:
                onDreamStart(msg.arg1 > 0);
                break;
            case WHAT_UI_DREAM_STOP:
                onDreamStop(msg.arg1 > 0);
                break;
            }
        }
    }

    /**
     * Registered by init only when boot has not completed. On boot completion it posts the same
     * WHAT_UI_INIT message init would have sent.
     */
    private KeyguardUpdateMonitorCallback mBootCmpListener = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onBootCompleted() {
            MyLog.i(LOG_PREFIX, "onBootCompleted");
            MyUtil.sendMessage(mUIHandler, WHAT_UI_INIT);
        }
    };
}
