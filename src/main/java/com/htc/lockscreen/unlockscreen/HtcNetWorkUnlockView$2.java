/*
 * Handles the button of the non-cancelable dialog shown after a successful unlock: it reboots
 * through PowerManager with reason "oem-11" when mSystemContext is set, and otherwise the click
 * only closes the dialog.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.DialogInterface;
import android.os.PowerManager;

class HtcNetWorkUnlockView$2 implements DialogInterface.OnClickListener {
    final HtcNetWorkUnlockView this$0;

    HtcNetWorkUnlockView$2(HtcNetWorkUnlockView this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.this$0.mSystemContext != null) {
            ((PowerManager) this.this$0.mSystemContext.getSystemService("power")).reboot("oem-11");
        }
    }
}
