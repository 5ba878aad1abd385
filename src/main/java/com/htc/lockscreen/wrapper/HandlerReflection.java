/*
 * Builds a Handler through a static factory on a wrapper class loaded by name, passing the looper,
 * callback and async flag through unchanged.
 */
package com.htc.lockscreen.wrapper;

import android.os.Handler;
import android.os.Looper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class HandlerReflection {

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.HandlerWrapper";
    private static final String TAG = "HandlerRef";

    public static final Handler getHandler(Looper looper, Handler.Callback callback, boolean async) {
        Handler handler = null;
        try {
            Class<?> used_cls = Class.forName(CLASS_NAME);
            Method used_method = used_cls.getMethod( "getHandler",  new Class[] {Looper.class, Handler.Callback.class, boolean.class});
            handler = (Handler)used_method.invoke(null, new Object[] { looper, callback, async });
        } catch (Exception e) {
            MyLog.w(TAG, "getHandler e: " + e);
        }
        // Null if any reflection step fails or the wrapper throws; the failure is only logged.
        return handler;
    }

}
