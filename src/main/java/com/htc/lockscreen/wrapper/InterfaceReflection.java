/*
 * Subclasses name a wrapper class and its invoke interface. The constructor creates a dynamic
 * proxy for that interface with this object as handler, then passes the proxy to the wrapper's
 * single-argument constructor. getInstance returns that wrapper, or null if either class or the
 * constructor could not be found.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Base for handlers that implement a framework wrapper's invoke interface
 * through a dynamic proxy and hand it to the wrapper's constructor.
 */
public abstract class InterfaceReflection implements InvocationHandler {
	private static final String TAG = "InterfaceReflection";
	/**
	 * Called from this constructor before subclass field initializers run, so implementations must
	 * return values that do not depend on their own instance fields.
	 */
	protected abstract String getWrapperClassName();
	protected abstract String getInvokeClassName();
	private Object mProxy;
	private Object mInstance;
	private final static String METHOD_toString = "toString";
	public InterfaceReflection() {
		mProxy = createProxy();
		mInstance = createInstance(mProxy);
	}
	private Object createInstance(Object proxy) {
		Object instance = null;
		Class<?> c = null, c2 = null;
		Constructor<?> con;
		try {
			c = Class.forName(getWrapperClassName());
			c2 = Class.forName(getInvokeClassName());
			if (c != null && (con = c.getConstructor(c2)) != null) {
				instance = con.newInstance(new Object[] { proxy });
			} else {
				MyLog.e(TAG, "createInstance not found");
			}
		} catch (Exception e) {
			MyLog.w(TAG, "createInstance e: " + e);
		}
		return instance;
	}
	public Object createProxy() {
		Object proxy = null;
		try {
			String CLASS = getInvokeClassName();
			Class<?> c2 = Class.forName(CLASS);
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
		if (method == null) {
			return null;
		}
		// Only toString gets a result here. Every other call, including the wrapper's callback
		// methods, returns null unless a subclass overrides invoke.
		if (METHOD_toString.equals(method.getName())) {
			return toString();
		}
		return null;
	}
};
