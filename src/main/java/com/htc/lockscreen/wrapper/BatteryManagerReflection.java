/*
 * Holds three extra-key strings for battery intents, each read by name once at class
 * initialization: two from the battery wrapper, and EXTRA_SUPPORT_EXTENSION straight from
 * android.os.BatteryManager.
 */
package com.htc.lockscreen.wrapper;

public class BatteryManagerReflection {

    private static final String TAG = "BroadcastRevierReflection";
    private static final String mFRAMEWORKCLASS = "android.os.BatteryManager";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.BatteryManagerWrapper";
    public static final String EXTRA_MAX_CHARGING_VOLTAGE = ReflectionUtils.getStringField(mCLASS, "EXTRA_MAX_CHARGING_VOLTAGE");
    public static final String EXTRA_SUPPORT_EXTENSION = ReflectionUtils.getStringField(mFRAMEWORKCLASS, "EXTRA_SUPPORT_EXTENSION");
    public static final String EXTRA_MAX_CHARGING_CURRENT = ReflectionUtils.getStringField(mCLASS, "EXTRA_MAX_CHARGING_CURRENT");
}
