/*
 * Passes queued mode-change messages to reportMode on the looper of the thread that created the
 * monitor, because it uses the default Handler constructor.
 */
package com.htc.lockscreen.util;

import android.os.Handler;
import android.os.Message;

class LSModeUiHandler extends Handler {
    final LSModeMonitor monitor;
    LSModeUiHandler(LSModeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch(msg.what) {
            case LSModeMonitor.WHAT_UI_MODE_CHANGED:
                monitor.reportMode();
                break;
            }
        }
    }
}
