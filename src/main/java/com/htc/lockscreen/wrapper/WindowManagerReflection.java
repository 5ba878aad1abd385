/*
 * Holds two int constants, each read once at class initialization from the same-named wrapper
 * field via ReflectionUtils.getIntField, passing 0 third.
 */
package com.htc.lockscreen.wrapper;

import android.view.WindowManager;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class WindowManagerReflection {
    private static final String TAG = "WindowManagerReflection";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.WindowManagerWrapper";

    public static final int OFF_BECAUSE_OF_ADMIN = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_ADMIN", 0);
    public static final int OFF_BECAUSE_OF_USER = ReflectionUtils.getIntField(CLASS, "OFF_BECAUSE_OF_USER", 0);

    /**
     * Reads four window-related int constants from a wrapper class and forwards three layout-parameter
     * edits to static wrapper methods, all through reflection. The constants are fixed once, at class
     * initialization, through ReflectionUtils.getIntField. Each method looks up its target by name and
     * by the exact signature (WindowManager.LayoutParams, long) on every call. Any failure is logged
     * under the tag WindowManagerReflection and swallowed, so callers get no signal that an edit did
     * not happen.
     */
    public static class LayoutParams {
        /**
         * Unlike the other three constants, this one passes 2021 rather than 0 as the third argument.
         */
        public static final int TYPE_BOOT_PROGRESS = ReflectionUtils.getIntField(
                CLASS, "TYPE_BOOT_PROGRESS", 2021);
        public static final int PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED = ReflectionUtils.getIntField(
                CLASS,
                "PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED", 0);
        public static final int PRIVATE_FLAG_SET_NEEDS_MENU_KEY = ReflectionUtils.getIntField(
                CLASS, "PRIVATE_FLAG_SET_NEEDS_MENU_KEY", 0);
        public static final int INPUT_FEATURE_DISABLE_USER_ACTIVITY = ReflectionUtils.getIntField(
                CLASS, "INPUT_FEATURE_DISABLE_USER_ACTIVITY", 0);

        public static void addInputFeatures(WindowManager.LayoutParams layoutParams, long features) {
            try {
                String className = CLASS;
                Class<?> clz = Class.forName(className);
                // long.class must match a primitive long parameter; a wrapper method declared with int
                // or Long would not be found, and the call would only be logged.
                Method m = clz.getMethod("addInputFeatures", WindowManager.LayoutParams.class, long.class);
                // The null receiver requires the wrapper method to be static; it receives the caller's
                // own layoutParams object.
                m.invoke(null, layoutParams, features);
            } catch (Exception e) {
                MyLog.e(TAG, "function found:addInputFeatures, Exception:", e);
            }
        }

        public static void addPrivateFlags(WindowManager.LayoutParams layoutParams, long privateFlags) {
            try {
                String className = CLASS;
                Class<?> clz = Class.forName(className);
                Method m = clz.getMethod("addPrivateFlags", WindowManager.LayoutParams.class, long.class);
                m.invoke(null, layoutParams, privateFlags);
            } catch (Exception e) {
                MyLog.e(TAG, "function found:addPrivateFlags, Exception:", e);
            }
        }

        public static void userActivityTimeout(WindowManager.LayoutParams layoutParams, long millis) {
            try {
                String className = CLASS;
                Class<?> clz = Class.forName(className);
                Method m = clz.getMethod("userActivityTimeout", WindowManager.LayoutParams.class, long.class);
                m.invoke(null, layoutParams, millis);
            } catch (Exception e) {
                MyLog.e(TAG, "function found:userActivityTimeout, Exception:", e);
            }
        }

    }
}
