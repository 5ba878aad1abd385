/*
 * Builds a view from another installed package by reflection. It creates that package's context
 * with its code included and security checks ignored, loads the named class through that context's
 * class loader, and calls its public (Context, Context, Handler.Callback) constructor with the
 * host context, the package context and the callback. Any failure is logged and gives null.
 */
package com.htc.lockscreen.bfcontent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;

public class ContainerMediator {
	private static final String TAG = "ContainerMediator";
	
	/**
	 * The static synchronized lock serializes lookups across all instances; forName with true runs
	 * the class's static initializers, and a missing class gives null.
	 */
	private synchronized static Class<?> getTargetClass(Context context, String classname) {
		ClassLoader classLoader = context.getClassLoader();
		Class<?> targetClass = null;
		try {
			targetClass = Class.forName(classname, true, classLoader);
		} catch (ClassNotFoundException e) {
			MyLog.w(TAG, "getTargetClass e: " + e);
		}
		return targetClass;
	}
	
	public ViewGroup createView(Context context, String packageName, String className, Handler.Callback containerCallback) {
		Context targetContext = null;
		ViewGroup feedView = null;
		
		try {
			// Load the class from the other package and build it through its (Context, Context, Callback) constructor
			targetContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
			Class<?> targetClass = getTargetClass(targetContext, className);
			
			if (targetClass != null) {
				Constructor<?> con = targetClass.getConstructor(new Class[] { Context.class, Context.class, Handler.Callback.class});
				Object paramsList[] = new Object[] { context, targetContext, containerCallback};
				MyLog.d(TAG, " context:"+context.getPackageName());
				MyLog.d(TAG, " targetContext:"+targetContext.getPackageName());
				Object object;
				object = con.newInstance(paramsList);
				
				if (null != object) {
					// The object is checked as a View but cast to ViewGroup; a plain View throws
					// ClassCastException, which the generic catch turns into null.
					if ( object instanceof View) {
						feedView = (ViewGroup) object;
					} else {
						MyLog.d(TAG, "stranger interface");
					}
				}
				if (null != feedView) {
					return feedView;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.w(TAG, "createView e: " + e);
		} catch (Exception e) {
			
			MyLog.w(TAG, "createView e: " + e);
		}
		return null;
	}
}
