/*
 * Holds telephony constants read once, at class initialization, through ReflectionUtils, from the
 * platform's PhoneConstants class and from a wrapper class. Every int lookup passes -1 as its
 * third argument.
 */
package com.htc.lockscreen.wrapper;

public class PhoneConstantsReflection {
    private final static String TAG = "PhoneConstantsReflection";
    private final static String mINTERNELCLASS = "com.android.internal.telephony.PhoneConstants";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.PhoneConstantsWrapper";

    /**
     * SUB1 and SUB2 are final; the other values are plain static fields that other code can
     * reassign after initialization.
     */
    public static final int SUB1 = ReflectionUtils.getIntField(mINTERNELCLASS, "SUB1", -1);
    public static final int SUB2 = ReflectionUtils.getIntField(mINTERNELCLASS, "SUB2", -1);
    public static String SLOT_KEY = ReflectionUtils.getStringField(mINTERNELCLASS, "SLOT_KEY");
    public static String SUBSCRIPTION_KEY = ReflectionUtils.getStringField(mINTERNELCLASS, "SUBSCRIPTION_KEY");

    public static int PIN_RESULT_SUCCESS = ReflectionUtils.getIntField(mCLASS, "PIN_RESULT_SUCCESS", -1);
    public static int PIN_PASSWORD_INCORRECT = ReflectionUtils.getIntField(mCLASS, "PIN_PASSWORD_INCORRECT", -1);
    public static int PIN_GENERAL_FAILURE = ReflectionUtils.getIntField(mCLASS, "PIN_GENERAL_FAILURE", -1);

}
