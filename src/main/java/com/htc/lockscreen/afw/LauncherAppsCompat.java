/*
 * Chooses and keeps one process-wide launcher helper that starts an app's main activity in a given
 * user profile: the LauncherApps-backed VL class when MyUtil.isLmpOrAbove() is true, otherwise the
 * V16 class.
 */
package com.htc.lockscreen.afw;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import com.htc.lockscreen.util.MyUtil;

public abstract class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    private static Object sInstanceLock = new Object();

    protected LauncherAppsCompat() {
    }

    public static LauncherAppsCompat getInstance(Context context) {
        // The lock makes the null check and the assignment one step, so callers racing on first
        // use get the same instance; later calls ignore their Context argument.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                if (MyUtil.isLmpOrAbove()) {
                    sInstance = new LauncherAppsCompatVL(context);
                } else {
                    sInstance = new LauncherAppsCompatV16(context);
                }
            }
            return sInstance;
        }
    }

    public abstract void startActivityForProfile(ComponentName componentName, UserHandle userHandle, Rect rect, Bundle bundle);
}
