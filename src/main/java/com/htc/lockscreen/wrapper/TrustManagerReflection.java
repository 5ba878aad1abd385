/*
 * Wraps a trust manager object built through a wrapper class's Context constructor and forwards
 * trust queries and reports to it by reflection. The constructor builds the object only when
 * useL51API is true, and keeps it in a static field. That object is shared by every
 * TrustManagerReflection instance, and the latest successful construction replaces it. Each method
 * does nothing, or returns false, while that field is null. Otherwise it looks up the wrapper
 * method by name, invokes it on the shared object, and logs any exception.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class TrustManagerReflection {

    public static final String CLASS = "com.htc.lockscreen.framework.wrapper.TrustManagerWrapper";
    /**
     * Static, so the constructor found by the latest construction is shared across instances.
     */
    private static Constructor sConstructor = null;
    /**
     * Shared receiver for all instance methods. A null value turns every call into a no-op or a
     * false result.
     */
    private static Object mTrustManager = null;

    private static String LOG_PREFIX = "TelephonyManagerReflection";

    /**
     * When the flag is off or construction throws, mTrustManager is left as it was, so an object
     * built earlier stays in use.
     */
    public TrustManagerReflection(Context context) {
        if (MyProjectSettings.useL51API()) {
            try {
                Class<?> trustManagerClass = TrustManagerReflection.class.getClassLoader().loadClass(CLASS);
                if (trustManagerClass != null) {
                    sConstructor = trustManagerClass.getConstructor(new Class[]{
                        Context.class
                    });
                    mTrustManager  = sConstructor.newInstance(new Object[] {
                        context
                    });
                }
            } catch (final Exception e) {
                MyLog.w(LOG_PREFIX, "TrustManager construct e: " + e);
            }
        }
    }

    /**
     * Returns whether the user entered the device since the last boot, by
     * whatever method.
     */
    public boolean hasUserAuthenticatedSinceBoot(int userId) {
        boolean unlock = false;
        if (mTrustManager != null) {
            try {
                Class<?> cls = Class.forName(CLASS);
                if (cls != null) {
                    Method method = cls.getMethod(
                        "hasUserAuthenticatedSinceBoot", new Class[] { int.class});
                    if (method != null) {
                        // A null result would throw on unboxing inside the try and leave unlock
                        // false.
                        unlock = (Boolean) method.invoke(mTrustManager, new Object[] {userId});
                    } else {
                        MyLog.w(LOG_PREFIX, "get function not found");
                    }
                }
            } catch (final Exception e) {
                MyLog.w(LOG_PREFIX, "hasUserAuthenticatedSinceBoot e: " + e);
            }
        }
        return unlock;
    }

    /**
     * Reports that the visibility of the keyguard has changed.
     */
    public void reportKeyguardShowingChanged() {
        // Rechecks useL51API in addition to the null check.
        if (MyProjectSettings.useL51API() && (mTrustManager != null)) {
            try {
                Class<?> cls = Class.forName(CLASS);
                if (cls != null) {
                    Method method = cls.getMethod("reportKeyguardShowingChanged");
                    if (method != null) {
                        // A null argument array is accepted by Method.invoke for a method with no
                        // parameters.
                        method.invoke(mTrustManager, null);
                    } else {
                        MyLog.w(LOG_PREFIX, "get function not found");
                    }
                }
            } catch (final Exception e) {
                MyLog.w(LOG_PREFIX, "reportKeyguardShowingChanged e: " + e);
            }
        }
    }

    /**
     * Reports whether the device is locked for the given user.
     */
    public void setDeviceLockedForUser(int userId, boolean locked) {
        Object[] arg = new Object[]{userId};
        if (mTrustManager != null) {
            try {
                Class<?> cls = Class.forName(CLASS);
                if (cls != null) {
                    Method method = cls.getMethod("setDeviceLockedForUser", new Class[] {
                        int.class, boolean.class
                    });
                    // No null check on method is needed, since getMethod throws when the method is
                    // missing. The invoke result is ignored.
                    method.invoke(mTrustManager, new Object[] {
                        userId, locked
                    });
                }
            } catch (final Exception e) {
                MyLog.w(LOG_PREFIX, "setDeviceLockedForUser e: " + e);
            }
        }
    }

    /**
     * Returns whether trust is managed for the given user.
     */
    public boolean isTrustUsuallyManaged(int userId) {
        boolean trust = false;
        Object[] arg = new Object[]{userId};
        if (mTrustManager != null) {
            try {
                Class<?> cls = Class.forName(CLASS);
                if (cls != null) {
                    Method method = cls.getMethod("isTrustUsuallyManaged", new Class[] {
                        int.class
                    });
                    // Unboxing a null result throws inside the try, leaving trust false.
                    trust = (Boolean) method.invoke(mTrustManager, new Object[] {
                        userId
                    });
                }
            } catch (final Exception e) {
                MyLog.w(LOG_PREFIX, "isTrustUsuallyManaged e: " + e);
            }
        }
        return trust;
    }

}
