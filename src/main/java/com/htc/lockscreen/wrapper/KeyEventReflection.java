/*
 * Asks a framework key event wrapper, by reflection, whether a key code counts as a confirm key.
 * The static method is looked up on every call and invoked with a null receiver. False is returned
 * both for other keys and when the lookup or call fails.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class KeyEventReflection {
    private static final String TAG = "KeyEventReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.KeyEventWrapper";
    
    public static boolean isConfirmKey(int keyCode) {
    	try {
    		Class<?> c = Class.forName(mCLASS);
    		Method method = null;
    		Object obj = null;
    		if (c != null && (method = c.getMethod("isConfirmKey", new Class<?>[]{int.class})) != null) {
    			obj = method.invoke(obj, new Object[] { keyCode });
    			return ((Boolean)obj).booleanValue();
    		} else {
    			MyLog.e(TAG, "function not found:" + "isConfirmKey");
    		}
    	}catch(Exception e) {
    		MyLog.w(TAG, "isConfirmKey e: " + e);
    	}
    	
    	return false;
    }
}
