package com.htc.lockscreen.ui.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs timezone lookups on the looper passed in. Message codes other than 20001 are ignored.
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
                // Same value as WHAT_ON_QUERY_TIMEZONE in TravelClockView.
                case 20001:
                    owner.handleQueryTimezone();
                    break;
            }
        }
    }
}
