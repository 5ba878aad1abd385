/*
 * Builds a non-cancelable alert dialog that reports a wrong SIM PIN or PUK entry together with the
 * number of attempts left. The constructor stores the context and then calls myCreate, which picks
 * the title and the message from the card state. Every text is resolved through getStringById from
 * that stored context. The title helpers choose a wording variant by testing PhoneUtils flags in a
 * fixed order. The message helpers branch first on whether the project is VZW and then on the
 * remaining count.
 */
package com.htc.lockscreen.keyguard;

import android.app.AlertDialog;
import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.wrapper.IccCardConstants;

public class HtcRemainingAttemptsDialogBuilder extends AlertDialog.Builder {

    private static final String LOG_TAG             = "HtcRemainingAttemptsDialogBuilder";
    private static final boolean DEBUG = true;
    private Context mContext;

    /**
     * mContext must be assigned before myCreate runs, because every string lookup reads that field
     * and super(context) does not set it.
     */
    public HtcRemainingAttemptsDialogBuilder(IccCardConstants.State state, Context context, int attemptsRemaining) {
        super(context);
        mContext = context;
        myCreate(state, attemptsRemaining);
    }

    private void myCreate(IccCardConstants.State state, int attemptsRemaining) {
        String title = null;
        String msg = null;
        if (state == IccCardConstants.State.PIN_REQUIRED) {
            title = getHtcPinInvaildTitle();
            msg = getHtcPinPasswordErrorMessage(attemptsRemaining);
        } else if (state == IccCardConstants.State.PUK_REQUIRED) {
            title = getHtcPukInvaildTitle();
            msg = getHtcPukPasswordErrorMessage(attemptsRemaining);
        } else {
            // Any state other than PIN or PUK required gets fixed generic text here, and
            // attemptsRemaining is ignored.
            title = getStringById(R.string.htc_lockscreen_keyguard_password_invalid_sim);
            msg = getStringById(R.string.htc_lockscreen_sim_puk_locked_instructions);
        }
        setTitle(title);
        setMessage(msg);
        // With cancelable off, the back key cannot dismiss the dialog.
        setCancelable(false);
    }

