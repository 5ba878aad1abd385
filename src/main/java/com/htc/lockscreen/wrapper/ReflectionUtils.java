/*
 * Reads and writes public fields of classes named at run time, so callers can pick up constants
 * from wrapper classes that may be absent. Each helper resolves the class and field anew on every
 * call. Any reflective or cast failure is caught and logged as a warning. The helper then returns
 * the supplied default, or leaves the target unchanged, instead of throwing.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;

public class ReflectionUtils {

    private static final String TAG = "ReflectionUtils";

    public static int getIntField(String className, String fieldName, int defaultValue) {
        int value = defaultValue;
        try {
            Class<?> klass = Class.forName(className);
            if (klass != null) {
                Field f = klass.getField(fieldName);
                if (f != null) {
                    // Passing null as the receiver works only for a static field. An instance
                    // field, a non-int value or a null value fails here and is caught, leaving
                    // value at defaultValue.
                    value = (Integer) f.get(null);
                } else {
                    MyLog.e(TAG, className + ":" + fieldName + " in getIntField not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getIntField: " + fieldName + " e: " + e);
        }

        return value;
    }

    public static long getLongField(String className, String fieldName, int defaultValue) {
        long value = defaultValue;
        try {
            Class<?> klass = Class.forName(className);
            if (klass != null) {
                Field f = klass.getField(fieldName);
                if (f != null) {
                    // The result must box to Long exactly: an int field comes back as Integer and
                    // fails this cast, so the default is returned.
                    value = (Long) f.get(null);
                } else {
                    MyLog.e(TAG, className + ":" + fieldName + " in getLongField not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getLongField: " + fieldName + " e: " + e);
        }

        return value;
    }

    public static String getStringField(String className, String fieldName) {
        String value = "";
        try {
            Class<?> klass = Class.forName(className);
            if (klass != null) {
                Field f = klass.getField(fieldName);
                if (f != null) {
                    // A failed lookup leaves the empty-string default, but a field that holds null
                    // is returned as null.
                    value = (String) f.get(null);
                } else {
                    MyLog.e(TAG, className + ":" + fieldName + " in getStringField not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getStringField: " + fieldName + " e: " + e);
        }

        return value;
    }

    public static String getStringField(String className, String fieldName, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> klass = Class.forName(className);
            if (klass != null) {
                Field f = klass.getField(fieldName);
                if (f != null) {
                    value = (String) f.get(null);
                } else {
                    MyLog.e(TAG, className + ":" + fieldName + " in getStringField not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getStringField: " + fieldName + " e: " + e);
        }

        return value;
    }

    public static void setIntField(Object targetObject, String className, String fieldName, int value) {
        try {
            Class<?> klass = Class.forName(className);
            if (klass != null) {
                Field f = klass.getField(fieldName);
                if (f != null) {
                    // The int is boxed and Field.set unwraps it, so the target field may be an int
                    // or a wider primitive. targetObject is ignored for a static field and must
                    // otherwise be an instance of the class.
                    f.set(targetObject, value);
                } else {
                    MyLog.e(TAG, className + ":" + fieldName + " in setIntField not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "setIntField: " + fieldName + " e: " + e);
        }

        return;
    }

}
