/*
 * Calls user-manager operations through static methods of a wrapper class found by name, passing
 * the caller's UserManager as the first argument.
 */
package com.htc.lockscreen.wrapper;

import android.os.UserManager;

import java.lang.reflect.Method;
import java.util.List;

public class UserManagerReflection {

	private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.UserManagerWrapper";

	public static List getUsers(UserManager userManager, boolean exludeDying) {
		List resultList = null;
		try {
			Method getUser = Class.forName(CLASS_NAME).getMethod("getUsers", new Class[] {UserManager.class, boolean.class});
			// Null when the lookup or call fails, so callers must check it before iterating.
			resultList = (List) getUser.invoke(null, userManager, exludeDying);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return resultList;
	}

	public static boolean isUserSwitcherEnabled(UserManager userManager) {
		boolean ret = false;
		try {
			Method isUserSwitcherEnabled = Class.forName(CLASS_NAME).getMethod("isUserSwitcherEnabled", new Class[] {UserManager.class});
			// Unboxing a null result would throw, which also leaves false.
			ret = (Boolean) isUserSwitcherEnabled.invoke(null, userManager);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return ret;
	}

}
