/*
 * Shows an indeterminate, non-cancelable progress dialog whose message is chosen from the same
 * PhoneUtils wording flags, checked in the order CT, Asia CHS open channel, KDDI, and then the
 * default. The constructor stores the context before it configures the dialog, because the message
 * lookup reads it.
 */
package com.htc.lockscreen.keyguard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.htc.lockscreen.R;
import com.htc.lockscreen.util.PhoneUtils;

public class HtcSimUnlockProgressDialog extends ProgressDialog{
    private Context mContext;

    public HtcSimUnlockProgressDialog(Context context) {
        super(context);
        mContext = context;
        myCreate();
    }

    /**
     * This method is public, so calling it again re-applies the message and the flags; the window
     * type is changed only for a context that is not an Activity.
     */
    public void myCreate(){
        setMessage(getSimUnlockProgressDialogMessage());
        setIndeterminate(true);
        setCancelable(false);
        // Without an activity, show the dialog as a keyguard dialog window.
        if(!(mContext instanceof Activity)){
            final Window window = getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
    }

    private String getSimUnlockProgressDialogMessage(){
        String message = "";
        // The first flag that matches decides the wording, so CT wording takes precedence over
        // KDDI when both are set.
        if (PhoneUtils.CT_WORDING_CONFIG()){
            message = getStringById(R.string.lockscreen_uim_unlock_progress_dialog_message);
        } else if(PhoneUtils.isAsiaCHSOpenChannel()) {
            message = getStringById(R.string.lockscreen_uimsim_unlock_progress_dialog_message);
        } else if(PhoneUtils.KDDI_WORDING_CONFIG()) {
            message = getStringById(R.string.lockscreen_sim_unlock_progress_dialog_message_kddi);
        } else {
            message = getStringById(R.string.lockscreen_sim_unlock_progress_dialog_message);
        }
        return message;
    }

    private final String getStringById(int id){
        return mContext.getString(id);
    }
}
