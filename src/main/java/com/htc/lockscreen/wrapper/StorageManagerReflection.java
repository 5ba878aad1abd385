/*
 * Queries a static boolean method of a wrapper class by reflection on each call and reports false
 * whenever the class, the method or the call fails.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class StorageManagerReflection {

    private static final String TAG = "StorageManagerReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.StorageManagerWrapper";

    public static boolean isFileEncryptedNativeOrEmulated(){
        boolean ret = false;
        try{
            Class<?> clazz = Class.forName(mCLASS);
            if(clazz != null){
                Method m = clazz.getMethod("isFileEncryptedNativeOrEmulated");
                if(m != null){
                    // Invoked with no receiver and no arguments, so the wrapper method must be
                    // static and take no parameters.
                    ret = ((Boolean)m.invoke(null)).booleanValue();
                }else{
                    MyLog.e(TAG, "function not found:isFileEncryptedNativeOrEmulated");
                }
            }
        }catch(Exception e){
            MyLog.w(TAG, "isFileEncryptedNativeOrEmulated e: " + e);
        }

        return ret;
    }
}
