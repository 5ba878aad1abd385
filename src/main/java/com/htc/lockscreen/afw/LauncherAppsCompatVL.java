/*
 * Starts an app's main activity in a chosen user profile by handing every call straight to the
 * system LauncherApps service.
 */
package com.htc.lockscreen.afw;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

public class LauncherAppsCompatVL extends LauncherAppsCompat {
    private LauncherApps mLauncherApps;

    LauncherAppsCompatVL(Context context) {
        // The service is looked up once per instance, and because getInstance caches the instance,
        // one reference serves the whole process.
        this.mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public void startActivityForProfile(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts) {
        this.mLauncherApps.startMainActivity(component, user, sourceBounds, opts);
    }
}
