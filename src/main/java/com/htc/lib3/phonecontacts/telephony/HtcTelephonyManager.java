/*
 * Gives callers one fixed API over telephony features that exist only on some platform builds, and
 * reaches each of them by reflection so this class still loads where those classes are absent.
 * Calls take one of two routes. Some fetch a binder from ServiceManager by name and wrap it with
 * the matching Stub.asInterface. Others call the static getDefault of
 * com.htc.service.HtcTelephonyManager and invoke a method on the object it returns. Each reflected
 * Class or Method is looked up lazily and kept in a static field, and the single instance from
 * getDefault shares these caches with the static helpers. Most failures are reported as
 * NoSuchMethodException, either declared or rethrown unchecked through sneakyThrow, while a few
 * calls return a fixed fallback value instead.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds no instance state. The private constructor and the eagerly built sInstance make getDefault
 * the only way to get an object, and static helpers such as dualGSMPhoneEnable and
 * getCompleteVoiceMailNumberExt need no instance at all.
 */
public class HtcTelephonyManager {
    /**
     * Action codes passed straight through as the first argument of
     * performHtcPhoneActionActionExt; nothing in this class checks the value against this set
     * before the service receives it.
     */
    public static final int ACTION_ANSWER_RINGING_CALL = 1;
    public static final int ACTION_REJECT_RINGING_CALL = 2;
    public static final int ACTION_SILENCE_RINGING_CALL = 3;
    public static final int ACTION_SEND_MSG = 4;
    /**
     * Slot identifiers callers use in place of zero-based indexes. getSimOperatorByProp maps
     * PHONE_SLOT1 to 0 and PHONE_SLOT2 to 1, and the single-SIM branches of getSimOperator and
     * hasIccCardExt accept only PHONE_SLOT1.
     */
    public static final int PHONE_SLOT1 = 10;
    public static final int PHONE_SLOT2 = 11;
    /**
     * Phone type codes for callers to compare against; getCurrentSlotPhoneType hands back the
     * service's integer unchanged, so it is not limited to these values.
     */
    public static final int PHONE_TYPE_NONE = 0;
    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;
    public static final int PHONE_TYPE_SUB_GSM = 5;

    private static final String TAG = "HtcTelephonyManager";
    /**
     * Names registered with ServiceManager; getIHtcTelephony and getIHtcTelephonyInternal look up
     * a binder under these names on every call instead of keeping one.
     */
    private static final String HTCTELEPHONY_SERVICE         = "htctelephony";
    private static final String HTCTELEPHONY_INTERNAL_SERVICE = "htctelephonyinternal";
    /**
     * System property read by getSimOperatorByProp; its value is split on commas, with one entry
     * per slot index.
     */
    private static final String PROPERTY_ICC_OPERATOR_NUMERIC = "gsm.sim.operator.numeric";
    /**
     * Fallback returned by getHtcServiceStateExt when the remote call yields null, in place of a
     * real state.
     */
    private static final int STATE_POWER_OFF = 3;

    /**
     * Built when the class initializes, so getDefault never returns null and needs no locking.
     */
    private static HtcTelephonyManager sInstance = new HtcTelephonyManager();
    /**
     * Filled only by getComHtcServiceHtcTelephonyManagerClass. The other lookups of the same class
     * declare a local variable with this name, which shadows the field and leaves it untouched.
     */
    private static Class classComHtcServiceHtcTelephonyManager = null;
    /**
     * Filled only by getIHtcTelephonyClass. Most interface method lookups go through that getter
     * and share this Class, while a few call Class.forName directly.
     */
    private static Class classIHtcTelephony = null;

    //--------------------------------------------
    // Method for getter or setter sub-functions
    //--------------------------------------------
    private static Method methodDualGSMPhoneEnable = null;
    /**
     * Each Method field here starts null and is set by its own getter on the first successful
     * lookup. A failed lookup throws before the assignment, so the field stays null and the next
     * call tries again. These are plain statics without synchronization, so first calls that race
     * may each do the lookup and store an equal Method.
     */
    private static Method methodDualPhoneEnable = null;
    private static Method methodServiceManagerGetService = null;
    private static Method methodIHtcTelephonyInternalStubAsInterface = null;
    private static Method methodIHtcTelephonyStubAsInterface = null;
    private static Method methodIHtcTelephonyInternalSendAT_PushMail = null;
    private static Method methodComHtcServiceHtcTelephonyManagerGetDefault = null;
    private static Method methodComHtcServiceHtcTelephonyManagerGetIccOperator = null;
    private static Method methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt = null;
    private static Method methodGeneralGetter = null;
    private static Method methodIHtcTelephonyGeneralGetter = null;
    private static Method methodIHtcTelephonyGeneralGetterInternal = null;
    private static Method methodIHtcTelephonyGeneralSetter = null;
    private static Method methodIHtcTelephonyGeneralSetterInternal = null;
    private static Method methodGetNetworkTypeExt = null;
    private static Method methodHasIccCardExt = null;
    private static Method methodGetCFUNumber = null;
    private static Method methodGetIccState = null;
    private static Method methodShowIncallScreen = null;
    private static Method methodCDMAEndCall = null;
    private static Method methodGetDetailIccStatus = null;
    private static Method methodGetDetailIccStatusExt = null;
    private static Method methodGetSubsidyLockTypes = null;
    private static Method methodUnBlockPin = null;
    private static Method methodSupplySubsidyLockPin = null;
    private static Method methodSupplyPinExt = null;
    private static Method methodSupplyPukExt = null;
    private static Method methodDialWithoutDelay = null;
    private static Method methodGetCallStateExt = null;
    private static Method methodMissedCallNotification = null;
    private static Method methodGetServiceState = null;
    private static Method methodGetHtcServiceStateExt = null;
    private static Method methodGetCurrentSlotPhoneType = null;
    private static Method methodPerformHtcPhoneActionActionExt = null;
    private static Method methodGetCompleteVoiceMailNumberExt = null;
    private static Method methodhtcCdmaExitRadioPowerSaveMode = null;
    private static Method methodHandlePinMmi = null;
    private static Method methodGetDeviceIdExt = null;
    private static Method methodGetIccOperator = null;
    private static Method methodSendAT_BRIC = null;
    private static Method methodGetNetworkOperatorExt = null;
    private static Method methodGetVTSimulatedMode = null;
    private static Method methodSetVTSimulatedMode = null;
    private static Method methodGetVTLoopBackMode = null;
    private static Method methodSetVTLoopBackMode = null;
    private static Method methodGetDefaultTelephonyManager = null;
    private static Method methodIsMultiSimEnabled = null;

    /**
     * True from API 21 upward, since KITKAT_WATCH is API 20. getCallForwardNumber uses it to
     * choose the generalGetterInternal route over the direct getCFUNumber call.
     */
    private boolean isAndroidL() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Calls the static ServiceManager.getService(srvcName) by reflection and casts the result to
     * IBinder. The result is null when nothing is registered under that name, and most callers
     * turn that null into NoSuchMethodException.
     */
    private IBinder getServiceFromServiceManager(String srvcName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method getServiceMethod = getServiceManagerGetServiceMethod();
        if (getServiceMethod != null) {
            return (IBinder) getServiceMethod.invoke(null, srvcName);
        }
        return null;
    }

