/*
 * Forwards async trace begin and end calls to a static wrapper class found by name. Any exception
 * is logged at warning level and not rethrown, so tracing never interrupts the caller.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class TraceReflection {

    private final static String TAG = "TraceReflection";

    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.TraceWrapper";

    /**
     * Read once during class initialisation, with 0 passed as the default to
     * ReflectionUtils.getLongField.
     */
    public static final long TRACE_TAG_VIEW = ReflectionUtils.getLongField(CLASS, "TRACE_TAG_VIEW", 0);

    /**
     * No null checks are needed here: forName and getMethod throw instead of returning null, and
     * the single catch covers both. The class and method are resolved again on every call.
     */
    public static void asyncTraceBegin(long traceTag, String methodName, int cookie) {
        Method asyncTraceBeginMethod = null;
        Class<?> traceWrapperClz = null;
        try {
            traceWrapperClz = Class.forName(CLASS);
            asyncTraceBeginMethod = traceWrapperClz.getMethod("asyncTraceBegin",
                new Class[] { long.class, String.class, int.class
            });
            asyncTraceBeginMethod.invoke(null, traceTag, methodName, cookie);
        } catch (Exception e) {
            MyLog.w(TAG, "asyncTraceBegin e: " + e);
        }
    }

    /**
     * Same steps as asyncTraceBegin with the asyncTraceEnd method; no state links the two calls
     * inside this class.
     */
    public static void asyncTraceEnd(long traceTag, String methodName, int cookie) {
        Method asyncTraceEndMethod = null;
        Class<?> traceWrapperClz = null;
        try {
            traceWrapperClz = Class.forName(CLASS);
            asyncTraceEndMethod = traceWrapperClz.getMethod("asyncTraceEnd",
                new Class[] { long.class, String.class, int.class
            });
            asyncTraceEndMethod.invoke(null, traceTag, methodName, cookie);
        } catch (Exception e) {
            MyLog.w(TAG, "asyncTraceEnd e: " + e);
        }
    }
}
