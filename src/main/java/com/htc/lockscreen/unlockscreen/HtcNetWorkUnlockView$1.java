/*
 * Handles the OK button of the error dialog: it records user activity and clears mAlertDialog, so
 * onPause has nothing left to dismiss.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.DialogInterface;

class HtcNetWorkUnlockView$1 implements DialogInterface.OnClickListener {
    final HtcNetWorkUnlockView view;

    HtcNetWorkUnlockView$1(HtcNetWorkUnlockView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.view.mCallback.userActivity();
        this.view.mAlertDialog = null;
    }
}