    /**
     * Builds an IHtcTelephony proxy from a fresh binder on every call. Nothing caches the proxy,
     * so a restarted service is picked up by the next call. Returns null when the service is not
     * registered, and each caller decides whether to throw or fall back.
     */
    private Object getIHtcTelephony() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object iobjAsInterface = null;
        Method methodAsInterface = getIHtcTelephonyStubAsInterfaceMethod();
        IBinder b = getServiceFromServiceManager(HTCTELEPHONY_SERVICE);
        // Both the factory Method and the binder must be present; if either is missing, null is
        // returned without throwing, so the callers' null checks cover an unregistered service.
        if (methodAsInterface != null && b != null) {
            iobjAsInterface = methodAsInterface.invoke(null, b);
        }
        return iobjAsInterface;
    }

    /**
     * Same steps as getIHtcTelephony, but with the internal service name and the
     * IHtcTelephonyInternal Stub. sendAT_PushMail, isAutoNetworkSelectionMode and the Internal
     * general getter and setter use it.
     */
    private Object getIHtcTelephonyInternal() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object iobjAsInterface = null;
        Method methodAsInterface = getIHtcTelephonyInternalStubAsInterfaceMethod();
        IBinder b = getServiceFromServiceManager(HTCTELEPHONY_INTERNAL_SERVICE);
        if (methodAsInterface != null && b != null) {
            iobjAsInterface = methodAsInterface.invoke(null, b);
        }
        return iobjAsInterface;
    }

    /**
     * Wraps the binder registered as "phone" with ITelephony.Stub.asInterface. Unlike the other
     * proxy helpers, it resolves the Stub class and the asInterface Method again on every call
     * instead of caching them.
     */
    private Object getITelephony() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object iobjAsInterface = null;
        Class classITelephony = Class.forName("com.android.internal.telephony.ITelephony$Stub");
        if (classITelephony == null) {
            throw new NoSuchMethodException();
        }
        Method methodAsInterface = classITelephony.getMethod("asInterface", new Class[] {IBinder.class});
        IBinder b = getServiceFromServiceManager("phone");
        if (methodAsInterface != null && b != null) {
            iobjAsInterface = methodAsInterface.invoke(null, b);
        }
        return iobjAsInterface;
    }

    /**
     * Loads and caches the IHtcTelephony interface class. Class.forName throws
     * ClassNotFoundException rather than returning null, and the public methods turn that
     * exception into NoSuchMethodException.
     */
    private static Class getIHtcTelephonyClass() throws ClassNotFoundException {
        if (classIHtcTelephony == null) {
            classIHtcTelephony = Class.forName("com.android.internal.telephony.IHtcTelephony");
        }
        return classIHtcTelephony;
    }

    /**
     * Resolves the no-argument dualGSMPhoneEnable on the service class. It is invoked with a null
     * receiver, so the target must be static; if the call fails, dualGSMPhoneEnable falls back to
     * isMultiSimEnabled.
     */
    private static Method getDualGSMPhoneEnableMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodDualGSMPhoneEnable == null) {
            methodDualGSMPhoneEnable = getComHtcServiceHtcTelephonyManagerClass().getMethod("dualGSMPhoneEnable", new Class[] {});
        }
        return methodDualGSMPhoneEnable;
    }

    /**
     * Counterpart for dualPhoneEnable, also invoked with a null receiver; any failure there yields
     * false, with no fallback.
     */
    private static Method getDualPhoneEnableMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodDualPhoneEnable == null) {
            methodDualPhoneEnable = getComHtcServiceHtcTelephonyManagerClass().getMethod("dualPhoneEnable", new Class[] {});
        }
        return methodDualPhoneEnable;
    }

    /**
     * Caches ServiceManager.getService(String); every binder lookup in this class goes through it.
     */
    private static Method getServiceManagerGetServiceMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodServiceManagerGetService == null) {
            Class classServiceManager = Class.forName("android.os.ServiceManager");
            if (classServiceManager == null) {
                throw new NoSuchMethodException();
            }
            methodServiceManagerGetService = classServiceManager.getMethod("getService", new Class[] {String.class});
        }
        return methodServiceManagerGetService;
    }

    /**
     * Caches IHtcTelephonyInternal.Stub.asInterface(IBinder), which turns the internal service
     * binder into a proxy the reflected methods can be invoked on.
     */
    private static Method getIHtcTelephonyInternalStubAsInterfaceMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyInternalStubAsInterface == null) {
            Class classIHtcTelephonyInternalStub = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal$Stub");
            if (classIHtcTelephonyInternalStub == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyInternalStubAsInterface = classIHtcTelephonyInternalStub.getMethod("asInterface", new Class[] { IBinder.class });
        }
        return methodIHtcTelephonyInternalStubAsInterface;
    }

    /**
     * Caches IHtcTelephony.Stub.asInterface(IBinder); the proxy it returns is the receiver for
     * every IHtcTelephony method resolved below.
     */
    private static Method getIHtcTelephonyStubAsInterfaceMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyStubAsInterface == null) {
            Class classIHtcTelephonyStub = Class.forName("com.android.internal.telephony.IHtcTelephony$Stub");
            if (classIHtcTelephonyStub == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyStubAsInterface = classIHtcTelephonyStub.getMethod("asInterface", new Class[] { IBinder.class });
        }
        return methodIHtcTelephonyStubAsInterface;
    }

    /**
     * Resolves sendAT_PushMail(int, int) on IHtcTelephonyInternal. getMethod matches parameter
     * types exactly, so the primitive int.class entries must match the interface signature.
     */
    private static Method getIHtcTelephonyInternalSendAT_PushMailMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyInternalSendAT_PushMail == null) {
            Class classIHtcTelephonyInternal = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (classIHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyInternalSendAT_PushMail = classIHtcTelephonyInternal.getMethod("sendAT_PushMail", new Class[] { int.class, int.class });
        }
        return methodIHtcTelephonyInternalSendAT_PushMail;
    }

    /**
     * Caches the static getDefault of com.htc.service.HtcTelephonyManager. Most public methods
     * call it first to obtain the object that the per-feature Method is then invoked on.
     */
    private static Method getComHtcServiceHtcTelephonyManagerGetDefaultMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodComHtcServiceHtcTelephonyManagerGetDefault == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodComHtcServiceHtcTelephonyManagerGetDefault = classComHtcServiceHtcTelephonyManager.getMethod("getDefault", new Class[] {});
        }
        return methodComHtcServiceHtcTelephonyManagerGetDefault;
    }

    /**
     * Resolves getIccOperator(int) for getSimOperator. getGetIccOperator resolves the same
     * signature into a separate field, which the public getIccOperator uses.
     */
    private static Method getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodComHtcServiceHtcTelephonyManagerGetIccOperator == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodComHtcServiceHtcTelephonyManagerGetIccOperator = classComHtcServiceHtcTelephonyManager.getMethod("getIccOperator", new Class[] { int.class });
        }
        return methodComHtcServiceHtcTelephonyManagerGetIccOperator;
    }

    /**
     * Resolves isNetworkRoamingExt(int). The slot is boxed as Integer at the call site, and
     * reflection unboxes it to fit the int parameter.
     */
    private static Method getComHtcServiceHtcTelephonyManagerIsNetworkRoamingExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt = classComHtcServiceHtcTelephonyManager.getMethod("isNetworkRoamingExt", new Class[] { int.class });
        }
        return methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt;
    }

    /**
     * Resolves generalGetter(String, Bundle) on IHtcTelephonyInternal for
     * isAutoNetworkSelectionMode. getIHtcTelephonyGeneralGetterInternalMethod resolves the same
     * signature into its own field for generalGetterInternal.
     */
    private static Method getGeneralGetterMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGeneralGetter == null) {
            Class classIHtcTelephonyInternal = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (classIHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }
            methodGeneralGetter = classIHtcTelephonyInternal.getMethod("generalGetter", new Class[] {String.class, Bundle.class});
        }
        return methodGeneralGetter;
    }

    /**
     * Resolves generalGetter(String, Bundle) on IHtcTelephony, the interface wrapped around the
     * "htctelephony" binder, for the public generalGetter.
     */
    private static Method getIHtcTelephonyGeneralGetterMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyGeneralGetter == null) {
            Class classIHtcTelephony = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyGeneralGetter = classIHtcTelephony.getMethod("generalGetter", new Class[] {String.class, Bundle.class});
        }
        return methodIHtcTelephonyGeneralGetter;
    }

    /**
     * Internal-interface generalGetter used by generalGetterInternal, which getCallForwardNumber
     * relies on from API 21.
     */
    private static Method getIHtcTelephonyGeneralGetterInternalMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyGeneralGetterInternal == null) {
            Class classIHtcTelephonyInternal = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (classIHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyGeneralGetterInternal = classIHtcTelephonyInternal.getMethod("generalGetter", new Class[] {String.class, Bundle.class});
        }
        return methodIHtcTelephonyGeneralGetterInternal;
    }

    /**
     * Resolves generalSetter(String, Bundle) on IHtcTelephony for the public generalSetter.
     */
    private static Method getIHtcTelephonyGeneralSetterMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyGeneralSetter == null) {
            Class classIHtcTelephony = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyGeneralSetter = classIHtcTelephony.getMethod("generalSetter", new Class[] {String.class, Bundle.class});
        }
        return methodIHtcTelephonyGeneralSetter;
    }

    /**
     * Resolves generalSetter(String, Bundle) on IHtcTelephonyInternal for generalSetterInternal.
     */
    private static Method getIHtcTelephonyGeneralSetterInternalMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodIHtcTelephonyGeneralSetterInternal == null) {
            Class classIHtcTelephonyInternal = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (classIHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }
            methodIHtcTelephonyGeneralSetterInternal = classIHtcTelephonyInternal.getMethod("generalSetter", new Class[] {String.class, Bundle.class});
        }
        return methodIHtcTelephonyGeneralSetterInternal;
    }

    /**
     * No-argument getCFUNumber on IHtcTelephony, used by getCallForwardNumber below API 21. This
     * lookup, like most that follow, takes the interface class from getIHtcTelephonyClass instead
     * of loading it again.
     */
    private static Method getGetCFUNumberMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetCFUNumber == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodGetCFUNumber = classIHtcTelephony.getMethod("getCFUNumber", new Class[] {});
        }
        return methodGetCFUNumber;
    }

    /**
     * No-argument getDetailIccStatus; getDetailIccStatus casts its result to int[].
     */
    private static Method getGetDetailIccStatusMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetDetailIccStatus == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodGetDetailIccStatus = classIHtcTelephony.getMethod("getDetailIccStatus", new Class[] {});
        }
        return methodGetDetailIccStatus;
    }

    /**
     * getDetailIccStatusExt(int), the per-slot variant; the slot is wrapped in an Object array
     * when it is invoked.
     */
    private static Method getGetDetailIccStatusExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetDetailIccStatusExt == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodGetDetailIccStatusExt = classIHtcTelephony.getMethod("getDetailIccStatusExt", new Class[] {int.class});
        }
        return methodGetDetailIccStatusExt;
    }

    /**
     * No-argument getSubsidyLockTypes; getSubsidyLockTypes unboxes its Integer result.
     */
    private static Method getGetSubsidyLockTypesMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetSubsidyLockTypes == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodGetSubsidyLockTypes = classIHtcTelephony.getMethod("getSubsidyLockTypes", new Class[] {});
        }
        return methodGetSubsidyLockTypes;
    }

    /**
     * hasIccCardExt(int), reached only on the dual-SIM route of hasIccCardExt.
     */
    private static Method getHasIccCardExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodHasIccCardExt == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodHasIccCardExt = classIHtcTelephony.getMethod("hasIccCardExt", new Class[] {int.class});
        }
        return methodHasIccCardExt;
    }

    /**
     * No-argument showIncallScreen; the return value of the invoked method is discarded.
     */
    private static Method getShowIncallScreenMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodShowIncallScreen == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodShowIncallScreen = classIHtcTelephony.getMethod("showIncallScreen", new Class[] {});
        }
        return methodShowIncallScreen;
    }

    /**
     * getNetworkTypeExt(int). Unlike its neighbours, it loads IHtcTelephony with Class.forName
     * rather than through getIHtcTelephonyClass, so it does not fill classIHtcTelephony.
     */
    private static Method getGetNetworkTypeExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetNetworkTypeExt == null) {
            Class classIHtcTelephony = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodGetNetworkTypeExt = classIHtcTelephony.getMethod("getNetworkTypeExt", new Class[] {int.class});
        }
        return methodGetNetworkTypeExt;
    }

    /**
     * getIccState(int) on the service class rather than the binder interface; getSimState invokes
     * it on the object that getDefault returns.
     */
    private static Method getGetIccStateMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetIccState == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetIccState = classComHtcServiceHtcTelephonyManager.getMethod("getIccState", new Class[] { int.class });
        }
        return methodGetIccState;
    }

    /**
     * Looks up the interface method named by the string htcCdmaEndCall and caches it in
     * methodCDMAEndCall; the lookup goes by the string, not by the Java names.
     */
    private static Method getCDMAEndCallMethod() throws ClassNotFoundException, NoSuchMethodException{
        if (methodCDMAEndCall == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodCDMAEndCall = classIHtcTelephony.getMethod("htcCdmaEndCall", new Class[] {});
        }
        return methodCDMAEndCall;
    }

    /**
     * unBlockPin(String, String); the call site passes pin first, then newPin.
     */
    private static Method getUnBlockPinMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodUnBlockPin == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodUnBlockPin = classIHtcTelephony.getMethod("unBlockPin", new Class[] {String.class, String.class});
        }
        return methodUnBlockPin;
    }

    /**
     * supplySubsidyLockPin(String, String); invoked with code first, then pin.
     */
    private static Method getSupplySubsidyLockPinMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodSupplySubsidyLockPin == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodSupplySubsidyLockPin = classIHtcTelephony.getMethod("supplySubsidyLockPin", new Class[] {String.class, String.class});
        }
        return methodSupplySubsidyLockPin;
    }

    /**
     * supplyPinExt(String, int): the PIN, then the subscription id.
     */
    private static Method getSupplyPinExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodSupplyPinExt == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodSupplyPinExt = classIHtcTelephony.getMethod("supplyPinExt", new Class[] {String.class, int.class});
        }
        return methodSupplyPinExt;
    }

    /**
     * supplyPukExt(String, String, int): code, pin, then the subscription id.
     */
    private static Method getSupplyPukExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodSupplyPukExt == null) {
            Class classIHtcTelephony = getIHtcTelephonyClass();
            if (classIHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            methodSupplyPukExt = classIHtcTelephony.getMethod("supplyPukExt", new Class[] {String.class, String.class, int.class});
        }
        return methodSupplyPukExt;
    }

    /**
     * dialWithoutDelay(Intent); the Intent is passed through exactly as the caller gave it.
     */
    private static Method getDialWithoutDelayMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodDialWithoutDelay == null) {
            Class classIHtcTelephonyClass = getIHtcTelephonyClass();
            if (classIHtcTelephonyClass == null) {
                throw new NoSuchMethodException();
            }
            methodDialWithoutDelay = classIHtcTelephonyClass.getMethod("dialWithoutDelay", new Class[] {Intent.class});
        }
        return methodDialWithoutDelay;
    }

    /**
     * getCallStateExt(int), which returns the call state for one subscription.
     */
    private static Method getGetCallStateExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetCallStateExt == null) {
            Class classIHtcTelephonyClass = getIHtcTelephonyClass();
            if (classIHtcTelephonyClass == null) {
                throw new NoSuchMethodException();
            }
            methodGetCallStateExt = classIHtcTelephonyClass.getMethod("getCallStateExt", new Class[] {int.class});
        }
        return methodGetCallStateExt;
    }

    /**
     * The interface method is found by the string cancelMissedCallsNotification. Renaming this
     * getter or its field has no effect on the lookup, but the string must match the interface.
     */
    private static Method getCancelMissedCallNotificationMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodMissedCallNotification == null) {
            Class classIHtcTelephonyClass = getIHtcTelephonyClass();
            if (classIHtcTelephonyClass == null) {
                throw new NoSuchMethodException();
            }
            methodMissedCallNotification = classIHtcTelephonyClass.getMethod("cancelMissedCallsNotification", new Class[] {});
        }
        return methodMissedCallNotification;
    }

    /**
     * No-argument getServiceState on IHtcTelephony.
     */
    private static Method getGetServiceStateMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetServiceState == null) {
            Class classIHtcTelephonyClass = getIHtcTelephonyClass();
            if (classIHtcTelephonyClass == null) {
                throw new NoSuchMethodException();
            }
            methodGetServiceState = classIHtcTelephonyClass.getMethod("getServiceState", new Class[] {});
        }
        return methodGetServiceState;
    }

    /**
     * getHtcServiceStateExt(int) for one slot.
     */
    private static Method getGetHtcServiceStateExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetHtcServiceStateExt == null) {
            Class classIHtcTelephonyClass = getIHtcTelephonyClass();
            if (classIHtcTelephonyClass == null) {
                throw new NoSuchMethodException();
            }
            methodGetHtcServiceStateExt = classIHtcTelephonyClass.getMethod("getHtcServiceStateExt", new Class[] {int.class});
        }
        return methodGetHtcServiceStateExt;
    }

    /**
     * Loads and caches the service class for getDualGSMPhoneEnableMethod and
     * getDualPhoneEnableMethod. A ClassNotFoundException propagates and leaves the field null, so
     * the next call tries again.
     */
    private static Class getComHtcServiceHtcTelephonyManagerClass() throws ClassNotFoundException {
        if (classComHtcServiceHtcTelephonyManager == null) {
            classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
        }
        return classComHtcServiceHtcTelephonyManager;
    }

    /**
     * getCurrentSlotPhoneType(int) on the service class.
     */
    private static Method getGetCurrentSlotPhoneTypeMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetCurrentSlotPhoneType == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetCurrentSlotPhoneType = classComHtcServiceHtcTelephonyManager.getMethod("getCurrentSlotPhoneType", new Class[] {int.class});
        }
        return methodGetCurrentSlotPhoneType;
    }

    /**
     * Looks up performHtcPhoneActionExt(int, int). The Java field and getter names carry an extra
     * "Action", but only the string is used for the lookup.
     */
    private static Method getPerformHtcPhoneActionActionExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodPerformHtcPhoneActionActionExt == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodPerformHtcPhoneActionActionExt = classComHtcServiceHtcTelephonyManager.getMethod("performHtcPhoneActionExt", new Class[] {int.class, int.class});
        }
        return methodPerformHtcPhoneActionActionExt;
    }

    /**
     * getCompleteVoiceMailNumberExt(int), used by the static wrapper of the same name.
     */
    private static Method getGetCompleteVoiceMailNumberExtMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodGetCompleteVoiceMailNumberExt == null) {
            Class classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetCompleteVoiceMailNumberExt = classComHtcServiceHtcTelephonyManager.getMethod("getCompleteVoiceMailNumberExt", new Class[] {int.class});
        }
        return methodGetCompleteVoiceMailNumberExt;
    }

    /**
     * From here on, each getter catches ClassNotFoundException itself and rethrows it as
     * NoSuchMethodException, so the only checked exception it declares is NoSuchMethodException.
     */
    private static Method gethtcCdmaExitRadioPowerSaveMode() throws NoSuchMethodException {
        if (methodhtcCdmaExitRadioPowerSaveMode == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodhtcCdmaExitRadioPowerSaveMode = classComHtcServiceHtcTelephonyManager.getMethod("htcCdmaExitRadioPowerSaveMode",
                    new Class[] {});
        }
        return methodhtcCdmaExitRadioPowerSaveMode;
    }

    /**
     * No-argument sendAT_BRIC on the service class.
     */
    private static Method getSendAT_BRIC() throws NoSuchMethodException {
        if (methodSendAT_BRIC == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodSendAT_BRIC = classComHtcServiceHtcTelephonyManager.getMethod("sendAT_BRIC",
                    new Class[] {});
        }
        return methodSendAT_BRIC;
    }

    /**
     * Resolves isMultiSimEnabled() on android.telephony.TelephonyManager by name, so this class
     * compiles and loads even where that method is absent; a failed lookup becomes
     * NoSuchMethodException.
     */
    private static Method getIsMultiSimEnabled() throws NoSuchMethodException {
        if (methodIsMultiSimEnabled == null) {
            Class classTelephonyManger = null;
            try {
                classTelephonyManger = Class.forName("android.telephony.TelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classTelephonyManger == null) {
                throw new NoSuchMethodException();
            }
            methodIsMultiSimEnabled = classTelephonyManger.getMethod("isMultiSimEnabled",
                    new Class[] {});
        }
        return methodIsMultiSimEnabled;
    }

    /**
     * handlePinMmi(String, int): the MMI code, then the subscription id.
     */
    private static Method getHandlePinMmi() throws NoSuchMethodException {
        if (methodHandlePinMmi == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodHandlePinMmi = classComHtcServiceHtcTelephonyManager.getMethod("handlePinMmi",
                    new Class[] { String.class, int.class });
        }
        return methodHandlePinMmi;
    }

    /**
     * getDeviceIdExt(int) for one slot.
     */
    private static Method getGetDeviceIdExt() throws NoSuchMethodException {
        if (methodGetDeviceIdExt == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetDeviceIdExt = classComHtcServiceHtcTelephonyManager.getMethod("getDeviceIdExt",
                        new Class[] { int.class });
        }
        return methodGetDeviceIdExt;
    }

    /**
     * getNetworkOperatorExt(int) for one slot.
     */
    private static Method getGetNetworkOperatorExt() throws NoSuchMethodException {
        if (methodGetNetworkOperatorExt == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetNetworkOperatorExt = classComHtcServiceHtcTelephonyManager.getMethod("getNetworkOperatorExt",
                        new Class[] { int.class });
        }
        return methodGetNetworkOperatorExt;
    }

    /**
     * Second cache of getIccOperator(int), used by the public getIccOperator; getSimOperator goes
     * through getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod instead.
     */
    private static Method getGetIccOperator() throws NoSuchMethodException {
        if (methodGetIccOperator == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetIccOperator = classComHtcServiceHtcTelephonyManager.getMethod("getIccOperator", new Class[] { int.class });
        }
        return methodGetIccOperator;
    }

    /**
     * No-argument getVTSimulatedMode; the public getter requires its Boolean result to be
     * non-null.
     */
    private static Method getMethodGetVTSimulatedMode() throws NoSuchMethodException {
        if (methodGetVTSimulatedMode == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetVTSimulatedMode = classComHtcServiceHtcTelephonyManager.getMethod(
                    "getVTSimulatedMode", new Class[] {});
        }
        return methodGetVTSimulatedMode;
    }
    /**
     * setVTSimulatedMode(boolean). Because the parameter type is the primitive boolean.class,
     * reflection unboxes the Boolean argument.
     */
    private static Method getMethodSetVTSimulatedMode() throws NoSuchMethodException {
        if (methodSetVTSimulatedMode == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodSetVTSimulatedMode = classComHtcServiceHtcTelephonyManager.getMethod(
                    "setVTSimulatedMode", new Class[] { boolean.class });
        }
        return methodSetVTSimulatedMode;
    }
    /**
     * Resolves the static TelephonyManager.getDefault(); getTelephonyManager uses it to get an
     * instance without a Context.
     */
    private static Method getDefaultTelephonyManager() throws NoSuchMethodException {
        if (methodGetDefaultTelephonyManager == null) {
            Class classTelephonyManager = null;
            try {
                classTelephonyManager = Class.forName("android.telephony.TelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetDefaultTelephonyManager = classTelephonyManager.getMethod("getDefault", new Class[] {});
        }
        return methodGetDefaultTelephonyManager;
    }

    /**
     * Invokes getDefault with a null receiver and no arguments. Any failure, including a
     * ClassCastException from the cast, becomes NoSuchMethodException.
     */
    private static TelephonyManager getTelephonyManager() throws NoSuchMethodException {
        try {
            return (TelephonyManager) getDefaultTelephonyManager().invoke(null, (Object[]) null);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    /**
     * Asks the default TelephonyManager whether multi-SIM is enabled; dualGSMPhoneEnable uses this
     * as its fallback. If the call returns null, unboxing throws NullPointerException, and that
     * also ends as NoSuchMethodException.
     */
    private static boolean isMultiSimEnabled() throws NoSuchMethodException {
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            return (Boolean) getIsMultiSimEnabled().invoke(telephonyManager, (Object[]) null);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    /**
     * No-argument getVTLoopBackMode on the service class.
     */
    private static Method getMethodGetVTLoopBackMode() throws NoSuchMethodException {
        if (methodGetVTLoopBackMode == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodGetVTLoopBackMode = classComHtcServiceHtcTelephonyManager.getMethod(
                    "getVTLoopBackMode", new Class[] {});
        }
        return methodGetVTLoopBackMode;
    }
    /**
     * setVTLoopBackMode(boolean) on the service class.
     */
    private static Method getMethodSetVTLoopBackMode() throws NoSuchMethodException {
        if (methodSetVTLoopBackMode == null) {
            Class classComHtcServiceHtcTelephonyManager = null;
            try {
                classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (classComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            methodSetVTLoopBackMode = classComHtcServiceHtcTelephonyManager.getMethod(
                    "setVTLoopBackMode", new Class[] {boolean.class});
        }
        return methodSetVTLoopBackMode;
    }

    /**
     * Private, so sInstance is the only instance.
     */
    private HtcTelephonyManager() {    }

    /**
     * Returns the shared instance created when the class loaded; it holds no fields of its own.
     */
    public static HtcTelephonyManager getDefault() {
        return sInstance;
    }

    /**
     * Tries the service's static dualGSMPhoneEnable first. Any Throwable from the lookup or the
     * call switches to TelephonyManager.isMultiSimEnabled, and NoSuchMethodException is thrown
     * only when that fails too. For example, on a build without the service class, the
     * ClassNotFoundException leads to the fallback, and the fallback's answer is returned.
     */
    public static boolean dualGSMPhoneEnable() throws NoSuchMethodException {
        boolean bRtn = false;
        try {
            Method dualGSMPhoneEnableMethod = getDualGSMPhoneEnableMethod();
            if (dualGSMPhoneEnableMethod != null) {
                // The cast to Boolean and the unboxing into bRtn throw NullPointerException when
                // the call returns null; the Throwable handler then runs the fallback.
                bRtn = (Boolean) dualGSMPhoneEnableMethod.invoke(null, (Object[]) null);
            }
        } catch (Throwable e) {
            try {
                bRtn = isMultiSimEnabled();
            } catch (Throwable e2) {
                throw new NoSuchMethodException();
            }
        }
        return bRtn;
    }

    /**
     * Like dualGSMPhoneEnable but with no fallback: every Throwable, including a missing class, is
     * swallowed and false is returned, so callers cannot tell a single-SIM build from a missing
     * feature.
     */
    public static boolean dualPhoneEnable()  {
        boolean bRtn = false;
        try {
            Method dualPhoneEnableMethod = getDualPhoneEnableMethod();
            if (dualPhoneEnableMethod != null) {
                bRtn = (Boolean) dualPhoneEnableMethod.invoke(null, (Object[]) null);
            }
        } catch (Throwable e) {
        }
        return bRtn;
    }

    /**
     * Returns the IHtcTelephony service state, or -1 when the remote call returns null: casting
     * null to Integer and unboxing it into state throws NullPointerException, which is caught. A
     * missing service, a missing method or any other failure is logged and rethrown as
     * NoSuchMethodException.
     */
    public int getServiceState() throws NoSuchMethodException {
        int state = -1;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }
            Method getServiceStateMethod = getGetServiceStateMethod();
            if (getServiceStateMethod == null) {
                throw new NoSuchMethodException();
            }

            // An exception thrown by the remote method arrives wrapped in
            // InvocationTargetException. It therefore reaches the generic handler and becomes
            // NoSuchMethodException rather than taking the -1 route.
            state = (Integer) getServiceStateMethod.invoke(mHtcTelephonyService, new Object[]{});
        } catch (RemoteException e) {
            Log.e(TAG, "getServiceState(): RemoteException", e);
            state = -1;
        } catch (NullPointerException e) {
            e.printStackTrace();
            state = -1;
        } catch (Exception e) {
            Log.e(TAG, "getServiceState exception:" + e.toString());
            throw new NoSuchMethodException();
        }
        return state;
    }

    /**
     * Static. Gets the service object through getDefault, then calls
     * getCompleteVoiceMailNumberExt(slotId) on it. A null service object, a missing method or any
     * thrown exception becomes NoSuchMethodException, while a null voicemail number is returned as
     * null.
     */
    public static String getCompleteVoiceMailNumberExt(int slotId) throws NoSuchMethodException {
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }

            Method getCompleteVoiceMailNumberExtMethod = getGetCompleteVoiceMailNumberExtMethod();
            if (getCompleteVoiceMailNumberExtMethod == null) {
                throw new NoSuchMethodException();
            }

            return (String) getCompleteVoiceMailNumberExtMethod.invoke(mComHtcServiceHtcTelephonyManager, slotId);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    /**
     * Sends action, such as ACTION_ANSWER_RINGING_CALL (1), for slotId to the service object.
     * Nothing is declared, yet sneakyThrow lets a checked NoSuchMethodException escape. A caller
     * that wants to handle it must catch Exception or Throwable, because the compiler rejects a
     * catch of NoSuchMethodException around a call that does not declare it.
     */
    public void performHtcPhoneActionActionExt(int action, int slotId) {
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object mComHtcServiceHtcTelephonyManager = null;
            if(comHtcServiceHtcTelephonyManagerGetDefault != null){
                mComHtcServiceHtcTelephonyManager=comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object [])null);
            }
            if(mComHtcServiceHtcTelephonyManager == null){
                throw new NoSuchMethodException();
            }

            Method performHtcPhoneActionActionExtMethod = getPerformHtcPhoneActionActionExtMethod();
            if (performHtcPhoneActionActionExtMethod == null) {
                Log.w(TAG, "no getCurrentSlot1PhoneType method");
                throw new NoSuchMethodException();
            }

            // Any value the service method returns is ignored.
            performHtcPhoneActionActionExtMethod.invoke(mComHtcServiceHtcTelephonyManager, action, slotId);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw sneakyThrow(new NoSuchMethodException());
        } catch (NoSuchMethodException e) {
            // The caught exception is rethrown unchanged, message included; the other handlers
            // replace their failures with a new NoSuchMethodException that has no message.
            throw sneakyThrow(e);
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Returns the phone type the service reports for slot, unboxed from the Integer result. A null
     * result fails the unboxing and is reported as NoSuchMethodException, like every other
     * failure, thrown unchecked through sneakyThrow.
     */
    public int getCurrentSlotPhoneType(int slot) {
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }

            Method getCurrentSlotPhoneTypeMethod = getGetCurrentSlotPhoneTypeMethod();
            if (getCurrentSlotPhoneTypeMethod == null) {
                Log.w(TAG, "no getCurrentSlot1PhoneType method");
                throw new NoSuchMethodException();
            }

            return (Integer) getCurrentSlotPhoneTypeMethod.invoke(mComHtcServiceHtcTelephonyManager, slot);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw sneakyThrow(new NoSuchMethodException());
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Per-slot variant of getServiceState, with STATE_POWER_OFF (3) as the fallback. A null result
     * unboxes into a NullPointerException and yields 3, while a missing service or method is
     * logged and thrown as NoSuchMethodException.
     */
    public int getHtcServiceStateExt(int slot) throws NoSuchMethodException {
        int state = STATE_POWER_OFF;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if(mHtcTelephonyService == null){
                throw new NoSuchMethodException();
            }

            Method getHtcServiceStateExtMethod = getGetHtcServiceStateExtMethod();
            if (getHtcServiceStateExtMethod == null) {
                throw new NoSuchMethodException();
            }

            // The slot goes in an explicit Object array, which is the same as the varargs form
            // used elsewhere.
            state = (Integer) getHtcServiceStateExtMethod.invoke(mHtcTelephonyService,new Object[]{slot});
        } catch (RemoteException e) {
            Log.e(TAG, "getHtcServiceStateExt(): RemoteException", e);
            state = STATE_POWER_OFF;
        } catch (NullPointerException e) {
            e.printStackTrace();
            state = STATE_POWER_OFF;
        } catch (Exception e) {
            Log.e(TAG, "getHtcServiceStateExt exception:" + e.toString());
            throw new NoSuchMethodException();
        }
        return state;
    }

    /**
     * Asks the IHtcTelephony service to clear the missed-call notification. A NullPointerException
     * is printed and ignored, and the method then returns normally; lookup and invocation failures
     * escape as unchecked NoSuchMethodException.
     */
    public void cancelMissedCallsNotification(){
        try {
            Log.d(TAG, "cancelMissedCallsNotification");
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }

            Method cancelMissedCallsMethod = getCancelMissedCallNotificationMethod();
            if (cancelMissedCallsMethod == null) {
                throw new NoSuchMethodException();
            }

            // Method.invoke accepts (Object[]) null as an empty argument list for this no-argument
            // method.
            cancelMissedCallsMethod.invoke(mHtcTelephonyService, (Object[]) null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "cancelMissedCallsNotification() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Returns the call state for subId, starting from AudioManager.MODE_NORMAL. That value is kept
     * when the service returns null, because the unboxing NullPointerException is caught. A
     * missing service or method escapes unchecked through sneakyThrow.
     */
    public int getCallStateExt(int subId) {
        int iRval = AudioManager.MODE_NORMAL;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }

            Method getCallStateExtMethod = getGetCallStateExtMethod();
            if (getCallStateExtMethod == null) {
                throw new NoSuchMethodException();
            }

            iRval = (Integer) getCallStateExtMethod.invoke(mHtcTelephonyService, subId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "getCallStateExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
        return iRval;
    }

    /**
     * Hands intent to the service's dialWithoutDelay and returns its Boolean. A null result gives
     * false, and failures to reach the service escape as unchecked NoSuchMethodException.
     */
    public boolean dialWithoutDelay(Intent intent) {
        boolean dialWithoutDelayEnabled = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }

            Method dialWithoutDelayMethod = getDialWithoutDelayMethod();
            if (dialWithoutDelayMethod == null) {
                throw new NoSuchMethodException();
            }

            dialWithoutDelayEnabled = (Boolean)dialWithoutDelayMethod.invoke(mHtcTelephonyService, intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "dialWithoutDelay() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
        return dialWithoutDelayEnabled;
    }

    /**
     * Calls sendAT_PushMail(phoneid, enable) on the internal service and ignores its result. A
     * missing internal service or method escapes as unchecked NoSuchMethodException.
     */
    public void sendAT_PushMail(int phoneid, int enable) {
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            // This call goes to the internal service, not to IHtcTelephony.
            Object mHtcTelephonyInternal = getIHtcTelephonyInternal();
            if (mHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }

            Method methodSendAT_PushMail = getIHtcTelephonyInternalSendAT_PushMailMethod();
            if (methodSendAT_PushMail != null) {
                methodSendAT_PushMail.invoke(mHtcTelephonyInternal, phoneid, enable);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "sendAT_PushMail() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Reads the unconditional call-forward number. From API 21 it asks generalGetterInternal for
     * the key "getCFUNumber" and reads the string stored under the same key; below API 21 it calls
     * getCFUNumber directly on IHtcTelephony. Lookup failures on either route escape as unchecked
     * NoSuchMethodException.
     */
    public String getCallForwardNumber() {
        String phNo = null;
        if (isAndroidL()) {
            try {
                Bundle out = generalGetterInternal("getCFUNumber",null);
                // A null Bundle, an empty one, or a reply without the key all leave phNo null.
                if (out != null && out.size() != 0) {
                    phNo = out.getString("getCFUNumber",null);
                }
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "getCallForwardNumber() remote exception:" + e.getMessage());
                // Rethrown through sneakyThrow because getCallForwardNumber declares no checked
                // exception.
                throw sneakyThrow(e);
            }
        } else {
            try {
                // keeps the RemoteException handler below legal for the compiler
                if (false) {
                    throw (RemoteException) null;
                }
                Object mHtcTelephonyInternal = getIHtcTelephony();
                if (mHtcTelephonyInternal == null) {
                    throw new NoSuchMethodException();
                }

                Method getCFUNumberMethod = getGetCFUNumberMethod();
                if (getCFUNumberMethod == null) {
                    throw new NoSuchMethodException();
                }
                // The no-argument call returns the number as a String, and a null reply leaves
                // phNo null.
                phNo =(String) getCFUNumberMethod.invoke(mHtcTelephonyInternal,(Object[])null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                throw sneakyThrow(e);
            } catch (RemoteException e) {
                Log.w(TAG, "getCallForwardNumber() remote exception:" + e.getMessage());
            } catch (Exception e) {
                throw sneakyThrow(new NoSuchMethodException());
            }
        }
        return phNo;
    }

    /**
     * Returns the numeric SIM operator for subId. On dual-SIM builds it asks the service object's
     * getIccOperator and, on any Throwable, reads the comma-separated system property instead. On
     * single-SIM builds it answers only PHONE_SLOT1, from the context's TelephonyManager; any
     * other id is logged and gets null.
     */
    public String getSimOperator(Context context, int subId) throws NoSuchMethodException {
        String operatorNumeric = null;

        // The order matters. dualGSMPhoneEnable can throw NoSuchMethodException, which propagates
        // out of this method, but it is never called once dualPhoneEnable returns true.
        if (dualPhoneEnable() || dualGSMPhoneEnable()) {
            try {
                Method comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
                Object mComHtcServiceHtcTelephonyManager = null;
                if(comHtcServiceHtcTelephonyManagerGetDefault != null){
                    mComHtcServiceHtcTelephonyManager=comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object [])null);
                }
                if(mComHtcServiceHtcTelephonyManager == null){
                    throw new NoSuchMethodException();
                }

                Method comHtcServiceHtcTelephonyManagerGetIccOperator = getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod();
                if(comHtcServiceHtcTelephonyManagerGetIccOperator != null){
                    operatorNumeric = (String) comHtcServiceHtcTelephonyManagerGetIccOperator.invoke(mComHtcServiceHtcTelephonyManager,
                            Integer.valueOf(subId));
                }else {
                     // Reached only when the lookup yields null; the property then supplies the
                     // value.
                     operatorNumeric = getSimOperatorByProp(subId);
                }
            } catch (Throwable e) {
                // Every failure on the service route falls back to the property, including
                // ClassNotFoundException, a null service object and remote errors wrapped by
                // reflection. getSimOperatorByProp can itself throw NoSuchMethodException, which
                // propagates.
                operatorNumeric = getSimOperatorByProp(subId);
            }
        } else {
            try {
                // A null context throws NullPointerException here, and the Throwable handler turns
                // it into NoSuchMethodException.
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    throw new NoSuchMethodException();
                }
                // Example: subId 10 (PHONE_SLOT1) returns getSimOperator(), while subId 11 hits
                // the default branch, is logged, and leaves operatorNumeric null.
                switch (subId){
                    case PHONE_SLOT1:
                        operatorNumeric = telephonyManager.getSimOperator();
                        break;
                    default:
                        Log.d(TAG, "wrong phone slot in non-dual projects");
                }
            } catch (Throwable e){
                throw new NoSuchMethodException();
            }
        }
        return operatorNumeric;
    }

    /**
     * Returns the service's getIccState(slot) unboxed to int. There is no fallback value, so a
     * null result or any failure surfaces as an unchecked NoSuchMethodException.
     */
    public int getSimState(int slot){
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }

            Method getIccStateMethod = getGetIccStateMethod();
            if (getIccStateMethod == null) {
                Log.w(TAG, "no getIccState method");
                throw new NoSuchMethodException();
            }

            return (Integer) getIccStateMethod.invoke(mComHtcServiceHtcTelephonyManager, slot);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw sneakyThrow(new NoSuchMethodException());
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Returns the service's network operator string for slot, or null when the service returns
     * null; a result that is not a String is rejected. Each caught failure is logged with its
     * cause and replaced by a new NoSuchMethodException named after the caught type, so a message
     * such as "getDefault Fail" appears only in the log.
     */
    public String getNetworkOperatorExt(int slot) throws NoSuchMethodException{
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            // The inner try turns a ClassNotFoundException from loading the service class into
            // NoSuchMethodException; the outer handler then logs it and replaces it.
            try{
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            }catch (Exception e){
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if(comHtcServiceHtcTelephonyManagerGetDefault != null){
                mComHtcServiceHtcTelephonyManager=comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object [])null);
            }
            if(mComHtcServiceHtcTelephonyManager == null){
                throw new NoSuchMethodException();
            }
            Method methodGetNetworkOperatorExt = getGetNetworkOperatorExt();
            Object result = null;
            // If the method lookup yields null, result stays null and the call returns null rather
            // than throwing.
            if (methodGetNetworkOperatorExt != null) {
                result = methodGetNetworkOperatorExt.invoke(mComHtcServiceHtcTelephonyManager, slot);
            }
            // Guards the cast below: a result of the wrong type becomes NoSuchMethodException
            // instead of a ClassCastException, which these handlers do not catch.
            if(result != null && !(result instanceof String)){
                throw new NoSuchMethodException("NoSuchMethodException");
            }
            return (String) result;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Returns the ICC status array for slot, or null when the service returns null or a
     * NullPointerException is caught. Missing pieces escape as unchecked NoSuchMethodException,
     * and so does a result that fails the int[] cast, through the generic handler.
     */
    public int[] getDetailIccStatusExt(int slot) {
        int[] status = null;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }

            Method getDetailIccStatusExtMethod = getGetDetailIccStatusExtMethod();
            if(getDetailIccStatusExtMethod == null) {
                throw new NoSuchMethodException();
            }

            status = (int[]) getDetailIccStatusExtMethod.invoke(mHtcTelephonyService,new Object[] {slot});
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "getDetailIccStatusExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }

        return status;
    }

    /**
     * Same flow as getNetworkOperatorExt, but calls getDeviceIdExt(slot) on the service object. A
     * null result passes through and a result that is not a String is rejected.
     */
    public String getDeviceIdExt(int slot) throws NoSuchMethodException{
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try{
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            }catch (Exception e){
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if(comHtcServiceHtcTelephonyManagerGetDefault != null){
                mComHtcServiceHtcTelephonyManager=comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object [])null);
            }
            if(mComHtcServiceHtcTelephonyManager == null){
                throw new NoSuchMethodException();
            }
            Method methodGetDeviceIdExt = getGetDeviceIdExt();
            Object result = null;
            if (methodGetDeviceIdExt != null) {
                result = methodGetDeviceIdExt.invoke(mComHtcServiceHtcTelephonyManager, slot);
            }
            if(result != null && !(result instanceof String)){
                throw new NoSuchMethodException("NoSuchMethodException");
            }
            return (String) result;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Same flow for getIccOperator(slot). Unlike getSimOperator, it has no property fallback and
     * throws on any failure.
     */
    public String getIccOperator(int slot) throws NoSuchMethodException{
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try{
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            }catch (Exception e){
            throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if(comHtcServiceHtcTelephonyManagerGetDefault != null){
                mComHtcServiceHtcTelephonyManager=comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object [])null);
            }
            if(mComHtcServiceHtcTelephonyManager == null){
                throw new NoSuchMethodException();
            }
            Method methodGetIccOperator = getGetIccOperator();
            Object result = null;
            if(methodGetIccOperator != null){
                result = methodGetIccOperator.invoke(mComHtcServiceHtcTelephonyManager, slot);
            }
            if(result != null && !(result instanceof String)){
                throw new NoSuchMethodException("NoSuchMethodException");
            }
            return (String) result;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Returns whether the service reports roaming on slot. Every Throwable, including the unboxing
     * NullPointerException from a null result, becomes a checked NoSuchMethodException, so there
     * is no fallback to false.
     */
    public boolean isNetworkRoamingExt(int slot) throws NoSuchMethodException {
        boolean bflag = false;
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            Object mComHtcServiceHtcTelephonyManager = null;
            if(comHtcServiceHtcTelephonyManagerGetDefault != null){
                mComHtcServiceHtcTelephonyManager=comHtcServiceHtcTelephonyManagerGetDefault.invoke(null, (Object [])null);
            }
            if(mComHtcServiceHtcTelephonyManager == null){
                throw new NoSuchMethodException();
            }
            Method comHtcServiceHtcTelephonyManagerIsNetworkRoamingExt = getComHtcServiceHtcTelephonyManagerIsNetworkRoamingExtMethod();
            if(comHtcServiceHtcTelephonyManagerIsNetworkRoamingExt == null){
                Log.w(TAG, "no isNetworkRoamingExt method");
                throw new NoSuchMethodException();
            }
            // The slot is boxed for invoke, and the Boolean result is unboxed into bflag.
            bflag = (Boolean) comHtcServiceHtcTelephonyManagerIsNetworkRoamingExt.invoke(mComHtcServiceHtcTelephonyManager,
                    slot);
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return bflag;
    }

    /**
     * Returns the network type for subId, defaulting to TelephonyManager.NETWORK_TYPE_UNKNOWN.
     * Unlike most methods here, an unregistered service does not throw: the call is skipped and
     * the default is returned. A null result unboxes into a NullPointerException and also yields
     * the default; other failures are logged and thrown as NoSuchMethodException.
     */
    public int getNetworkTypeExt(int subId) throws NoSuchMethodException {
        int netType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object multiMobileService = getIHtcTelephony();
            if(multiMobileService != null){
                Method getNetworkTypeExtMethod = getGetNetworkTypeExtMethod();
                if (getNetworkTypeExtMethod == null) {
                    throw new NoSuchMethodException();
                }
                // Runs only when the service exists; otherwise netType keeps NETWORK_TYPE_UNKNOWN.
                netType = (Integer) getNetworkTypeExtMethod.invoke(multiMobileService,subId);
            }
        } catch (RemoteException e) {
            // ignored, the unknown network type is returned
        } catch (NullPointerException e) {
            // ignored, the unknown network type is returned
        } catch (Exception e) {
            Log.e(TAG, "getNetworkTypeExt exception"+e.toString());
            throw new NoSuchMethodException();
        }
        return netType;
    }

    /**
     * Asks the service to show its in-call screen. It returns normally after a caught
     * NullPointerException, and reports missing pieces or other logged failures as unchecked
     * NoSuchMethodException.
     */
    public void showIncallScreen() {
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }

            Method showIncallScreenMethod = getShowIncallScreenMethod();
            if (showIncallScreenMethod == null) {
                throw new NoSuchMethodException();
            }
            showIncallScreenMethod.invoke(mHtcTelephonyService, (Object[]) null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "showIncallScreen() remote exception:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Reports whether subId has a SIM card. dualGSMPhoneEnable is always evaluated first, and its
     * NoSuchMethodException escapes unchecked. On single-SIM builds only PHONE_SLOT1 is checked,
     * through the context's TelephonyManager, and a null context or any other id yields false; on
     * dual builds the service's hasIccCardExt answers.
     */
    public boolean hasIccCardExt(Context context, int subId) {
        boolean hasIccCard = false;
        boolean dualGSMEnabled;
        try {
            dualGSMEnabled = dualGSMPhoneEnable();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
        // Example: with both checks false and subId 11 (PHONE_SLOT2), the default branch returns
        // false without touching the service.
        if (!dualGSMEnabled && !dualPhoneEnable()) {
            switch (subId) {
                case PHONE_SLOT1 :
                    if (context == null) {
                        return hasIccCard;
                    }
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    hasIccCard = telephonyManager.hasIccCard();
                    break;
                default :
                    return hasIccCard;
            }
            return hasIccCard;
        }
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }
            Method hasIccCardExtMethod = getHasIccCardExtMethod();
            if(hasIccCardExtMethod == null) {
                throw new NoSuchMethodException();
            }
            // A null Boolean from the service throws NullPointerException during unboxing, and the
            // handler below returns false for it.
            hasIccCard =  (Boolean) hasIccCardExtMethod.invoke(mHtcTelephonyService,new Object[] {subId});
            return hasIccCard;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return hasIccCard;
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "hasIccCardExt() remote exception:" + e.getMessage());
            return hasIccCard;
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
    }

    /**
     * Asks the service to end the call through htcCdmaEndCall and returns its Boolean, or false
     * when the result is null. Lookup and invocation failures escape as unchecked
     * NoSuchMethodException.
     */
    public boolean htcCdmaEndCall() {
        boolean bEndCall = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }
            Method cdmaEndCallMethod = getCDMAEndCallMethod();
            if (cdmaEndCallMethod == null) {
                throw new NoSuchMethodException();
            }
            bEndCall = (Boolean) cdmaEndCallMethod.invoke(mHtcTelephonyService, (Object[]) null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "showIncallScreen() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
        return bEndCall;
    }

    /**
     * Invokes the service object's htcCdmaExitRadioPowerSaveMode with no arguments and discards
     * the result. Any lookup or reflection failure is logged and replaced by a
     * NoSuchMethodException named after the caught type.
     */
    public void htcCdmaExitRadioPowerSaveMode() throws NoSuchMethodException{
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method htcCdmaExitRadioPowerSaveModeMethod = gethtcCdmaExitRadioPowerSaveMode();
            if (htcCdmaExitRadioPowerSaveModeMethod != null) {
                htcCdmaExitRadioPowerSaveModeMethod.invoke(mComHtcServiceHtcTelephonyManager,
                        (Object[]) null);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Same pattern for sendAT_BRIC. Nothing is returned, so the only sign of success is that no
     * exception is thrown.
     */
    public void sendAT_BRIC() throws NoSuchMethodException{
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method sendAT_BRICMethod = getSendAT_BRIC();
            if (sendAT_BRICMethod != null) {
                sendAT_BRICMethod.invoke(mComHtcServiceHtcTelephonyManager,
                        (Object[]) null);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Slot-less form of getDetailIccStatusExt: returns the service's int[] or null, with the same
     * exception rules.
     */
    public int[] getDetailIccStatus() {
        int[] status = null;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyService = getIHtcTelephony();
            if (mHtcTelephonyService == null) {
                throw new NoSuchMethodException();
            }
            Method getDetailIccStatusMethod = getGetDetailIccStatusMethod();
            if (getDetailIccStatusMethod == null) {
                throw new NoSuchMethodException();
            }
            status = (int[]) getDetailIccStatusMethod.invoke(mHtcTelephonyService,(Object [])null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "getDetailIccStatus() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }

        return status;
    }

    /**
     * Reads the VT simulated mode from the service object. Unlike the String getters, a null
     * result is not passed through but becomes NoSuchMethodException, so any value that is
     * returned came from the service.
     */
    public boolean getVTSimulatedMode() throws NoSuchMethodException {
        Object result = null;
        boolean bflag = false;
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method methodGetVTSimulatedMode = getMethodGetVTSimulatedMode();
            if (methodGetVTSimulatedMode != null) {
                result = methodGetVTSimulatedMode.invoke(mComHtcServiceHtcTelephonyManager, (Object[]) null);
            }
            // A missing method also leaves result null, so both cases end in the same exception.
            if (result == null) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }
            // result is non-null here. A value that is not a Boolean would throw
            // ClassCastException, which none of these handlers catch.
            bflag = (Boolean) result;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return bflag;
    }
    /**
     * Passes bEnable to setVTSimulatedMode; it is boxed for invoke and unboxed by reflection for
     * the boolean parameter. Failures are logged and replaced in the same pattern.
     */
    public void setVTSimulatedMode(boolean bEnable) throws NoSuchMethodException {
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method methodSetVTSimulatedMode = getMethodSetVTSimulatedMode();
            if (methodSetVTSimulatedMode != null) {
                methodSetVTSimulatedMode.invoke(mComHtcServiceHtcTelephonyManager, bEnable);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }
    /**
     * Loop-back counterpart of getVTSimulatedMode, with the same rule that a null result throws.
     */
    public boolean getVTLoopBackMode() throws NoSuchMethodException {
        Object result = null;
        boolean bflag = false;
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method methodGetVTLoopBackMode = getMethodGetVTLoopBackMode();
            if (methodGetVTLoopBackMode != null) {
                result = methodGetVTLoopBackMode.invoke(mComHtcServiceHtcTelephonyManager, (Object[]) null);
            }
            if (result == null) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }
            bflag = (Boolean) result;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return bflag;
    }
    /**
     * Sets the loop-back mode, in the same way as setVTSimulatedMode.
     */
    public void setVTLoopBackMode(boolean bEnable) throws NoSuchMethodException {
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method methodSetVTLoopBackMode = getMethodSetVTLoopBackMode();
            if (methodSetVTLoopBackMode != null) {
                methodSetVTLoopBackMode.invoke(mComHtcServiceHtcTelephonyManager, bEnable);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }
    /**
     * Returns the subsidy lock type value, or 0 when the service returns null. The call uses the
     * varargs form of invoke with no arguments.
     */
    public int getSubsidyLockTypes() {
        int type = 0;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            Method getSubsidyLockTypesMethod = getGetSubsidyLockTypesMethod();
            if (getSubsidyLockTypesMethod == null) {
                throw new NoSuchMethodException();
            }
            // A null result fails unboxing; the NullPointerException is printed and type stays 0.
            type = (Integer) getSubsidyLockTypesMethod.invoke(mHtcTelephony);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG,"getSubsidyLockTypes() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }

        return type;
    }

    /**
     * Passes code and subId to the service's handlePinMmi and returns its Boolean. Anything but a
     * non-null Boolean, a null result included, counts as failure and is reported as
     * NoSuchMethodException; lookup and reflection errors are logged and replaced the same way.
     */
    public boolean  handlePinMmi(String code, int subId) throws NoSuchMethodException {
        Object result = null;
        try {
            Method comHtcServiceHtcTelephonyManagerGetDefault;
            try {
                comHtcServiceHtcTelephonyManagerGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            Object mComHtcServiceHtcTelephonyManager = null;
            if (comHtcServiceHtcTelephonyManagerGetDefault != null) {
                mComHtcServiceHtcTelephonyManager = comHtcServiceHtcTelephonyManagerGetDefault.invoke(null,
                        (Object[]) null);
            }
            if (mComHtcServiceHtcTelephonyManager == null) {
                throw new NoSuchMethodException();
            }
            Method methodHandlePinMmi = getHandlePinMmi();
            if (methodHandlePinMmi != null) {
                result = methodHandlePinMmi.invoke(mComHtcServiceHtcTelephonyManager,
                        code, subId);
            }
            if (result != null && (result instanceof Boolean)) {
                // The instanceof test has already excluded null and other types, so this cast
                // cannot fail.
                return (Boolean)result;
            } else {
                throw new NoSuchMethodException("NoSuchMethodException");
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Asks the service to unblock the PIN with pin and newPin, and returns the service's Boolean,
     * or false when it is null.
     */
    public boolean unBlockPin(String pin, String newPin) {
        boolean bUnBlockPin = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            Method unBlockPinMethod = getUnBlockPinMethod();
            if (unBlockPinMethod == null) {
                throw new NoSuchMethodException();
            }
            bUnBlockPin = (Boolean)unBlockPinMethod.invoke(mHtcTelephony, new Object[]{pin, newPin});
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG,"unBlockPin() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }

        return bUnBlockPin;
    }

    /**
     * Supplies code and pin to the service's subsidy-lock check; a null result gives false.
     */
    public boolean supplySubsidyLockPin(String code, String pin) {
        boolean bSupplySubsidyLockPin = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            Method supplySubsidyLockPinMethod = getSupplySubsidyLockPinMethod();
            if (supplySubsidyLockPinMethod == null) {
                throw new NoSuchMethodException();
            }
            bSupplySubsidyLockPin = (Boolean)supplySubsidyLockPinMethod.invoke(mHtcTelephony,
                    new Object[]{code, pin});
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "supplySubsidyLockPin() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
        return bSupplySubsidyLockPin;
    }

    /**
     * Supplies pin for subId. subId is boxed in the argument array, and reflection unboxes it for
     * the int parameter.
     */
    public boolean supplyPinExt(String pin, int subId) {
        Log.d(TAG,"supplyPinExt");
        boolean bSupplyPinExt = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            Method supplyPinExtMethod = getSupplyPinExtMethod();
            if (supplyPinExtMethod == null) {
                throw new NoSuchMethodException();
            }
            bSupplyPinExt = (Boolean)supplyPinExtMethod.invoke(mHtcTelephony, new Object[]{pin,subId});
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "supplyPinExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
        return bSupplyPinExt;
    }

    /**
     * Supplies the PUK code and the new pin for subId; a null result gives false.
     */
    public boolean supplyPukExt(String code, String pin, int subId) {
        Log.d(TAG,"supplyPukExt");
        boolean bSupplyPukExt = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            Method supplyPukExtMethod = getSupplyPukExtMethod();
            if (supplyPukExtMethod == null) {
                throw new NoSuchMethodException();
            }
            bSupplyPukExt = (Boolean)supplyPukExtMethod.invoke(mHtcTelephony, new Object[]{code, pin, subId});
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "supplyPukExt() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }

        return bSupplyPukExt;
    }

    /**
     * Forwards key and arg to IHtcTelephony.generalGetter and returns the reply Bundle as it
     * comes, possibly null. Every failure, including a result that is not a Bundle and fails the
     * cast, is logged and thrown as a checked NoSuchMethodException.
     */
    public Bundle generalGetter(String key, Bundle arg) throws NoSuchMethodException {
        try {
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }
            Method generalGetter = getIHtcTelephonyGeneralGetterMethod();
            if (generalGetter == null) {
                throw new NoSuchMethodException();
            }
            return (Bundle) generalGetter.invoke(mHtcTelephony, new Object[] {key, arg});
        } catch (Exception e) {
            Log.e(TAG, "generalGetter exception" + e.toString());
            throw new NoSuchMethodException();
        }
    }

    /**
     * Asks the internal service whether automatic network selection is on for subId. The request
     * Bundle carries subId under "arg1", and the key string names the query. The boolean stored
     * under that same key in the reply is returned, and Bundle.getBoolean gives false when the key
     * is missing.
     */
    public boolean isAutoNetworkSelectionMode(int subId) {
        Bundle out = null;
        boolean retValue = false;
        try {
            // keeps the RemoteException handler below legal for the compiler
            if (false) {
                throw (RemoteException) null;
            }
            Object mHtcTelephonyInternal = getIHtcTelephonyInternal();
            if (mHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }

            // The Method comes from getGeneralGetterMethod. It names the same interface method
            // that generalGetterInternal resolves, but keeps its own cache field.
            Method mGeneralGetter = getGeneralGetterMethod();
            if (mGeneralGetter != null) {
                Bundle in = new Bundle();
                in.putInt("arg1", subId);
                Object result = mGeneralGetter.invoke(mHtcTelephonyInternal, new Object[]{"isAutoNetworkSelectionMode", in});
                // instanceof is false for null, so a null reply takes the else branch and throws
                // instead of returning false.
                if(result instanceof Bundle) {
                    out = (Bundle) (result);
                    if (out != null) {
                        retValue = out.getBoolean("isAutoNetworkSelectionMode");
                    }
                }
                else {
                    throw new NoSuchMethodException();
                }
                return retValue;
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            Log.w(TAG, "isAutoNetworkSelectionMode() remote exception:" + e.getMessage());
        } catch (Exception e) {
            throw sneakyThrow(new NoSuchMethodException());
        }
        // Reached only after a caught NullPointerException or RemoteException; the normal route
        // returns from inside the try.
        return false;
    }

    /**
     * Same as generalGetter but on the internal service; getCallForwardNumber relies on it from
     * API 21.
     */
    public Bundle generalGetterInternal(String key, Bundle inBundle) throws NoSuchMethodException {
        try {
            Object mHtcTelephonyInternal = getIHtcTelephonyInternal();
            if (mHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }

            Method mGeneralGetter = getIHtcTelephonyGeneralGetterInternalMethod();
            if (mGeneralGetter == null){
                throw new NoSuchMethodException();
            }

            return (Bundle) mGeneralGetter.invoke(mHtcTelephonyInternal, new Object[]{key,inBundle});
        } catch (Exception e) {
            Log.e(TAG, "generalGetter exception" + e.toString());
            throw new NoSuchMethodException();
        }
    }

    /**
     * Forwards key and arg to IHtcTelephony.generalSetter and returns its reply Bundle. Failures
     * are logged and thrown as NoSuchMethodException.
     */
    public Bundle generalSetter(String key, Bundle arg) throws NoSuchMethodException {
        try {
            Object mHtcTelephony = getIHtcTelephony();
            if (mHtcTelephony == null) {
                throw new NoSuchMethodException();
            }

            Method mGeneralSetter = getIHtcTelephonyGeneralSetterMethod();
            if (mGeneralSetter == null) {
                throw new NoSuchMethodException();
            }

            return (Bundle) mGeneralSetter.invoke(mHtcTelephony, new Object[] {key, arg});
        } catch (Exception e) {
            Log.e(TAG, "generalSetter exception" + e.toString());
            throw new NoSuchMethodException();
        }
    }

    /**
     * Internal-service counterpart of generalSetter, with the same failure handling.
     */
    public Bundle generalSetterInternal(String key, Bundle arg) throws NoSuchMethodException {
        try {
            Object mHtcTelephonyInternal = getIHtcTelephonyInternal();
            if (mHtcTelephonyInternal == null) {
                throw new NoSuchMethodException();
            }
            Method mGeneralSetterInternal = getIHtcTelephonyGeneralSetterInternalMethod();
            if (mGeneralSetterInternal == null) {
                throw new NoSuchMethodException();
            }
            return (Bundle) mGeneralSetterInternal.invoke(mHtcTelephonyInternal, new Object[] {key, arg});
        } catch (Exception e) {
            Log.e(TAG, "generalSetterInternal exception " + e.toString());
            throw new NoSuchMethodException();
        }
    }

    /**
     * Reads the SIM operator for one slot from the comma-separated system property, with one entry
     * per slot index. PHONE_SLOT1 and PHONE_SLOT2 map to indexes 0 and 1; any other value is used
     * as an index unchanged.
     */
    private static String getSimOperatorByProp(int subId) throws NoSuchMethodException {
        if (PHONE_SLOT1 == subId) {
            subId = 0;
        } else if (PHONE_SLOT2 == subId) {
            subId = 1;
        }
        Object[] objectArray = {PROPERTY_ICC_OPERATOR_NUMERIC};
        Object o = null;
        try {
            // HtcReflector.invokeMethod is given the class name "android.os.SystemProperties", the
            // argument array, the method name "get" and the parameter types, and its result is
            // cast to String.
            o = HtcReflector.invokeMethod("android.os.SystemProperties", objectArray, "get",
                    new Class[]{String.class});
            String operator = (String) o;
            if (operator != null && operator.length() > 0) {
                // Example: a property of "111,222" splits to ["111","222"], so PHONE_SLOT2 returns
                // "222". "111," splits to a single element because split drops trailing empty
                // strings, so PHONE_SLOT2 then gets the empty string from the fall-through below.
                String value[] = operator.split(",");
                if (subId >= 0 && subId < value.length) {
                    return (value[subId] != null) ? value[subId] : "";
                }
            }
            // A null or empty property and an index out of range all give the empty string, not
            // null.
            return "";
        } catch (Exception e) {
            Log.w(TAG, "no isNetworkRoamingExt method",e);
            throw new NoSuchMethodException();
        }
    }

    // Rethrows a checked exception from methods that do not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the object is thrown as it is. T is inferred
        // as RuntimeException at the call sites, and the RuntimeException return type is never
        // produced; it only lets callers write throw sneakyThrow(e) so the compiler treats that
        // line as ending the method.
        throw (T) thrown;
    }
}
