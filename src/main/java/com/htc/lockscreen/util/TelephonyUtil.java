/*
 * Builds the lock-screen text for the current SIM and network state as a three-element array of
 * message, description and header. It reads the state from TelephoneStateCtrl and chooses strings
 * by SIM state, checked in a fixed order, and by MyProjectSettings flags. It logs the chosen
 * texts, and states with no message leave the elements null.
 */
package com.htc.lockscreen.util;

import android.content.Context;
import android.telephony.ServiceState;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.IccCardConstants;

public class TelephonyUtil {
    private final static String TAG = "TelephonyUtil";
	
    public static String[] getTelephonyStateString(Context context, TelephoneStateCtrl ts) {

		// Always length 3: [0] message, [1] description, [2] header; elements stay null when no
		// branch sets them, and all three are null when no state is available.
		String[] result = new String[3];
    	String headerStr = null;
        String messageStr = null;
        String descStr = null;
        // ts must not be null, while the state it returns may be.
        TelephoneStateCtrl.TelephonyState telephonyState = ts.getTelephonyState();

        if(telephonyState != null) {
            IccCardConstants.State simState = telephonyState.mSimState;
            int serviceState = telephonyState.mNetworkServiceStatus;
            String sstr = "getTelephonyStr simState:" + simState;

            if (simState == IccCardConstants.State.ABSENT) {
                sstr += " ICC_ABSENT";

                // The both-card check comes before the invalid-card hint, so when both flags hold,
                // the missing-card title wins.
                if (MyProjectSettings.isBothUIMSIMCard())
                {
                    messageStr = context.getString(R.string.lockscreen_missing_uimsim_title);
                }
                else if (MyProjectSettings.isShowInvalidCardHint() == true)
                {
                    messageStr = context.getString(R.string.lockscreen_invalid_sim_title);
                }
                else
                {
                    messageStr = context.getString(R.string.lockscreen_no_sim_title);
                }
				// The description is not set for an absent card, so [1] comes back null in this
				// case.
				headerStr = "";
            } else if (simState == IccCardConstants.State.PIN_REQUIRED) {
                sstr += " PIN_REQUIRED";
                if (MyProjectSettings.isBothUIMSIMCard()) {
                    messageStr = context.getString(R.string.lockscreen_uimsim_locked_message);
                } else {
                    messageStr = context.getString(R.string.htc_lockscreen_sim_locked_message);
                }
				descStr = "";
				headerStr = "";
            } else if (simState == IccCardConstants.State.PUK_REQUIRED) {
                sstr += " PUK_REQUIRED";
                messageStr = context.getString(R.string.htc_lockscreen_sim_puk_locked_message);
                descStr = context.getString(R.string.htc_lockscreen_sim_puk_locked_instructions);
				headerStr = "";

                // With PUK disabled, both strings set just above are replaced by the generic
                // SIM-lock texts.
                if (MyProjectSettings.isPukDisabled()) {
                    messageStr = context.getString(R.string.lockscreen_sim_lock_title);
                    descStr = context.getString(R.string.lockscreen_sim_fail_one_line);
                }
            } else if (simState == IccCardConstants.State.NETWORK_LOCKED) {
                sstr += " NETWORK_LOCKED";
                
                if(MyProjectSettings.isStuckNetworkLock()){
	                messageStr = context.getString(R.string.telcel_lockscreen_network_locked_message);
	                descStr = context.getString(R.string.telcel_lockscreen_sim_fail_one_line);
                }
                else{
	                messageStr = context.getString(R.string.lockscreen_network_locked_message);
	                descStr = context.getString(R.string.lockscreen_sim_fail_one_line);
                }
				headerStr = "";
            } else if (simState == IccCardConstants.State.PERM_DISABLED) {
                sstr += " ICC_PERM_DISABLED";
            	if (MyProjectSettings.isVZW()) {
            	    messageStr = context.getString(R.string.vzw_lockscreen_sim_unread);
                    descStr = context.getString(R.string.lockscreen_not_recognized_sim_hint);
                }
                else{
		            messageStr = context.getString(R.string.htc_lockscreen_sim_fail_message);
		            descStr = context.getString(R.string.lockscreen_sim_fail_one_line);
                }
				headerStr = "";
            } else if (simState == IccCardConstants.State.ICC_FAIL) {
                sstr += " ICC_FAIL";
                if (MyProjectSettings.isBothUIMSIMCard()) {
                    messageStr = context.getString(R.string.lockscreen_uimsim_fail_message);
                    descStr = context.getString(R.string.lockscreen_sim_fail_one_line);
                } else {
                    // Outside the both-card case, an ICC failure shows the same message as
                    // IMEI_LOCKED.
                    messageStr = context.getString(R.string.lockscreen_imei_locked);
                    descStr = context.getString(R.string.lockscreen_sim_fail_one_line);
                }
				headerStr = "";
            } else if (simState == IccCardConstants.State.IMEI_LOCKED) {
                sstr += " IMEI_LOCKED";
                    messageStr = context.getString(R.string.lockscreen_imei_locked);
                    descStr = context.getString(R.string.lockscreen_sim_fail_one_line);
				headerStr = "";
            } else if (simState == IccCardConstants.State.READY &&
                    serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
                	// Only a READY card with emergency-only service gets the limited-service text;
                	// a READY card in any other service state reaches the empty branch and gets
                	// all nulls.
                	messageStr = context.getString(R.string.lockscreen_limited_service);
					descStr = "";
					headerStr = "";
                    sstr += " STATE_EMERGENCY_ONLY";
            } else {
                // no message for other states
            }
			result[0] = messageStr;
			result[1] = descStr;
			result[2] = headerStr;
            MyLog.d(TAG, sstr + " title:" + messageStr + " event:" + descStr + " hint:" + headerStr);
        }
        return result;
	}
    
}
