/*
 * Stand-in for the host framework's WindowManagerWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/WindowManagerReflection) for why the screen went off (an admin's lock now or
 * the user) and for the window's hidden layout parameters; here they are the platform's own
 * values and fields. Android 15 has no PRIVATE_FLAG_SET_NEEDS_MENU_KEY, so that flag reads as none.
 */
package com.htc.lockscreen.framework.wrapper;

import android.view.WindowManager;
import android.view.WindowManagerPolicyConstants;

public class WindowManagerWrapper {
    public static final int OFF_BECAUSE_OF_ADMIN = WindowManagerPolicyConstants.OFF_BECAUSE_OF_ADMIN;
    public static final int OFF_BECAUSE_OF_USER = WindowManagerPolicyConstants.OFF_BECAUSE_OF_USER;

    public static final int TYPE_BOOT_PROGRESS = WindowManager.LayoutParams.TYPE_BOOT_PROGRESS;
    public static final int PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED =
            WindowManager.LayoutParams.PRIVATE_FLAG_FORCE_HARDWARE_ACCELERATED;
    public static final int INPUT_FEATURE_DISABLE_USER_ACTIVITY =
            WindowManager.LayoutParams.INPUT_FEATURE_DISABLE_USER_ACTIVITY;

    public static void addInputFeatures(WindowManager.LayoutParams layoutParams, long features) {
        layoutParams.inputFeatures |= (int) features;
    }

    public static void addPrivateFlags(WindowManager.LayoutParams layoutParams, long privateFlags) {
        layoutParams.privateFlags |= (int) privateFlags;
    }

    public static void userActivityTimeout(WindowManager.LayoutParams layoutParams, long millis) {
        layoutParams.userActivityTimeout = millis;
    }
}
