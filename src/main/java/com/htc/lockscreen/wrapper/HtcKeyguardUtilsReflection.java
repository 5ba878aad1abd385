/*
 * Asks a wrapper class loaded by name whether isM61 holds, through a static method that takes no
 * arguments.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class HtcKeyguardUtilsReflection {

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.HtcKeyguardUtils";
    private static final String TAG = "HtcKeyguardUtilsReflection";

    public static final boolean isM61() {
        boolean isM61 = false;
        try
        {
            Class<?> used_cls = Class.forName(CLASS_NAME);
            Method used_method = used_cls.getMethod("isM61", new Class[] {});
            isM61 = (Boolean) used_method.invoke(null, new Object[] {});
        } catch (Exception e) {
            MyLog.w(TAG, "isM61 e: " + e);
        }
        // False on any failure, which looks the same as a real false answer.
        return isM61;
    }
}
