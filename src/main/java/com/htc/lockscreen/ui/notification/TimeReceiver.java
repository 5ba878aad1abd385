/*
 * Forwards clock broadcasts to the ClockView's handler. Each broadcast clears message
 * ClockView.WHAT_UI_UPDATE_TIME and posts it again through MyUtil, so updateTime runs on the
 * handler's thread and not inside onReceive.
 */
package com.htc.lockscreen.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.lockscreen.util.MyUtil;

class TimeReceiver extends BroadcastReceiver {
    final ClockView clockView;

    TimeReceiver(ClockView view) {
        this.clockView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        MyUtil.removeMessage(clockView.mUIHandler,
                ClockView.WHAT_UI_UPDATE_TIME);

        MyUtil.sendMessage(clockView.mUIHandler,
                ClockView.WHAT_UI_UPDATE_TIME);

    }
}
