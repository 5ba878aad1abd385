/*
 * Stand-in for the platform's subscription service ("isub", ISub), which Robolectric lacks on
 * Android 15. SubscriptionManager asks it for the phone id (the SIM slot) of a subscription
 * (getPhoneId), which Robolectric answers no more; the stand-in answers it, and the slot and
 * subscription questions, from the phone's active subscriptions, the list that SubscriptionManager
 * keeps (each SubscriptionInfo names its slot). Register getService() as the "isub" binder
 * service of the device that Robolectric plays; any other question gets no subscription.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.telephony.SubscriptionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class SubscriptionsStandIn implements InvocationHandler {
    private final Binder mBinder = new Binder();
    private final ISub mService;

    public SubscriptionsStandIn() {
        mService = (ISub) Proxy.newProxyInstance(ISub.class.getClassLoader(),
                new Class<?>[] { ISub.class }, this);
        mBinder.attachInterface(mService, "com.android.internal.telephony.ISub");
    }

    public ISub getService() {
        return mService;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "asBinder":
                return mBinder;
            case "getPhoneId":
            case "getSlotIndex":
                return SubscriptionManager.getSlotIndex((Integer) args[0]);
            case "getSubId":
                return SubscriptionManager.getSubscriptionId((Integer) args[0]);
            default:
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                } else if (type == int.class) {
                    return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
                } else if (type == long.class) {
                    return 0L;
                }
                return null;
        }
    }
}
