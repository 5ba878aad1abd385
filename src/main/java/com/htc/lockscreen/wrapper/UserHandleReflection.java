/*
 * Exposes user-handle values and calls from a wrapper class loaded by name. ALL, USER_OWNER and
 * USER_CURRENT are read at class initialization through loadClass, which caches a Field per name.
 * The methods resolve the wrapper's static method on every call. Failures are printed and give 0
 * or null rather than an exception.
 */
package com.htc.lockscreen.wrapper;

import android.os.UserHandle;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class UserHandleReflection {

	/**
	 * This value is fixed here, not read from the wrapper, unlike ALL and the other ids.
	 */
	public static final int USER_ALL = -1;

	private static final String TAG = "UserHanReflection";
	private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.UserHandleWrapper"; 
	private static final String FIELD_ALL = "ALL";
	private static final String FIELD_USER_OWNER = "USER_OWNER";
	private static final String FIELD_USER_CURRENT = "USER_CURRENT";

	/**
	 * Declared above ALL and the ids because static initializers run in order, and loadClass fills
	 * this map while those constants are being initialized.
	 */
	private static HashMap<String , Field> sFieldMap = new HashMap<String , Field>();
	private static Class sClass = null;

	private static String[] USER_HANDLE_FIELD_NAME = {FIELD_ALL, FIELD_USER_OWNER, FIELD_USER_CURRENT};
	/**
	 * Null when the field cannot be read, so callers must check it before use.
	 */
	public static final UserHandle ALL = getUserHandleField(FIELD_ALL);
	public static final int USER_OWNER = getIntField(FIELD_USER_OWNER);
	public static final int USER_CURRENT = getIntField(FIELD_USER_CURRENT);

	public static final int getCallingUserId() {
		try {
			Class userHandleClass = Class.forName(CLASS_NAME);
			if (userHandleClass != null) {
				Method getCallingUserId = userHandleClass.getMethod("getCallingUserId", null);
				if (getCallingUserId != null) {
					return (Integer)getCallingUserId.invoke(null,null);
				} else {
					MyLog.w(TAG, "stopUi function not found");
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Invokes the same wrapper getCallingUserId method as getCallingUserId above, so both give the
	 * same value for a caller, and 0 on failure.
	 */
	public static final int getIdentifier() {
		try {
			Class userHandleClass = Class.forName(CLASS_NAME);
			if (userHandleClass != null) {
				Method getCallingUserId = userHandleClass.getMethod("getCallingUserId", null);
				if (getCallingUserId != null) {
					return (Integer)getCallingUserId.invoke(null,null);
				} else {
					MyLog.w(TAG, "stopUi function not found");
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static int getIntField(String fieldName) {
		if (sClass == null) {
			loadClass();
		}
		int value=0;
		try {
			Field field = sFieldMap.get(fieldName);
			// The argument is ignored for a static field; an unmapped name leaves field null,
			// which lands in the catch and returns 0.
			value = (Integer)field.get(fieldName);
		} catch (Exception exception) {
			exception.printStackTrace();
			MyLog.w(TAG, "getField doesn't have this field:" +
					fieldName);
		}
		return value;
	}

	public static UserHandle getUserHandle(int userId) {
		try {
			Class userHandleClass = Class.forName(CLASS_NAME);
			if (userHandleClass != null) {
				Method getUserHandle = userHandleClass.getMethod("getUserHandle", new Class[] {int.class});
				if (getUserHandle != null) {
					// userId is autoboxed as the single varargs argument; null comes back on any
					// failure.
					return (UserHandle)getUserHandle.invoke(null, userId);
				} else {
					MyLog.w(TAG, "UserHandle function not found");
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static UserHandle getUserHandleField(String fieldName) {
		if (sClass == null) {
			loadClass();
		}
		UserHandle value = null;
		try {
			Field field = sFieldMap.get(fieldName);
			value = (UserHandle)field.get(fieldName);
		} catch (Exception exception) {
			exception.printStackTrace();
			MyLog.w(TAG, "getField doesn't have this field:" +
					fieldName);
		}
		return value;
	}

	private static void loadClass() {
		try {
			sClass = IccCardConstants.class.getClassLoader().loadClass(CLASS_NAME);
			if (sClass != null) {
				for (int i = 0; i < USER_HANDLE_FIELD_NAME.length; i++) {
					// getField throws for a missing name, which ends the loop, so later names stay
					// unmapped; for example, a missing ALL also leaves USER_OWNER and USER_CURRENT
					// at 0.
					Field field = sClass.getField(USER_HANDLE_FIELD_NAME[i]);
					if (field != null) {
						sFieldMap.put(USER_HANDLE_FIELD_NAME[i], field);
					} else {
						MyLog.w(TAG, "loadClass field can't find:" + USER_HANDLE_FIELD_NAME[i]);
					}
				}
			} else {
				MyLog.w(TAG, "loadClass class can't find:" + CLASS_NAME);
			}
		} catch (Exception exception) {
			MyLog.w(TAG, "loadClass fail", exception);
		}

	}
}
