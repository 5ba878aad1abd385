/*
 * Shows an indeterminate, non-cancelable spinner while the SIM in one slot is being unlocked. The
 * message comes from the slot's phone type. CDMA gets UIM wording, and SUB_GSM and GSM get SIM
 * wording. The one exception is GSM in CG mode with CT wording, which gets the UIM text. With no
 * DualSIMCtrl, the generic SIM text is used.
 */
package com.htc.lockscreen.keyguard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.util.PhoneUtils;

public class HtcDualSimUnlockProgressDialog extends ProgressDialog{

    private Context mContext = null;
    private DualSIMCtrl mDualSIMCtrl = null;
	private int mPhoneId = DualSIMCtrl.PHONE_1;
	
    public HtcDualSimUnlockProgressDialog(Context context, int phoneId) {

        super(context);
        
        mContext = context;
        mPhoneId = phoneId;
        mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;

        myCreate(); 
    }
    
    private String getSimUnlockProgressDialogMessage() {
    	
    	String message = "";
    	
    	if(mDualSIMCtrl == null) {
    		message = getStringById(R.string.lockscreen_sim_unlock_progress_dialog_message);   
    	} else {
    		int phoneType = mDualSIMCtrl.getPhoneType(mPhoneId);
    		switch(phoneType) {
    			case DualSIMCtrl.PHONE_TYPE_SUB_GSM:
    				message = getStringById(R.string.lockscreen_sim_unlock_progress_dialog_message);
    				break;
    			case DualSIMCtrl.PHONE_TYPE_CDMA:
    				message = getStringById(R.string.lockscreen_uim_unlock_progress_dialog_message);
    				break;
                case DualSIMCtrl.PHONE_TYPE_GSM:
    				message = getStringById(R.string.lockscreen_sim_unlock_progress_dialog_message);
                    // CG mode with CT wording uses the uim message
                    if(PhoneUtils.isModeCG() && PhoneUtils.CT_WORDING_CONFIG()) {
                        message = getStringById(R.string.lockscreen_uim_unlock_progress_dialog_message);
                    }
                    break;
    			// Any other phone type leaves the message as an empty string.
    			default:
    				break;
    		}
    	}
    	
    	return message;
    }
    
    private final String getStringById(int id) {
    	return mContext.getString(id);
    }
    
    public void myCreate() {

        setMessage(getSimUnlockProgressDialogMessage());
        setIndeterminate(true);
        setCancelable(false);
        // A dialog built on a non-Activity context has no activity window token, so its window is
        // given the keyguard dialog type instead.
        if(!(mContext instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
    }

}
