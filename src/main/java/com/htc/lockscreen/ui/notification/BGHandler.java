package com.htc.lockscreen.ui.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs timezone lookups on the looper passed in. Message codes other than
 * TravelClockView.WHAT_ON_QUERY_TIMEZONE are ignored.
 */
class BGHandler extends Handler {
    final TravelClockView owner;

    public BGHandler(TravelClockView host, Looper looper) {
        super(looper);
        owner = host;
    }

    @Override
    public void handleMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case TravelClockView.WHAT_ON_QUERY_TIMEZONE:
                    owner.handleQueryTimezone();
                    break;
            }
        }
    }
}
