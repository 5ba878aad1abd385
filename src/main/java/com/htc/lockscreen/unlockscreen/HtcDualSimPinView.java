/*
 * Handles SIM PIN entry on a device with two SIM slots by overriding the keyguard PIN view so that
 * each step targets one slot. updateSubIdAndPhoneId sets mPhoneId and mSubId from the controller's
 * current phone id, and the PIN check, retry count, SIM state, messages and dialogs all read those
 * two fields. The PIN goes either through ITelephonyReflection or through HtcTelephonyManager's
 * generic setter, chosen by MyProjectSettings flags, and the retry count comes from the same
 * manager's detail ICC status. While the view is attached, a controller callback rewrites the
 * service-state hints from the service states of all slots.
 */
package com.htc.lockscreen.unlockscreen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.ServiceState;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.DualSIMCtrlCallback;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcDualSimErrorDialogBuilder;
import com.htc.lockscreen.keyguard.HtcDualSimUnlockProgressDialog;
import com.htc.lockscreen.keyguard.HtcRemainingAttemptsDialogBuilder;
import com.htc.lockscreen.keyguard.KeyguardSimPinView;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.ITelephonyReflection;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;

public class HtcDualSimPinView extends KeyguardSimPinView {
    public static final String TAG = "HtcDualSimPinView";
    /**
     * Read from the shared LSState when the view is built and may be null then; onAttachedToWindow
     * and updateSubIdAndPhoneId fill it in later, and the same instance is used to remove the
     * callback on detach.
     */
    DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;

    public HtcDualSimPinView(Context context) {
        this(context, null);
    }
    
