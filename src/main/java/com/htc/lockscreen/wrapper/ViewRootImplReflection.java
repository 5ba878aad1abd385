/*
 * Forwards a key event and its view to the static dispatchKeyFromIme method of a wrapper class.
 * The method is found by name and signature on every call, and failures are logged but never
 * thrown.
 */
package com.htc.lockscreen.wrapper;

import android.view.KeyEvent;
import android.view.View;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class ViewRootImplReflection {
    private static final String mCLASS_NAME = "com.htc.lockscreen.framework.wrapper.ViewRootImplWrapper";
    private static final String TAG = "ViewRootImplReflection";

    public static void dispatchKeyFromIme(android.view.View view, android.view.KeyEvent event) {
        try {
            Class<?> m = Class.forName(mCLASS_NAME);
            if (m != null) {
                String function = "dispatchKeyFromIme";
                Method m1 = m.getMethod(function, View.class, KeyEvent.class);
                if (m1 != null) {
                    // The null receiver requires the wrapper method to be static; whatever it
                    // returns is discarded.
                    m1.invoke(null, view, event);
                } else {
                    MyLog.w(TAG, "function not found:" + function);
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "function Exception:" + "dispatchKeyFromIme" + ", ", e);
        }
    }

}
