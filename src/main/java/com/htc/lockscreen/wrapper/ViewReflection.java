/*
 * Exposes three status-bar disable flags and two view helpers by reaching a wrapper class, and
 * android.view.View itself, through reflection. The three public constants are computed once,
 * during class initialization, by the private methods of the same names. Each of those methods
 * starts from a built-in value and replaces it with the wrapper's field only when the lookup
 * succeeds. The two helpers look up their method again on every call. No exception ever escapes:
 * failures are logged through MyLog, and the result is the built-in value, false, or nothing.
 */
package com.htc.lockscreen.wrapper;

import android.view.View;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewReflection {
    private static final String TAG = "ViewReflection";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.ViewWrapper";

    /**
     * The three constants are initialized in textual order, but each computing method reads only
     * the constant strings CLASS and TAG, so the order does not change any result.
     */
    public static final int STATUS_BAR_DISABLE_SEARCH = STATUS_BAR_DISABLE_SEARCH();

    public static final int STATUS_BAR_DISABLE_BACK = STATUS_BAR_DISABLE_BACK();

    public static final int STATUS_BAR_DISABLE_HOME = STATUS_BAR_DISABLE_HOME();

    /**
     * Any exception is caught and the initial value is returned unchanged: a missing class, a
     * missing field, or a field value that is not an Integer.
     */
    private static int STATUS_BAR_DISABLE_BACK() {
        int back = 0x00400000;
        try {
            Class<?> m = Class.forName(CLASS);
            if (m != null) {
                Field field = m.getDeclaredField("STATUS_BAR_DISABLE_BACK");
                back = (Integer) field.get(back);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "STATUS_BAR_DISABLE_BACK doesn't not find", e);
        }
        return back;
    }

    private static int STATUS_BAR_DISABLE_HOME() {
        int home = 0x00200000;
        try {
            Class<?> m = Class.forName(CLASS);
            if (m != null) {
                Field field = m.getDeclaredField("STATUS_BAR_DISABLE_HOME");
                home = (Integer) field.get(home);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "STATUS_BAR_DISABLE_HOME doesn't not find", e);
        }
        return home;
    }

    private static int STATUS_BAR_DISABLE_SEARCH() {
        int search = 0x02000000;
        try {
            Class<?> m = Class.forName(CLASS);
            if (m != null) {
                Field field = m.getDeclaredField("STATUS_BAR_DISABLE_SEARCH");
                search = (Integer) field.get(search);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "STATUS_BAR_DISABLE_SEARCH doesn't not find", e);
        }
        return search;
    }

    /**
     * Gives the unboxed result of View.isVisibleToUser() for the given view. It gives false when
     * the view is null, when the method cannot be found or invoked, or when the call returns null.
     */
    public static boolean isVisibleToUser(android.view.View object) {
        boolean value = false;
        try {
            Class<?> m = Class.forName("android.view.View");
            if (m != null) {
                String function = "isVisibleToUser";
                Method m1 = m.getDeclaredMethod(function);
                if (m1 != null) {
                    m1.setAccessible(true);
                    Object result = m1.invoke(object);
                    if (result != null)
                        value = (Boolean) result;
                } else {
                    MyLog.w(TAG, "function not found:" + function);
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "get function Exception:isVisibleToUser", e);
        }
        return value;
    }

    /**
     * Passes the view to a method on the wrapper class called with a null receiver, so that method
     * must be static; a failed lookup or call is only logged.
     */
    public static void requestAccessibilityFocus(android.view.View view) {
        try {
            Class<?> m = Class.forName(CLASS);
            if (m != null) {
                String function = "requestAccessibilityFocus";
                Method m1 = m.getMethod(function, View.class);
                if (m1 != null) {
                    m1.invoke(null, view);
                } else {
                    MyLog.e(TAG, function + " function not found");
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "requestAccessibilityFocus function Exception:", e);
        }
    };

}
