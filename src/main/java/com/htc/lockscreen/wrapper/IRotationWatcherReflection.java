/*
 * Bridges rotation callbacks from a framework wrapper class into this app by reflection.
 * RotationWatcherReflection builds a dynamic proxy that implements the wrapper's nested handler
 * interface, then passes that proxy to the wrapper's constructor, and getInstance exposes the
 * resulting wrapper object. When the wrapper calls onRotationChanged on the proxy, invoke unboxes
 * the rotation and forwards it to onRotationChanged, which subclasses override.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class IRotationWatcherReflection {
	private static final String TAG = "IRWReflection";
	private static final String mCLASS_IROTATIONWATCHER_Wrapper = "com.htc.lockscreen.framework.wrapper.IRotationWatcherWrapper";
	private static final String mCLASS_IROTATIONWATCHER_IH = "com.htc.lockscreen.framework.wrapper.IRotationWatcherWrapper$HtcIRotationWatcherInvokeHandler";

	public static class RotationWatcherReflection implements InvocationHandler {
		final String METHOD_ONROTATIONCHANGED = "onRotationChanged";
		private Object mProxy;
		private Object mInstance;

		/**
		 * The proxy must exist before createInstance runs, because the wrapper's constructor
		 * receives it. If either class fails to load, the matching field stays null and
		 * getInstance returns null.
		 */
		public RotationWatcherReflection() {
			mProxy = createProxy();
			mInstance = createInstance(mProxy);
		}

		private Object getProxy() {
			return mProxy;
		}

		public Object createInstance(Object proxy) {
			Object instance = null;
			try {
				Class<?> c = Class
						.forName(mCLASS_IROTATIONWATCHER_Wrapper);
				Class<?> c2 = Class.forName(mCLASS_IROTATIONWATCHER_IH);
				Constructor<?> con;
				if (c != null && (con = c.getConstructor(c2)) != null) {
					instance = con.newInstance(new Object[] { proxy });
				} else {
					MyLog.e(TAG,
							"createInstance not found");
				}
			} catch (Exception e) {
				MyLog.w(TAG, "createInstance e: " + e);
			}
			return instance;
		}

		public Object createProxy() {
			Object proxy = null;
			try {
				Class<?> c2 = Class.forName(mCLASS_IROTATIONWATCHER_IH);
				Class<?>[] interfaces = new Class[] { c2 };
				proxy = Proxy.newProxyInstance(c2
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
				// The rotation arrives boxed as args[0]. Every other method called on the proxy
				// answers with this handler's toString().
				if (METHOD_ONROTATIONCHANGED.equals(method.getName())) {
					int rotation = ((Integer) args[0]).intValue();
					onRotationChanged(rotation);
				} else {
					return toString();
				}
			}
			return null;
		}
		
		/**
		 * Empty hook that subclasses override to react to rotation changes.
		 */
		public void onRotationChanged(int rotation) {};
	};
}
