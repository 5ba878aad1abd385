/*
 * Redraws the dual-SIM screen on its looper. For ICC_STATE_CHANGED it refreshes the slot summaries
 * first, then the icons, clickability and continue button, which may dismiss the screen; it
 * ignores other messages.
 */
package com.htc.lockscreen.unlockscreen;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class IccStateHandler extends Handler {

    final DualIccUnlockScreen screen;

    IccStateHandler(DualIccUnlockScreen simUnlockScreen) {
        super();
        screen = simUnlockScreen;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DualIccUnlockScreen.ICC_STATE_CHANGED:
                Log.d("DualIccUnlockScreen", "ICC_STATE_CHANGED");
                screen.updateIccStateText();
                screen.updateButton();
                break;
            default:
                break;                
        }
    }

}
