/*
 * Runs password and pattern checks through a framework lock pattern checker wrapper by reflection
 * and delivers each result through a callback. OnCheckCallbackReflection builds a dynamic proxy
 * for the wrapper's callback interface and wraps it in an OnCheckCallbackWrapper instance.
 * checkPassword and checkPattern pass that wrapper instance to the checker's static method and
 * return the AsyncTask it creates. When the wrapper calls onChecked on the proxy, invoke unboxes
 * the match flag and throttle interval and forwards them to onChecked, which subclasses override.
 */
package com.htc.lockscreen.wrapper;

import android.os.AsyncTask;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class LockPatternCheckerReflection {
	private static String TAG = LockPatternCheckerReflection.class.getName();
	private static final String mCLASS_NAME_LOCKPATTERN_CHECKER_WRAPPER = "com.htc.lockscreen.framework.wrapper.LockPatternCheckerWrapper";
	private static final String mCLASS_NAME_ON_CHECK_CALLBACK_IF = "com.htc.lockscreen.framework.wrapper.OnCheckCallbackWrapper$OnCheckCallbackIf";
	private static final String mCLASS_NAME_ON_CHECK_CALLBACK = "com.htc.lockscreen.framework.wrapper.OnCheckCallbackWrapper";
	
	public static class OnCheckCallbackReflection implements InvocationHandler {
		final String WRAPPERMETHOD_ON_CHECKED = "onChecked";
		private Object mProxy;
		private Object mInstance;

		/**
		 * The proxy is created first because the callback wrapper's constructor takes it. If that
		 * fails, getInstance returns null, and that null is what the checker then receives as its
		 * callback.
		 */
		public OnCheckCallbackReflection() {
			mProxy = createProxy();
			mInstance = createInstance(mProxy);
		}

		private Object getProxy() {
			return mProxy;
		}

		public Object createInstance(Object proxy) {
			Object instance = null;
			Constructor<?> con;
			try {
				Class<?> classOnCheckCallback = Class
						.forName(mCLASS_NAME_ON_CHECK_CALLBACK);
				Class<?> classOnCheckCallbackIf = Class
						.forName(mCLASS_NAME_ON_CHECK_CALLBACK_IF);
				if (classOnCheckCallback != null
						&& (con = classOnCheckCallback
								.getConstructor(classOnCheckCallbackIf)) != null) {
					instance = con.newInstance(new Object[] { proxy });
				} else {
					MyLog.e(TAG,
							"OnCheckCallbackReflection createInstance construct not found");
				}
			} catch (Exception e) {
				MyLog.w(TAG,
						"OnCheckCallbackReflection createInstance e: " + e);
			}
			return instance;
		}

		public Object createProxy() {
			Object proxy = null;
			try {
				Class<?> classOnCheckCallbackIf = Class
						.forName(mCLASS_NAME_ON_CHECK_CALLBACK_IF);
				Class<?>[] interfaces = new Class[] { classOnCheckCallbackIf };
				proxy = Proxy.newProxyInstance(classOnCheckCallbackIf
						.getClassLoader(), interfaces, this);
			} catch (Exception e) {
				MyLog.w(TAG, "createProxy e: " + e);
			}
			return proxy;
		}

		public Object getInstance() {
			return mInstance;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method != null) {
				if (WRAPPERMETHOD_ON_CHECKED.equals(method.getName())) {
					// Arguments arrive boxed in the order Boolean matched, Integer throttle
					// interval. Calls to any other method return null.
					boolean matched = (Boolean) args[0];
					int throttle_interval = (Integer) args[1];
					onChecked(matched, throttle_interval);
				}
			}
			return null;
		}

		/**
		 * Empty hook that subclasses override to handle the check result, with throttleInterval as
		 * passed by the wrapper.
		 */
		public void onChecked(boolean matched, int throttleInterval) {

		}
	};

	/**
	 * The lookup needs the exact parameter list Object, String, int, OnCheckCallbackWrapper, which
	 * is why the callback wrapper class is loaded first. The method returns the task the checker
	 * started, or null if a class, the method or the call fails. A null callback also ends in
	 * null, through the caught NullPointerException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static AsyncTask<?, ?, ?> checkPassword(Object context,
			String password, int requestCode, OnCheckCallbackReflection callback) {
		try {
			Class<?> classLockPatternChecker = Class
					.forName(mCLASS_NAME_LOCKPATTERN_CHECKER_WRAPPER);
			Class<?> classOnCheckCallback = Class
					.forName(mCLASS_NAME_ON_CHECK_CALLBACK);

			Method method = null;
			Object obj = null;
			if (classLockPatternChecker != null
					&& (method = classLockPatternChecker.getMethod(
							"checkPassword", new Class<?>[] { Object.class,
									String.class, int.class,
									classOnCheckCallback })) != null) {
				Object instance = callback.getInstance();
				obj = method.invoke(obj, new Object[] { context, password,
						requestCode, instance });
				return (AsyncTask)obj;
			} else {
				MyLog.e(TAG, "function not found:" + "checkPassword");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "checkPassword e: " + e);
		}

		return null;
	}

	/**
	 * The target is matched with a List parameter while pattern is typed Object here. A pattern
	 * that is not a List makes invoke throw IllegalArgumentException, which is caught and yields
	 * null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static AsyncTask<?, ?, ?> checkPattern(Object context, Object pattern,
			int requestCode, OnCheckCallbackReflection callback) {
		try {
			Class<?> classLockPatternChecker = Class
					.forName(mCLASS_NAME_LOCKPATTERN_CHECKER_WRAPPER);
			Class<?> classOnCheckCallback = Class
					.forName(mCLASS_NAME_ON_CHECK_CALLBACK);

			Method method = null;
			Object obj = null;
			if (classLockPatternChecker != null
					&& (method = classLockPatternChecker.getMethod(
							"checkPattern", new Class<?>[] { Object.class,
									List.class, int.class,
									classOnCheckCallback })) != null) {
				Object instance = callback.getInstance();
				obj = method.invoke(obj, new Object[] { context, pattern,
						requestCode, instance });
				return (AsyncTask)obj;
			} else {
				MyLog.e(TAG, "function not found:" + "checkPattern");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "checkPattern e: " + e);
		}

		return null;
	}
}
