/*
 * Exposes two trust-agent flag values read once, during class initialisation, from a wrapper class
 * through ReflectionUtils.getIntField, with 0 passed as the default for each.
 */
package com.htc.lockscreen.wrapper;

public class TrustAgentServiceReflection {
    public final static String CLASS = "com.htc.lockscreen.framework.wrapper.TrustAgentServiceWrapper";

    public static final int FLAG_GRANT_TRUST_INITIATED_BY_USER = ReflectionUtils
            .getIntField(CLASS, "FLAG_GRANT_TRUST_INITIATED_BY_USER", 0);

    public static final int FLAG_GRANT_TRUST_DISMISS_KEYGUARD = ReflectionUtils.getIntField(CLASS,
        "FLAG_GRANT_TRUST_DISMISS_KEYGUARD", 0);

    private static final String FAILED_FLAG_GRANT_TRUST_INITIATED_BY_USER = "FLAG_GRANT_TRUST_INITIATED_BY_USER";
    private static final String FAILED_FLAG_GRANT_TRUST_DISMISS_KEYGUARD = "FLAG_GRANT_TRUST_DISMISS_KEYGUARD";

}
