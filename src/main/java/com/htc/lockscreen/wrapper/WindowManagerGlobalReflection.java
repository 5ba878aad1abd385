/*
 * Passes a trim level to the wrapper class's static trimMemory(int) through reflection, looking it
 * up on every call and logging, never throwing, any failure.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class WindowManagerGlobalReflection {
    private static final String TAG = "WindowManagerGlobalReflection";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.WindowManagerGlobalWrapper";

    public static void trimMemory(int level) {
        try {
            Class<?> cls = Class.forName(CLASS);
            String methodName = "trimMemory";
            // int.class, not Integer.class, so the lookup matches a primitive int parameter.
            Method m = cls.getMethod(methodName, int.class);
            m.invoke(null, level);
        } catch (Exception e) {
            MyLog.e(TAG, "function found:trimMemory, Exception:", e);
        }
    }

}
