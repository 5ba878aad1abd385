/*
 * Lets the user unblock a PUK-locked SIM by taking three entries on one PIN pad and sending the
 * PUK with the new PIN to telephony. verifyPasswordAndUnlock is the state machine: mState moves
 * from ENTER_PUK to ENTER_PIN to CONFIRM_PIN, keeping the accepted texts in mPukText and mPinText,
 * and a matching confirmation calls updateSim. updateSim starts one CheckSimPuk thread, which
 * calls checkPuk off the UI thread and posts the answer back to the view. On that thread the view
 * either reports the SIM unlocked through the shared KeyguardUpdateMonitor or shows a dialog and
 * starts over. While the view is attached, any SIM state change heard from the monitor resets the
 * whole entry.
 */
package com.htc.lockscreen.keyguard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.wrapper.ITelephonyReflection;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;

/**
 * Shows the keyguard screen for unblocking a SIM with its PUK, modelled on KeyguardSimPinView. It
 * takes three entries in turn: the PUK (8 digits), a new PIN (4 to 8 digits) and the new PIN
 * again. When both PINs match, checkPuk runs on a background CheckSimPuk thread; the result comes
 * back on the UI thread, where the view either reports the SIM unlocked and dismisses, or shows the
 * remaining PUK attempts and starts again from the PUK.
 */
public class KeyguardSimPukView extends KeyguardPinBasedInputView {
    private static final String LOG_TAG = "KeyguardSimPukView";
    private static final boolean DEBUG = true;

    /**
     * The PUK must be exactly this long; ENTER_PUK turns down any other length, so 7 or 9 digits
     * only show the invalid-PUK hint.
     */
    static final int PUK_LENGTH = 8;
    /**
     * Both PIN bounds are inclusive: 4, 6 or 8 digits are taken as the new PIN, while 3 or 9 show
     * the invalid-PIN hint.
     */
    static final int MIN_PIN_LENGTH = 4;
    static final int MAX_PIN_LENGTH = 8;

    /** Which entry the view is taking now. */
    static final int ENTER_PUK = 0;
    static final int ENTER_PIN = 1;
    static final int CONFIRM_PIN = 2;

    /**
     * Made on first use by getSimUnlockProgressDialog and shown while a check runs; the response
     * or onPause dismisses it and sets it back to null.
     */
    ProgressDialog mSimUnlockProgressDialog = null;
    /**
     * Built once by getErrorDialog and reused until its OK button or onPause clears it.
     */
    AlertDialog mSimErrorDialog;
    /**
     * Rebuilt for every incorrect-PUK answer, so it always shows the latest attempt count.
     */
    AlertDialog mRemainingAttemptsDialog;

    /**
     * Set from mPhoneId on each resetState; checkPuk and reportSimUnlocked use it only on projects
     * whose API takes a subscription.
     */
    protected int mSubId;
    /**
     * Nothing in this class changes it, so mSubId always follows PHONE_1 here.
     */
    protected int mPhoneId = DualSIMCtrl.PHONE_1;
    public TextView mHeaderHintText;
    public TextView mServiceStateHintText;
    protected LinearLayout mEmergencyLayout;
    protected KeyguardUpdateMonitor mUpdateMonitor;

    /** Non-null only while a check is pending, so extra OK presses during it do nothing. */
    CheckSimPuk mCheckSimPukThread;

