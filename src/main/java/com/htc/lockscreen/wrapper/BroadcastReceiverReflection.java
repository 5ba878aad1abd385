/*
 * Gets the user id of the broadcast that a receiver is handling, by calling a wrapper class
 * through reflection.
 */
package com.htc.lockscreen.wrapper;

import android.content.BroadcastReceiver;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class BroadcastReceiverReflection {

    private static final String TAG = "BroadcastRevierReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.BroadcastReceiverWrapper";

    /**
     * Returns -1 when the class or method can't be found or the call throws, for example when a
     * null result fails to unbox, so -1 marks an unknown sender.
     */
    public static int getSendingUserId(BroadcastReceiver broadcastReceiver) {
        try {
            Class<?> clazz = Class.forName(mCLASS);
            if (clazz != null) {
                Method method = clazz.getMethod("getSendingUserId",
                        BroadcastReceiver.class);
                if (method != null)
                    return (Integer) method.invoke(null, broadcastReceiver);
                else
                    MyLog.e(TAG, "getSendingUserId"+ "function not found: " + "getSendingUserId" + ", receiver:" + broadcastReceiver);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getSendingUserId" + " Exception:" + "getSendingUserId");
        }
        return -1;
    }
}
