/*
 * Null-tolerant wrappers for posting and removing Handler messages: every method does nothing when
 * the handler is null, and a delay of zero or less sends the message at once instead of scheduling
 * it.
 */
package com.htc.lib1.lockscreen.reminder;

import android.os.Handler;
import android.os.Message;

class MyUtil {
    static void removeMessage(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    static void sendMessage(Handler handler, int what) {
        // Delegates with a zero delay, so the message goes out immediately.
        sendMessage(handler, what, 0L);
    }

    static void sendMessage(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            if (delayMillis > 0) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            } else {
                handler.sendEmptyMessage(what);
            }
        }
    }

    static void sendMessage(Handler handler, Message msg) {
        sendMessage(handler, msg, 0L);
    }

    static void sendMessage(Handler handler, Message msg, long delayMillis) {
        if (handler != null) {
            if (delayMillis > 0) {
                handler.sendMessageDelayed(msg, delayMillis);
            } else {
                handler.sendMessage(msg);
            }
        }
    }
}