    /**
     * Goes back to ENTER_PUK on each resetState and after each failed check.
     */
    int mState = ENTER_PUK;
    String mPukText;
    String mPinText;

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow. Any change, whatever
     * the subscription or slot, calls resetState and throws away the PUK and PIN typed so far.
     */
    private final KeyguardUpdateMonitorCallback mUpdateMonitorCallback = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onSimStateChanged(int subId, int slotId, IccCardConstants.State simState) {
            if (DEBUG) {
                MyLog.v(LOG_TAG, "onSimStateChanged(subId=" + subId + ",state=" + simState + ")");
            }
            resetState();
        }
    };

    public KeyguardSimPukView(Context context) {
        this(context, null);
    }

    public KeyguardSimPukView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up once here; the attach and detach hooks check it for null before using it.
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSystemContext);
    }

    @Override
    protected int getPromtReasonStringRes(int reason) {
        // 0 for every reason, so no prompt-reason text resource is given for this view.
        return 0;
    }

    @Override
    protected int getPasswordTextViewId() {
        return R.id.simPinEntry;
    }

    @Override
    protected boolean shouldLockout(long deadline) {
        // The SIM counts its own PUK attempts; there is no timed lockout.
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSecurityMessageDisplay.setTimeout(0);
        if (mEcaView instanceof EmergencyCarrierArea) {
            ((EmergencyCarrierArea) mEcaView).setCarrierTextVisible(true);
        }
        mHeaderHintText = (TextView) findViewById(R.id.HeaderHintText);
        mEmergencyLayout = (LinearLayout) findViewById(R.id.keyguard_emergency_layout);
        mServiceStateHintText = (TextView) findViewById(R.id.ServiceStateHintText);
        // With the alternative emergency-call layout both hint texts are shown; that same setting,
        // or a device without the phone feature, hides the emergency layout.
        if (MyProjectSettings.alternativeECCWay()) {
            mHeaderHintText.setVisibility(View.VISIBLE);
            mServiceStateHintText.setVisibility(View.VISIBLE);
        }
        if (MyProjectSettings.alternativeECCWay() || !PhoneUtils.isPhoneFeatureEnabled()) {
            mEmergencyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        // Clears both stored texts, so no PUK or PIN survives a SIM change or a reset.
        updateSubIdAndPhoneId();
        mState = ENTER_PUK;
        mPukText = null;
        mPinText = null;
        displayInitMessage();
    }

    /** The first message: enter the PUK, with the PUK attempts left. */
    protected void displayInitMessage() {
        // count is 0 when telephony gave nothing. A count of 0 or 1 picks the singular string and
        // 2 or more the plural one; for example, 10 shows the plural text with 10.
        int count = getPukRetryCount();
        mSecurityMessageDisplay.setMessage(R.string.kg_puk_enter_puk_hint, true);
        mSecurityMessageDisplay.setHint(getContext().getString(count > 1 ?
                R.string.sim_pin_retry_times_left : R.string.sim_pin_retry_time_left, count), true);
    }

    @Override
    public void startAppearAnimation() {
    }

    @Override
    public boolean startDisappearAnimation(Runnable finishRunnable) {
        return false;
    }

    @Override
    protected void verifyPasswordAndUnlock() {
        // Unless the SIM is PUK-locked and LSState says the screen has started, nothing is
        // checked, stored or cleared. The early return also skips resetPasswordText and
        // userActivity, so the typed digits stay in the field.
        if (!canVerifySIMPUK()) {
            MyLog.d(LOG_TAG, "SIM card not PUK locked, shouldn't continue verify password");
            return;
        }
        String entry = getPasswordText();
        switch (mState) {
            case ENTER_PUK:
                // Only an 8-digit entry is stored as the PUK and moves the state on; the step hint
                // is cleared so the new prompt stands alone.
                if (entry.length() == PUK_LENGTH) {
                    mPukText = entry;
                    mState = ENTER_PIN;
                    mSecurityMessageDisplay.setMessage(R.string.kg_puk_enter_pin_hint, true);
                    mSecurityMessageDisplay.setHint(null, false);
                } else {
                    mSecurityMessageDisplay.setHint(R.string.kg_invalid_sim_puk_hint, true);
                }
                break;
            case ENTER_PIN:
                if (entry.length() >= MIN_PIN_LENGTH && entry.length() <= MAX_PIN_LENGTH) {
                    mPinText = entry;
                    mState = CONFIRM_PIN;
                    mSecurityMessageDisplay.setMessage(R.string.kg_enter_confirm_pin_hint, true);
                    mSecurityMessageDisplay.setHint(null, false);
                } else {
                    mSecurityMessageDisplay.setHint(R.string.kg_invalid_sim_pin_hint, true);
                }
                break;
            case CONFIRM_PIN:
                // mPinText is always set in this state, because only ENTER_PIN moves here and it
                // stores the PIN first.
                if (entry.equals(mPinText)) {
                    updateSim();
                } else {
                    // Back to the new PIN; the PUK already typed is kept.
                    mState = ENTER_PIN;
                    mPinText = null;
                    mSecurityMessageDisplay.setMessage(R.string.kg_puk_enter_pin_hint, true);
                    mSecurityMessageDisplay.setHint(R.string.kg_invalid_confirm_pin_hint, true);
                }
                break;
            default:
                break;
        }
        // Every step, right or wrong, clears the field for the next entry and counts as user
        // activity.
        resetPasswordText(true);
        mCallback.userActivity();
    }

    private void updateSim() {
        // A check is already pending, so a second confirmation does nothing and starts no second
        // thread.
        if (mCheckSimPukThread != null) {
            return;
        }
        // The progress dialog is shown before the thread starts; the response dismisses it.
        getSimUnlockProgressDialog().show();
        mCheckSimPukThread = new CheckSimPuk(this, mPukText, mPinText) {
            @Override
            void onSimLockChangedResponse(final int result, final int attemptsRemaining) {
                if (mSimUnlockProgressDialog != null) {
                    mSimUnlockProgressDialog.dismiss();
                    mSimUnlockProgressDialog = null;
                }
                // On success the stored texts are left as they are; reportSimUnlocked does the
                // reporting and the dismissing.
                if (result == PhoneConstantsReflection.PIN_RESULT_SUCCESS) {
                    reportSimUnlocked();
                } else {
                    if (result == PhoneConstantsReflection.PIN_PASSWORD_INCORRECT) {
                        // An incorrect PUK gets a fresh dialog with attemptsRemaining. Any other
                        // code, including PIN_GENERAL_FAILURE with -1 after an exception, shows
                        // the generic error dialog.
                        Dialog dialog = getSimRemainingAttemptsDialog(attemptsRemaining);
                        if (dialog != null) {
                            dialog.show();
                        }
                    } else {
                        getErrorDialog().show();
                    }
                    MyLog.d(LOG_TAG, "updateSim onSimLockChangedResponse: " + result + " attemptsRemaining=" + attemptsRemaining);
                    // Start again from the PUK, with the new count.
                    mState = ENTER_PUK;
                    mPukText = null;
                    mPinText = null;
                    displayInitMessage();
                    resetPasswordText(true);
                }
                mCallback.userActivity();
                // Cleared last, so updateSim can start a new check only after this response has
                // fully run.
                mCheckSimPukThread = null;
            }
        };
        mCheckSimPukThread.start();
    }

    protected void reportSimUnlocked() {
        // If the default slot's SIM now reports NETWORK_LOCKED, the monitor is not told and the
        // bouncer is not dismissed.
        if (mUpdateMonitor.getSimState() == IccCardConstants.State.NETWORK_LOCKED) {
            return;
        }
        // The per-subscription report is used on projects with that SIM structure; otherwise the
        // default slot is reported ready.
        if (MyProjectSettings.isSupportL51SIMStructure()) {
            mUpdateMonitor.reportSimUnlocked(mSubId);
        } else {
            mUpdateMonitor.reportSimUnlocked();
        }
        mCallback.dismiss(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the progress and error dialogs are dismissed; the remaining-attempts dialog stays
        // up. A response that arrives later finds the progress dialog null and skips dismissing
        // it.
        if (mSimUnlockProgressDialog != null) {
            mSimUnlockProgressDialog.dismiss();
            mSimUnlockProgressDialog = null;
        }
        if (mSimErrorDialog != null) {
            mSimErrorDialog.dismiss();
            mSimErrorDialog = null;
        }
    }

    private ProgressDialog getSimUnlockProgressDialog() {
        if (mSimUnlockProgressDialog == null) {
            mSimUnlockProgressDialog = createHtcSimUnlockProgressDialog();
        }
        return mSimUnlockProgressDialog;
    }

    protected ProgressDialog createHtcSimUnlockProgressDialog() {
        return new HtcSimUnlockProgressDialog(getContext());
    }

    protected AlertDialog.Builder createHtcAlertDialogBuilder() {
        return new HtcSimErrorDialogBuilder(getContext(), IccCardConstants.State.PUK_REQUIRED);
    }

    protected AlertDialog.Builder createHtcRemainingAttemptsDialogBuilder(int remaining) {
        return new HtcRemainingAttemptsDialogBuilder(IccCardConstants.State.PUK_REQUIRED, getContext(), remaining);
    }

    protected Dialog getSimRemainingAttemptsDialog(int remaining) {
        // Any earlier attempts dialog is dismissed and dropped first, so the check below always
        // passes and the dialog is rebuilt with the new count.
        if (mRemainingAttemptsDialog != null) {
            mRemainingAttemptsDialog.dismiss();
            mRemainingAttemptsDialog = null;
        }
        if (mRemainingAttemptsDialog == null) {
            AlertDialog.Builder builder = createHtcRemainingAttemptsDialogBuilder(remaining);
            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.userActivity();
                    mRemainingAttemptsDialog = null;
                }
            });
            mRemainingAttemptsDialog = builder.create();
            Window window = mRemainingAttemptsDialog.getWindow();
            // The keyguard dialog window type lets the dialog show above the lock screen.
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mRemainingAttemptsDialog;
    }

    private Dialog getErrorDialog() {
        if (mSimErrorDialog == null) {
            AlertDialog.Builder builder = createHtcAlertDialogBuilder();
            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.userActivity();
                    // Setting the field to null on OK makes the next error build a new dialog.
                    mSimErrorDialog = null;
                }
            });
            mSimErrorDialog = builder.create();
            Window window = mSimErrorDialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mSimErrorDialog;
    }

    protected boolean isSIMPUKLocked() {
        KeyguardUpdateMonitor updateMonitor = KeyguardUpdateMonitor.getInstance(mSystemContext);
        // With no monitor the SIM is treated as PUK-locked, so verification goes on.
        return updateMonitor == null || updateMonitor.getSimState() == IccCardConstants.State.PUK_REQUIRED;
    }

    private boolean canVerifySIMPUK() {
        return isSIMPUKLocked() && LSState.getInstance().isScreenStart();
    }

    /**
     * Called on the CheckSimPuk thread. Index 0 of the result is the result code, index 1 the PUK
     * attempts left.
     */
    protected int[] checkPuk(String puk, String pin) {
        // Runs on the CheckSimPuk thread. The newer API takes mSubId; the older one takes no
        // subscription.
        return MyProjectSettings.useL51API() ?
            ITelephonyReflection.supplyPukReportResult(mSubId, puk, pin) :
            ITelephonyReflection.supplyPukReportResult(puk, pin);
    }

    /**
     * The second element of "getDetailIccStatus" for SUB1 (the first is the PIN count). A missing
     * answer leaves 0.
     */
    protected int getPukRetryCount() {
        // Stays 0 unless telephony answers with a non-empty bundle. Any exception, including an
        // array shorter than two, is logged and leaves 0.
        int pukRetryCount = 0;
        try {
            Bundle bundle = new Bundle();
            // Always SUB1's subscription, whatever mPhoneId holds.
            int sub = SubscriptionManagerReflection.getSubId(PhoneConstantsReflection.SUB1);
            bundle.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, sub);
            Bundle result = HtcTelephonyManager.getDefault().generalGetterInternal("getDetailIccStatus", bundle);
            if (result != null && !result.isEmpty()) {
                pukRetryCount = result.getIntArray("getDetailIccStatus")[1];
            }
        } catch (Exception e) {
            MyLog.w(LOG_TAG, "getPukRetryCount e: " + e);
        }
        return pukRetryCount;
    }

    protected void updateSubIdAndPhoneId() {
        // mSubId follows mPhoneId, which stays PHONE_1 in this class.
        mSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mUpdateMonitorCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUpdateMonitor != null) {
            mUpdateMonitor.removeCallback(mUpdateMonitorCallback);
        }
    }

    /**
     * One thread per check. Any exception becomes PIN_GENERAL_FAILURE with -1 attempts, so
     * onSimLockChangedResponse runs once per check, on the view's thread.
     */
    static abstract class CheckSimPuk extends Thread {
        /**
         * Used both to run checkPuk and to post the answer back to the view's thread.
         */
        private final KeyguardSimPukView view;
        private final String mPuk;
        private final String mPin;

        protected CheckSimPuk(KeyguardSimPukView pukView, String puk, String pin) {
            view = pukView;
            mPuk = puk;
            mPin = pin;
        }

        abstract void onSimLockChangedResponse(final int result, final int attemptsRemaining);

        @Override
        public void run() {
            try {
                final int[] result = view.checkPuk(mPuk, mPin);
                // Because DEBUG is true, this log reads both elements inside the try, so a null or
                // too-short array ends in the catch branch.
                if (DEBUG) MyLog.v(LOG_TAG, "supplyPukReportResult returned: " + result[0] + " " + result[1]);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onSimLockChangedResponse(result[0], result[1]);
                    }
                });
            } catch (Exception e) {
                MyLog.e(LOG_TAG, "Exception for supplyPukReportResult:", e);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // -1 means no attempt count is known; the response then shows the generic
                        // error dialog.
                        onSimLockChangedResponse(PhoneConstantsReflection.PIN_GENERAL_FAILURE, -1);
                    }
                });
            }
        }
    }
}
