/*
 * Handles the button of the non-cancelable dialog shown after a successful unlock: it reboots
 * through PowerManager with reason "oem-11" when mSystemContext is set, and otherwise the click
 * only closes the dialog.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.DialogInterface;
import android.os.PowerManager;

class HtcNetWorkUnlockView$2 implements DialogInterface.OnClickListener {
    final HtcNetWorkUnlockView view;

    HtcNetWorkUnlockView$2(HtcNetWorkUnlockView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.view.mSystemContext != null) {
            ((PowerManager) this.view.mSystemContext.getSystemService("power")).reboot("oem-11");
        }
    }
}
