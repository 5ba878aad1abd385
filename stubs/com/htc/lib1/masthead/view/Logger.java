/*
 * Stand-in for the masthead library's own logger (com.htc.lib1.masthead.view.Logger), which no
 * registry serves. Its callers log a plain message, a message with the exception that caused it,
 * or a String.format pattern with arguments; all of it goes to android.util.Log under the
 * caller's tag.
 */
package com.htc.lib1.masthead.view;

import android.util.Log;

final class Logger {
    private Logger() {
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void d(String tag, Throwable tr, String msg) {
        Log.d(tag, msg, tr);
    }

    static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
