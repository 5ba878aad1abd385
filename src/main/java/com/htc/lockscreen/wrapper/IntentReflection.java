/*
 * Reads intent-related constants from a framework wrapper class by reflection and exposes them as
 * static final fields. On first use, loadClass loads the wrapper, looks up every name in
 * INTENT_FIELD_NAMES and caches the Field objects in sFieldMap. getSringField and getIntField then
 * read values from that map. A missing class or field leaves the constant at "" or 0 rather than
 * failing class initialization.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class IntentReflection {
	private static String LOG_PREFIX = "IntentsReflection";
	public static final String INTENTS_CLASS = "com.htc.lockscreen.framework.wrapper.IntentWrapper";
	private static Class<?> sClass = null;
	private static final String FIELD_ACTION_USER_REMOVED ="ACTION_USER_REMOVED"; 
	private static final String FIELD_ACTION_USER_INFO_CHANGED ="ACTION_USER_INFO_CHANGED"; 
	private static final String FIELD_EXTRA_USER_HANDLE ="EXTRA_USER_HANDLE"; 
	private static final String FIELD_ACTION_CALL_EMERGENCY ="ACTION_CALL_EMERGENCY"; 
	private static final String FIELD_FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT ="FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT"; 
	
	/**
	 * Static initializers run in textual order, so sFieldMap and INTENT_FIELD_NAMES must stay
	 * above the constants below. Moved after them, they would still be null when loadClass runs.
	 */
	private static HashMap<String, Field> sFieldMap = new HashMap<String, Field>();
	private static String[] INTENT_FIELD_NAMES = { 
		FIELD_ACTION_USER_REMOVED,
		FIELD_ACTION_USER_INFO_CHANGED,
		FIELD_EXTRA_USER_HANDLE,
		FIELD_ACTION_CALL_EMERGENCY,
		FIELD_FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT,
		"EXTRA_USER_ID"
	};
	public static final String ACTION_USER_REMOVED = getSringField(FIELD_ACTION_USER_REMOVED);
	public static final String ACTION_USER_INFO_CHANGED = getSringField(FIELD_ACTION_USER_INFO_CHANGED);
	public static final String EXTRA_USER_HANDLE = getSringField(FIELD_EXTRA_USER_HANDLE);
	public static final String ACTION_CALL_EMERGENCY = getSringField(FIELD_ACTION_CALL_EMERGENCY);
	public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = getIntField(FIELD_FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
	
	/**
	 * EXTRA_USER_ID is last in the name array, so loadClass maps it after all the other fields;
	 * this constant stays "" only if the field is missing or unreadable.
	 */
	public static final String EXTRA_USER_ID = getSringField("EXTRA_USER_ID");
	
	private static int getIntField(String access) {
		if (sClass == null) {
			loadClass();
		}
		int value = 0;
		try {
			// The fields are static, so the object passed to Field.get is ignored. An unmapped
			// name gives a null Field, and the resulting NullPointerException is caught, leaving
			// 0.
			value = (Integer) sFieldMap.get(access).get(0);
			MyLog.d(LOG_PREFIX, "getField " + access + ": " + value);
		} catch (Exception e) {
			MyLog.w(LOG_PREFIX, "getIntField: " + access +" e: " + e);
		}
		return value;
	}
	
	private static String getSringField(String access) {
		if (sClass == null) {
			loadClass();
		}
		String value = "";
		try {
			// As in getIntField, the argument is ignored for a static field, and a missing entry
			// leaves "".
			value = (String) sFieldMap.get(access).get("");
			MyLog.d(LOG_PREFIX, "getField " + access + ": " + value);
		} catch (Exception e) {
			MyLog.w(LOG_PREFIX, "getSringField: " + access +" e: " + e);
		}
		return value;
	}
	
	private static synchronized void loadClass() {
		Field field = null;
		// If the class fails to load, sClass stays null and the next getter call tries again. Once
		// the class has loaded, an exception from getField stops the loop, so later names stay
		// unmapped and are never retried.
		if (null == sClass) {
			try {
				ClassLoader classLoader = IntentReflection.class.getClassLoader();
				sClass = classLoader.loadClass(INTENTS_CLASS);
				if (sClass != null) {
					for (int i = 0 ; i < INTENT_FIELD_NAMES.length ; i ++) {
						field = sClass.getField(INTENT_FIELD_NAMES[i]);
						if (field != null) {
							sFieldMap.put(INTENT_FIELD_NAMES[i], field);
						} else {
							MyLog.e(LOG_PREFIX, "loadClass field can't find:"+INTENT_FIELD_NAMES[i]);
						}
					}
				} else {
					MyLog.e(LOG_PREFIX, "loadClass class can't find:"+INTENTS_CLASS);
				}
			} catch (Exception e) {
				MyLog.w(LOG_PREFIX, "loadClass e: " + e);
			}
		}
	}

}
