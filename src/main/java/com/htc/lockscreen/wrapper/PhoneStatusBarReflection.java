/*
 * Reads two keyguard fade timing values once, at class load, from the wrapper class's public
 * static fields; each is 0 when the lookup fails.
 */
package com.htc.lockscreen.wrapper;

public class PhoneStatusBarReflection {

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.PhoneStatusBarWrapper";
    public static final int FADE_KEYGUARD_START_DELAY = ReflectionUtils.getIntField(CLASS_NAME, "FADE_KEYGUARD_START_DELAY", 0);
    public static final int FADE_KEYGUARD_DURATION = ReflectionUtils.getIntField(CLASS_NAME, "FADE_KEYGUARD_DURATION", 0);

}
