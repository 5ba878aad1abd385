/*
 * Wraps a fingerprint manager wrapper object, created once per instance from a Context, and
 * forwards each call to it by reflection. The constructor stores that wrapper in mWrapper. Every
 * method then loads the wrapper class by name, finds the method by its exact signature and invokes
 * it on mWrapper. A callback argument is passed as the object its getInstance returns, and its
 * getWrapperClassName gives the parameter type to search for. Failures are logged and give 0,
 * false or no effect.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FingerprintManagerReflection {

    private static final String LOG_PREFIX = "FingerprintManagerReflection";

    /**
     * Null if createWrapper failed. Every later invoke on a null receiver then throws, which is
     * caught and logged, so the methods return their defaults.
     */
    private Object mWrapper = null;

    public FingerprintManagerReflection(Context context) {
        mWrapper = createWrapper(context);
    }

    private Object createWrapper(Context context) {
        Object ret = null;
        try {
            Class<?> cls = Class.forName(getWrapperClassName());
            if (cls != null) {
                Constructor<?> constructor = cls.getConstructor( new Class[] {Context.class});
                if (constructor != null) {
                    ret = constructor.newInstance(new Object[] { context });
                } else {
                    MyLog.e(LOG_PREFIX, "createWrapper construct not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(LOG_PREFIX, "createWrapper e: " + e);
        }
        return ret;
    }

    /**
     * Static so that the static FINGERPRINT_ACQUIRED_GOOD initializer can use it as well as the
     * instance methods.
     */
    protected static String getWrapperClassName() {
        return "com.htc.lockscreen.framework.wrapper.FingerprintManagerWrapper";
    }

    public void addLockoutResetCallback(LockoutResetCallbackReflection callback) {
        // Called outside the try, so a null callback throws NullPointerException to the caller
        // instead of being logged.
        Object callbackInstance = callback.getInstance();
        try {
            Class<?> cls = Class.forName(getWrapperClassName());
            Class<?> callbackCls = Class.forName(callback.getWrapperClassName());
            Method method = cls.getMethod("addLockoutResetCallback", new Class[]{callbackCls});
            method.invoke(mWrapper, new Object[]{ callbackInstance });
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "addLockoutResetCallback e: " + e);
        }
    }

    public void authenticate(Object crypto, CancellationSignal cancel, int flags, AuthenticationCallbackReflection callback, Handler handler, int userId) {
        Object callbackInstance = callback.getInstance();
        try
        {
            Class<?> cls = Class.forName(getWrapperClassName());
            Class<?> callbackCls = Class.forName(callback.getWrapperClassName());
            // crypto is searched as an Object parameter, so its runtime type does not affect the
            // lookup.
            Method method = cls.getMethod("authenticate", new Class[]{ Object.class, CancellationSignal.class, int.class, callbackCls, Handler.class, int.class});
            method.invoke(mWrapper, new Object[] { crypto, cancel, flags, callbackInstance, handler, userId});
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "authenticate e: " + e);
        }
    }

    public int getEnrolledFingerprintsSize(int userId) {
        int result = 0;
        try
        {
            Class<?> cls = Class.forName(getWrapperClassName());
            Method method = cls.getMethod("getEnrolledFingerprintsSize", new Class[]{int.class});
            // A null result fails the Integer unboxing and leaves 0.
            result = (Integer)method.invoke(mWrapper, userId);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getEnrolledFingerprintsSize e: " + e);
        }
        return result;
    }

    public boolean isHardwareDetected() {
        boolean result = false;
        try {
            Class<?> cls = Class.forName(getWrapperClassName());
            Method method = cls.getMethod("isHardwareDetected", new Class[]{});
            result = (Boolean)method.invoke(mWrapper, new Object[]{});
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "isHardwareDetected e: " + e);
        }
        return result;
    }

    public void resetTimeout(byte[] token) {
        try {
            Class<?> cls = Class.forName(getWrapperClassName());
            // The byte array is passed through a parameter declared as Object, so the lookup must
            // use Object.class.
            Method method = cls.getMethod("resetTimeout", new Class[]{Object.class});
            method.invoke(mWrapper, new Object[]{ token });
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "resetTimeout e: " + e);
        }
    }

    /**
     * Read once, during class initialization, from the wrapper class's field of that name through
     * ReflectionUtils.
     */
    public static final int FINGERPRINT_ACQUIRED_GOOD = ReflectionUtils.getIntField(getWrapperClassName(), "FINGERPRINT_ACQUIRED_GOOD", 0);

}
