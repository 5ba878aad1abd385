/*
 * Holds two int constants, each read once at class initialization from the same-named field of a
 * wrapper class through ReflectionUtils.getIntField, with 0 as the third argument.
 */
package com.htc.lockscreen.wrapper;

public class WindowManagerPolicyReflection {
    private static final String TAG = "WindowManagerReflection";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.WindowManagerPolicyWrapper";

    public static final int OFF_BECAUSE_OF_TIMEOUT = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_TIMEOUT", 0);
    public static final int OFF_BECAUSE_OF_USER = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_USER", 0);
}
