/*
 * Runs per-user Context operations (binding and starting services, starting activities,
 * registering receivers, creating package contexts) by calling static methods of a wrapper class
 * found by name. Each method looks up the wrapper method with exact parameter types and returns
 * its result; on any exception it logs and returns false or null. The service start and stop
 * methods check MyProjectSettings.useL51API first and, when it is off, call the Context directly
 * without the user argument. STATUS_BAR_SERVICE is read from the wrapper once at class
 * initialization.
 */
package com.htc.lockscreen.wrapper;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Method;

public class ContextReflection {
	private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.ContextWrapper";
	private static final String TAG = "ContextReflection";
	public static final String STATUS_BAR_SERVICE = ReflectionUtils.getStringField(CLASS_NAME, "STATUS_BAR_SERVICE");
	/**
	 * Returns false when the lookup or the call throws, so a failed reflective call looks the same
	 * as a bind that did not succeed.
	 */
	public static boolean bindServiceAsUser(Context context, Intent service, ServiceConnection connection, int flags, UserHandle user) {
		try {
			Class<?> clazz = Class.forName(CLASS_NAME);
			if (clazz != null) {
				Method method = clazz.getMethod("bindServiceAsUser", Context.class, Intent.class, ServiceConnection.class, int.class, UserHandle.class);
				if (method != null) {
					return (Boolean) method.invoke(null, context, service, connection, flags, user);
				}
				MyLog.e(TAG, "bindServiceAsUser not found");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "bindServiceAsUser e: " + e);
		}
		return false;
	}
	/**
	 * Returns null if the wrapper method is missing or throws; the flags and userId are passed
	 * through unchanged.
	 */
	public static Context createPackageContextAsUser(Context context, String packageName, int flags, int userId) {
		try {
			Class<?> clazz = Class.forName(CLASS_NAME);
			if (clazz != null) {
				Method method = clazz.getMethod("createPackageContextAsUser", Context.class, String.class, int.class, int.class);

				if (method != null) {
					return (Context) method.invoke(null, context, packageName, flags, userId);
				}

				MyLog.e(TAG, "createPackageContextAsUser not found");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "createPackageContextAsUser e: " + e);
		}
		return null;
	}
	/**
	 * Returns whatever the wrapper returns, and also null on any lookup or invocation failure, so
	 * a null result alone doesn't show which of the two happened.
	 */
	public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler) {
		try {
			Class<?> clazz = Class.forName(CLASS_NAME);
			if (clazz != null) {
				Method method = clazz.getMethod("registerReceiverAsUser", Context.class, BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class);
				if (method != null) {
					return (Intent) method.invoke(null, context, receiver, user, filter, broadcastPermission, scheduler);
				}
				MyLog.e(TAG, "registerReceiverAsUser not found");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "registerReceiverAsUser e: " + e);
		}
		return null;
	}

	/**
	 * getMethod picks the wrapper overload by this exact four-parameter signature; a failure to
	 * start is only logged.
	 */
	public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
		try {
			Class<?> clazz = Class.forName(CLASS_NAME);
			if (clazz != null) {
				Method method = clazz.getMethod("startActivityAsUser", Context.class, Intent.class, Bundle.class, UserHandle.class);
				if (method != null) {
					method.invoke(null, context, intent, options, user);
				} else {
					MyLog.e(TAG, "startActivityAsUser not found");
				}
			}
		} catch (Exception e) {
			MyLog.w(TAG, "startActivityAsUser e: " + e);
		}
	}
	/**
	 * Same as the overload above, but looks up the three-parameter wrapper method that takes no
	 * options Bundle.
	 */
	public static void startActivityAsUser(Context context, Intent intent, UserHandle user) {
		try {
			Class<?> clazz = Class.forName(CLASS_NAME);
			if (clazz != null) {
				Method method = clazz.getMethod("startActivityAsUser", Context.class, Intent.class, UserHandle.class);
				if (method != null) {
					method.invoke(null, context, intent, user);
				} else {
					MyLog.e(TAG, "startActivityAsUser not found");
				}
			}
		} catch (Exception e) {
			MyLog.w(TAG, "startActivityAsUser e: " + e);
		}
	}

	public static ComponentName startServiceAsUser(Context context, Intent service, UserHandle user) {
		// With the L51 setting off, the user argument is ignored and context.startService runs for
		// the calling user; with it on, any failure returns null.
		if (MyProjectSettings.useL51API()) {
			try {
				Class<?> clazz = Class.forName(CLASS_NAME);
				if (clazz != null) {
					Method method = clazz.getMethod("startServiceAsUser", Context.class, Intent.class, UserHandle.class);
					if (method != null) {
						return (ComponentName) method.invoke(null, context, service, user);
					}

					MyLog.e(TAG, "startServiceAsUser not found");
				}
			} catch (Exception e) {
				MyLog.w(TAG, "startServiceAsUser e: " + e);
			}

			return null;
		} else {
			return context.startService(service);
		}
	}

	public static boolean stopServiceAsUser(Context context, Intent service, UserHandle user) {
		// Works like startServiceAsUser: with the setting off, the user is ignored and the service
		// is stopped directly; with it on, any failure returns false.
		if (MyProjectSettings.useL51API()) {
			try {
				Class<?> clazz = Class.forName(CLASS_NAME);
				if (clazz != null) {
					Method method = clazz.getMethod("stopServiceAsUser", Context.class, Intent.class, UserHandle.class);
					if (method != null) {
						return (Boolean) method.invoke(null, context, service, user);
					}

					MyLog.e(TAG, "stopServiceAsUser not found");
				}
			} catch (Exception e) {
				MyLog.w(TAG, "stopServiceAsUser e: " + e);
			}

			return false;
		} else {
			return context.stopService(service);
		}
	}

}
