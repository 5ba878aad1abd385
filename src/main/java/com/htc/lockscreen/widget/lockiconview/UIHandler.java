/*
 * Handles the hidden-timeout message that hideWhile schedules and makes the lock icon view visible
 * again; other messages are ignored.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.os.Handler;
import android.os.Message;

class UIHandler extends Handler {
    final LockIconView lockIconView;
    UIHandler(LockIconView view) {
        lockIconView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                // hide timeout: show the view again
                case 20001:
                    lockIconView.mHidden = false;
                    lockIconView.updateVisibility();
                    break;
            }
        }
    }
}
