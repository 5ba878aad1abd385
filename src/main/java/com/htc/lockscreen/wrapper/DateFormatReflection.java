/*
 * Asks a wrapper class, through reflection, whether the given user's clock uses the 24-hour
 * format.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class DateFormatReflection {
    private static final String TAG = "DateFormatReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.DateFormatWrapper";
    /**
     * Returns false on any failure, so when the wrapper is missing every user appears to use the
     * 12-hour format.
     */
    public static boolean is24HourFormat(Context context, int userId) {
        try {
            Class<?> clazz = Class.forName(mCLASS);
            if (clazz != null) {
                Method method = clazz.getMethod("is24HourFormat", Context.class, int.class);
                if (method != null)
                    return (Boolean) method.invoke(null, context, userId);
                else
                    MyLog.e(TAG, "function not found:" + "is24HourFormat");
            }
        } catch (Exception e) {
            MyLog.w(TAG, "is24HourFormat" + " e: " + e);
        }
        return false;
    }
}
