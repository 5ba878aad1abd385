/*
 * Builds a non-cancelable alert dialog that tells the user the SIM PIN or PUK entered was invalid,
 * without giving an attempt count. The constructor stores the context first and then calls
 * myCreate, so every string lookup through getStringById finds mContext already set. myCreate
 * chooses the title and the message from the card state. The title helpers pick a wording variant
 * by checking PhoneUtils flags in the order CT, Asia CHS open channel, KDDI, and then the default,
 * so the first flag that matches wins.
 */
package com.htc.lockscreen.keyguard;

import android.app.AlertDialog;
import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.wrapper.IccCardConstants;

public class HtcSimErrorDialogBuilder extends AlertDialog.Builder{
    private Context mContext;

    public HtcSimErrorDialogBuilder(Context context, IccCardConstants.State state) {
        super(context);
        mContext = context;
        myCreate(state);
    }

    private void myCreate(IccCardConstants.State state) {
        // Both start out empty, so any state other than PIN or PUK required yields a dialog with
        // an empty title and message.
        String title = "";
        String msg = "";
        if (state == IccCardConstants.State.PIN_REQUIRED) {
            title = getHtcPinInvaildTitle();
            msg = getStringById(R.string.invalidPin);
        } else if (state == IccCardConstants.State.PUK_REQUIRED) {
            title = getHtcPukInvaildTitle();
            msg = getStringById(R.string.htc_lockscreen_invalidPuk);
        }
        setTitle(title);
        setMessage(msg);
        setCancelable(false);
    }

    private String getHtcPinInvaildTitle(){
        String title = "";

        if (PhoneUtils.CT_WORDING_CONFIG()){
            title = getStringById(R.string.lockscreen_uim_locked_message);
        } else if(PhoneUtils.isAsiaCHSOpenChannel()){
            title = getStringById(R.string.lockscreen_uimsim_locked_message);
        } else if(PhoneUtils.KDDI_WORDING_CONFIG()) {
            title = getStringById(R.string.lockscreen_sim_locked_message_kddi);
        } else {
            title = getStringById(R.string.htc_lockscreen_sim_locked_message);
        }

        return title;
    }

    private String getHtcPukInvaildTitle(){
        String title = "";
        if (PhoneUtils.CT_WORDING_CONFIG()){
            title = getStringById(R.string.lockscreen_uim_puk_locked_message);
        } else if(PhoneUtils.isAsiaCHSOpenChannel()) {
            title = getStringById(R.string.lockscreen_uimsim_puk_locked_message);
        } else if(PhoneUtils.KDDI_WORDING_CONFIG()) {
            title = getStringById(R.string.lockscreen_sim_puk_locked_message_kddi);
        } else {
            title = getStringById(R.string.htc_lockscreen_sim_puk_locked_message);
        }

        return title;
    }

    private final String getStringById(int id){
        return mContext.getString(id);
    }
}
