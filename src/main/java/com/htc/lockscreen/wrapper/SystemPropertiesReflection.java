/*
 * Reads system properties through a wrapper class resolved by name at run time. Each getter
 * forwards the key and the caller's default to the wrapper method of the same name and returns its
 * answer. If the class or method is missing or the call throws, the getter logs a warning and
 * returns the caller's default unchanged. No lookup is cached, so every call repeats Class.forName
 * and getMethod.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesReflection {
    private static final String TAG = "SystemPropReflection";

    private static final String mCLASS_NAME = "com.htc.lockscreen.framework.wrapper.SystemPropertiesWrapper";

    /**
     * Delegates to the two-argument form with an empty-string default.
     */
    public static String get(String prop) {
        final String def = "";
        return get(prop, def);
    }

    /**
     * The parameter def doubles as the result: it is overwritten only after a successful invoke
     * and cast, so on any exception the caller's value comes back.
     */
    public static String get(String prop, String def) {
        try {
            Class<?> mSystemPropertiesWrapper = Class.forName(mCLASS_NAME);
            if (mSystemPropertiesWrapper != null) {
                Method get = mSystemPropertiesWrapper.getMethod("get", new Class[] {
                    String.class, String.class
                });
                if (get != null) {
                    // A null returned by the wrapper passes the String cast and is returned as
                    // null; it does not fall back to def.
                    def = (String)get.invoke(null, new Object[] {
                        prop, def
                    });
                } else {
                    MyLog.w(TAG, "get function not found");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "get e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "get e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "get e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "get e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "get e: " + e);
        }
        return def;
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            Class<?> mSystemPropertiesWrapper = Class.forName(mCLASS_NAME);
            if (mSystemPropertiesWrapper != null) {
                Method getBoolean = mSystemPropertiesWrapper.getMethod("getBoolean", new Class[] {
                    String.class, boolean.class
                });
                if (getBoolean != null) {
                    // Unboxing a null result throws inside the try, so def keeps the caller's
                    // value in that case.
                    def = (Boolean)getBoolean.invoke(null, new Object[] {
                        key, def
                    });
                } else {
                    MyLog.w(TAG, "getBoolean function not found");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "getBoolean e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "getBoolean e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "getBoolean e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "getBoolean e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "getBoolean e: " + e);
        }
        return def;
    }

    public static int getInt(String key, int def) {
        try {
            Class<?> mSystemPropertiesWrapper = Class.forName(mCLASS_NAME);
            if (mSystemPropertiesWrapper != null) {
                Method getInt = mSystemPropertiesWrapper.getMethod("getInt", new Class[] {
                    String.class, int.class
                });
                if (getInt != null) {
                    // Same unboxing rule as getBoolean: a null result leaves the caller's default
                    // in place.
                    def = (Integer)getInt.invoke(null, new Object[] {
                        key, def
                    });
                } else {
                    MyLog.w(TAG, "getInt function not found");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "getInt e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "getInt e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "getInt e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "getInt e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "getInt e: " + e);
        }
        return def;
    }

}
