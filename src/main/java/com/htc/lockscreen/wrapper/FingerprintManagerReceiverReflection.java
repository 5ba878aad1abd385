/*
 * Handles fingerprint receiver events for InterfaceReflection, giving it the receiver wrapper
 * class name and the name of that wrapper's nested invoke-handler interface. invoke matches
 * onProcessed, onAcquired and onError by name, unboxes the single Integer argument and calls the
 * matching method, which does nothing unless a subclass overrides it. Any other name, or a null
 * method, goes to the base class invoke.
 */
package com.htc.lockscreen.wrapper;

import java.lang.reflect.Method;

public class FingerprintManagerReceiverReflection extends InterfaceReflection {

    final String METHOD_onProcessed = "onProcessed";
    final String METHOD_onAcquired = "onAcquired";
    final String METHOD_onError = "onError";

    @Override
    public String getWrapperClassName() {
        return "com.htc.lockscreen.framework.wrapper.FingerprintManagerReceiverWrapper";
    }

    @Override
    public String getInvokeClassName() {
        return "com.htc.lockscreen.framework.wrapper.FingerprintManagerReceiverWrapper$HtcFingerprintManagerReceiverInvokeHandler";
    }

    public void onProcessed(int fingerprintId) {}
    public void onAcquired(int acquiredInfo) {}
    public void onError(int error) {}

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method != null) {
            String methodName = method.getName();
                if (METHOD_onProcessed.equals(methodName)) {
                    onProcessed( (Integer) args[0]);
                } else if (METHOD_onAcquired.equals(methodName)) {
                    onAcquired((Integer)args[0]);
                } else if ( METHOD_onError.equals(methodName)) {
                    onError( (Integer)args[0]);
                } else {
                    return super.invoke(proxy, method, args);
                }
        } else {
            return super.invoke(proxy, method, args);
        }
        return null;
    }
}
