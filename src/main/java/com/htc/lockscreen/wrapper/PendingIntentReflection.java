/*
 * Reads details of a PendingIntent through static methods of a framework wrapper class, looked up
 * by reflection on each call.
 */
package com.htc.lockscreen.wrapper;

import android.app.PendingIntent;
import android.content.Intent;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class PendingIntentReflection {

    private final static String TAG = "PendingIntentRef";
    private final static String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.PendingIntentWrapper";

    /**
     * Returns the wrapper's Intent for this PendingIntent, or null when the class or method is
     * missing or the call throws.
     */
    public static Intent getIntent(PendingIntent pendingIntent){
        Intent intent = null;
        try {
            Class pendingIntentClass = Class.forName(CLASS_NAME);
            if (null != pendingIntentClass) {
                Method getIntentMethod = pendingIntentClass.getMethod("getIntent", new Class[]{PendingIntent.class});
                if (null != getIntentMethod) {
                    intent = (Intent) getIntentMethod.invoke(null, pendingIntent);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getIntent e: " + e);
        }
        return intent;
    }

    /**
     * Returns false on any failure. A null result from the wrapper also ends as false, because
     * unboxing it throws inside the try.
     */
    public static boolean isActivity(PendingIntent pendingIntent){
        boolean isActivity = false;
        try {
            Class pendingIntentClass = Class.forName(CLASS_NAME);
            if (null != pendingIntentClass) {
                Method isActivity_M = pendingIntentClass.getMethod("isActivity", new Class[]{PendingIntent.class});
                if (null != isActivity_M) {
                    isActivity = (Boolean) isActivity_M.invoke(null, pendingIntent);
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "isActivity e: " + e);
        }
        return isActivity;
    }

}
