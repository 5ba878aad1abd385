/*
 * Gives lockscreen code device-policy constants and policy calls without binding to the wrapper
 * types directly. The action string comes from a Field looked up by reflection and cached in
 * sDevicePolicyManagerMap. loadClass fills that cache the first time a field getter finds
 * mDevicePolicyManagerConstants null. Each policy method instead loads the wrapper class named by
 * CLASS_NAME, finds a static method with a matching signature and invokes it with a null receiver.
 * Every failure is logged and turned into a default: 0 for numbers, an empty string for strings,
 * and no effect for void calls.
 */
package com.htc.lockscreen.wrapper;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DevicePolicyManagerReflection {

    public static final String DEVICE_POLICY_MANAGER_CLASS = "android.app.admin.DevicePolicyManager";
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.DevicePolicyManagerWrapper";
    private static String LOG_PREFIX             = DevicePolicyManagerReflection.class.getSimpleName();
    /**
     * Holds the loaded Class, typed as Object; null means loading has not yet succeeded, so the
     * getters retry loadClass on each call until it does. Once it is set, a field that failed to
     * map is never looked up again.
     */
    private static Object mDevicePolicyManagerConstants;
    /**
     * Maps each name in DEVICE_POLICY_MANAGER_FIELD_NAMES to its public static Field; only
     * loadClass fills it.
     */
    private static HashMap<String, Field> sDevicePolicyManagerMap = new HashMap<String, Field>();
    private static final String FIELD_ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = "ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED";

    /**
     * Must stay declared above ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED because static
     * initializers run in text order. If this array were still null when loadClass runs, reading
     * its length would throw, the catch would log it, and the action would be read as "".
     */
    private static String[] DEVICE_POLICY_MANAGER_FIELD_NAMES = {
            FIELD_ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED
    };

    /**
     * Copied straight from the SDK DevicePolicyManager, with no reflection and no fallback value.
     */
    public static final int PASSWORD_QUALITY_NUMERIC_COMPLEX = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX;
    public static final int PASSWORD_QUALITY_MANAGED = DevicePolicyManager.PASSWORD_QUALITY_MANAGED;
    /**
     * Runs during static initialization, so loadClass fires the first time this class is touched.
     * That happens before the constants declared below this line, and in textual order it follows
     * the initializer of sDevicePolicyManagerMap.
     */
    public static final String ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = getSringField(FIELD_ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
    public static final int KEYGUARD_DISABLE_TRUST_AGENTS = DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS;
    public static final int KEYGUARD_DISABLE_FINGERPRINT = DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;

    private static void loadClass() {
        try {
            // Loads DevicePolicyManager through the class loader of IccCardConstants. A
            // ClassNotFoundException lands in the catch and leaves mDevicePolicyManagerConstants
            // null, so the next getter call tries again.
            ClassLoader cl = IccCardConstants.class.getClassLoader();
            mDevicePolicyManagerConstants = cl.loadClass(DEVICE_POLICY_MANAGER_CLASS);
            if (mDevicePolicyManagerConstants != null) {
                for (int i = 0; i < DEVICE_POLICY_MANAGER_FIELD_NAMES.length; i++) {
                    // getField finds only public fields, and it throws NoSuchFieldException rather
                    // than returning null. A missing name is therefore logged by the outer catch,
                    // which also ends the loop and leaves the later names unmapped.
                    Field field = ((Class) mDevicePolicyManagerConstants).getField(DEVICE_POLICY_MANAGER_FIELD_NAMES[i]);
                    if (field != null)
                        sDevicePolicyManagerMap.put(DEVICE_POLICY_MANAGER_FIELD_NAMES[i], field);
                    else
                        MyLog.e(LOG_PREFIX, "loadClass field can't find:" + DEVICE_POLICY_MANAGER_FIELD_NAMES[i]);
                }
            } else {
                MyLog.e(LOG_PREFIX, "loadClass class can't find:" + DEVICE_POLICY_MANAGER_CLASS);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadClass e: " + e);
        }
    }

    /**
     * Reads a static int field; the argument given to get is ignored for static fields. A name
     * that is not in the map gives a null Field, whose get throws a NullPointerException that is
     * logged, so the result stays 0.
     */
    private static int getIntField(String field) {
        if (mDevicePolicyManagerConstants == null) {
            loadClass();
        }
        int result = 0;
        Field fieldVal = null;
        try {
            fieldVal = sDevicePolicyManagerMap.get(field);
            result = (Integer)fieldVal.get(0);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getIntField: "+field+" e: " + e);
        }
        return result;
    }

    /**
     * Returns "" on any failure. This includes a name missing from
     * DEVICE_POLICY_MANAGER_FIELD_NAMES.
     */
    private static String getSringField(String field) {
        if (mDevicePolicyManagerConstants == null) {
            loadClass();
        }
        String result = "";
        Field fieldVal = null;
        try {
            fieldVal = sDevicePolicyManagerMap.get(field);
            // The "" passed to get is ignored because the field is static. A value that is not a
            // String fails the cast, is logged, and leaves "".
            result = (String)fieldVal.get("");
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getSringField: "+field+" e: " + e);
        }
        return result;
    }

    public static int getMaximumFailedPasswordsForWipe(DevicePolicyManager dpm, ComponentName admin, int userHandle) {
        int reVal = 0;
        try {
            // The wrapper class and its method are looked up again on every call; nothing is
            // cached. Example: if the wrapper class is absent, Class.forName throws, the catch
            // logs it, and the caller gets 0, which looks the same as a real 0.
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("getMaximumFailedPasswordsForWipe", DevicePolicyManager.class, ComponentName.class, int.class);
            // The null receiver requires the wrapper method to be static. A null return fails the
            // Integer unboxing and also yields 0.
            reVal = (Integer) method.invoke(null, dpm, admin, userHandle);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getMaximumFailedPasswordsForWipe e: " + e);
        }
        return reVal;
    }

    public static long getMaximumTimeToLock(DevicePolicyManager dpm, ComponentName admin, int userHandle) {
        long reVal = 0;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("getMaximumTimeToLock", DevicePolicyManager.class, ComponentName.class, int.class);
            // The cast to Long requires the wrapper to return a long; an Integer result throws
            // ClassCastException and yields 0.
            reVal = (Long) method.invoke(null, dpm, admin, userHandle);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getMaximumTimeToLock e: " + e);
        }
        return reVal;
    }

    /**
     * Takes no admin, so the searched signature has only the manager and user handle.
     */
    public static long getMaximumTimeToLockForUserAndProfiles(DevicePolicyManager dpm, int userHandle) {
        long reVal = 0;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("getMaximumTimeToLockForUserAndProfiles", DevicePolicyManager.class, int.class);
            reVal = (Long) method.invoke(null, dpm, userHandle);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getMaximumTimeToLockForUserAndProfiles e: " + e);
        }
        return reVal;
    }

    public static int getKeyguardDisabledFeatures(DevicePolicyManager dpm, ComponentName who, int userHandle) {
        int reVal = 0;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("getKeyguardDisabledFeatures", DevicePolicyManager.class, ComponentName.class, int.class);
            reVal = (Integer) method.invoke(null, dpm, who, userHandle);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getKeyguardDisabledFeatures e: " + e);
        }
        return reVal;
    }

    public static int getProfileWithMinimumFailedPasswordsForWipe(DevicePolicyManager dpm, int userHandle) {
        int reVal = 0;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("getProfileWithMinimumFailedPasswordsForWipe", DevicePolicyManager.class, int.class);
            reVal = (Integer) method.invoke(null, dpm, userHandle);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getProfileWithMinimumFailedPasswordsForWipe e: " + e);
        }
        return reVal;
    }

    /**
     * The report methods return nothing, so a failed lookup or a throwing wrapper shows up only in
     * the log.
     */
    public static void reportSuccessfulFingerprintAttempt(DevicePolicyManager dpm, int userHandle) {
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method method = clazz.getMethod("reportSuccessfulFingerprintAttempt", DevicePolicyManager.class, int.class);
            method.invoke(null, dpm, userHandle);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "reportSuccessfulFingerprintAttempt e: " + e);
        }
    }

     public static void reportFailedFingerprintAttempt(DevicePolicyManager dpm, int userHandle) {
         try {
             Class clazz = Class.forName(CLASS_NAME);
             Method method = clazz.getMethod("reportFailedFingerprintAttempt", DevicePolicyManager.class, int.class);
             method.invoke(null, dpm, userHandle);
         } catch (Exception e) {
             MyLog.w(LOG_PREFIX, "reportFailedFingerprintAttempt e: " + e);
         }
     }

     public static void reportKeyguardDismissed(DevicePolicyManager dpm, int userHandle) {
         try {
             Class clazz = Class.forName(CLASS_NAME);
             Method method = clazz.getMethod("reportKeyguardDismissed", DevicePolicyManager.class, int.class);
             method.invoke(null, dpm, userHandle);
         } catch (Exception e) {
             MyLog.w(LOG_PREFIX, "reportKeyguardDismissed e: " + e);
         }
     }

     public static void reportKeyguardSecured(DevicePolicyManager dpm, int userHandle) {
         try {
             Class clazz = Class.forName(CLASS_NAME);
             Method method = clazz.getMethod("reportKeyguardSecured", DevicePolicyManager.class, int.class);
             method.invoke(null, dpm, userHandle);
         } catch (Exception e) {
             MyLog.w(LOG_PREFIX, "reportKeyguardSecured e: " + e);
         }
     }
}
