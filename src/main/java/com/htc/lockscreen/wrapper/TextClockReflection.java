/*
 * Forwards setShowCurrentUserTime for a TextClock to a static method of a wrapper class found by
 * name, logging and ignoring any failure.
 */
package com.htc.lockscreen.wrapper;

import android.widget.TextClock;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class TextClockReflection {
    private final static String TAG = "TextClockReflection";

    public final static String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.TextClockWrapper";

    /**
     * The wrapper method is static and takes the clock as its first parameter, so the receiver
     * passed to invoke is null. The lookup is repeated on every call, and nothing is returned to
     * report success or failure.
     */
    public final static void setShowCurrentUserTime(TextClock textClock, boolean showCurrentUserTime) {
        Method showCurrentUserTimeMethod = null;
        try {
            Class<?> textClockClass = Class.forName(CLASS_NAME);
            if (textClockClass != null) {
                showCurrentUserTimeMethod = textClockClass.getMethod("setShowCurrentUserTime",
                    new Class[] { TextClock.class, boolean.class});
                if (showCurrentUserTimeMethod != null) {
                    showCurrentUserTimeMethod.invoke(null, textClock, showCurrentUserTime);
                } else {
                    MyLog.e(TAG, "function not found:setShowCurrentUserTime");
                }
            }
        } catch (final Exception e) {
            MyLog.w(TAG, "setShowCurrentUserTime e: " + e);
        }
    }
}
