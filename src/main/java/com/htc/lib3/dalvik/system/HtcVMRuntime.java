/*
 * Reaches the platform VM runtime's garbage-collection controls through reflection, looking up the
 * methods and the runtime instance once at class load, and only when HDKLib0Util reports a base
 * version above zero. disableGcInRange and restoreGc call the cached methods on that instance, and
 * just log when the lookup was skipped or failed.
 */
package com.htc.lib3.dalvik.system;

import android.util.Log;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcVMRuntime {
	private static final String CLASS_NAME = "dalvik.system.VMRuntime";
	private static final String TAG = "HtcVMRuntime";
	private static Object sRuntime;
	private static Method s_disableGcInRange = null;
	private static Method s_restoreGc = null;

	static {
		// Any failure inside init leaves a Method field or sRuntime null, which both public
		// methods check before invoking.
		init();
	}

	public static void disableGcInRange(long duration) {
		if (s_disableGcInRange == null || sRuntime == null) {
			Log.d(TAG, "[VMRuntime] not supported function");
			return;
		}
		try {
			Object[] requestArguesList = { Long.valueOf(duration) };
			s_disableGcInRange.invoke(sRuntime, requestArguesList);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// failures are ignored
		} catch (java.lang.IllegalAccessException e) {
			// failures are ignored
		}
	}

	private static void init() {
		try {
			Class<?> VMRuntimeClass;
			if (HDKLib0Util.getHDKBaseVersion() > 0) {
				VMRuntimeClass = Class.forName(CLASS_NAME);
				s_disableGcInRange = VMRuntimeClass.getMethod("disableGcInRange", long.class);
				s_restoreGc = VMRuntimeClass.getMethod("restoreGc", boolean.class);
				// getRuntime is static, so invoke ignores its receiver argument; the returned
				// object is the target of both later calls.
				sRuntime = VMRuntimeClass.getMethod("getRuntime").invoke(VMRuntimeClass);
			}
		} catch (java.lang.ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (java.lang.NoSuchMethodException ex) {
			ex.printStackTrace();
		} catch (java.lang.IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (java.lang.IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (java.lang.reflect.InvocationTargetException ex) {
			ex.printStackTrace();
		}
	}

	public static boolean restoreGc(boolean enable) {
		boolean result = true;
		if (s_restoreGc == null || sRuntime == null) {
			Log.d(TAG, "[VMRuntime] not supported function");
			// An unsupported runtime reports true here, while a failed invocation reports false.
			return result;
		}
		try {
			Object[] requestArguesList = { Boolean.valueOf(enable) };
			result = (Boolean) s_restoreGc.invoke(sRuntime, requestArguesList);
		} catch (java.lang.reflect.InvocationTargetException e) {
			result = false;
		} catch (java.lang.IllegalAccessException e) {
			result = false;
		}
		return result;
	}
}
