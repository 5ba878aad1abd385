/*
 * Calls PowerManager methods by looking each one up with reflection on every call and invoking it
 * on the given instance. Every entry point returns at once for a null manager. Any failure is
 * caught and logged, so the caller never sees an exception and the call simply has no effect. That
 * covers a missing method, an access error, or an exception thrown inside the target.
 */
package com.htc.lockscreen.wrapper;

import android.os.PowerManager;

import com.htc.lockscreen.debug.MyLog;

public class PowerManagerReflection {
    private static final String TAG = "PowerManagerReflection";

    public static void goToSleep(PowerManager instance, long time) {
        if (instance == null)
            return;

        try {
            Class<?>[] parameterTypes = new Class[] {
                long.class
            };
            // getDeclaredMethod searches only methods declared on PowerManager itself, matched on
            // exact parameter types; here a single primitive long, so the boxed time argument is
            // unwrapped on invoke.
            PowerManager.class.getDeclaredMethod("goToSleep", parameterTypes).invoke(instance, time);
        } catch (Exception e) {
            MyLog.e(TAG, "goToSleep not found");
        }

    }

    public static void userActivity(PowerManager instance, long time, boolean noChangeLights) {
        if (instance == null)
            return;

        try {
            Class<?>[] parameterTypes = new Class[] {
                    long.class, boolean.class
            };
            PowerManager.class.getDeclaredMethod("userActivity", parameterTypes).invoke(instance, time, noChangeLights);
        } catch (Exception e) {
            MyLog.e(TAG, "userActivity not found");
        }

    }

    public static void wakeUp(PowerManager instance, long time) {
        if (instance == null)
            return;

        try {
            Class<?>[] parameterTypes = new Class[] {
                long.class
            };
            PowerManager.class.getDeclaredMethod("wakeUp", parameterTypes).invoke(instance, time);
        } catch (Exception e) {
            MyLog.e(TAG, "wakeUp not found");
        }

    }

    public static void wakeUp(PowerManager instance, long time, String reason) {
        if (instance == null)
            return;

        try {
            Class<?>[] parameterTypes = new Class[] {
                    long.class, String.class
            };
            PowerManager.class.getDeclaredMethod("wakeUp", parameterTypes).invoke(instance, time, reason);
        } catch (Exception e) {
            MyLog.e(TAG, "wakeUp not found");
        }
    }

}