    private String getHtcPinInvaildTitle() {
        String title = null;

        // The flags are checked in order, so the first match wins: when both the CT and KDDI flags
        // are set, the CT wording is used.
        if (PhoneUtils.CT_WORDING_CONFIG()) {
            title = getStringById(R.string.lockscreen_uim_locked_message);
        } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
            title = getStringById(R.string.lockscreen_uimsim_locked_message);
        } else if (PhoneUtils.KDDI_WORDING_CONFIG()) {
            title = getStringById(R.string.lockscreen_sim_locked_message_kddi);
        } else {
            title = getStringById(R.string.htc_lockscreen_sim_locked_message);
        }
        return title;
    }

    private String getHtcPukInvaildTitle() {
        String title = null;

        if (PhoneUtils.CT_WORDING_CONFIG()) {
            title = getStringById(R.string.lockscreen_uim_puk_locked_message);
        } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
            title = getStringById(R.string.lockscreen_uimsim_puk_locked_message);
        } else if (PhoneUtils.KDDI_WORDING_CONFIG()) {
            title = getStringById(R.string.lockscreen_sim_puk_locked_message_kddi);
        } else {
            title = getStringById(R.string.htc_lockscreen_sim_puk_locked_message);
        }
        return title;
    }

    /**
     * Returns the message rather than setting it, so it can be called from outside the class; on
     * VZW the whole text comes from the VZW helper.
     */
    public String getHtcPukPasswordErrorMessage(int attemptsRemaining) {
        StringBuilder displayMessage = new StringBuilder();
        if (MyProjectSettings.isVZW()) {
            // VZW LTE Wording Friendly message
            displayMessage = getHtcPukPasswordErrorMessageForVzw(attemptsRemaining);
        } else {
            // The same wrong-PUK string is chosen for every count, and the newline after it puts
            // the count text on its own line.
            displayMessage.append(attemptsRemaining == 0 ? getStringById(R.string.htc_lockscreen_keyguard_password_wrong_puk_code)
                                  : getStringById(R.string.htc_lockscreen_keyguard_password_wrong_puk_code));
            displayMessage.append("\n");
            // For example, 3 gives the plural times-left text formatted with 3, 1 gives the
            // singular text, and 0 or any negative count gives the destroy instructions.
            if (attemptsRemaining > 1) {
                displayMessage.append(getStringById(R.string.htc_lockscreen_keyguard_password_times_left,attemptsRemaining));
            } else if (attemptsRemaining == 1) {
                displayMessage.append(getStringById(R.string.htc_lockscreen_keyguard_password_time_left, attemptsRemaining));
            } else {
                displayMessage.append(getHtcPukDestroyMessageString());
            }
        }

        // DEBUG is a constant true, so every call logs both the count and the finished text.
        if (DEBUG) MyLog.d(LOG_TAG, "getPukPasswordErrorMessage: attemptsRemaining=" + attemptsRemaining + " displayMessage=" + displayMessage.toString());

        return displayMessage.toString();
    }

    /**
     * VZW wording joins the prefix and the counter text with a space instead of a newline.
     */
    private StringBuilder getHtcPukPasswordErrorMessageForVzw(int attemptsRemaining) {
        StringBuilder displayMessage = new StringBuilder();

        displayMessage.append(getStringById(R.string.keyguard_password_wrong_puk_code_with_counter_verizon));

        displayMessage.append(" ");

        if (attemptsRemaining > 1) {
            displayMessage.append(getStringById(R.string.keyguard_password_times_left_verizon_error, attemptsRemaining));
        } else if (attemptsRemaining == 1) {
            displayMessage.append(getStringById(R.string.keyguard_password_time_left_verizon_error, attemptsRemaining));
        } else {
            // attemptsRemaining==0, sim is permanently disabled, so message is different.
            displayMessage.setLength(0);
            // Negative counts also end up in this branch, so the prefix is dropped and only the
            // destroy instructions remain.
            displayMessage.append(getStringById(R.string.lockscreen_puk_destroy_instructions));
        }

        return displayMessage;
    }

    /**
     * This has no KDDI branch, so KDDI devices get the default destroy instructions.
     */
    private String getHtcPukDestroyMessageString() {
        String retStr = null;

        if (PhoneUtils.CT_WORDING_CONFIG()) {
            retStr = getStringById(R.string.lockscreen_uim_lockscreen_puk_destroy_instructions);
        } else if (PhoneUtils.isAsiaCHSOpenChannel()) {
            retStr = getStringById(R.string.lockscreen_uimsim_lockscreen_puk_destroy_instructions);
        } else {
    	    retStr = getStringById(R.string.lockscreen_puk_destroy_instructions);
        }

        return retStr;
    }

    private String getHtcPinPasswordErrorMessage(int attemptsRemaining) {
        String displayMessage;
        if (MyProjectSettings.isVZW()) {
            displayMessage = getHtcPinPasswordErrorMessageForVzw(attemptsRemaining);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(getStringById(R.string.keyguard_password_wrong_pin_code));
            sb.append("\n");
            // Unlike the PUK path, the PIN path has no zero case, so 0 or any negative count uses
            // the singular time-left text formatted with that value.
            if (attemptsRemaining > 1) {
                sb.append(getStringById(R.string.htc_lockscreen_keyguard_password_times_left,attemptsRemaining));
            } else {
                sb.append(getStringById(R.string.htc_lockscreen_keyguard_password_time_left, attemptsRemaining));
            }
            displayMessage = sb.toString();
        }

        return displayMessage;
    }

    private String getHtcPinPasswordErrorMessageForVzw(int attemptsRemaining) {
        StringBuilder displayMessage = new StringBuilder();

        // Only an exact zero shows the bare locked message; a negative count takes the else branch
        // and gets the singular counter text.
        if (attemptsRemaining == 0) {
            displayMessage.append(getStringById(R.string.sim_pin_locked_message));
        } else {
            displayMessage.append(getStringById(R.string.keyguard_password_wrong_pin_code_with_counter_verizon));
            displayMessage.append(" ");
            if (attemptsRemaining>1) {
                displayMessage.append(getStringById(R.string.keyguard_password_times_left_verizon_error, attemptsRemaining));
            } else {
                displayMessage.append(getStringById(R.string.keyguard_password_time_left_verizon_error, attemptsRemaining));
            }
        }

        return displayMessage.toString();
    }

    private final String getStringById(int id){
        return mContext.getString(id);
    }

    /**
     * The varargs are passed on to Context.getString, which fills them into the format
     * placeholders of the resource string.
     */
    private final String getStringById(int id, Object... formatArgs){
        return mContext.getString(id, formatArgs);
    }

}
