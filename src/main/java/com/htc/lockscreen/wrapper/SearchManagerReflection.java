/*
 * Obtains an assist Intent by calling a static method of a wrapper class through reflection,
 * passing the search manager, context and fullscreen flag along unchanged.
 */
package com.htc.lockscreen.wrapper;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class SearchManagerReflection {
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.SearchManagerWrapper";
    private static final String TAG = "SearchManagerRef";

    public static Intent getAssistIntent(SearchManager target, Context context, boolean allowCurrentFullscreen) {
        Intent ret = null;
        try {
            Class<?> klass = Class.forName(CLASS_NAME);
            Method m = klass.getMethod("getAssistIntent", new Class[] {
                    SearchManager.class, Context.class, boolean.class
            });
            // Returns null whenever the class or method is missing or the call throws, so callers
            // must check for null.
            ret = (Intent) m.invoke(null, target, context, allowCurrentFullscreen);
        } catch (Exception e) {
            MyLog.w(TAG, "getAssistIntent e: " + e);
        }

        return ret;
    }
}
