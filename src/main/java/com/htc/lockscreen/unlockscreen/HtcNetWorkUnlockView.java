/*
 * A keyguard PIN pad that takes a network (subsidy) lock code and hands it to the telephony layer.
 * On submit, checkNetworkUnlockPin needs the SIM to still be network locked and the screen
 * started, and it rejects any entry that is not eight characters long. It then runs
 * CheckNetworkLockPin on a worker thread and posts the result back to the view thread. On success
 * the pad either dismisses the keyguard and offers a reboot, or shows a success dialog and
 * retitles itself for the next pending type. On failure, DualSIMCtrl counts the attempt per phone,
 * and the count may start a lockout whose end time is kept in KeyguardUpdateMonitor.
 */
package com.htc.lockscreen.unlockscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardPinBasedInputView;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;

public class HtcNetWorkUnlockView extends KeyguardPinBasedInputView {
    private static final String TAG = "HtcNetWorklock";
    /**
     * Default retry limits: 10 in general and 3 on TMO devices. getMaxRetryCount replaces them
     * with the project setting whenever that setting is zero or more.
     */
    private final static int MAX_RETRY_TIMES = 10;
    private final static int MAX_RETRY_TIMES_TMO_DEVICE = 3;
    /**
     * Lockout rule: the first 3 failures cost nothing, and each later one locks input for 30 s
     * times the failures beyond 3. For example, the 5th failure ends its lockout 30000 * (5 - 3) =
     * 60000 ms after now.
     */
    private final static int FAIL_RETRIES_BEFFORE_PENALITY = 3;
    private final static int FAIL_RETRY_BASE_TIME = 30 * 1000;
    
    /**
     * Single-bit flags of the lock-type mask read from telephony. updateCurrentNetworkLockType
     * picks the lowest bit that is set, and processTitle maps that bit to a label.
     */
    private final static int NETWORK_LOCK_NETWORK = 1;
    private final static int NETWORK_LOCK_NETWORK_SUBSET = 2;
    private final static int NETWORK_LOCK_SERVICE_PROVIDER = 4;
    private final static int NETWORK_LOCK_SERVICE_CORPORATE = 8;
    /**
     * Upper bound of the bit scan; mask bits above 32 are never chosen.
     */
    private final static int NETWORK_LOCK_MAX_TYPE = 32;
    /**
     * The entry must be exactly this long before it is sent.
     */
    private final static int NETWORK_LOCK_PIN_LENGTH = 8;
    private final static int NETWORK_LOCK_SERVICE_IMSI = 16;
    
    /**
     * Read once from the LSState singleton; holds the failed-attempt counts, keyed by phone id.
     */
    protected DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
    /**
     * Refreshed from mPhoneId by updateSubIdAndPhoneId and passed to reportSimUnlocked on the L51
     * SIM structure.
     */
    protected int mSubId;
    /**
     * Nothing in this class changes it, so failure counts here are kept against PHONE_1.
     */
    protected int mPhoneId = DualSIMCtrl.PHONE_1;
    
    /**
     * Either the single lock bit now being asked for, or 0 when the mask has no bits set. It
     * selects both the title and the type sent with the PIN.
     */
    private int mUnlockType;
    private AlertDialog mFinishingRebootDialog;
    
    /**
     * The too-many-retry dialog is not cancelable, so its reboot button is the way out.
     */
    private AlertDialog mTooManyRetryAlertDialog, mUnlockErrorDialog;
    
    private boolean mCleanUp = false;
    /**
     * Created lazily, then dismissed and set to null after each response and in onPause, so every
     * attempt gets a fresh dialog.
     */
    ProgressDialog mUnlockProgressDialog = null;
    
    /**
     * Holds the latest error or success dialog. It is cleared when its button is pressed or by
     * onPause.
     */
    AlertDialog mAlertDialog;
    
