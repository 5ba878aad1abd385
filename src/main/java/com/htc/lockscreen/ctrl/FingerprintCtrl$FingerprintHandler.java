/*
 * Runs sensor calls and promote-flag storage on the dedicated fingerprint thread. 102 starts
 * verify and 1013 cancels; 100 and 101 read and write the promote flag in Settings.Secure.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

class FingerprintCtrl$FingerprintHandler extends Handler {
    final FingerprintCtrl ctrl;

    public FingerprintCtrl$FingerprintHandler(FingerprintCtrl ctrl, Looper looper) {
        super(looper);
        this.ctrl = ctrl;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg != null)
            switch(msg.what) {
                case 102: 
                    ctrl.handleStartVerify();
                    break;

                case 1013: 
                    ctrl.handleCancel();
                    break;

                case 100: 
                    // A missing key reads as -1, so a device that has never stored the flag needs
                    // the promote tip.
                    if(ctrl.mSystemContext != null)
                        ctrl.mNeedShowPromote = Settings.Secure.getInt(ctrl.mSystemContext.getContentResolver(), "HtcLockScreen_FP_PROMOTED", -1) <= 0;
                    break;

                case 101: 
                    // The flag is saved as 1 before action 20 (ACTION_PROMOTE) asks
                    // FingerprintCtrl to open the tip, so later reads of message 100 find it
                    // already shown.
                    if(ctrl.mSystemContext != null)
                        Settings.Secure.putInt(ctrl.mSystemContext.getContentResolver(), "HtcLockScreen_FP_PROMOTED", 1);
                    ctrl.sendAction(20);
                    ctrl.mNeedShowPromote = false;
                    break;
            }
    }
}
