/*
 * Handles SIM PUK entry, together with a new PIN, on a device with two SIM slots by overriding the
 * keyguard PUK view so each step targets one slot. updateSubIdAndPhoneId fills mPhoneId and mSubId
 * from the controller's current phone id, and the PUK check, retry count, prompts and dialogs read
 * those fields. The codes go either through ITelephonyReflection or through HtcTelephonyManager's
 * generic setter, selected by MyProjectSettings, and retries are read from element 1 of the detail
 * ICC status. While attached, a controller callback sets the service hints from every slot's
 * service state.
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
import com.htc.lockscreen.keyguard.KeyguardSimPukView;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.ITelephonyReflection;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;

public class HtcDualSimPukView extends KeyguardSimPukView {
    static String TAG = "HtcDualSimPukView";
    /**
     * Taken from LSState at construction and possibly null then; attach and updateSubIdAndPhoneId
     * fetch it again, and detach removes the callback from that same instance.
     */
    DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
    
    public HtcDualSimPukView(Context context) {
        this(context, null);
    }
    
    public HtcDualSimPukView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Active only between attach and detach; the carrier names and airplane mode are not read,
     * only getAllServiceState.
     */
    private DualSIMCtrlCallback mDualSIMCtrlCallback = new DualSIMCtrlCallback() {
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int airplaneMode) {
            // Alternative ECC way: show the emergency hint based on all SIM service states
            if(MyProjectSettings.alternativeECCWay()) {
                boolean emergencyCallOnly = false;
                boolean noService = true;
                int[] servicestate = mDualSIMCtrl.getAllServiceState();
                // In-service on any slot ends the scan with both flags false. A state that is
                // neither in service, emergency only nor out of service, such as power off, clears
                // noService without setting the ECC flag, so both hints end up hidden. With two
                // out-of-service slots noService stays true.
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
                // Only the emergency-only case makes the header hint visible.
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
            // The callback is registered on the controller fetched now, which is kept so that
            // detach can remove it.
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
    protected int[] checkPuk(String puk, String pin){
        MyLog.i(TAG, "phoneId:" + mPhoneId);
        // Index 0 is a PIN result code and index 1 the PUK attempts left.
        int[] result = new int[2];
        if(MyProjectSettings.useL51API()){
            // The PUK comes before the new PIN in this call.
            result = ITelephonyReflection.supplyPukReportResult(mSubId, puk, pin);
        } else {
            Bundle args = new Bundle();
            int subid = SubscriptionManagerReflection.getSubId(mPhoneId);
            // Both codes travel in one bundle under the keys "puk" and "pin", with the sub id
            // stored as a long.
            args.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, subid);
            args.putString("pin", pin);
            args.putString("puk", puk);
            Bundle resultBundle = null;
            try {
                HtcTelephonyManager htcTelephonyManager = HtcTelephonyManager.getDefault();
                resultBundle = htcTelephonyManager.generalSetterInternal("supplySimPuk", args);
            } catch (NoSuchMethodException e) {
                MyLog.w(TAG, "checkPuk e: " +e );
            }
            // A missing or empty result, including when the setter is not found, is treated as an
            // incorrect code.
            boolean ret = false;
            if(resultBundle != null && !resultBundle.isEmpty()){
                ret = resultBundle.getBoolean("status", false);
            }
            result[0] = ret ? PhoneConstantsReflection.PIN_RESULT_SUCCESS : PhoneConstantsReflection.PIN_PASSWORD_INCORRECT;
            // Read after the codes were supplied, so it is the count reported following this
            // attempt.
            result[1] = getPukRetryCount();
        }
        
        return result; 
    }
    
    @Override
    protected void displayInitMessage(){
        // The count uses the plural string above 1 and the singular one for 1 or 0.
        int remainAttempt = getPukRetryCount();
        if(MyProjectSettings.isVZW()){
            // On Verizon builds the message is one fixed PUK prompt, and the attempt count goes
            // into the hint.
            mSecurityMessageDisplay.setMessage(R.string.keyguard_password_enter_puk_code_with_counter_verizon, true);
            mSecurityMessageDisplay.setHint(getContext().getString(remainAttempt > 1 ?
                    R.string.keyguard_password_times_left_verizon : R.string.keyguard_password_time_left_verizon, remainAttempt), true);
        } else {
            // A slot that is neither PHONE_1 nor PHONE_2 gets the plain PUK prompt.
            int resId = R.string.kg_puk_enter_puk_hint;
            if(mPhoneId == DualSIMCtrl.PHONE_1){
                resId = R.string.keyguard_password_enter_sim1_puk_code;
            } else if(mPhoneId == DualSIMCtrl.PHONE_2){
                resId = R.string.keyguard_password_enter_sim2_puk_code;
            }
            mSecurityMessageDisplay.setMessage(resId, true);
            mSecurityMessageDisplay.setHint(getContext().getString(remainAttempt > 1 ?
                    R.string.sim_pin_retry_times_left : R.string.sim_pin_retry_time_left, remainAttempt), true);
        }
    }
    
    @Override
    protected int getPukRetryCount(){
        // Stays 0 on a null or empty bundle or on any exception, including a missing status array.
        int retryCount = 0;
        try {
            Bundle args = new Bundle();
            int subid = SubscriptionManagerReflection.getSubId(mPhoneId);
            // The sub id is stored as an int under the L51 API and as a long otherwise.
            if(MyProjectSettings.useL51API()){
                args.putInt(PhoneConstantsReflection.SUBSCRIPTION_KEY, subid);
            } else {
                args.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, subid);
            }
            
            HtcTelephonyManager htcTelephonyManager = HtcTelephonyManager.getDefault();
            Bundle resultBundle = htcTelephonyManager.generalGetterInternal("getDetailIccStatus", args);
            if(resultBundle != null && !resultBundle.isEmpty()){
                int[] result = resultBundle.getIntArray("getDetailIccStatus");
                // Element 1 holds the PUK retries, while the PIN view reads element 0 of the same
                // array.
                retryCount = result[1];
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getPukRetryCount e: " +e);
        }
        
        return retryCount;
    }
    
    @Override
    protected boolean isSIMPUKLocked(){
        // True only for PUK_REQUIRED; every other state, ABSENT included, returns false.
        if(getSimState(mPhoneId) == IccCardConstants.State.PUK_REQUIRED){
            return true;
        }
        return false;
    }
    
    @Override
    protected void reportSimUnlocked() {
        // While the SIM is network locked nothing is reported and the view stays.
        if(getSimState(mPhoneId) != IccCardConstants.State.NETWORK_LOCKED){
            if(MyProjectSettings.isSupportL51SIMStructure()){
                KeyguardUpdateMonitor.getInstance(mSystemContext).reportSimUnlocked(mSubId);
            } else if (mDualSIMCtrl != null) {
                mDualSIMCtrl.reportSimUnlocked(mPhoneId);
            }
            mCallback.dismiss(true);
        }
    }
    
    private IccCardConstants.State getSimState(int slotId){
        // Defaults to ABSENT when neither the L51 monitor nor a controller supplies a state.
        IccCardConstants.State state = IccCardConstants.State.ABSENT;
        if(MyProjectSettings.isSupportL51SIMStructure()){
            state = KeyguardUpdateMonitor.getInstance(mSystemContext).getSimstateBySolt(slotId);
        } else if(mDualSIMCtrl != null) {
            state = mDualSIMCtrl.getSimState(slotId);
        }
        return state;
    }
    
    @Override
    protected ProgressDialog createHtcSimUnlockProgressDialog(){
        // The dialogs here use the current mPhoneId, so they follow the slot set by
        // updateSubIdAndPhoneId.
        return new HtcDualSimUnlockProgressDialog(getContext(), mPhoneId);
    }
    
    @Override
    protected AlertDialog.Builder createHtcAlertDialogBuilder(){
        return new HtcDualSimErrorDialogBuilder(getContext(), mPhoneId, IccCardConstants.State.PUK_REQUIRED);
    }
    
    @Override
    protected AlertDialog.Builder createHtcRemainingAttemptsDialogBuilder(int remainingAttempts){
        // The state passed is always PUK_REQUIRED, whatever the slot's current state.
        return new HtcRemainingAttemptsDialogBuilder(IccCardConstants.State.PUK_REQUIRED, getContext(), remainingAttempts);
    }
    
    @Override
    protected void updateSubIdAndPhoneId(){
        // Fetches the controller if it was not yet available. Re-reads the active slot so the PUK
        // goes to the SIM that is currently blocked.
        if (mDualSIMCtrl == null) {
            mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
        }
        mPhoneId = mDualSIMCtrl.getCurrentPhoneId();
        // Derived from the slot just read, so mSubId and mPhoneId name the same SIM.
        mSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
    }
}
