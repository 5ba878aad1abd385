/*
 * Builds custom-animation activity options through a static method of a wrapper class found by
 * name at run time. The class and method are looked up on each call, and the result is null on any
 * failure.
 */
package com.htc.lockscreen.wrapper;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Handler;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class ActivityOptionsReflection {
    public static final String CLASS = "com.htc.lockscreen.framework.wrapper.ActivityOptionsWrapper";
    private static final String TAG = "ActiMRef";
    public static ActivityOptions makeCustomAnimation(Context context, int enterResId, int exitResId, 
                                                    Handler handler, Object startedListener){
        final String function = "makeCustomAnimation";
        ActivityOptions mReturn = null;
        try {
            Class mClass = Class.forName(CLASS);
            // getMethod matches exact parameter types, so the wrapper must declare the listener as
            // Object and the two ids as primitive ints. A mismatch throws, is logged, and yields
            // null.
            Method mMethod = mClass.getMethod(function, new Class[] {
                    Context.class, int.class, int.class, Handler.class, Object.class      
            });
            if (mMethod != null){
                mReturn = (ActivityOptions)mMethod.invoke(
                        null, context, enterResId, exitResId, handler, startedListener);
            } else {
                MyLog.e(TAG, function + " not found");
            }
        }catch(Exception e){
            MyLog.w(TAG, function + " e: "+e);
        }
        return mReturn;
    }
}
