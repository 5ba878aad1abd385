/*
 * Handles the OK button of the success dialog: it records user activity and clears mAlertDialog,
 * so onPause has nothing left to dismiss.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.DialogInterface;

class HtcNetWorkUnlockView$4 implements DialogInterface.OnClickListener {
    final HtcNetWorkUnlockView this$0;

    HtcNetWorkUnlockView$4(HtcNetWorkUnlockView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.mCallback.userActivity();
        this.this$0.mAlertDialog = null;
    }
}
