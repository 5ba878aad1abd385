/*
 * Holds two int constants, each read once at class initialization from the same-named wrapper
 * field via ReflectionUtils.getIntField, passing 0 third.
 */
package com.htc.lockscreen.wrapper;

public class WindowManagerReflection {
    private static final String TAG = "WindowManagerReflection";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.WindowManagerWrapper";

    public static final int OFF_BECAUSE_OF_ADMIN = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_ADMIN", 0);
    public static final int OFF_BECAUSE_OF_USER = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_USER", 0);

}
