/*
 * Looks up system service binders by name through static methods of a wrapper class, found by
 * reflection on every call. Both lookups return null when the wrapper, its method or the call
 * fails. Callers therefore cannot tell such a failure apart from the wrapper itself returning
 * null.
 */
package com.htc.lockscreen.wrapper;

import android.os.IBinder;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class ServiceManagerReflection {

    private static final String TAG = "ServiceManagerReflection";

    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.ServiceManagerWrapper";

    public static IBinder checkService(String name) {
        IBinder ret = null;

        try {
            Class<?> clazz = Class.forName(mCLASS);
            if (clazz != null) {
                Method m = clazz.getMethod("checkService", new Class[] {
                    String.class
                });

                if (m != null) {
                    ret = (IBinder) m.invoke(null, name);
                } else {
                    MyLog.e(TAG, "checkService function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "checkService e: " + e);
        }
        return ret;
    }

    public static IBinder getService(String name) {
        IBinder ret = null;
        Method m;

        try {
            Class<?> clazz = Class.forName(mCLASS);
            if (clazz != null) {
                m = clazz.getMethod("getService", new Class[] {
                    String.class
                });

                if (m != null) {
                    // Same lookup as checkService but invoking the wrapper's getService; any
                    // difference in behaviour lies in the wrapper, not here.
                    ret = (IBinder) m.invoke(null, name);
                } else {
                    MyLog.e(TAG, "getService function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getService e: " + e);
        }
        return ret;
    }

}
