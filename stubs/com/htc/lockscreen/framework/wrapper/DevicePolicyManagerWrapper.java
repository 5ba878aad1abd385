/*
 * Stand-in for the host framework's DevicePolicyManagerWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/DevicePolicyManagerReflection) for the device admins' per-user policies;
 * here each is the platform's own answer for all admins (a null admin) of the process's user.
 */
package com.htc.lockscreen.framework.wrapper;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

public class DevicePolicyManagerWrapper {
    /** The strictest time to lock that the admins set, in ms; 0 for none. */
    public static long getMaximumTimeToLockForUserAndProfiles(DevicePolicyManager dpm, int userHandle) {
        return dpm.getMaximumTimeToLock(null);
    }

    public static int getKeyguardDisabledFeatures(DevicePolicyManager dpm, ComponentName who, int userHandle) {
        return dpm.getKeyguardDisabledFeatures(who);
    }

    public static int getMaximumFailedPasswordsForWipe(DevicePolicyManager dpm, ComponentName admin, int userHandle) {
        return dpm.getMaximumFailedPasswordsForWipe(admin);
    }
}
