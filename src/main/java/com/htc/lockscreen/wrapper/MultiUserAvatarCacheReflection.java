/*
 * Clears the multi-user avatar cache for one user by calling the wrapper's static clear(int)
 * through reflection.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class MultiUserAvatarCacheReflection {

    private final static String TAG = "MultiUserAvatarCacheReflection";
    public static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.MultiUserAvatarCacheWrapper";
    
    public static void clear(int userId){
        try {
            Class avatarCacheClass = Class.forName(CLASS_NAME);
            if (null != avatarCacheClass) {
                Method clear = avatarCacheClass.getMethod("clear",new Class[]{Integer.TYPE});
                if (null != clear) {
                    // A null receiver works only because clear is static. Failures, including a
                    // missing method, are logged and not thrown.
                    clear.invoke(null, userId);
                } else {
                    MyLog.w(TAG, "clear function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "clear e: " + e);
        }
    }
}