    public HtcDualSimPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registered on attach and removed on detach; plmn, spn and airplaneMode are ignored, and only
     * the states from getAllServiceState decide the hints.
     */
    private DualSIMCtrlCallback mDualSIMCtrlCallback = new DualSIMCtrlCallback() {
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int airplaneMode) {
            // Alternative ECC way: show the emergency hint based on all SIM service states
            if(MyProjectSettings.alternativeECCWay()) {
                boolean emergencyCallOnly = false;
                boolean noService = true;
                int[] servicestate = mDualSIMCtrl.getAllServiceState();
                // A slot in service wins and stops the loop; otherwise emergency-only sets the ECC
                // flag, and any state other than out-of-service clears noService. For example
                // {OUT_OF_SERVICE, EMERGENCY_ONLY} gives noService false and emergencyCallOnly
                // true, while {EMERGENCY_ONLY, IN_SERVICE} ends with both false. An empty array
                // leaves noService true.
                for (int i = 0; i < servicestate.length; i++) {
                    if (servicestate[i] == ServiceState.STATE_IN_SERVICE) {
                        noService = false;
                        emergencyCallOnly = false;
                        break;
                    } else if (servicestate[i] == ServiceState.STATE_EMERGENCY_ONLY) {
                        noService = false;
                        emergencyCallOnly = true;
                    } else if (servicestate[i] != ServiceState.STATE_OUT_OF_SERVICE) {
                        noService = false;
                    }
                }
                MyLog.i(TAG, "onRefreshCarrierInfo dual noService:" + noService + " emergencyCallOnly:" + emergencyCallOnly);
                // No service hides the header hint but still shows a no-service line,
                // emergency-only shows both hints, and every other case hides the header and
                // clears the service line.
                if (noService) {
                    mHeaderHintText.setVisibility(View.GONE);
                    mServiceStateHintText.setText(R.string.htc_lockscreen_carrier_no_service);
                } else if (emergencyCallOnly) {
                    mHeaderHintText.setText(R.string.htc_lockscreen_keyguard_hint_about_ecc);
                    mHeaderHintText.setVisibility(View.VISIBLE);
                    mServiceStateHintText.setText(R.string.htc_lockscreen_carrier_emergency_only);
                } else {
                    mHeaderHintText.setVisibility(View.GONE);
                    mServiceStateHintText.setText("");
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.registerCallback(mDualSIMCtrlCallback);
        } else {
            // Uses the current controller when none existed at construction, and keeps it so that
            // onDetachedFromWindow can remove this callback.
            mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
            mDualSIMCtrl.registerCallback(mDualSIMCtrlCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.removeCallback(mDualSIMCtrlCallback);
        }
    }
    
    @Override
    protected int[] checkSim(String entry){
        // Index 0 holds a PhoneConstantsReflection PIN result code and index 1 the remaining
        // attempts.
        int[] result = new int[2];
        if(MyProjectSettings.useL51API()){
            // This path addresses the SIM by mSubId, while the other path maps mPhoneId to a sub
            // id itself.
            result = ITelephonyReflection.supplyPinReportResult(mSubId, entry);
        } else {
            Bundle args = new Bundle();
            int subid = SubscriptionManagerReflection.getSubId(mPhoneId);
            args.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, subid);
            args.putString("pin", entry);
            Bundle resultBundle = null;
            try {
                HtcTelephonyManager htcTelephonyManager = HtcTelephonyManager.getDefault();
                resultBundle = htcTelephonyManager.generalSetterInternal("supplySimPin", args);
            } catch (NoSuchMethodException e) {
                MyLog.w(TAG, "checkSim e: " +e);
            }
            // A null or empty bundle, including when the setter method is not found, counts as an
            // incorrect PIN rather than as a separate error.
            boolean ret = false;
            if(resultBundle != null && !resultBundle.isEmpty()){
                ret = resultBundle.getBoolean("status", false);
            }
            result[0] = ret ? PhoneConstantsReflection.PIN_RESULT_SUCCESS : PhoneConstantsReflection.PIN_PASSWORD_INCORRECT;
            // Read after the PIN was supplied, so it is the count as reported following this
            // attempt.
            result[1] = getPinRetryCount();
        }
        
        return result;
    }
    
    /**
     * Since we need to distinguish which SIM card is entering the PIN code,
     * the message string depends on the phone id.
     * @param phoneId
     */
    private int getDualModeHeaderTextResId(int phoneId) {
        MyLog.i(TAG, "getDualModeHeaderTextResId phoneSlot:" + phoneId);
        // A phone id matching neither slot constant gets the SIM 1 prompt.
        int resId = R.string.keyguard_password_enter_sim1_pin_code;
        if (phoneId == DualSIMCtrl.PHONE_1) {
            resId = R.string.keyguard_password_enter_sim1_pin_code;
        } else if (phoneId == DualSIMCtrl.PHONE_2) {
            resId =  R.string.keyguard_password_enter_sim2_pin_code;
        }
        return resId;
    }
    
    @Override
    protected void reportSimUnlocked() {
        // Nothing is reported and the view is not dismissed while the SIM is network locked.
        if(getSimState(mPhoneId) != IccCardConstants.State.NETWORK_LOCKED){
            // The L51 SIM structure reports through KeyguardUpdateMonitor by sub id; otherwise the
            // dual-SIM controller is told by slot.
            if(MyProjectSettings.isSupportL51SIMStructure()){
                KeyguardUpdateMonitor.getInstance(mSystemContext).reportSimUnlocked(mSubId);
            } else {
                mDualSIMCtrl.reportSimUnlocked(mPhoneId);
            }
            mCallback.dismiss(true);
        }
    }
    
    @Override
    protected boolean isSIMPINLocked(){
        // Only PIN_REQUIRED counts; PUK_REQUIRED, ABSENT and every other state return false.
        if(getSimState(mPhoneId) == IccCardConstants.State.PIN_REQUIRED){
            return true;
        }
        return false;
    }
    
    @Override
    protected int getPinRetryCount(){
        // Stays 0 when the bundle is null or empty or when any exception is thrown, which includes
        // a missing status array.
        int retryCount = 0;
        try {
            Bundle args = new Bundle();
            int subid = SubscriptionManagerReflection.getSubId(mPhoneId);
            // The sub id key is stored as an int under the L51 API and as a long otherwise.
            if(MyProjectSettings.useL51API()){
                args.putInt(PhoneConstantsReflection.SUBSCRIPTION_KEY, subid);
            } else {
                args.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, subid);
            }
            
            HtcTelephonyManager htcTelephonyManager = HtcTelephonyManager.getDefault();
            Bundle resultBundle = htcTelephonyManager.generalGetterInternal("getDetailIccStatus", args);
            if(resultBundle != null && !resultBundle.isEmpty()){
                int[] result = resultBundle.getIntArray("getDetailIccStatus");
                // Element 0 of the detail ICC status array is used as the PIN retry count; the PUK
                // view reads element 1.
                retryCount = result[0];
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getPinRetryCount e: " + e);
        }
        
        return retryCount;
    }
    
    private IccCardConstants.State getSimState(int slotId){
        // Falls back to ABSENT when the L51 structure is off and no controller is available.
        IccCardConstants.State state = IccCardConstants.State.ABSENT;
        if(MyProjectSettings.isSupportL51SIMStructure()){
            state = KeyguardUpdateMonitor.getInstance(mSystemContext).getSimstateBySolt(slotId);
        } else if(mDualSIMCtrl != null) {
            state = mDualSIMCtrl.getSimState(slotId);
        }
        return state;
    }
    
    @Override
    protected void showSimRemainingAttemptsMessage() {
        // Counts above 1 use the plural string and 1 or 0 the singular one; for example 3 gives
        // the times-left text and 1 the time-left text.
        int remainAttempt = getPinRetryCount();
        if(MyProjectSettings.isVZW()){
            // On Verizon builds the prompt and the count are joined into one message; otherwise
            // the slot-specific prompt is the message and the count goes into the hint.
            StringBuilder message = new StringBuilder();
            message.append(getResources().getString(R.string.keyguard_password_enter_pin_code_with_counter_verizon));
            message.append(" ");
            message.append(remainAttempt > 1 ?
                    getResources().getString(R.string.keyguard_password_times_left_verizon, remainAttempt) :
                    getResources().getString(R.string.keyguard_password_time_left_verizon, remainAttempt));
            mSecurityMessageDisplay.setMessage(message.toString(), true);
        } else {
            mSecurityMessageDisplay.setMessage(getDualModeHeaderTextResId(mPhoneId), true);
            mSecurityMessageDisplay.setHint(getContext().getString(remainAttempt > 1 ?
                    R.string.sim_pin_retry_times_left : R.string.sim_pin_retry_time_left, remainAttempt), true);
        }
    }
    
    @Override
    protected ProgressDialog createHtcSimUnlockProgressDialog(){
        // This and both dialog builders below use the current mPhoneId, so they follow whatever
        // slot updateSubIdAndPhoneId last set.
        return new HtcDualSimUnlockProgressDialog(getContext(), mPhoneId);
    }
    
    @Override
    protected AlertDialog.Builder createHtcAlertDialogBuilder(){
        return new HtcDualSimErrorDialogBuilder(getContext(), mPhoneId, IccCardConstants.State.PIN_REQUIRED);
    }
    
    @Override
    protected AlertDialog.Builder createHtcRemainingAttemptsDialogBuilder(int remainingAttempts){
        final IccCardConstants.State rstate = getSimState(mPhoneId);
        // The builder gets a fixed PIN_REQUIRED state and the given attempt count, not the slot.
        return new HtcRemainingAttemptsDialogBuilder(IccCardConstants.State.PIN_REQUIRED, getContext(), remainingAttempts);
    }
    
    @Override
    protected int getServiceState(){
        // Reports out of service when no controller exists; otherwise only the current slot's
        // state is returned.
        return mDualSIMCtrl == null ? ServiceState.STATE_OUT_OF_SERVICE : mDualSIMCtrl.getServiceState(mPhoneId);
    }
    
    @Override
    protected void updateSubIdAndPhoneId(){
        // Fetches the controller if it was not yet available. Re-reads the active slot each time
        // so PIN calls go to the SIM that is currently locked.
        if (mDualSIMCtrl == null) {
            mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
        }
        mPhoneId = mDualSIMCtrl.getCurrentPhoneId();
        // mSubId is derived from the slot just read, so after this call both fields refer to the
        // same SIM.
        mSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
    }
}
