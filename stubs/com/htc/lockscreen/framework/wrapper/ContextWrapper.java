/*
 * Stand-in for the host framework's ContextWrapper (com.htc.lockscreen.framework.wrapper), which
 * the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/ContextReflection) for the per-user Context calls that are hidden in the
 * public SDK; here each one is the platform's own call on the given context.
 */
package com.htc.lockscreen.framework.wrapper;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

public class ContextWrapper {
    public static final String STATUS_BAR_SERVICE = Context.STATUS_BAR_SERVICE;

    public static boolean bindServiceAsUser(Context context, Intent service, ServiceConnection connection,
            int flags, UserHandle user) {
        return context.bindServiceAsUser(service, connection, flags, user);
    }

    public static Context createPackageContextAsUser(Context context, String packageName, int flags, int userId)
            throws PackageManager.NameNotFoundException {
        return context.createPackageContextAsUser(packageName, flags, UserHandle.of(userId));
    }

    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return context.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }

    public static void startActivityAsUser(Context context, Intent intent, UserHandle user) {
        context.startActivityAsUser(intent, user);
    }

    public static ComponentName startServiceAsUser(Context context, Intent service, UserHandle user) {
        return context.startServiceAsUser(service, user);
    }

    public static boolean stopServiceAsUser(Context context, Intent service, UserHandle user) {
        return context.stopServiceAsUser(service, user);
    }
}
