/*
 * Shows the keyguard screen for entering a SIM PIN. A PIN of four or more digits is checked on a
 * background CheckSimPin thread through checkSim. The result is posted back to the UI thread,
 * where the view either reports the SIM unlocked and dismisses, or shows remaining-attempt
 * messages and dialogs. When MyProjectSettings.alternativeECCWay() is on, a text watcher turns the
 * OK button into a dial button whenever the entry holds an emergency number, and
 * verifyPasswordAndUnlock then dials instead of checking. An update-monitor callback, registered
 * while the view is attached to a window, resets state on SIM changes and updates the
 * service-state and emergency hints.
 */
package com.htc.lockscreen.keyguard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.util.PhoneWrapCustomizationManager;
import com.htc.lockscreen.util.PhoneWrapCustomizationReader;
import com.htc.lockscreen.wrapper.ITelephonyReflection;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;

public class KeyguardSimPinView extends KeyguardPinBasedInputView {
    private static final boolean DEBUG = true;
    public static final String TAG = "KeyguardSimPinView";
    private final static String LOG_TAG = "KeyguardSimPinView";
    /**
     * Shown while a check is running and set to null once dismissed, so getSimUnlockProgressDialog
     * builds a new one for the next check.
     */
    ProgressDialog mSimUnlockProgressDialog = null;
    AlertDialog mSimErrorDialog;
    AlertDialog mRemainingAttemptsDialog;

    /**
     * Holds the OK button's normal label while the button shows the dial label. An empty value
     * means the button shows its normal label, and processEmergencyDailStatus and
     * verifyPasswordAndUnlock rely on that.
     */
    private String mOkText = "";
    protected int mSubId;
    protected int mPhoneId = DualSIMCtrl.PHONE_1;
    /**
     * Non-null only while a check is pending. verifyPasswordAndUnlock starts a new check only when
     * this is null, so extra OK presses during a check do nothing, and the response handler clears
     * it.
     */
    CheckSimPin mCheckSimPinThread;
    public TextView mHeaderHintText;
    protected LinearLayout mEmergencyLayout;
    /**
     * Read once when the class loads from the phone customization reader, defaulting to false. It
     * turns on a toast when the PIN is accepted.
     */
    protected static final boolean SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST = PhoneWrapCustomizationReader.readBoolean(PhoneWrapCustomizationManager.getPhoneReader(), "supportShowSimPinAcceptMessageToast", false);
    public TextView mServiceStateHintText;
    /**
     * Taken in onFinishInflate before the watcher can turn the header red, so the header can be
     * set back to its own color.
     */
    private int mCurrentHintTextColor;

    protected KeyguardUpdateMonitor mUpdateMonitor;
    private Context mContext;

    public KeyguardSimPinView(Context context) {
        this(context, null);
    }

