/*
 * Stand-in for the host framework's PendingIntentWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/PendingIntentReflection) for PendingIntent's hidden isActivity and
 * getIntent; here they are the platform's own.
 */
package com.htc.lockscreen.framework.wrapper;

import android.app.PendingIntent;
import android.content.Intent;

public class PendingIntentWrapper {
    public static boolean isActivity(PendingIntent pendingIntent) {
        return pendingIntent.isActivity();
    }

    public static Intent getIntent(PendingIntent pendingIntent) {
        return pendingIntent.getIntent();
    }
}
