/*
 * Drives the status bar's disable flags through a wrapper object built by reflection. The
 * constructor creates one wrapper instance from the Context and keeps it in mInstance. disable
 * then looks up the wrapper's disable(int) on every call and invokes it on that instance.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class StatusBarManagerReflection {
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.StatusBarManagerWrapper";

    /**
     * Flag constants are read once at class load and are each 0 when the wrapper field is missing,
     * so OR-ing such a flag into a mask adds no bits.
     */
    public static final int DISABLE_NONE = ReflectionUtils.getIntField(
        CLASS_NAME, "DISABLE_NONE", 0);
    public static final int DISABLE_RECENT = ReflectionUtils.getIntField(
        CLASS_NAME, "DISABLE_RECENT", 0);
    public static final int DISABLE_EXPAND = ReflectionUtils.getIntField(
        CLASS_NAME, "DISABLE_EXPAND", 0);
    public static final int DISABLE_NOTIFICATION_TICKER = ReflectionUtils.getIntField(
        CLASS_NAME, "DISABLE_NOTIFICATION_TICKER", 0);
    public static final int DISABLE_SEARCH = ReflectionUtils.getIntField(
        CLASS_NAME, "DISABLE_SEARCH", 0);
    public static final int DISABLE_HOME = ReflectionUtils.getIntField(
        CLASS_NAME, "DISABLE_HOME", 0);
    private static final String TAG = "StatusBarManagerReflection";

    /**
     * Stays null if construction fails; disable then invokes on a null receiver, which throws if
     * the wrapper's disable is an instance method, and that is caught and logged.
     */
    private Object mInstance = null;

    public StatusBarManagerReflection(Context context) {
    	try {
            Class<?> klass = Class.forName(CLASS_NAME);
            Constructor<?> constructor = klass
                .getConstructor(new Class[] { Context.class });
            mInstance = constructor
                .newInstance(new Object[] { context });
		} catch (Exception e) {
			MyLog.w(TAG, " StatusBarManagerReflection construct e: " + e);
		}
    }

    public void disable(int flags) {
        try {
            Class<?> klass = Class.forName(CLASS_NAME);
            if (klass != null) {
                Method m = klass.getMethod("disable",
                        new Class[] { int.class });
                m.invoke(mInstance, new Object[] {
                    Integer.valueOf(flags)
                });
            }
        } catch (Exception e) {
            MyLog.w(TAG, "disable e: " + e);
        }

    }

}
