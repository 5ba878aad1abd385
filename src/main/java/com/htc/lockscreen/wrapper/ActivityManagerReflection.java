/*
 * Reads two activity-manager values through static methods of a wrapper class found by name at run
 * time. The class and method are looked up on each call, and a fixed default is returned when
 * anything fails.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class ActivityManagerReflection {
    public static final String CLASS = "com.htc.lockscreen.framework.wrapper.ActivityManagerWrapper";
    private static final String TAG = "ActiMRef";
    
    public static int getCurrentUser(){
        final String function = "getCurrentUser";
        // 0 is returned on failure, including a null result from the wrapper, whose unboxing
        // throws and is caught.
        int mReturn = 0;
        try {
            Class mClass = Class.forName(CLASS);
            Method mMethod = mClass.getMethod(function);
            if (mMethod != null) {
                mReturn = (Integer)mMethod.invoke(null);
            } else {
                MyLog.e(TAG, "method not found:" + function);
            }
        }catch(Exception e){
            MyLog.w(TAG, function + " e: "+e);
        }
        return mReturn;
    }
    
    public static boolean isHighEndGfx(){
        // Defaults to true, so on any failure the caller assumes high-end graphics are available.
        boolean mReturn = true;
        final String function = "isHighEndGfx";
        try{
            Class mClass = Class.forName(CLASS);
            Method mMethod = mClass.getMethod(function);
            if (mMethod != null){
                mReturn = (Boolean)mMethod.invoke(null);
            } else {
                MyLog.e(TAG, function + " not found");
            }
        }catch(Exception e){
            MyLog.w(TAG, function + " e: "+e);
        }
        return mReturn;
    }

}
