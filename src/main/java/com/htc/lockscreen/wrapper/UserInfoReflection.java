/*
 * Fetches a user's info through a wrapper class found by name and queries it, without this code
 * naming the info type. getUserInfo returns the wrapper's object as a plain Object, and isGuest
 * expects that same object back. Both resolve the static method on every call and return null or
 * false on failure.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class UserInfoReflection {

	public static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.UserInfoWrapper";
	private static final String TAG = "UserInfoReflection";

	public static Object getUserInfo(Context context, int profileId) {
		Object userInfoWrapper = null;
		try {
			Class userInfoClass = Class.forName(CLASS_NAME);
			if (userInfoClass != null) {
				Method getUserInfoMethod = userInfoClass.getMethod("getUserInfo", 
						new Class[]{Context.class, int.class});
				if (getUserInfoMethod != null) {
					userInfoWrapper = getUserInfoMethod.invoke(null, context, profileId);
				} else {
					MyLog.w(TAG, "getUserInfo function not found");
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfoWrapper;
	}
	
	public static boolean isGuest(Object userInfoWrapper) {
		try {
			Class userInfoClass = Class.forName(CLASS_NAME);
			if (userInfoClass != null) {
				Method isGuestMethod = userInfoClass.getMethod("isGuest", 
						new Class[]{Object.class});
				if (isGuestMethod != null) {
					return (Boolean) isGuestMethod.invoke(null, userInfoWrapper);
				} else {
					MyLog.w(TAG, "isGuest function not found");
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
