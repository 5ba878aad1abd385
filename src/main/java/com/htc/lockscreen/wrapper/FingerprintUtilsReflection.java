/*
 * Fetches the fingerprint ids enrolled for a user by invoking the static getFingerprintIdsForUser
 * of a wrapper class loaded by name.
 */
package com.htc.lockscreen.wrapper;

import android.content.ContentResolver;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class FingerprintUtilsReflection {

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.FingerprintUtilsWrapper";
    private static final String TAG = "FingerprintUtilsReflection";

    public static int[] getFingerprintIdsForUser(ContentResolver res, int userId) {
        int fingerprints[] = null;
        try
        {
            Class<?> used_cls = Class.forName(CLASS_NAME);
            Method used_method = used_cls.getMethod("getFingerprintIdsForUser", ContentResolver.class, int.class);
            fingerprints = (int[]) used_method.invoke(null, res, userId);
        } catch (Exception e) {
            MyLog.w(TAG, "getFingerprintIdsForUser e: " + e);
        }
        // Null, not an empty array, when the class or method is missing or the call throws, so
        // callers must check for null before reading the length.
        return fingerprints;
    }
}
