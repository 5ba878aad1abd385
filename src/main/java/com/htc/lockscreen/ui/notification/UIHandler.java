/*
 * Runs ClockView.updateTime for message ClockView.WHAT_UI_UPDATE_TIME on the thread the handler
 * belongs to. Null messages and any other what value are ignored.
 */
package com.htc.lockscreen.ui.notification;

import android.os.Handler;
import android.os.Message;

class UIHandler extends Handler {
    final ClockView clockView;

    UIHandler(ClockView view) {
        this.clockView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case ClockView.WHAT_UI_UPDATE_TIME:
                clockView.updateTime();
            default:
                return;
        }
    }
}
