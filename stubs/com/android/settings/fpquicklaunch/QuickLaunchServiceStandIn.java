/*
 * Stand-in for the Settings app's fingerprint quick-launch service (action
 * "com.htc.settings.action.fpquicklaunch.BIND_SERVICE" in package com.android.settings), which
 * is not on this device. It keeps the table of finger index to app that the user sets up in
 * Settings; a bound client's transaction 0 gets it back as a Bundle whose "quick_launch_app" list
 * holds "finger:intent-URI" strings (Intent.toUri(0)). Each change is announced with the broadcast
 * "com.htc.intent.action.FINGER_PRINT_QUICK_LAUNCH_APP_CHANGED", as the Settings app does.
 */
package com.android.settings.fpquicklaunch;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class QuickLaunchServiceStandIn extends Binder {
    public static final String ACTION_BIND = "com.htc.settings.action.fpquicklaunch.BIND_SERVICE";
    public static final String PACKAGE = "com.android.settings";
    private static final String ACTION_CHANGED = "com.htc.intent.action.FINGER_PRINT_QUICK_LAUNCH_APP_CHANGED";

    private final Context mContext;
    private final Map<Integer, String> mApps = new TreeMap<Integer, String>();

    public QuickLaunchServiceStandIn(Context context) {
        mContext = context;
    }

    /** Sets the app that finger fingerIndex opens; a null intent removes it. */
    public void setApp(int fingerIndex, Intent app) {
        synchronized (mApps) {
            if (app != null) {
                mApps.put(fingerIndex, app.toUri(0));
            } else {
                mApps.remove(fingerIndex);
            }
        }
        mContext.sendBroadcast(new Intent(ACTION_CHANGED));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 0 || reply == null) {
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        synchronized (mApps) {
            for (Map.Entry<Integer, String> entry : mApps.entrySet()) {
                list.add(entry.getKey() + ":" + entry.getValue());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("quick_launch_app", list);
        reply.writeBundle(bundle);
        return true;
    }
}