    /**
     * Runs the blocking PIN check off the UI thread and uses View.post, so
     * onNetworkLockChangedResponse runs on the view's thread.
     */
    private abstract class CheckNetworkLockPin extends Thread {
        private final int mType;
        private final String mPin;
        protected CheckNetworkLockPin(int type, final String pin) {
            mType = type;
            mPin = pin;
        }
        abstract void onNetworkLockChangedResponse(final boolean success);
        public void run() {
            try {
                // Calls the enclosing view's method of the same name.
                final boolean success = CheckNetworkLockPin(mType, mPin);
                post(new Runnable() {
                    public void run() {
                       onNetworkLockChangedResponse(success);
                    }
                });
            } catch (Exception e) {
                // Any exception from the check is reported as a failed attempt.
                post(new Runnable() {
                    public void run() {
                        onNetworkLockChangedResponse(false);
                    }
                });
            }
        }
    }
    
    public HtcNetWorkUnlockView(Context context) {
        this(context, null);
    }
    
    public HtcNetWorkUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onConstructor gets the update monitor here when the system context is already available.
        onConstructor(context);
    }
    
    protected KeyguardUpdateMonitor mKeyguardUpdateMonitor;
    private LSKeyguardUpdateMonitorCallback mHtcKeyguardUpdateMonitorCallback = new LSKeyguardUpdateMonitorCallback();
    
    /**
     * Re-reads the sub id, lock type and title whenever the monitor reports a SIM state change.
     */
    private class LSKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {
        
        @Override
        public void onSimStateChanged(int subId, int slotId,
                IccCardConstants.State simState) {
            MyLog.v(TAG, "onSimStateChanged(subId=" + subId + ",state=" + simState + ")");
            resetState();
        }
    };
    
    /**
     * Leaves mKeyguardUpdateMonitor null when mSystemContext is unset; onAttachedToWindow then
     * fetches it.
     */
    private void onConstructor(Context context) {
        if (context == null) {
            MyLog.w(TAG, "onConstructor Failed.");
            return;
        }
        if (mSystemContext != null) {
            mKeyguardUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSystemContext);
        }
    }
    
    /**
     * Compares the SIM state cached by the monitor, not a fresh telephony query.
     */
    protected boolean isNetworkLocked() {
        return mKeyguardUpdateMonitor.getSimState() == IccCardConstants.State.NETWORK_LOCKED; 
    }
    
    /**
     * The pad has no prompt-reason text: an empty string here and resource 0 below.
     */
    @Override
    protected String getPromtReasonString(int reason) {
        return "";
    }
    
    @Override
    protected int getPromtReasonStringRes(int reason) {
        return 0;
    }
    
    @Override
    protected int getPasswordTextViewId() {
        return R.id.simPinEntry;
    }
    
    /**
     * No animation runs; the callback hears at once that the appear animation ended.
     */
    @Override
    public void startAppearAnimation() {
        if (mCallback != null)
            mCallback.onStartAnimationEnd();
    }
    
    /**
     * Reports that no disappear animation was started and does not run finishRunnable.
     */
    @Override
    public boolean startDisappearAnimation(Runnable finishRunnable) {
        return false;
    }
    
    /**
     * Verification goes ahead only when the SIM is still network locked and LSState reports the
     * screen as started.
     */
    private boolean canVerifyNetworkLocked() {
        boolean isNetWorkLocked = isNetworkLocked();
        boolean isOnScreenStatus = LSState.getInstance().isScreenStart();
        if (!isNetWorkLocked || !isOnScreenStatus) {
        	return false;
        } else {
            return true;
        }
    }
    
    private void checkNetworkUnlockPin() {
        if (!canVerifyNetworkLocked()) {
            MyLog.d(TAG, "SIM card already unlock, shouldn't countiue verify password ");
            return;
        }
        
        // Submits are ignored while the entry is missing or disabled.
        if (mPasswordEntry == null
                || (mPasswordEntry != null && !mPasswordEntry.isEnabled())) {
            return;
        }
        
        {
            // A wrong length, such as 7 or 9 digits, shows the invalid-PIN dialog and clears the
            // entry without counting a failed attempt.
            if (!(getPasswordText().length() == NETWORK_LOCK_PIN_LENGTH)) {
                showErrorDialog(getContext().getText(R.string.htc_lockscreen_invalidNetworkLockPin));
                mPasswordEntry.setText("");
                mCallback.userActivity();
            } 
            else {
                getNetworkUnlockProgressDialog().show();
                // The title is captured before the thread starts because processTitle may change
                // it after the response; the success dialog shows the title of the type that was
                // just unlocked.
                final CharSequence title = mSecurityMessageDisplay.getTitle();
                new CheckNetworkLockPin(mUnlockType, mPasswordEntry.getText().toString()) {
                    void onNetworkLockChangedResponse(final boolean success) {
                        if (mUnlockProgressDialog != null) {
                            MyLog.d(TAG, "hide after checkPin");
                            mUnlockProgressDialog.dismiss();
                            mUnlockProgressDialog = null;
                        }
                        // The mask is re-read first; checkNetworkLockType also stores it in the
                        // monitor, so getNetworkLockType below sees the types that remain.
                        updateNetworkLockType();
                        if (success) {
                        	// With capabilities enabled, any success dismisses the keyguard
                        	// whatever types remain.
                        	if (PhoneUtils.isCapabilitiesEnabled()) { // on CAP verify success should dismiss directly
                        		reportSimUnlocked();
                        		mCallback.dismiss(true);
                        		processFinishingRebootDialog();
                        	}
                        	else {
                        		// FIXME type must be 0, and every castType will let mUnlockType as 1.
                        		if (getNetworkLockType() == 0) {
                        			reportSimUnlocked();
                        			mCallback.dismiss(true);
                        			processFinishingRebootDialog();
                        		} else {
                        			showSuccessDialog(title);
                        			processTitle();
                        		}
                        	}
                        	
                            // Failure counts are cleared only on success, per phone in DualSIMCtrl
                            // where they are counted.
                            clearFailedUnlockAttempts();

                        } else {
                            // The failure is counted first, so the count read back includes it.
                            // With 4 failures the lockout ends 30000 * 1 ms from now; with 3 or
                            // fewer there is no lockout.
                            reportFailedUnlockAttempt();
                            int failedAttemps = getFailedUnlockAttempts();
                            if (failedAttemps > FAIL_RETRIES_BEFFORE_PENALITY) {
                                reportAvailableTimeStamp(FAIL_RETRY_BASE_TIME * (failedAttemps - FAIL_RETRIES_BEFFORE_PENALITY) + SystemClock.elapsedRealtime());
                                handleAttemptLockout(getAvailableTimeStamp());
                            }
                            processTitle();
                            
                            // With the default limit of 10, failures 1 to 9 show the plain
                            // incorrect-password dialog, and from the 10th on the reboot-only
                            // dialog shows.
                            if (failedAttemps >= getMaxRetryCount()) {
                                showTooManyRetryErrorDialog();
                            } else {
                                showErrorDialog(null);
                            }
                            mCallback.userActivity();
                        }
                        // The entry is cleared after both outcomes.
                        resetPasswordText(false);
                    }
                }.start();
            }
        }
    }
    
    /**
     * Report that the user successfully entered the SIM unlock code.
     */
    protected void reportSimUnlocked() {
        if (mKeyguardUpdateMonitor != null) {
        	// The L51 SIM structure reports the unlock per subscription, using mSubId from the
        	// last resetState.
        	if(MyProjectSettings.isSupportL51SIMStructure()){
        		mKeyguardUpdateMonitor.reportSimUnlocked(mSubId);		
        	}else{
        		mKeyguardUpdateMonitor.reportSimUnlocked();
        	}
        }
    }
    
    /**
     * Report unlock attempt for NetworkLock to DualSIMCtrl.
     */
    protected void reportFailedUnlockAttempt() {
        if (mDualSIMCtrl != null) mDualSIMCtrl.reportFailedUnlockAttempt(mPhoneId);
    }
    
    /**
     * Report unlock attempt available remains timestamp to KeyguardUpdateMonitor.
     */
    protected void reportAvailableTimeStamp(long availableTime) {
        if (mKeyguardUpdateMonitor != null) mKeyguardUpdateMonitor.reportAvailableTimeStamp(availableTime);
    }
    
    /**
     * Clear unlock attempt counts in DualSIMCtrl, where reportFailedUnlockAttempt counts them.
     */
    protected void clearFailedUnlockAttempts() {
        if (mDualSIMCtrl != null) mDualSIMCtrl.cleanCurrentFailedPasswordAttempts(mPhoneId);
    }

    /**
     * Get Failed attemps from DualSIMCtrl.
     */
    protected int getFailedUnlockAttempts() {
        // Returns 0 without a controller, which keeps failures below the lockout threshold.
        return mDualSIMCtrl != null ? mDualSIMCtrl.getFailedUnlockAttempts(mPhoneId) : 0;
    }
    
    /**
     * Get timestamp for SIM unlock cumulative error from KeyguardUpdateMonitor.
     */
    protected long getAvailableTimeStamp() {
        // Returns 0 without a monitor; reset treats 0 as no pending lockout.
        return mKeyguardUpdateMonitor != null ? mKeyguardUpdateMonitor.getAvailableTimeStamp() : 0;
    }
    
    /**
     * The lock types still pending, as the monitor last heard them; 0 without a monitor.
     */
    protected int getNetworkLockType() {
        if (mKeyguardUpdateMonitor != null) {
            return mKeyguardUpdateMonitor.getNetworkLockType();
        }
        
        return 0;
    }
    
    /**
     * A project setting of 0 is honoured too, and then every failure reaches the limit.
     */
    final int getMaxRetryCount() {
        int maxRetryCount = MyProjectSettings.isTMO() ? MAX_RETRY_TIMES_TMO_DEVICE : MAX_RETRY_TIMES;
        if (MyProjectSettings.getMaxRetryCount() >= 0) maxRetryCount = MyProjectSettings.getMaxRetryCount();
        
        return maxRetryCount;
    }
    
    /**
     * Maps the single bit in mUnlockType to a label. A value of 0 or an unknown value only logs,
     * and the current message stays.
     */
    final void processTitle() {
        int titleResId = 0;
        if (mUnlockType == NETWORK_LOCK_NETWORK) {
            titleResId = R.string.htc_lockscreen_label_ndp;
        } else if (mUnlockType == NETWORK_LOCK_NETWORK_SUBSET) {
            titleResId = R.string.htc_lockscreen_label_ndp_nwk_subset;
        } else if (mUnlockType == NETWORK_LOCK_SERVICE_PROVIDER) {
            titleResId = R.string.htc_lockscreen_label_ndp_sp;
        } else if (mUnlockType == NETWORK_LOCK_SERVICE_CORPORATE) {
            titleResId = R.string.htc_lockscreen_label_ndp_cop;
        } else if (mUnlockType == NETWORK_LOCK_SERVICE_IMSI) {
            titleResId = R.string.htc_lockscreen_label_ndp_imsi;
        } else {
            MyLog.e(TAG, "mUnlockType: " + mUnlockType + " is wrong!!");
        }
        MyLog.i(TAG, "mUnlockType: " + mUnlockType);
        if (titleResId > 0) {
            mSecurityMessageDisplay.setMessage(titleResId, true);
        }
    }
    
    /**
     * Order matters: the sub id first, then the lock mask, then the title derived from that mask.
     */
    @Override
    protected void resetState() {
        super.resetState();
        updateSubIdAndPhoneId();
        updateNetworkLockType();
        processTitle();
    }
    
    private Dialog getNetworkUnlockProgressDialog() {
        if (mUnlockProgressDialog == null) {
            mUnlockProgressDialog = new ProgressDialog(getContext());
            mUnlockProgressDialog.setMessage(getContext().getString(R.string.htc_lockscreen_requesting_unlock));
            mUnlockProgressDialog.setIndeterminate(true);
            mUnlockProgressDialog.setCancelable(false);
            // The keyguard dialog window type lets the dialog show above the lock screen.
            mUnlockProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mUnlockProgressDialog;
    }
    
    /**
     * A null or empty message falls back to the generic incorrect-password text. The title is the
     * current security message, which processTitle has just set.
     */
    final void showErrorDialog(CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mSecurityMessageDisplay.getTitle());
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage(R.string.passwordIncorrect);
        }
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        mCallback.userActivity();
                        mAlertDialog = null;
                    }
                }
        );
        // The new dialog replaces the mAlertDialog reference that onPause dismisses.
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mAlertDialog.show();
    }
    
    /**
     * The title passed in is the one captured before the PIN check, not the refreshed one.
     */
    final void showSuccessDialog(CharSequence title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(getContext().getText(R.string.htc_lockscreen_unlock_success));
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        mCallback.userActivity();
                        mAlertDialog = null;
                    }
                }
        );
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mAlertDialog.show();
    }
    
    /**
     * Shown after the last lock type clears. The dialog cannot be cancelled, and OK reboots
     * through PowerManager with a reason chosen by isHardwareRebootForSIMLock. Nothing happens
     * when mSystemContext is null.
     */
    final void processFinishingRebootDialog() {
        boolean needToReboot = getContext().getResources().getBoolean(R.bool.config_rebootAfterFinishingNetworkLock);
        boolean emmcDevice = SystemPropertiesReflection.get("ro.boot.emmc", "false").equals("true");
        MyLog.i(TAG, " needToReboot:" + needToReboot + " emmcDevice:" + SystemPropertiesReflection.get("ro.emmc", "0"));

         mFinishingRebootDialog = new AlertDialog.Builder(getContext())
         .setTitle(R.string.htc_lockscreen_label_ndp)
         .setMessage(R.string.htc_lockscreen_reboot_to_take_effect)
         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             if (mSystemContext != null) {
                 PowerManager pw = (PowerManager) mSystemContext.getSystemService(Context.POWER_SERVICE);
                 if (MyProjectSettings.isHardwareRebootForSIMLock()) {
                     pw.reboot("oem-65");
                 } else {
                     pw.reboot("oem-11");
                 }
             }
         }
         }).create();
         mFinishingRebootDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         mFinishingRebootDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
         mFinishingRebootDialog.setCancelable(false);
         mFinishingRebootDialog.show();
    }
    
    /**
     * Shown once failures reach getMaxRetryCount. Its only button reboots the device when the
     * system context exists.
     */
    final void showTooManyRetryErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mSecurityMessageDisplay.getTitle());
        builder.setMessage(R.string.subsidy_lock_too_many_retry_error);
        builder.setPositiveButton(R.string.yes , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSystemContext != null) {
                    PowerManager pw =
                            (PowerManager)mSystemContext.getSystemService(Context.POWER_SERVICE);
                    pw.reboot("oem-11");

                }
            }
        });
        mTooManyRetryAlertDialog = builder.create();
        mTooManyRetryAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        mTooManyRetryAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mTooManyRetryAlertDialog.setCancelable(false);
        mTooManyRetryAlertDialog.show();
    }
    
    /**
     * Takes the lowest set bit of the mask. For mask 6, bit 1 is clear and bit 2 is set, so
     * mUnlockType becomes 2. A mask of 0 or below gives 0. A mask of only 64 matches no bit in the
     * scan and leaves mUnlockType unchanged.
     */
    private void updateCurrentNetworkLockType(int networkLockType) {
        if (networkLockType > 0) {
            for (int bit = 1; bit <= NETWORK_LOCK_MAX_TYPE; bit <<= 1) {
                if ((networkLockType & bit) != 0) {
                    // Because the test above passed, this equals bit.
                    mUnlockType = bit & networkLockType;
                    MyLog.i(TAG, "mUnlockType:" + mUnlockType);
                    break;
                }
            }
        } else {
            mUnlockType = 0;
        }
    }
    
    /**
     * Fetches the mask, stores it in the monitor through checkNetworkLockType, and keeps its
     * lowest bit.
     */
    final void updateNetworkLockType() {
        int networkLockType = checkNetworkLockType();
        MyLog.i(TAG, "updateNetworkLockType networkLockType:" + networkLockType);
        updateCurrentNetworkLockType(networkLockType);
    }
    
    protected void updateSubIdAndPhoneId() {
        mSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
    }
    
    /**
     * Queries the subsidy lock types through the generic getter. A missing manager, a null or
     * empty result, or NoSuchMethodException all give 0, and the value is stored in the monitor in
     * every case.
     */
    protected int checkNetworkLockType() {
        HtcTelephonyManager mHtm = HtcTelephonyManager.getDefault();
        int networklockType = 0;
        Bundle bundle = new Bundle();
        if (mHtm != null) {
            try {
                Bundle result = mHtm.generalGetterInternal("getSubsidyLockTypes", bundle);
                if (result != null && !result.isEmpty()) {
                    networklockType = result.getInt("getSubsidyLockTypes", 0);
                }
            } catch (NoSuchMethodException e) {
                MyLog.w(TAG, "checkNetworkLockType e: " + e);
            }
        }
        mKeyguardUpdateMonitor.updateNetworkLockType(networklockType);
        return networklockType;
    }
    
    /**
     * Runs on the worker thread. The request goes to SUB1's subscription id, with the type as a
     * decimal string and the raw PIN. A null or empty result, or NoSuchMethodException, gives
     * false. Other exceptions reach the thread's run, which reports failure.
     */
    protected boolean CheckNetworkLockPin(int networkLockType, String pin) {
        HtcTelephonyManager mHtm = HtcTelephonyManager.getDefault();
        boolean success = false;
        Bundle bundle = new Bundle();
        int phoneType = PhoneConstantsReflection.SUB1;
        int subId = SubscriptionManagerReflection.getSubId(phoneType);
        // The int sub id is widened to long for the subscription key.
        bundle.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, subId);
        bundle.putString("subsidylocktype", Integer.toString(networkLockType));
        bundle.putString("subsidypin", pin);
        try {
            bundle = mHtm.generalSetterInternal("supplySubsidyLockPin", bundle);
            if (bundle != null && !bundle.isEmpty()) {
                success = bundle.getBoolean("status", false);
            }
        } catch (NoSuchMethodException e) {
            MyLog.w(TAG, "CheckNetworkLockPin e: " + e);
        }
        MyLog.i(TAG, "CheckNetworkLockPin success:" + success + " phoneType:" + phoneType + " subId:" + subId + " networkType:" + networkLockType);
        return success;
    }
    
    /**
     * Dialogs are dismissed before super.onPause. Nulling the progress dialog makes a late
     * response skip its dismiss.
     */
    @Override
    public void onPause() {
        
        if (mUnlockErrorDialog != null && mUnlockErrorDialog.isShowing()) {
            mUnlockErrorDialog.dismiss();
            mUnlockErrorDialog = null;
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mUnlockProgressDialog != null) {
            mUnlockProgressDialog.dismiss();
            mUnlockProgressDialog = null;
        }
        super.onPause();
    }
    
    /**
     * If the SIM is no longer network locked on resume, for example after an unlock elsewhere, the
     * pad dismisses itself.
     */
    @Override
    public void onResume(int reason) {
        super.onResume(reason);
        MyLog.i(TAG, "onResume reason:" + reason);
        if (!isNetworkLocked()) {
            mCallback.dismiss(true);
        }
    }
    
    /**
     * Entry point used by the PIN-based superclass when the user submits.
     */
    @Override
    public void verifyPasswordAndUnlock() {
        checkNetworkUnlockPin();
    }
    
    /**
     * Registers the SIM-state callback. If the constructor got no monitor, one is fetched now.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        if (mKeyguardUpdateMonitor != null) {
            mKeyguardUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        } else {
            // Without a monitor from the constructor, the fetched instance is kept so that
            // onDetachedFromWindow can remove the callback from it.
            mKeyguardUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSystemContext);
            mKeyguardUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mKeyguardUpdateMonitor != null) {
            mKeyguardUpdateMonitor.removeCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    public void showUsabilityHint() {}
    
    /**
     * Reset the view and re-apply a pending attempt lockout.
     * */
    @Override
    public void reset() {
        super.reset();
        long availableTime = getAvailableTimeStamp();
        if (availableTime > SystemClock.elapsedRealtime()) {
            handleAttemptLockout(availableTime);
        }
    }
}
