/*
 * Lockout-reset listener built on InterfaceReflection: it names the wrapper class and its nested
 * invocation-handler class, and reacts to onLockoutReset calls that arrive through invoke.
 */
package com.htc.lockscreen.wrapper;

import java.lang.reflect.Method;

public class LockoutResetCallbackReflection extends InterfaceReflection {

    final String METHOD_onLockoutReset = "onLockoutReset";

    @Override
    public String getInvokeClassName() {
        return "com.htc.lockscreen.framework.wrapper.LockoutResetCallbackWrapper$HtcLockoutResetCallbackInvokeHandler";
    }

    @Override
    public String getWrapperClassName() {
        return "com.htc.lockscreen.framework.wrapper.LockoutResetCallbackWrapper";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object args[]) {
        if (null != method) {
            String methodName = method.getName();
            if (METHOD_onLockoutReset.equals(methodName)) {
                onLockoutReset();
            }
        }
        // Every call, including onLockoutReset, is still passed to the base class, and the base
        // class's result is returned.
        return super.invoke(proxy, method, args);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onLockoutReset() {
    }

}
