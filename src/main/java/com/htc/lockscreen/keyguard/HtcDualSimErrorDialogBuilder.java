/*
 * Builds a non-cancelable alert saying that a PIN or PUK entry failed for one SIM slot. The
 * constructor stores the context and slot and takes the shared DualSIMCtrl from LSState. It then
 * calls myCreate, which picks the title and message from the card state. Title wording depends on
 * the slot's phone type and on the wording flags from PhoneUtils. Any state other than
 * PIN_REQUIRED or PUK_REQUIRED leaves both title and message as empty strings.
 */
package com.htc.lockscreen.keyguard;

import android.app.AlertDialog;
import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.wrapper.IccCardConstants;

public class HtcDualSimErrorDialogBuilder extends AlertDialog.Builder {
	
    private Context mContext = null;
	private int mPhoneId = DualSIMCtrl.PHONE_1;
	private DualSIMCtrl mDualSIMCtrl = null;
	
    public HtcDualSimErrorDialogBuilder(Context context, int phoneId, IccCardConstants.State sub2State) {

        super(context);
        
        mContext = context;
        mPhoneId = phoneId;
        // This may be null, and the PIN title lookup then falls back to the generic SIM-locked
        // string.
        mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;

        // Runs last because the string lookups read mContext, mPhoneId and mDualSIMCtrl, which
        // must already be set.
        myCreate(sub2State);
        
    }
    
    /**
     * For a GSM slot, CT wording comes before the Asia open channel check, which comes before KDDI
     * wording. For example, a GSM slot with CT_WORDING_CONFIG true gets the UIM text whatever the
     * other flags say. For other phone types, the UIM text is used only for CDMA in CG mode, and
     * everything else gets the generic text.
     */
    private String getHtcPinInvaildTitle() {
    	String title = "";

    	if(mDualSIMCtrl == null) {
        	title = getStringById(R.string.htc_lockscreen_sim_locked_message);
    	} else {
    		int phoneType = mDualSIMCtrl.getPhoneType(mPhoneId);
    		if(phoneType == DualSIMCtrl.PHONE_TYPE_GSM) {
    			if(PhoneUtils.CT_WORDING_CONFIG()) {
    				title = getStringById(R.string.lockscreen_uim_locked_message);  				
    			} else if(PhoneUtils.isAsiaCHSOpenChannel()) {
    				title = getStringById(R.string.lockscreen_uimsim_locked_message);
        		} else {
	    			if(PhoneUtils.KDDI_WORDING_CONFIG()) {
	    				title = getStringById(R.string.lockscreen_sim_locked_message_kddi);
	    			} else {
	    				title = getStringById(R.string.htc_lockscreen_sim_locked_message);
	    			}
    			}

    		} else {
    			if (PhoneUtils.isModeCG() && phoneType == DualSIMCtrl.PHONE_TYPE_CDMA) {
    				title = getStringById(R.string.lockscreen_uim_locked_message);
    			} else {
    				title = getStringById(R.string.htc_lockscreen_sim_locked_message);
    			}
    		}
    	}
    	
        return title;
    }
    
    /**
     * Unlike the PIN title, this ignores the slot and its phone type and uses only the same
     * wording order.
     */
    private String getHtcPukInvaildTitle() {
    	String title = "";
    	if(PhoneUtils.CT_WORDING_CONFIG()) {
    		title = getStringById(R.string.lockscreen_uim_puk_locked_message); 		
    	} else if(PhoneUtils.isAsiaCHSOpenChannel()) {
    		title = getStringById(R.string.lockscreen_uimsim_puk_locked_message); 
    	} else {
			if(PhoneUtils.KDDI_WORDING_CONFIG()) {
				title = getStringById(R.string.lockscreen_sim_puk_locked_message_kddi);
			} else {
				title = getStringById(R.string.htc_lockscreen_sim_puk_locked_message);
			}	
    	}
    	return title;
    }
    
    private final String getStringById(int id) {
    	return mContext.getString(id);
    }
    
    private void myCreate(IccCardConstants.State sub2State){

        String title = "";
        String message = "";

        if(sub2State == IccCardConstants.State.PIN_REQUIRED){
        
        	title = getHtcPinInvaildTitle();
        	message = getStringById(R.string.invalidPin);
        	
        } else if(sub2State == IccCardConstants.State.PUK_REQUIRED){
        	
        	title = getHtcPukInvaildTitle();
        	message = getStringById(R.string.htc_lockscreen_invalidPuk);
        	
        } 
        
        setTitle(title);
        setMessage(message);
        // The back key cannot close the dialog, and no button is added here, so whoever shows it
        // must add one or dismiss it.
        setCancelable(false);
    }
}
