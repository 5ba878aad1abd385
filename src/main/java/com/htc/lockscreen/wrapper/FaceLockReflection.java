/*
 * Drives a face-unlock service through wrapper classes loaded by name, so none of those types is
 * referenced at compile time. creatFacLockService wraps the service IBinder in a FaceLockWrapper
 * instance. The other static methods take that returned object as facelockService and invoke
 * startUi, stopUi and the callback registration methods on it by reflection.
 * FaceLockCallBackReflection works the other way: it builds a dynamic proxy for the wrapper's
 * invoke-handler interface, hands the proxy to a new IFaceLockCallbackWrapper, and turns each call
 * the proxy receives into a call on one of its own methods. Failures are logged and give null, ""
 * or no effect.
 */
package com.htc.lockscreen.wrapper;

import android.os.IBinder;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FaceLockReflection {
    private static final String CLASS_NAME_FACELOCK_WRAPPER = "com.htc.lockscreen.framework.wrapper.FaceLockWrapper";
    /**
     * A nested interface of the callback wrapper, written in the $ form that Class.forName needs
     * for nested types.
     */
    private static final String CLASS_NAME_FACELOCK_CALLBACK_IF = "com.htc.lockscreen.framework.wrapper.IFaceLockCallbackWrapper$HtcIFaceLockCallbackInvokeHandler";
    private static final String CLASS_NAME_FACELOCK_CALLBACK_WRAPPER = "com.htc.lockscreen.framework.wrapper.IFaceLockCallbackWrapper";
    private static String TAG = FaceLockReflection.class.getName();

    public static Object creatFacLockService(IBinder serviceBinder) {
        Object returnObject = null;
        try {
            Class<?> facelockWrapperClass = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (facelockWrapperClass != null) {
                // Needs a public constructor that takes exactly an IBinder; a missing one throws
                // NoSuchMethodException, which is logged and yields null.
                Constructor<?> constructor = facelockWrapperClass.getConstructor(new Class[] { IBinder.class });
                if (constructor != null) {
                    returnObject = constructor.newInstance(new Object[] { serviceBinder });
                }else{
                    MyLog.e(TAG, "creatFacLockService construct not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(TAG, "creatFacLockService e: " + e);
        }
        return returnObject;
    }

    public static String getName() {
        String returnObject = "";
        try {
            Class<?> facelockWrapperClass = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (facelockWrapperClass != null) {
                Method method = facelockWrapperClass.getMethod("getName", new Class[] {});
                if (method != null ) {
                    // The method is static, so the receiver is null. A non-String result fails the
                    // cast and the caller gets "".
                    returnObject = (String)method.invoke(null, new Object[]{});
                }else{
                    MyLog.e(TAG, "getName function not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(TAG, "getName e: " + e);
        }
        return returnObject;
    }

    public static void registerCallback(Object facelockService, FaceLockCallBackReflection fsCallBack) {
        try {
            Class<?> facelockWrapperClass = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            Class<?> facelockCallBackWrapperClass = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_WRAPPER);
            if (facelockWrapperClass != null ) {
                // The parameter type is the callback wrapper class, so the argument must be the
                // wrapper instance from getInstance, not the FaceLockCallBackReflection itself.
                Method method = facelockWrapperClass.getMethod("registerCallback", new Class[] { facelockCallBackWrapperClass });
                // A null fsCallBack takes the same else branch as a missing method, so it is
                // logged as "function not found".
                if (method != null && fsCallBack != null) {
                    // If the callback's createInstance failed, getInstance is null and that null
                    // is passed on to the wrapper.
                    method.invoke(facelockService, new Object[] {fsCallBack.getInstance()});
                }else{
                    MyLog.e(TAG, "registerCallback function not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(TAG, "registerCallback e: " + e);
        }
    }

    public static void startUi(Object facelockService, IBinder windowToken, int left, int top, int right, int bottom, boolean allowKeyPress) {
        try {
            Class<?> facelockWrapperClass = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (facelockWrapperClass != null) {
                // The signature must match exactly, with primitive int and boolean parameters;
                // Method.invoke unboxes the boxed arguments passed below.
                Method method = facelockWrapperClass.getMethod("startUi", new Class[] {IBinder.class, int.class, int.class, int.class, int.class, boolean.class});
                if (method != null) {
                    method.invoke(facelockService, new Object[]{windowToken, left, top, right, bottom, allowKeyPress});
                }else{
                    MyLog.e(TAG, "startUi function not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(TAG, "startUi e: " + e);
        }
    }
    public static void stopUi(Object facelockService) {
        try {
            Class<?> facelockWrapperClass = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            if (facelockWrapperClass != null) {
                Method method = facelockWrapperClass.getMethod("stopUi", new Class[] {});
                if (method != null) {
                    // A null or wrongly typed facelockService makes invoke throw, and that is
                    // logged like any other failure.
                    method.invoke(facelockService, new Object[]{});
                }else{
                    MyLog.e(TAG, "stopUi function not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(TAG, "stopUi e: " + e);
        }
    }
    public static void unregisterCallback(Object facelockService, FaceLockCallBackReflection fsCallBack) {
        try {
            Class<?> facelockWrapperClass = Class.forName(CLASS_NAME_FACELOCK_WRAPPER);
            Class<?> facelockCallBackWrapperClass = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_WRAPPER);
            if (facelockWrapperClass != null ) {
                // Passes the callback's wrapper instance, the same object registerCallback passed
                // for that callback, because getInstance returns the one created in its
                // constructor.
                Method method = facelockWrapperClass.getMethod("unregisterCallback", new Class[] {facelockCallBackWrapperClass});
                if (method != null && fsCallBack != null) {
                    method.invoke(facelockService, new Object[]{fsCallBack.getInstance()});
                }else{
                    MyLog.e(TAG, "unregisterCallback function not found");
                }
            }
        } catch ( Exception e) {
            MyLog.w(TAG, "unregisterCallback e: " + e);
        }
    }

    /**
     * Receives face-lock events through a proxy and routes them to unlock, cancel,
     * reportFailedAttempt and pokeWakelock. Those methods do nothing here, so overriding them in a
     * subclass is how the events are received.
     */
    public static class FaceLockCallBackReflection implements InvocationHandler {
        private Object mInstance = null;
        private Object mProxy = null;

        /**
         * Compared with Method.getName in invoke, so each must match the interface's method name
         * exactly.
         */
        final String WRAPPERMETHOD_UNLOCK = "unlock";
        final String WRAPPERMETHOD_CANCEL = "cancel";
        final String WRAPPERMETHOD_REPORTFAILEDATTEMPT = "reportFailedAttempt";
        final String WRAPPERMETHOD_POKEWAKELOCK = "pokeWakelock";

        public FaceLockCallBackReflection() {
            // The proxy must exist first because createInstance passes it to the wrapper's
            // constructor; if createProxy failed, that constructor receives null.
            mProxy = createProxy();
            mInstance = createInstance(mProxy);
        }

        private Object getProxy() {
            return mProxy;
        }

        public void unlock() {
        }

        public void cancel() {
        }

        public void reportFailedAttempt() {
        }

        public void pokeWakelock(int millis) {
        }

        public Object createInstance(Object proxy) {
            Object returnObject = null;
            try {
                Class<?> facelockCallbackWrapperClass = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_WRAPPER);
                Class<?> faceLockCallbackInvokeHandlerClass = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_IF);
                if ( facelockCallbackWrapperClass != null ) {
                    // Needs a public constructor whose single parameter is the invoke-handler
                    // interface that the proxy implements.
                    Constructor<?> constructor = facelockCallbackWrapperClass.getConstructor(new Class[] { faceLockCallbackInvokeHandlerClass });
                    if ( constructor != null ) {
                        returnObject = constructor.newInstance(new Object[] { proxy });
                    }else{
                        MyLog.e(TAG, "getFaceLockService construct not found");
                    }
                }
            } catch (Exception e) {
                MyLog.w(TAG, "getFaceLockService construct e: " + e);
            }
            return returnObject;
        }

        public Object createProxy() {
            Object returnObject = null;
            try {
                Class<?> faceLockCallbackInvokeHandlerClass = Class.forName(CLASS_NAME_FACELOCK_CALLBACK_IF);
                Class<?>[] interfaces = { faceLockCallbackInvokeHandlerClass };
                // Uses the interface's own class loader so the proxy class can see that interface.
                // This object is the handler, so every interface call arrives in invoke below.
                returnObject = Proxy.newProxyInstance(faceLockCallbackInvokeHandlerClass.getClassLoader(), interfaces, this);
            } catch (Exception e) {
                MyLog.w(TAG, "createProxy e: " + e);
            }
            return returnObject;
        }

        public Object getInstance() {
            return mInstance;
        }

        /**
         * Dispatches on the method name alone and ignores parameter types. pokeWakelock takes its
         * millisecond count from args[0] as an Integer, and toString returns this handler's
         * string. Every other name returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method != null) {
                String methodName = method.getName();
                if (WRAPPERMETHOD_UNLOCK.equals(methodName)) {
                    unlock();
                } else if (WRAPPERMETHOD_CANCEL.equals(methodName)) {
                    cancel();
                } else if (WRAPPERMETHOD_REPORTFAILEDATTEMPT.equals(methodName)) {
                    reportFailedAttempt();
                } else if (WRAPPERMETHOD_POKEWAKELOCK.equals(methodName)) {
                    pokeWakelock(((Integer) args[0]).intValue());
                } else if ("toString".equals(methodName)) {
                    return this.toString();
                }
            }
            return null;
        }
    }
}
