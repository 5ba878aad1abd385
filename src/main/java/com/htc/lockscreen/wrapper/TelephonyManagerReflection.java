/*
 * Calls per-slot or per-subscription methods of android.telephony.TelephonyManager by reflection,
 * invoking them on the manager instance the caller passes in. getCurrentPhoneType first turns the
 * slot into a subscription id through SubscriptionManagerReflection.getSubId. getSimState passes
 * the slot id straight through, and isNetworkRoaming takes a long subscription id. Each method
 * logs failures and returns a platform constant or false as its fallback.
 */
package com.htc.lockscreen.wrapper;

import android.telephony.TelephonyManager;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TelephonyManagerReflection {

    private static String LOG_PREFIX = "TelephonyManagerReflection";

    /**
     * Platform class name used for all three lookups.
     */
    public static final String TECHNOLOGY_MANAGER_INNER_CLASS = ("android.telephony.TelephonyManager");

    public static final String TECHNOLOGY_MANAGER_CLASS = "com.htc.lockscreen.framework.wrapper.TelephonyManagerWrapper";

    /**
     * Falls back to PHONE_TYPE_GSM when the lookup or call fails.
     */
    public static int getCurrentPhoneType(TelephonyManager telephonyManager, int slotId) {
        int phoneType = TelephonyManager.PHONE_TYPE_GSM;
        // getSubId yields 0 when the slot has no subscription or its lookup fails, so in that case
        // the phone type is requested for subscription 0.
        int subId = SubscriptionManagerReflection.getSubId(slotId);
        try {
            Class<?> telephonyManagerClass = Class.forName(TECHNOLOGY_MANAGER_INNER_CLASS);
            if (telephonyManagerClass != null) {
                Method getCurrentPhoneType = telephonyManagerClass.getMethod("getCurrentPhoneType", new Class[] {
                    int.class
                });
                if (getCurrentPhoneType != null) {
                    // This calls the instance method on the given manager, so telephonyManager
                    // must not be null.
                    phoneType = (Integer)getCurrentPhoneType.invoke(telephonyManager, new Object[] {
                        subId
                    });
                } else {
                    MyLog.w(LOG_PREFIX, "get function not found:getCurrentPhoneType");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(LOG_PREFIX, "getCurrentPhoneType e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(LOG_PREFIX, "getCurrentPhoneType e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(LOG_PREFIX, "getCurrentPhoneType e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(LOG_PREFIX, "getCurrentPhoneType e: " + e);
        } catch (final Exception e) {
            MyLog.w(LOG_PREFIX, "getCurrentPhoneType e: " + e);
        }
        return phoneType;
    }

    /**
     * Returns the SIM state of the requested SIM slot.
     */
    public static int getSimState(TelephonyManager telephonyManager, int slotId) {
        // Starts at SIM_STATE_UNKNOWN, which is returned if the lookup or call fails.
        Integer state = TelephonyManager.SIM_STATE_UNKNOWN;
        try {
            Class<?> telephonyManagerClass = Class.forName(TECHNOLOGY_MANAGER_INNER_CLASS);
            if (telephonyManagerClass != null) {
                Method getSimState = telephonyManagerClass.getMethod("getSimState", new Class[] {
                    int.class
                });
                if (getSimState != null) {
                    state = (Integer)getSimState.invoke(telephonyManager, new Object[] {
                        slotId
                    });
                } else {
                    MyLog.w(LOG_PREFIX, "get function not found");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(LOG_PREFIX, "getSimState e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(LOG_PREFIX, "getSimState e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(LOG_PREFIX, "getSimState e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(LOG_PREFIX, "getSimState e: " + e);
        } catch (final Exception e) {
            MyLog.w(LOG_PREFIX, "getSimState e: " + e);
        }

        return state;
    }

    /**
     * The long subId is boxed as Long to match the long.class lookup. A null tm makes invoke throw
     * NullPointerException, which is caught, so the result is false.
     */
    public static boolean isNetworkRoaming(final TelephonyManager tm, long subId) {
        boolean isNetworkRoaming = false;
        try {
            Class<?> clazz = Class.forName(TECHNOLOGY_MANAGER_INNER_CLASS);
            if (clazz != null) {
                Method method = clazz.getMethod("isNetworkRoaming", new Class[] { long.class });
                if (method != null) {
                    isNetworkRoaming = (Boolean)method.invoke(tm, new Object[] {subId});
                } else {
                    MyLog.w(LOG_PREFIX, "get function not found:isNetworkRoaming");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(LOG_PREFIX, "isNetworkRoaming e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(LOG_PREFIX, "isNetworkRoaming e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(LOG_PREFIX, "isNetworkRoaming e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(LOG_PREFIX, "isNetworkRoaming e: " + e);
        } catch (final Exception e) {
            MyLog.w(LOG_PREFIX, "isNetworkRoaming e: " + e);
        }
        return isNetworkRoaming;
    }

}
