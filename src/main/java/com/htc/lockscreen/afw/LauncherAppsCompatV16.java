package com.htc.lockscreen.afw;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

/**
 * Pre-Lollipop implementation: with a single user there is no profile to pick, so the component's
 * main activity is started from this context.
 */
public class LauncherAppsCompatV16 extends LauncherAppsCompat {
    private Context mContext;

    LauncherAppsCompatV16(Context context) {
        this.mContext = context;
    }

    @Override
    public void startActivityForProfile(ComponentName component, UserHandle user, Rect sourceBounds, Bundle opts) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setSourceBounds(sourceBounds);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.mContext.startActivity(intent, opts);
    }
}
