/*
 * Wraps android.util.Log so every message goes out under the single tag "lockscreen". The
 * overloads that take a key join it to the message through output, and the e methods log at
 * warning level rather than error.
 */
package com.htc.lockscreen;

import android.util.Log;

public class LSLog {
    public static final String TAG = "lockscreen";
    /**
     * Because this is a constant true, the key-taking d, i and v overloads always log.
     */
    private static final boolean localLOGV = true;

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String key, String msg) {
        if (localLOGV) {
            msg = output(key, msg);
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.w(TAG, msg, throwable);
    }

    public static void e(String key, String msg) {
        // IsDebugLog returns true, so e and w still log even if localLOGV becomes false.
        if (localLOGV || IsDebugLog()) {
            msg = output(key, msg);
            Log.w(TAG, msg);
        }
    }

    public static void e(String key, String msg, Throwable throwable) {
        if (localLOGV || IsDebugLog()) {
            msg = output(key, msg);
            Log.w(TAG, msg, throwable);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String key, String msg) {
        if (localLOGV) {
            msg = output(key, msg);
            Log.i(TAG, msg);
        }
    }

    public static boolean IsDebugLog() {
        return true;
    }

    /**
     * For example, key "Unlock" and msg "done" give "Unlock: done"; a null part appears as the
     * text null.
     */
    private static String output(String key, String msg) {
        return key + ": " + msg;
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String key, String msg) {
        if (localLOGV) {
            msg = output(key, msg);
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String key, String msg) {
        if (localLOGV || IsDebugLog()) {
            msg = output(key, msg);
            Log.w(TAG, msg);
        }
    }
}
