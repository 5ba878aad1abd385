/*
 * Exposes strong-authentication flag values and per-user queries through a wrapper class found by
 * reflection. The flags are read once at class load from the wrapper's public static fields. The
 * two query methods forward an opaque tracker object and a user id to the wrapper's static methods
 * on each call.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class StrongAuthTrackerReflection {

    public static final String ICC_STRONG_AUTH_TRACKER_CLASS = "com.htc.lockscreen.framework.wrapper.StrongAuthTrackerWrapper";

    /**
     * Defaults are used when the wrapper field is missing; each flag falls back to its own
     * distinct bit.
     */
    public static int STRONG_AUTH_REQUIRED_AFTER_BOOT = ReflectionUtils.getIntField(ICC_STRONG_AUTH_TRACKER_CLASS, "STRONG_AUTH_REQUIRED_AFTER_BOOT", 0x1);

    /**
     * With every wrapper field missing, the flags take the fallbacks 0x1, 0x2, 0x4, 0x8 and 0x10,
     * so a mask such as 0x1 | 0x8 = 0x9 still identifies each reason.
     */
    public static int STRONG_AUTH_REQUIRED_AFTER_DPM_LOCK_NOW = ReflectionUtils.getIntField(ICC_STRONG_AUTH_TRACKER_CLASS, "STRONG_AUTH_REQUIRED_AFTER_DPM_LOCK_NOW", 0x2);

    public static int SOME_AUTH_REQUIRED_AFTER_USER_REQUEST = ReflectionUtils.getIntField(ICC_STRONG_AUTH_TRACKER_CLASS, "SOME_AUTH_REQUIRED_AFTER_USER_REQUEST", 0x4);

    public static int STRONG_AUTH_REQUIRED_AFTER_LOCKOUT = ReflectionUtils.getIntField(ICC_STRONG_AUTH_TRACKER_CLASS, "STRONG_AUTH_REQUIRED_AFTER_LOCKOUT", 0x8);

    public static int SOME_AUTH_REQUIRED_AFTER_WRONG_CREDENTIAL = ReflectionUtils.getIntField(ICC_STRONG_AUTH_TRACKER_CLASS, "SOME_AUTH_REQUIRED_AFTER_WRONG_CREDENTIAL", 0x10);

    private static String LOG_PREFIX = "ServiceStateReflection";

    public static int getStrongAuthForUser(Object strongAuthTracker, int userId) {
        int ret = -1;
        try {
            Class<?> klass = Class.forName(ICC_STRONG_AUTH_TRACKER_CLASS);
            Method m = klass.getMethod("getStrongAuthForUser", new Class[] {
                    Object.class, int.class
            });
            // On any failure the result is -1, whose bits are all set, so a mask test against any
            // flag above reports it as set.
            ret = (Integer) m.invoke(null, strongAuthTracker, userId);

        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getStrongAuthForUser e: " + e);
        }
        return ret;
    }

    public static boolean isFingerprintAllowedForUser(Object strongAuthTracker, int userId) {
        boolean ret = false;
        try {
            Class<?> klass = Class.forName(ICC_STRONG_AUTH_TRACKER_CLASS);
            Method m = klass.getMethod("isFingerprintAllowedForUser", new Class[] {
                    Object.class, int.class
            });

            // Any failure leaves false, so the answer defaults to not allowed.
            ret = (Boolean) m.invoke(null, strongAuthTracker, userId);

        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "isFingerprintAllowedForUser e: " + e);
        }
        return ret;
    }
}
