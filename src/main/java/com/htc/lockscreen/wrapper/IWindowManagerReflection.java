/*
 * Holds one lazily created instance of a framework window manager wrapper and forwards
 * overridePendingAppTransition to it by reflection. getService creates the singleton on its first
 * call under the class lock, and the constructor builds the wrapper once through its no-argument
 * constructor.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class IWindowManagerReflection {
	private static final String TAG = "IWMReflection";
	private static final String CLASS = "com.htc.lockscreen.framework.wrapper.IWindowManagerWrapper";
	private Object mService;
	private static IWindowManagerReflection sInstance;
	
	/**
	 * If wrapper creation fails here, mService stays null for the singleton's lifetime, because
	 * getService never rebuilds it.
	 */
	private IWindowManagerReflection() {
		mService = getWrapperObject();
	}
	
	public static synchronized IWindowManagerReflection getService() {
		if (null == sInstance)
			sInstance = new IWindowManagerReflection();
		return sInstance;
	}
	
	private Object getWrapperObject() {
		Object obj = null;
		try {
			Class<?> c = Class.forName(CLASS);
			Constructor<?> con;
			if (c != null && (con = c.getDeclaredConstructor(new Class<?>[]{})) != null) {
				obj = con.newInstance(new Object[] {});
			} else {
				MyLog.w(TAG, "getWrapperObject function not found");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "getWrapperObject function e: " + e);
		}
		return obj;
	}
	
	public void overridePendingAppTransition(String packageName, int enterAnim, int exitAnim) {
		// With no wrapper object the call does nothing. Unlike the static wrappers, this invokes
		// an instance method on mService.
		if (null != mService) {
			try {
				Class<?> c = Class.forName(CLASS);
				Method method = null;
				if (c != null && (method = c.getMethod("overridePendingAppTransition", new Class<?>[]{String.class, int.class, int.class})) != null) {
					method.invoke(mService, new Object[] { packageName, enterAnim, exitAnim});
					MyLog.e(TAG, "overridePendingAppTransition");
				} else {
					MyLog.e(TAG, "overridePendingAppTransition function not found");
				}
			} catch (Exception e) {
				MyLog.w(TAG, "overridePendingAppTransition e: " + e);
			}
		}
	}
}