    public KeyguardSimPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The update monitor singleton is looked up with the system context, not the view's
        // context; isSIMPINLocked and onAttachedToWindow use the same context.
        mContext = MyUtil.getSystemContext();
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mContext);
    }

    @Override
    protected int getPromtReasonStringRes(int reason) {
        return 0;
    }

    @Override
    public void resetState() {
        super.resetState();
        // mSubId is refreshed first so that checkSim, which reads it, targets the subscription of
        // mPhoneId. The callback's onSimStateChanged also ends up here.
        updateSubIdAndPhoneId();
        showSimRemainingAttemptsMessage();
    }

    @Override
    public void showUsabilityHint() {
    }

    @Override
    protected int getPasswordTextViewId() {
        return R.id.simPinEntry;
    }

    protected int getServiceState() {
        return mUpdateMonitor.getServiceState();
    }

    @Override
    protected void verifyPasswordAndUnlock() {
        // Verifies only when the SIM state is PIN_REQUIRED (or no monitor is found) and LSState
        // reports screen start. Otherwise the entry is left as it is.
        if (!canVerifySIMPIN()) {
            // if the current status shouldn't verify SIM PIN, return immediately
            MyLog.d(LOG_TAG, "SIM card already unlock, shouldn't countiue verify password ");
            return;
        }
        // The OK label equals the dialer label only after processEmergencyDailStatus matched an
        // emergency number. That string comparison is how this branch knows to dial instead of
        // checking a PIN.
        if (MyProjectSettings.alternativeECCWay() && mOkButton.getText().toString().equals(getContext().getString(R.string.lockscreen_dialer))) {
            dialEmergencyCall(mPasswordEntry.getText().toString());
            // Restore the OK button text
            mOkButton.setText(mOkText);
            mOkText = "";
            mPasswordEntry.setText("");
            // Puts the masked display back on the now-empty entry before normal PIN entry resumes.
            mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (null != mHeaderHintText){
                mHeaderHintText.setTextColor(mCurrentHintTextColor);
            }
        } else if (mPasswordEntry.getText().toString().length() < 4) {
            // otherwise, display a message to the user, and don't submit.
            mSecurityMessageDisplay.setHint(R.string.keyguard_need_sim_pin, true);
            // A PIN of one to three characters, such as "123", gets the hint, a cleared entry and
            // the error dialog, which is cached in mSimErrorDialog until its OK button is pressed.
            resetPasswordText(true);
            mCallback.userActivity();
            Dialog errorDialog = getErrorDialog();
            errorDialog.show();
            return;
        } else if (mCheckSimPinThread == null) {
            // The progress dialog is shown before the thread starts. It is dismissed by the
            // response handler or by onPause, whichever comes first.
            Dialog simUnlockProgressDialog = getSimUnlockProgressDialog();
            simUnlockProgressDialog.show();
            // The PIN is read out of the entry now, so resetting the entry later does not change
            // the PIN being checked.
            mCheckSimPinThread = new CheckSimPin(this, mPasswordEntry.getText().toString(), mSubId) {
                @Override
                void onSimCheckResponse(final int result, final int attemptsRemaining) {
                    // This is reached from a runnable that CheckSimPin already posted, so this
                    // second post runs the UI work one message later, still on the view's thread.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            if (mSimUnlockProgressDialog != null) {
                                mSimUnlockProgressDialog.dismiss();
                                mSimUnlockProgressDialog = null;
                            }
                            // Any result other than success counts as a failure. An incorrect PIN
                            // shows the attempts dialog and refreshes the message; any other code,
                            // including the PIN_GENERAL_FAILURE posted after an exception, shows
                            // the generic failed-PIN hint.
                            if (result == PhoneConstantsReflection.PIN_RESULT_SUCCESS) {
                                if (SUPPORT_SHOW_SIM_PIN_ACCEPT_MESSAGE_TOAST) {

                                    Toast.makeText(getContext(), R.string.sim_pin_accepted, Toast.LENGTH_SHORT).show();
                                }
                                reportSimUnlocked();
                            } else {
                                if (result == PhoneConstantsReflection.PIN_PASSWORD_INCORRECT) {
                                    // getSimRemainingAttemptsDialog builds a new dialog with
                                    // the current count.
                                    Dialog dialog = getSimRemainingAttemptsDialog(attemptsRemaining);
                                    if (dialog != null) {
                                        dialog.show();
                                    }

                                    showSimRemainingAttemptsMessage();
                                } else {
                                    mSecurityMessageDisplay.setHint(getContext().getString(R.string.kg_password_pin_failed), true);
                                }
                                MyLog.d(LOG_TAG, "verifyPasswordAndUnlock  CheckSimPin.onSimCheckResponse: " + result + " attemptsRemaining=" + attemptsRemaining);
                                resetPasswordText(true);
                            }
                            mCallback.userActivity();
                            // Cleared last, so the next OK press can start a new check only after
                            // this response has been handled.
                            mCheckSimPinThread = null;
                        }
                    });
                }
            };
            mCheckSimPinThread.start();
        }
    }

    protected void reportSimUnlocked() {
        // Does not need to unlock in this state.
        if (mUpdateMonitor.getSimState() == IccCardConstants.State.NETWORK_LOCKED) {
            return;
        }
        // The project setting chooses between reporting for mSubId and the call that takes no
        // subscription.
        if (MyProjectSettings.isSupportL51SIMStructure()) {
            mUpdateMonitor.reportSimUnlocked(mSubId);
        } else {
            mUpdateMonitor.reportSimUnlocked();
        }
        mCallback.dismiss(true);
    }

    @Override
    public void onPause() {
        // The progress and error dialogs are dropped on pause. A check still running will still
        // deliver its response, and that handler's null check covers the missing progress dialog.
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

    /**
     * Subclasses can override this to supply their own builder; here the builder is made for the
     * PIN_REQUIRED state.
     */
    protected AlertDialog.Builder createHtcAlertDialogBuilder() {
        return new HtcSimErrorDialogBuilder(getContext(), IccCardConstants.State.PIN_REQUIRED);
    }

    protected ProgressDialog createHtcSimUnlockProgressDialog() {
        return new HtcSimUnlockProgressDialog(getContext());
    }

    @Override
    protected boolean shouldLockout(long deadline) {
        // No timed lockout is used on this screen; the attempt count comes from the check result
        // instead.
        return false;
    }

    protected boolean isSIMPINLocked() {
        // A null monitor counts as locked, so verification then goes ahead.
        KeyguardUpdateMonitor updatemMonitor = KeyguardUpdateMonitor.getInstance(mContext);
        return updatemMonitor == null || updatemMonitor.getSimState() == IccCardConstants.State.PIN_REQUIRED;
    }

    private boolean canVerifySIMPIN() {
        boolean isSimPinLocked = isSIMPINLocked();

        // Both conditions must hold: the SIM still needs its PIN, and LSState reports that the
        // screen has started.
        boolean isScreenStart = LSState.getInstance().isScreenStart();

        return isSimPinLocked && isScreenStart;
    }

    protected void showSimRemainingAttemptsMessage() {
        // The count picks the resource and is also passed as the format argument. For example, a
        // count of 3 picks the first id of the pair, while 1 or 0 picks the second.
        int pinRetryCount = getPinRetryCount();
        // The isVZW setting chooses which pair of message and hint resources is used.
        if (MyProjectSettings.isVZW()) {
            mSecurityMessageDisplay.setMessage(2131427591, true);
            mSecurityMessageDisplay.setHint(getContext().getString(pinRetryCount > 1 ? 2131427610 : 2131427608, pinRetryCount), true);
        } else {
            mSecurityMessageDisplay.setMessage(2131427881, true);
            mSecurityMessageDisplay.setHint(getContext().getString(pinRetryCount > 1 ? 2131427885 : 2131427884, pinRetryCount), true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSecurityMessageDisplay.setTimeout(0);
        if (mEcaView instanceof EmergencyCarrierArea) {
            // only the carrier name is shown in the emergency carrier area
            ((EmergencyCarrierArea) mEcaView).setCarrierTextVisible(true);
        }
        mHeaderHintText = (TextView) findViewById(R.id.HeaderHintText);
        mEmergencyLayout = (LinearLayout) findViewById(R.id.keyguard_emergency_layout);
        mServiceStateHintText = (TextView) findViewById(R.id.ServiceStateHintText);
        /**
         * Alternative ECC way
         */
        if (MyProjectSettings.alternativeECCWay()) {
            // The color is saved here, before the watcher is added, so it is never the red that
            // processEmergencyDailStatus applies.
            mCurrentHintTextColor = mHeaderHintText.getCurrentTextColor();
            mHeaderHintText.setVisibility(View.VISIBLE);
            mServiceStateHintText.setVisibility(View.VISIBLE);
            // The watcher is added only in this mode, so the OK button changes into a dial button
            // only here.
            mPasswordEntry.addTextChangedListener(mPINTextChangeListener);
        }
        /**
         * Hide emergency button.
         */
        if (MyProjectSettings.alternativeECCWay() || !PhoneUtils.isPhoneFeatureEnabled()) {
            mEmergencyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void startAppearAnimation() {

    }

    @Override
    public boolean startDisappearAnimation(Runnable finishRunnable) {
        return false;
    }

    /**
     * Alternative ECC way
     */
    private TextWatcher mPINTextChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // On every edit, a disabled entry that still holds text is emptied, and then the OK
            // label and header color are checked again against the new text.
            if (null != mPasswordEntry) {
                if (false == mPasswordEntry.isEnabled() && false == TextUtils.isEmpty(mPasswordEntry.getText())) {
                    // prevent the sensitive info, like pin or password, is showing in TextView.
                    mPasswordEntry.setText("");
                }
                processEmergencyDailStatus();
            }

            // Each keystroke counts as user activity whenever a callback is set.
            if (null != mCallback){
                mCallback.userActivity();
            }
        }
    };

    /**
     * When the entry becomes an emergency number, the normal label is saved unless the button
     * already shows the dial label, so more matching keystrokes don't overwrite the saved label
     * with the dial label. When the entry stops matching and a label is saved, that label is
     * restored, the entry is masked again, and mOkText is emptied.
     */
    final void processEmergencyDailStatus() {
        if (mPasswordEntry != null) {
            if (PhoneNumberUtils.isEmergencyNumber(mPasswordEntry.getText().toString())) {
                String currentOkText = (String) mOkButton.getText();
                String emergency = getContext().getString(R.string.lockscreen_dialer);
                if (!currentOkText.equals(emergency)) {
                    mOkText = (String) mOkButton.getText();
                }
                mOkButton.setText(emergency);
                if (null != mHeaderHintText) {
                    mHeaderHintText.setTextColor(Color.RED);
                }
            } else if (TextUtils.isEmpty(mOkText) == false) {
                mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mOkButton.setText(mOkText);
                mOkText = "";
                if (null != mHeaderHintText) {
                    mHeaderHintText.setTextColor(mCurrentHintTextColor);
                }
            }
        }
    }

    /**
     * Built anew on each call, so it shows the current remaining count; an earlier dialog is
     * dismissed first.
     */
    protected Dialog getSimRemainingAttemptsDialog(int remaining) {
        if (mRemainingAttemptsDialog != null) {
            mRemainingAttemptsDialog.dismiss();
            mRemainingAttemptsDialog = null;
        }
        if (mRemainingAttemptsDialog == null) {
            AlertDialog.Builder builder = createHtcRemainingAttemptsDialogBuilder(remaining);
            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clicking the button counts as user activity
                    mCallback.userActivity();
                    mRemainingAttemptsDialog = null;
                }
            });

            mRemainingAttemptsDialog = builder.create();
            Window window = mRemainingAttemptsDialog.getWindow();
            // The keyguard dialog window type lets the dialog appear over the lock screen; the
            // error dialog below does the same.
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mRemainingAttemptsDialog;
    }

    protected AlertDialog.Builder createHtcRemainingAttemptsDialogBuilder(int remaining) {
        return new HtcRemainingAttemptsDialogBuilder(IccCardConstants.State.PIN_REQUIRED, getContext(), remaining);
    }

    private Dialog getErrorDialog() {
        if (mSimErrorDialog == null) {
            AlertDialog.Builder builder = createHtcAlertDialogBuilder();
            builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clicking the button counts as user activity
                    mCallback.userActivity();
                    mSimErrorDialog = null;
                }
            });
            mSimErrorDialog = builder.create();
            Window window = mSimErrorDialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        return mSimErrorDialog;
    }

    /**
     * Picks the text by count: 0 gives the PUK-locked message, a positive count such as 2 gives
     * the plural message formatted with 2, and a negative count such as the -1 from the exception
     * path gives the generic failure text.
     */
    private String getPinPasswordErrorMessage(int attemptsRemaining) {
        String displayMessage;

        if (attemptsRemaining == 0) {
            displayMessage = getContext().getString(R.string.kg_password_wrong_pin_code_pukked);
        } else {
            if (attemptsRemaining > 0) {
                displayMessage = getContext().getResources().getQuantityString(R.plurals.kg_password_wrong_pin_code,
                        attemptsRemaining, attemptsRemaining);
            } else {
                displayMessage = getContext().getString(R.string.kg_password_pin_failed);
            }

        }
        MyLog.d(LOG_TAG,
                "getPinPasswordErrorMessage: attemptsRemaining=" + attemptsRemaining + " displayMessage=" + displayMessage);
        return displayMessage;
    }

    /**
     * Called on the CheckSimPin thread, so this blocking call stays off the UI thread. The
     * returned array's index 0 is read as the result code and index 1 as the attempts remaining,
     * and the useL51API setting chooses the call that takes mSubId.
     */
    protected int[] checkSim(String pin) {
        return MyProjectSettings.useL51API() ?
            ITelephonyReflection.supplyPinReportResult(mSubId, pin) :
            ITelephonyReflection.supplyPinReportResult(pin);
    }

    /**
     * Asks generalGetterInternal for "getDetailIccStatus" for SUB1's subscription and takes the
     * first element of the returned int array. A null or empty result, or any exception, leaves
     * the count at 0.
     */
    protected int getPinRetryCount() {
        int pinRetryCount = 0;
        try {
            Bundle bundle = new Bundle();
            int sub = SubscriptionManagerReflection.getSubId(PhoneConstantsReflection.SUB1);

            // The int subscription id is widened to a long for the bundle.
            bundle.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, sub);
            HtcTelephonyManager telephonyManagerEx = HtcTelephonyManager.getDefault();

            Bundle result = telephonyManagerEx.generalGetterInternal("getDetailIccStatus", bundle);
            if (result != null) {
                if (!result.isEmpty()) {
                    pinRetryCount = result.getIntArray("getDetailIccStatus")[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinRetryCount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        /**
         * Alternative ECC way: monitor the service state change all the time.
         */
        if (null != mUpdateMonitor) {
            // Registered on attach and removed in onDetachedFromWindow, so hints and state follow
            // SIM and phone changes only while the view is shown.
            mUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        } else {
            // Kept so that onDetachedFromWindow can remove the callback from it.
            mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mContext);
            mUpdateMonitor.registerCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUpdateMonitor != null) {
            mUpdateMonitor.removeCallback(mHtcKeyguardUpdateMonitorCallback);
        }
    }

    /**
     * One callback instance per view, made when the view is constructed, so the same object is
     * added on attach and removed on detach.
     */
    private LSKeyguardUpdateMonitorCallback mHtcKeyguardUpdateMonitorCallback = new LSKeyguardUpdateMonitorCallback(this);

    /**
     * Each check uses its own thread, which holds the PIN and the view. run calls checkSim off the
     * UI thread, and any exception is turned into PIN_GENERAL_FAILURE with -1 attempts, so
     * onSimCheckResponse always runs once per check.
     */
    static abstract class CheckSimPin extends Thread {
        private final String mPin;
        private final KeyguardSimPinView view;
        /**
         * This copy of the subscription id is used only for logging; checkSim reads the view's
         * mSubId.
         */
        private int mSubId;

        protected CheckSimPin(KeyguardSimPinView simPinView, String pin, int subId) {
            view = simPinView;
            mPin = pin;
            mSubId = subId;
        }

        abstract void onSimCheckResponse(final int result, final int attemptsRemaining);

        @Override
        public void run() {
            try {
                if (DEBUG) MyLog.v(LOG_TAG, "call supplyPinReportResult() subId:" + mSubId);
                final int[] result = view.checkSim(mPin);
                // Both the log and the posted runnable read result[0] and result[1], so the array
                // must have at least two elements.
                if (DEBUG) MyLog.v(LOG_TAG, "supplyPinReportResult returned: " + result[0] + " " + result[1]);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onSimCheckResponse(result[0], result[1]);
                    }
                });
            } catch (Exception e) {
                if (DEBUG) MyLog.e(LOG_TAG, "RemoteException for supplyPinReportResult:", e);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onSimCheckResponse(PhoneConstantsReflection.PIN_GENERAL_FAILURE, -1);
                    }
                });
            }
        }
    }

    /**
     * An inner class, so it reads and updates the enclosing view's fields and methods directly.
     */
    class LSKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {

        LSKeyguardUpdateMonitorCallback(KeyguardSimPinView view) {

        }
        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            /**
             * Alternative ECC way on a single phone: show the service state hint.
             */
            if (MyProjectSettings.alternativeECCWay() && !MyProjectSettings.isSupportDualPhone()) {
                // On a single-phone device, out of service hides the header and shows the
                // out-of-service text, and emergency-only shows the header hint and the
                // emergency-only text. Any other state leaves the views unchanged.
                final int state = getServiceState();
                if (ServiceState.STATE_OUT_OF_SERVICE == state) {
                    mHeaderHintText.setVisibility(View.GONE);
                    mServiceStateHintText.setText(R.string.phone_ecc_out_of_service);
                } else if (ServiceState.STATE_EMERGENCY_ONLY == state){
                    mHeaderHintText.setText(R.string.phone_ecc_hint_header);
                    mHeaderHintText.setVisibility(View.VISIBLE);
                    mServiceStateHintText.setText(R.string.phone_ecc_emergency_only);
                }



            }
        }

        @Override
        public void onSimStateChanged(int subId, int slotId, IccCardConstants.State simState) {
            if (DEBUG) {
                MyLog.v(LOG_TAG, "onSimStateChanged(subId=" + subId + ",state=" + simState + ")");
            }
            // Any SIM change, for any subscription, resets the view, which refreshes mSubId and
            // the retry message.
            resetState();
        }

        @Override
        public void onPhoneStateChanged(int phoneState){
            // During a call the emergency layout is shown instead of the service state hint
            if (MyProjectSettings.alternativeECCWay()) {

                // An off-hook call shows the emergency layout that onFinishInflate hid and hides
                // the service hint; any other call state reverses both.
                if (TelephonyManager.CALL_STATE_OFFHOOK == phoneState) {
                    if (mEmergencyLayout != null) {
                        mEmergencyLayout.setVisibility(View.VISIBLE);
                    }

                    if (null != mServiceStateHintText) {
                        mServiceStateHintText.setVisibility(View.GONE);
                    }
                } else {
                    if (mEmergencyLayout != null) {
                        mEmergencyLayout.setVisibility(View.GONE);
                    }

                    if (null != mServiceStateHintText) {
                        mServiceStateHintText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    protected void updateSubIdAndPhoneId() {
        // Maps mPhoneId, which is PHONE_1 unless a subclass changes it, to the subscription id
        // that checkSim and reportSimUnlocked use.
        mSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
    }
}
