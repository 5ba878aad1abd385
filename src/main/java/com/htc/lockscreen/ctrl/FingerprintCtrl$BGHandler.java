/*
 * Background handler for fail-count persistence. 3002 loads the stored count and then asks the UI
 * handler to start verifying, and 3001 writes the in-memory count when it differs.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FingerprintCtrl$BGHandler extends Handler {
    final FingerprintCtrl ctrl;

    public FingerprintCtrl$BGHandler(FingerprintCtrl ctrl, Looper looper) {
        super(looper);
        this.ctrl = ctrl;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ids match WHAT_BG_QUERY_FAIL_COUNT and WHAT_BG_UPDATE_FAIL_COUNT in FingerprintCtrl;
        // other ids are ignored.
        if(msg != null)
            switch(msg.what) {
                case 3002: 
                    ctrl.queryUpdateFailCount();
                    break;

                case 3001: 
                    ctrl.handleUpdateFailCount();
                    break;
            }
    }
}
