/*
 * Reaches ServiceState methods and state constants through reflection. Two public helpers call
 * ServiceState methods directly and return null or -1 on any failure. A private path loads the
 * wrapper class into mServiceStateConstants on first use and fills sServiceStateMap with its state
 * fields. Later int lookups then read the map instead of searching the class again.
 */
package com.htc.lockscreen.wrapper;

import android.os.Bundle;
import android.telephony.ServiceState;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ServiceStateReflection {

    public static final String SERVICE_STATE_INNER_CLASS = "android.telephony.ServiceState";

    private static final String FAILED_STATE_IN_SERVICE = "STATE_IN_SERVICE";
    private static final String FAILED_STATE_OUT_OF_SERVICE = "STATE_OUT_OF_SERVICE";
    private static final String FAILED_STATE_EMERGENCY_ONLY = "STATE_EMERGENCY_ONLY";
    public static final String ICC_SERVICE_STATE_CLASS = "com.htc.lockscreen.framework.wrapper.ServiceStateWrapper";
    public static final int STATE_IN_SERVICE = 0;
    public static final int STATE_OUT_OF_SERVICE = 1;
    public static final int STATE_EMERGENCY_ONLY = 2;
    private static String LOG_PREFIX = "ServiceStateReflection";
    /**
     * Filled by loadClass in array order; a field lookup that throws stops the loop, so later
     * names stay absent from the map.
     */
    private static HashMap<String, Field> sServiceStateMap = new HashMap<String, Field>();
    private static String[] HTC_WRAP_SERVICE_STATE_FIELD_NAME = {
            FAILED_STATE_IN_SERVICE,
            FAILED_STATE_EMERGENCY_ONLY,
            FAILED_STATE_OUT_OF_SERVICE
    };
    /**
     * Holds the loaded wrapper Class, typed as Object. It stays null until the class load
     * succeeds, so getIntField retries loadClass on each call until then.
     */
    private static Object mServiceStateConstants = null;

    public static ServiceState newFromBundle(Bundle data) {
        ServiceState ret = null;

        try {
            Class<?> klass = Class.forName(SERVICE_STATE_INNER_CLASS);
            Method m = klass.getMethod("newFromBundle", new Class[] {
                Bundle.class
            });
            // newFromBundle is static, so null is the receiver; any failure returns null.
            ret = (ServiceState) m.invoke(null, data);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "newFromBundle e: " + e);
        }

        return ret;
    }

    public static int getCombinedRegState(ServiceState state) {
        int err = -1;
        int ret = err;

        try {
            Class<?> klass = Class.forName(SERVICE_STATE_INNER_CLASS);
            Method m = klass.getMethod("getCombinedRegState", null);
            // Invoked on the given state with no arguments; a null state or a missing method
            // leaves the -1 sentinel.
            ret = ((Integer) m.invoke(state, null)).intValue();
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getCombinedRegState e: " + e);
        }

        return ret;
    }

    private static int getIntField(String fieldName) {
        int err = -1;
        int ret = err;

        if (mServiceStateConstants == null) {
            loadClass();
        }

        try {
            // A name never stored in the map yields a null Field, whose get throws; the catch then
            // returns -1.
            Field field = sServiceStateMap.get(fieldName);
            ret = (Integer) field.get(err);
            MyLog.d(LOG_PREFIX, "getField " + fieldName + ": " + ret);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getIntField:" + fieldName + " e: " + e);
        }

        return ret;
    }

    private static void loadClass() {
        try {
            mServiceStateConstants = IccCardConstants.class.getClassLoader().loadClass(
                    ICC_SERVICE_STATE_CLASS);
            if (mServiceStateConstants != null) {
                for (int index = 0; index < HTC_WRAP_SERVICE_STATE_FIELD_NAME.length; index++) {
                    Field field = ((Class<?>) mServiceStateConstants)
                            .getField(HTC_WRAP_SERVICE_STATE_FIELD_NAME[index]);
                    if (field != null) {
                        sServiceStateMap.put(HTC_WRAP_SERVICE_STATE_FIELD_NAME[index], field);
                    } else {
                        MyLog.e(LOG_PREFIX, "loadClass field can't find:" + HTC_WRAP_SERVICE_STATE_FIELD_NAME[index]);
                    }
                }
            } else {
                MyLog.e(LOG_PREFIX, "loadClass class can't find:" + ICC_SERVICE_STATE_CLASS);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadClass e: " + e);
        }
    }
}
