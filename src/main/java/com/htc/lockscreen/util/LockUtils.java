/*
 * Wraps the framework's hidden com.android.internal.widget.LockPatternUtils through reflection so
 * the lock screen can check and save credentials, report unlock attempts, read lock settings and
 * manage lockout deadlines, alongside a few KeyguardManager, DevicePolicyManager and
 * TelecomManager calls. loadClass resolves the class, its Context constructor, one pre-cached
 * method and three static int fields once into static state, and each constructor call then builds
 * a LockPatternUtils instance that all static and instance helpers share. The generic getters look
 * up a method by name, cache it in sMethodMap and invoke it on that shared instance, while most
 * public wrappers look up their method again on each call. Reflective failures are caught and
 * logged, and the caller gets a default such as false, 0, null or an empty string rather than an
 * exception. Calls that need the instance therefore quietly return those defaults until a
 * LockUtils has been constructed.
 */
package com.htc.lockscreen.util;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.telecom.TelecomManager;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.wrapper.DevicePolicyManagerReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class LockUtils {
    private static final String LOG_PREFIX = "LockUtils";
    /**
     * Names of LockPatternUtils methods resolved by reflection; a misspelled or absent entry only
     * shows up at run time, as a logged NoSuchMethodException and a default result.
     */
    private static final String METHOD_ADD_APP_WIDGET = "addAppWidget";
    private static final String METHOD_checkVoldPassword = "checkVoldPassword";
    private static final String METHOD_CHECK_CREDENTIAL = "checkCredential";
    private static final String METHOD_CLEAR_ALT_UNLOCK_METHOD = "clearAltUnlockMethod";
    private static final String METHOD_GET_DEVICE_OWNER_INFO = "getDeviceOwnerInfo";
    private static final String METHOD_GET_LOCKOUT_ATTEMPT_DEADLINE = "getLockoutAttemptDeadline";
    private static final String METHOD_GET_OWNER_INFO = "getOwnerInfo";
    private static final String METHOD_IS_DEVICE_OWNER_INFO_ENABLED = "isDeviceOwnerInfoEnabled";
    private static final String METHOD_IS_LOCK_PATTERN_ENABLED = "isLockPatternEnabled";
    private static final String METHOD_IS_LOCK_SCREEN_DISABLED = "isLockScreenDisabled";
    private static final String METHOD_IS_OWNER_INFO_ENABLED = "isOwnerInfoEnabled";
    private static final String METHOD_IS_TACTILE_FEEDBACK_ENABLED = "isTactileFeedbackEnabled";
    private static final String METHOD_IS_VISIBLE_PATTERN_ENABLED = "isVisiblePatternEnabled";
    private static final String METHOD_REMOVE_APP_WIDGET = "removeAppWidget";
    private static final String METHOD_REPORT_FAILED_PASSWORD_ATTEMPT = "reportFailedPasswordAttempt";
    private static final String METHOD_REPORT_SUCCESS_FULL_PASSWORD_ATTEMPT = "reportSuccessfulPasswordAttempt";
    private static final String METHOD_SAVE_LOCK_PASSWORD = "saveLockPassword";
    private static final String METHOD_SAVE_LOCK_PATTERN = "saveLockPattern";
    private static final String METHOD_SET_LCOKOUT_ATTEMPT_DEADLINE = "setLockoutAttemptDeadline";
    private static final String METHOD_SET_LOCK_PATTERN_ENABLED = "setLockPatternEnabled";
    private static final String METHOD_SET_PERMANENTLY_LOCKED = "setPermanentlyLocked";
    private static final String METHOD_getPowerButtonInstantlyLocks = "getPowerButtonInstantlyLocks";
    /**
     * Names of public static int fields read from LockPatternUtils; loadClass resolves them into
     * sLockPatternUtilsMap, and the public constants below read them through getIntField.
     */
    private static final String FAILED_FAILED_ATTEMPTS_BEFORE_RESET = "FAILED_ATTEMPTS_BEFORE_RESET";
    private static final String FAILED_FAILED_ATTEMPTS_BEFORE_WIPE_GRACE = "FAILED_ATTEMPTS_BEFORE_WIPE_GRACE";
    private static final String FAILED_MIN_PATTERN_REGISTER_FAIL = "MIN_PATTERN_REGISTER_FAIL";

    /**
     * Resolved once by loadClass and never cleared; while it is null, most wrappers skip their
     * call and return their default.
     */
    private static Class sLockPatternUtilsClass;
    /**
     * Context constructor used to build the shared instance; stays null if its lookup fails.
     */
    private static Constructor sConstructor;
    /**
     * Method cache keyed by name alone, filled by loadClass and by the generic getters; because
     * the key holds no parameter types, a name must be used with only one signature (no-arg or
     * int) across those getters.
     */
    private static HashMap<String, Method> sMethodMap = new HashMap<String, Method>();
    /**
     * Field cache keyed by field name, filled only in loadClass from LOCKPATTERN_UTILS_FIELD_NAME.
     */
    private static HashMap<String, Field> sLockPatternUtilsMap = new HashMap<String, Field>();

    /**
     * Fields resolved eagerly in loadClass; only names listed here can be read through
     * getIntField, getLongField or getSringField.
     */
    private static String[] LOCKPATTERN_UTILS_FIELD_NAME = {
        FAILED_FAILED_ATTEMPTS_BEFORE_RESET,
        FAILED_FAILED_ATTEMPTS_BEFORE_WIPE_GRACE,
        FAILED_MIN_PATTERN_REGISTER_FAIL
    };

    /**
     * Methods resolved eagerly in loadClass; any other name is resolved lazily on first use by the
     * generic getters.
     */
    private static String[] METHOD_NAME = {
            METHOD_IS_TACTILE_FEEDBACK_ENABLED,
    };

    /**
     * Static although it is set from the constructor: every LockUtils instance and every static
     * helper share the most recently built LockPatternUtils, and a failed construction leaves the
     * previous one in place.
     */
    private static Object mLockPatternUtils;
    private final Context mContext;
    /**
     * Fetched lazily by getDevicePolicyManager; read it through that getter, since the field is
     * null until then.
     */
    private DevicePolicyManager mDevicePolicyManager;
    /**
     * Read only by inSecure, whose isInstance check tolerates a null service.
     */
    private KeyguardManager mKmg;


    /**
     * Static initializers run in textual order, so these constants must stay declared after the
     * maps and name arrays above; getIntField calls loadClass, which needs them already built.
     * Each is 0 if the class or field cannot be resolved.
     */
    public static final int FAILED_ATTEMPTS_BEFORE_RESET = getIntField(FAILED_FAILED_ATTEMPTS_BEFORE_RESET);
    public static final int FAILED_ATTEMPTS_BEFORE_WIPE_GRACE = getIntField(FAILED_FAILED_ATTEMPTS_BEFORE_WIPE_GRACE);
    public static final int MIN_PATTERN_REGISTER_FAIL = getIntField(FAILED_MIN_PATTERN_REGISTER_FAIL);

    public LockUtils(Context context) {
        mContext = context;
        mKmg = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Makes sure the class and constructor are resolved before the instance is built; does
        // nothing once the class has loaded.
        loadClass();

        // If the constructor could not be resolved, mLockPatternUtils keeps whatever an earlier
        // instance set, possibly null.
        if (sConstructor != null) {
            try {
                mLockPatternUtils = sConstructor.newInstance(context);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "LockUtils constructor e: " + e);
            }
        }
    }

    /**
     * Invokes a public no-arg boolean method on the shared instance, resolving it once with
     * getMethod and caching it. Returns false when the class, method or instance is missing, when
     * the call throws, or when it returns null, because unboxing null throws a
     * NullPointerException inside the try.
     */
    private static boolean getBoolean(String methodName) {
        // Lazy load lets static callers resolve methods even before any constructor has run,
        // though the call itself still needs mLockPatternUtils.
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getBoolean: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if (method != null && mLockPatternUtils != null) {
            try {
                return (Boolean) method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getBoolean: " + methodName + " e: " + e);
            }
        }

        return false;
    }

    /**
     * Same as the no-arg form but resolves a one-int method with getDeclaredMethod, which sees
     * only methods declared on LockPatternUtils itself, not inherited ones; isOwnerInfoEnabled and
     * isVisiblePatternEnabled pass the user id as the argument.
     */
    private static boolean getBoolean(String methodName, int arg) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getDeclaredMethod(methodName, int.class);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getBoolean: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if (method != null && mLockPatternUtils != null) {
            try {
                return (Boolean) method.invoke(mLockPatternUtils, arg);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getBoolean: " + methodName + " e: " + e);
            }
        }

        return false;
    }

    /**
     * Int variant of the no-arg getter; it returns 0 on any failure, so a real 0 and a failed
     * lookup look the same to callers.
     */
    private static int getInt(String methodName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getInt: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if (method != null && mLockPatternUtils != null) {
            try {
                return (Integer) method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getInt: " + methodName + " e: " + e);
            }
        }

        return 0;
    }

    /**
     * Reads a cached static int field; Field.get ignores its argument for a static field. An
     * uncached name makes the map return null, and the NullPointerException that follows is caught
     * and logged, giving 0.
     */
    private static int getIntField(String fieldName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }

        int field = 0;
        try {
            field = (Integer) sLockPatternUtilsMap.get(fieldName).get(0);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getIntField: " + fieldName + " e: " + e);
        }

        return field;
    }

    /**
     * Long variant of the no-arg getter; 0 on any failure.
     */
    private static long getLong(String methodName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getLong: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if (method != null && mLockPatternUtils != null) {
            try {
                return (Long) method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getLong: " + methodName + " e: " + e);
            }
        }
        return 0;
    }

    /**
     * Long variant taking one int, resolved with getDeclaredMethod; getLockoutAttemptDeadline
     * calls it with the user id, so a failed lookup reads as a deadline of 0.
     */
    private static long getLong(String methodName, int argument) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getDeclaredMethod(methodName, int.class);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getLong: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }

        if (method != null && mLockPatternUtils != null) {
            try {
                return (Long)method.invoke(mLockPatternUtils, argument);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getLong: " + methodName + " e: " + e);
            }

        }
        return 0;
    }

    /**
     * Like getIntField for a static long field; 0 when the field is missing or is not a Long.
     */
    private static long getLongField(String fieldName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }

        long field = 0;
        try {
            field = (Long) sLockPatternUtilsMap.get(fieldName).get(0L);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getLongField: " + fieldName + " e: " + e);
        }

        return field;
    }

    /**
     * Returns the raw result of a public no-arg method; on failure it returns an empty String
     * rather than null, so a caller must check the type before casting.
     */
    private static Object getObject(String methodName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getObject: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if (method != null && mLockPatternUtils != null) {
            try {
                return method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getObject: " + methodName + " e: " + e);
            }
        }

        return "";
    }

    /**
     * Like getIntField for a static String field; an empty string on failure.
     */
    private static String getSringField(String fieldName) {
        if (sLockPatternUtilsClass == null) {
            loadClass();
        }

        String field = "";
        try {
            field = (String) sLockPatternUtilsMap.get(fieldName).get("");
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getSringField: " + fieldName + " e: " + e);
        }

        return field;
    }

    /**
     * Instance-level String getter with the same caching as the static ones, still invoking the
     * shared static instance. A null from the framework passes through as null, while failures
     * give an empty string.
     */
    private String getString(String methodName) {
        if (sLockPatternUtilsClass == null) loadClass();
        Method method = sMethodMap.get(methodName);
        if (method == null && sLockPatternUtilsClass != null) {
            try {
                method = sLockPatternUtilsClass.getMethod(methodName);
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getString: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if (method != null && mLockPatternUtils != null) {
            try {
                return (String)method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getString: " + methodName + " e: " + e);
            }
        }
        return "";
    }

    /**
     * One-int String getter; unlike the other int variants it resolves with getMethod, so only
     * public methods, inherited ones included, are found. getOwnerInfo passes the user id here.
     */
    private String getString(String methodName, int argument) {
        if (sLockPatternUtilsClass == null) loadClass();
        Method method = sMethodMap.get(methodName);
        if ((method == null) && (sLockPatternUtilsClass != null)) {
            try {
                method = sLockPatternUtilsClass.getMethod(methodName,  new Class[] { Integer.TYPE });
            } catch (NoSuchMethodException e) {
                MyLog.w(LOG_PREFIX, "getString: " + methodName + " e: " + e);
            }
            if (method != null) {
                sMethodMap.put(methodName, method);
            }
        }
        if ((method != null) && (mLockPatternUtils != null)) {
            try {
                return (String)method.invoke(mLockPatternUtils, new Object[] { argument });
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getString: " + methodName + " e: " + e);
            }
        }
        return "";
    }

    /**
     * Calls a no-arg method by name with no caching and no lazy loadClass, so it does nothing
     * until a constructor has built the shared instance; the method's return value is discarded.
     */
    public static void invokeMethod(String methodName) {
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(methodName);
                method.invoke(mLockPatternUtils, new Object[0]);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "invokeMethod: " + methodName + " e: " + e);
            }
        }
    }

    /**
     * True only for the six SIM and network-lock security modes listed; any other mode, null
     * included, gives false.
     */
    public static boolean isNeedByPassUnLockscreenMode(KeyguardSecurityModel.SecurityMode currentMode) {
        return (currentMode == KeyguardSecurityModel.SecurityMode.SimPin || currentMode == KeyguardSecurityModel.SecurityMode.SimPuk
                 || currentMode == KeyguardSecurityModel.SecurityMode.DualIcc
                 || currentMode == KeyguardSecurityModel.SecurityMode.DualPin || currentMode == KeyguardSecurityModel.SecurityMode.DualPuk
                 || currentMode == KeyguardSecurityModel.SecurityMode.NetworkLock);
    }

    /**
     * Resolves the framework class, its Context constructor, the eager methods and the static
     * fields in one pass, guarded by the null check so later calls return at once. If
     * getConstructor throws, the outer catch logs it, the method and field loops are skipped, and
     * the class reference stays set, so those lookups are not retried.
     */
    private static void loadClass() {
        if (sLockPatternUtilsClass == null) {
            try {
                // Loads through this class's own loader; a ClassNotFoundException lands in the
                // outer catch and leaves the class null, so the next call tries again.
                ClassLoader loader = LockUtils.class.getClassLoader();
                sLockPatternUtilsClass = loader.loadClass("com.android.internal.widget.LockPatternUtils");
                if (sLockPatternUtilsClass != null) {
                    sConstructor = sLockPatternUtilsClass.getConstructor(Context.class);
                    if (sConstructor == null) {
                        MyLog.e(LOG_PREFIX, "loadClass contructor can't find");
                    }

                    Method method = null;
                    // Each name is tried separately, so one missing method is logged and skipped
                    // without stopping the rest.
                    for (int i = 0; i < METHOD_NAME.length; i++) {
                        try {
                            method = sLockPatternUtilsClass.getMethod(METHOD_NAME[i]);
                        } catch (Exception e) {
                            method = null;
                            MyLog.w(LOG_PREFIX, "loadClass: " + METHOD_NAME[i] + " e: " + e);
                        }

                        if (method != null) {
                            sMethodMap.put(METHOD_NAME[i], method);
                        } else {
                            MyLog.w(LOG_PREFIX, "loadClass method can't find:" + METHOD_NAME[i]);
                        }
                    }

                    Field field = null;
                    // Same per-entry handling for fields; getField finds only public fields.
                    for (int j = 0; j < LOCKPATTERN_UTILS_FIELD_NAME.length; j++) {
                        try {
                            field = sLockPatternUtilsClass.getField(LOCKPATTERN_UTILS_FIELD_NAME[j]);
                        } catch (Exception e) {
                            field = null;
                            MyLog.w(LOG_PREFIX, "loadClass: " + LOCKPATTERN_UTILS_FIELD_NAME[j] + " e: " + e);
                        }

                        if (field != null) {
                            sLockPatternUtilsMap.put(LOCKPATTERN_UTILS_FIELD_NAME[j], field);
                        } else {
                            MyLog.w(LOG_PREFIX, "loadClass field can't find:" + LOCKPATTERN_UTILS_FIELD_NAME[j]);
                        }
                    }
                } else {
                    MyLog.e(LOG_PREFIX, "loadClass class can't find:" + "com.android.internal.widget.LockPatternUtils");
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "loadClass e: " + e);
            }
        }
    }

    /**
     * Converts a pattern through patternToString(List); the argument must be a List at run time or
     * invoke throws, and the result is then an empty string.
     */
    public static String patternToString(Object pattern) {
        String str = "";
        Object[] para = {pattern};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod("patternToString", new Class[] {List.class});
                str = (String)method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "patternToString e: " + e);
            }
        }

        return str;
    }

    /**
     * Forwards a widget id and position to addAppWidget(int, int); failures are only logged.
     */
    public void addAppWidget(int widgetId, int index) {
        Object[] para = {widgetId, index};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_ADD_APP_WIDGET, int.class, int.class);
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "addAppWidget e: " + e);
            }
        }
    }

    /**
     * Checks a typed password for the keyguard's current user; false covers both a wrong
     * credential and a reflective failure, and the two are not told apart.
     */
    public boolean checkPassword(String password) {
        boolean canCheck = false;
        Object[] para = {password};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                // Android 15 checks a LockscreenCredential of the user's type (PIN or password).
                Class<?> credentialClass = Class.forName("com.android.internal.widget.LockscreenCredential");
                // One user id serves both the credential-type lookup and the check, so the
                // credential takes the type stored for the same user it is checked against.
                int userId = getCurrentUser();
                Object credential = toStoredCredentialType(credentialClass, password, userId);
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_CHECK_CREDENTIAL, credentialClass, int.class,
                        Class.forName("com.android.internal.widget.LockPatternUtils$CheckCredentialProgressCallback"));
                // A null progress callback is passed; a wrong credential or any exception gives
                // false.
                canCheck = (Boolean) method.invoke(mLockPatternUtils, credential, userId, null);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "checkPassword e: " + e);
            }
        }

        return canCheck;
    }

    /**
     * Pattern check through checkPattern(List), which takes no user argument; false on failure.
     */
    public boolean checkPattern(Object pattern) {
        boolean canCheck = false;
        Object[] para = {pattern};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod("checkPattern", new Class[]{List.class});
                canCheck = (Boolean)method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "checkPattern e: " + e);
            }
        }

        return canCheck;
    }

    /**
     * Resolves the class again through Class.forName rather than the cached reference, and uses
     * getMethod, so only a public checkVoldPassword(int) is found.
     */
    public boolean checkVoldPassword(int userId) {
        boolean canCheck = false;
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Class lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                if (lockPatternUtilClass != null) {
                    Method method = lockPatternUtilClass.getMethod(METHOD_checkVoldPassword, new Class[]{int.class});
                    canCheck = (Boolean)method.invoke(mLockPatternUtils, userId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "checkVoldPassword e: " + e);
            }
        }

        return canCheck;
    }

    /**
     * Delegates to invokeMethod, so it does nothing before a constructor has built the shared
     * instance.
     */
    public void clearAltUnlockMethod() {
        invokeMethod(METHOD_CLEAR_ALT_UNLOCK_METHOD);
    }

    /**
     * Forwards to clearLock(int) for the given user; failures are only logged.
     */
    public void clearLock(int userId) {
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod("clearLock", new Class[]{int.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "clearLock e: " + e);
            }
        }
    }

    /**
     * Takes the user from KeyguardUpdateMonitor; checkPassword, isSecure() and the device-policy
     * helpers all use this value.
     */
    public int getCurrentUser() {
        return KeyguardUpdateMonitor.getCurrentUser();
    }

    /**
     * Empty string when the method is missing or fails; null if the framework itself returns null.
     */
    public String getDeviceOwnerInfo() {
        return getString(METHOD_GET_DEVICE_OWNER_INFO);
    }

    /**
     * Cached once found; a null service is logged and looked up again on the next call, because
     * the field stays null.
     */
    public DevicePolicyManager getDevicePolicyManager() {
        if (mDevicePolicyManager == null) {
            mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (mDevicePolicyManager == null) {
                MyLog.w("LockUtils", "mDevicePolicyManager is null");
            }
        }
        return mDevicePolicyManager;
    }

    /**
     * Exposes the shared LockPatternUtils instance, which may be null or be replaced by a later
     * constructor.
     */
    public Object getInstance() {
        return mLockPatternUtils;
    }

    /**
     * Checks only the instance, not the cached class, then resolves the class through
     * Class.forName; 0 when anything fails.
     */
    public int getKeyguardStoredPasswordQuality(int userId) {
        int quality = 0;
        Object[] para = {userId};
        if (mLockPatternUtils != null) {
            try {
                Class lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                if (lockPatternUtilClass != null) {
                    Method method = lockPatternUtilClass.getMethod("getKeyguardStoredPasswordQuality", new Class[]{int.class});
                    quality = ((Integer)method.invoke(mLockPatternUtils, userId)).intValue();
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getKeyguardStoredPasswordQuality e: " + e);
            }
        }

        return quality;
    }

    /**
     * Goes through the cached one-int getter; 0 on failure.
     */
    public long getLockoutAttemptDeadline(int userId) {
        return getLong(METHOD_GET_LOCKOUT_ATTEMPT_DEADLINE, userId);
    }

    /**
     * Passes null as the admin argument together with the keyguard's current user to the
     * DevicePolicyManager wrapper.
     */
    public int getMaximumFailedPasswordsForWipe() {
        return DevicePolicyManagerReflection.getMaximumFailedPasswordsForWipe(getDevicePolicyManager(), null, getCurrentUser());
    }

    /**
     * The longest time, in ms, that the device admins of the current user and its profiles allow
     * before the device locks; 0 for no limit.
     */
    public long getMaximumTimeToLock() {
        return DevicePolicyManagerReflection.getMaximumTimeToLockForUserAndProfiles(getDevicePolicyManager(), getCurrentUser());
    }

    /**
     * Null when the class or instance is missing or the call fails.
     */
    public AlarmManager.AlarmClockInfo getNextAlarm() {
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod("getNextAlarm", new Class[0]);
                return (AlarmManager.AlarmClockInfo) method.invoke(mLockPatternUtils);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getNextAlarm e: " + e);
            }
        }
        return null;
    }

    /**
     * Empty string when the lookup or call fails.
     */
    public String getOwnerInfo(int userId) {
        return getString(METHOD_GET_OWNER_INFO, userId);
    }

    /**
     * Resolves with getMethod on each call, bypassing the cache; false when unavailable.
     */
    public boolean getPowerButtonInstantlyLocks(int userId) {
        boolean powerButtonInstantlyLocks = false;
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getMethod(METHOD_getPowerButtonInstantlyLocks, new Class[]{int.class});
                powerButtonInstantlyLocks = ((Boolean) method.invoke(mLockPatternUtils, userId)).booleanValue();
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getPowerButtonInstantlyLocks e: " + e);
            }
        }

        return powerButtonInstantlyLocks;
    }

    /**
     * Combines two sources: KeyguardManager.isKeyguardSecure, called reflectively on the keyguard
     * service, and LockPatternUtils security for the current user, gated by the LSState
     * lock-when-SIM-absent flag. For example, a keyguard reporting false with isSecure true and
     * the flag true gives true; with the flag false it gives false.
     */
    public boolean inSecure() {
        Boolean res = false;
        try {
            Class<?> mKmgClass = Class.forName("android.app.KeyguardManager");
            // isInstance is false for a null mKmg, so a missing keyguard service leaves res false
            // instead of throwing.
            if (mKmgClass != null && mKmgClass.isInstance(mKmg)) {
                Method isKeyguardSecure = mKmgClass.getMethod("isKeyguardSecure");
                res = (Boolean) isKeyguardSecure.invoke(mKmg);
            }
        } catch (ClassNotFoundException e) {
            MyLog.w(LOG_PREFIX, "stopFaceLock no support");
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "stopFaceLock e: " + e);
        }
        // Before LSState exists the flag counts as false, and only the keyguard result decides.
        boolean isLockWhenSimAbsent = false;
        if (LSState.getInstance() != null) {
            isLockWhenSimAbsent = LSState.getInstance().isLockWhenSimAbsent();
        }
        res = res || (isSecure(KeyguardUpdateMonitor.getCurrentUser()) && isLockWhenSimAbsent);
        return res;
    }

    public boolean isDeviceOwnerInfoEnabled() {
        return getBoolean(METHOD_IS_DEVICE_OWNER_INFO_ENABLED);
    }

    /**
     * No-arg form through getBoolean; false when the method is missing.
     */
    public boolean isLockPatternEnabled() {
        return getBoolean(METHOD_IS_LOCK_PATTERN_ENABLED);
    }

    /**
     * Resolved with getDeclaredMethod on each call; false when unavailable.
     */
    public boolean isLockScreenDisabled(int userId) {
        boolean check = false;
        Object[] para = {userId};
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_IS_LOCK_SCREEN_DISABLED, new Class[]{int.class});
                check = (Boolean) method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "isLockScreenDisabled e: " + e);
            }
        }

        return check;
    }

    /**
     * Goes through the int-argument getBoolean and its shared cache; false on failure.
     */
    public boolean isOwnerInfoEnabled(int userId) {
        return getBoolean(METHOD_IS_OWNER_INFO_ENABLED, userId);
    }

    /**
     * Whether the keyguard's current user has a secure lock.
     */
    public boolean isSecure() {
        return isSecure(getCurrentUser());
    }

    /**
     * Public isSecure(int) resolved on each call through Class.forName; false when the class,
     * method or instance is missing, so an unreachable framework reads as an insecure lock.
     */
    public boolean isSecure(int userId) {
        boolean secure = false;
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Class lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                if (lockPatternUtilClass != null) {
                    Method method = lockPatternUtilClass.getMethod("isSecure", new Class[]{int.class});
                    secure = (Boolean)method.invoke(mLockPatternUtils, userId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "isSecure e: " + e);
            }
        }

        return secure;
    }

    /**
     * False on any failure, the same answer as a profile without a separate challenge.
     */
    public boolean isSeparateProfileChallengeEnabled(int userId) {
        boolean isEnable = false;
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Class lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                if (lockPatternUtilClass != null) {
                    Method method = lockPatternUtilClass.getMethod("isSeparateProfileChallengeEnabled", new Class[]{int.class});
                    isEnable = (Boolean)method.invoke(mLockPatternUtils, userId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "isSeparateProfileChallengeEnabled e: " + e);
            }
        }

        return isEnable;
    }

    /**
     * loadClass pre-caches this method, so getBoolean finds it in the map without a lookup.
     */
    public boolean isTactileFeedbackEnabled() {
        return getBoolean(METHOD_IS_TACTILE_FEEDBACK_ENABLED);
    }

    /**
     * Public isTrustUsuallyManaged(int) resolved on each call; false when unavailable.
     */
    public boolean isTrustUsuallyManaged(int userId) {
        boolean trust = false;
        Object[] para = new Object[] {userId};
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Class lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                if (lockPatternUtilClass != null) {
                    Method method = lockPatternUtilClass.getMethod("isTrustUsuallyManaged", new Class[] {int.class});
                    trust = (Boolean)method.invoke(mLockPatternUtils, userId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "isTrustUsuallyManaged e: " + e);
            }
        }
        return trust;
    }

    public boolean isVisiblePatternEnabled(int userId) {
        return getBoolean(METHOD_IS_VISIBLE_PATTERN_ENABLED, userId);
    }

    /**
     * Builds legacy password hash bytes for the calling user, taken from UserHandleReflection
     * rather than the keyguard's current user: the user's salt from getSalt(int) and the password
     * go as bytes to the static LockscreenCredential.legacyPasswordToHash. Returns null if the
     * class or instance is missing, the password or salt is null, or any step throws.
     */
    public byte[] passwordToHash(String password) {
        byte[] psHash = null;
        Object[] para = {password, UserHandleReflection.getCallingUserId()};
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                // Android 15 keeps the legacy hash (SHA-1 and MD5 of the password and the user's
                // salt, in hex) as LockscreenCredential.legacyPasswordToHash.
                Method getSalt = sLockPatternUtilsClass.getDeclaredMethod("getSalt", int.class);
                // setAccessible lets invoke reach getSalt even when it is not public.
                getSalt.setAccessible(true);
                // Uses the calling user id held in para[1].
                String salt = (String) getSalt.invoke(mLockPatternUtils, para[1]);
                // Both inputs are turned into bytes with String.getBytes, so the platform default
                // charset decides their encoding.
                String hash = (String) Class.forName("com.android.internal.widget.LockscreenCredential")
                        .getMethod("legacyPasswordToHash", byte[].class, byte[].class)
                        .invoke(null, password.getBytes(), salt.getBytes());
                // The hash string is turned back into bytes, again in the default charset; a null
                // hash gives null.
                psHash = hash != null ? hash.getBytes() : null;
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "passwordToHash e: " + e);
            }
        }
        return psHash;
    }

    /**
     * Forwards to removeAppWidget(int); failures are only logged.
     */
    public void removeAppWidget(int widgetId) {
        Object[] para = {widgetId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_REMOVE_APP_WIDGET, int.class);
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "removeAppWidget e: " + e);
            }
        }
    }

    /**
     * Forwards to reportFailedPasswordAttempt(int) for the user; nothing is returned and failures
     * are only logged.
     */
    public void reportFailedPasswordAttempt(int userId) {
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_REPORT_FAILED_PASSWORD_ATTEMPT, new Class[]{int.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "reportFailedPasswordAttempt e: " + e);
            }
        }
    }

    /**
     * Forwards to reportSuccessfulPasswordAttempt(int) for the user; failures are only logged.
     */
    public void reportSuccessfulPasswordAttempt(int userId) {
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_REPORT_SUCCESS_FULL_PASSWORD_ATTEMPT, new Class[]{int.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "reportSuccessfulPasswordAttempt e: " + e);
            }
        }
    }

    /**
     * Public requireCredentialEntry(int) resolved with getMethod on each call; failures are only
     * logged.
     */
    public void requireCredentialEntry(int userId) {
        if (sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getMethod("requireCredentialEntry", int.class);
                method.invoke(mLockPatternUtils, new Object[]{userId});
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "requireCredentialEntry e: " + e);
            }
        }
    }

    /**
     * Brings the ongoing call screen back; showInCallScreen(false) asks for it without the
     * dialpad. A null context or service is skipped silently.
     */
    public void resumeCall() {
        TelecomManager telecomManager = null;
        if (mContext != null) {
            telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        }
        if (telecomManager != null) {
            telecomManager.showInCallScreen(false);
        }
    }

    /**
     * Uses the signature saveLockPassword(String, int, boolean); when the framework lacks it, the
     * NoSuchMethodException is logged and nothing is saved.
     */
    public void saveLockPassword(String password, int quality, boolean isFalseAuth) {
        Object[] para = {password, quality, isFalseAuth};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SAVE_LOCK_PASSWORD, new Class[]{String.class, int.class, boolean.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "saveLockPassword e: " + e);
            }
        }
    }

    /**
     * Saves password for userId with header as the currently set credential; a false result from
     * setLockCredential is logged, not thrown, so callers cannot see a refusal.
     */
    public void saveLockPassword(String password, String header, int quality, int userId) {
        Object[] para = {password, header, quality, userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                // Android 15 sets a LockscreenCredential (a PIN for the numeric qualities), given
                // the current one (header; none when null).
                Class<?> credentialClass = Class.forName("com.android.internal.widget.LockscreenCredential");
                // PASSWORD_QUALITY_NUMERIC or PASSWORD_QUALITY_NUMERIC_COMPLEX makes a PIN; any
                // other quality, such as PASSWORD_QUALITY_ALPHABETIC, makes a password.
                boolean numeric = quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                        || quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX;
                Object credential = credentialClass.getMethod(numeric ? "createPin" : "createPassword",
                        CharSequence.class).invoke(null, password);
                // The current credential takes the user's stored type rather than the new quality,
                // so moving from a PIN to a password still presents the old PIN as a PIN.
                Object saved = toStoredCredentialType(credentialClass, header, userId);
                Method method = sLockPatternUtilsClass.getMethod("setLockCredential", credentialClass,
                        credentialClass, int.class);
                if (!(Boolean) method.invoke(mLockPatternUtils, credential, saved, userId)) {
                    MyLog.w(LOG_PREFIX, "saveLockPassword refused for user " + userId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "saveLockPassword e: " + e);
            }
        }
    }

    /**
     * The text as a LockscreenCredential of the type the user's lock has (a PIN, else a password);
     * null or empty text gives none.
     */
    private Object toStoredCredentialType(Class<?> credentialClass, String text, int userId) throws Exception {
        // Reflective exceptions pass up to the caller, which catches them; CREDENTIAL_TYPE_PIN is
        // a static field, hence getInt(null).
        int type = (Integer) sLockPatternUtilsClass.getMethod("getCredentialTypeForUser", int.class)
                .invoke(mLockPatternUtils, userId);
        int typePin = sLockPatternUtilsClass.getField("CREDENTIAL_TYPE_PIN").getInt(null);
        return credentialClass.getMethod(type == typePin ? "createPinOrNone" : "createPasswordOrNone",
                CharSequence.class).invoke(null, text);
    }

    /**
     * Forwards the pattern to saveLockPattern(List); the argument must be a List at run time or
     * the call fails and is only logged.
     */
    public void saveLockPattern(Object pattern) {
        Object[] para = {pattern};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SAVE_LOCK_PATTERN, new Class[]{List.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "saveLockPattern e: " + e);
            }
        }
    }

    /**
     * Forwards to setLockPatternEnabled(boolean); failures are only logged.
     */
    public void setLockPatternEnabled(boolean isEnabled) {
        Object[] para = {isEnabled};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SET_LOCK_PATTERN_ENABLED, new Class[]{boolean.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "setLockPatternEnabled e: " + e);
            }
        }
    }

    /**
     * Returns the deadline that setLockoutAttemptDeadline(int, int) computes for this user and
     * timeout; 0 when the call fails or returns null, since unboxing null throws inside the try.
     */
    public long setLockoutAttemptDeadline(int userId, int timeoutMs) {
        long deadline = 0;
        Object[] para = {userId, timeoutMs};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SET_LCOKOUT_ATTEMPT_DEADLINE, new Class[]{int.class, int.class});
                deadline = (Long) method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "setLockoutAttemptDeadline e: " + e);
            }
        }
        return deadline;
    }

    /**
     * Forwards to setPermanentlyLocked(boolean); failures are only logged.
     */
    public void setPermanentlyLocked(boolean locked) {
        Object[] para = {locked};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Method method = sLockPatternUtilsClass.getDeclaredMethod(METHOD_SET_PERMANENTLY_LOCKED, new Class[]{boolean.class});
                method.invoke(mLockPatternUtils, para);
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "setPermanentlyLocked e: " + e);
            }
        }
    }

    /**
     * Public userPresent(int) resolved on each call through Class.forName; failures are only
     * logged.
     */
    public void userPresent(int userId) {
        Object[] para = {userId};
        if(sLockPatternUtilsClass != null && mLockPatternUtils != null) {
            try {
                Class lockPatternUtilClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                if (lockPatternUtilClass != null) {
                    Method method = lockPatternUtilClass.getMethod("userPresent", new Class[]{int.class});
                    method.invoke(mLockPatternUtils, userId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "userPresent e: " + e);
            }
        }
    }

}
