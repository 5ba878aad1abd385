/*
 * Calls two static methods of android.content.ContentProvider through reflection, with no wrapper
 * class in between, to remove a user id from a content Uri or add one to it.
 */
package com.htc.lockscreen.wrapper;

import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Method;

public class ContentProviderReflection {
    private static final String TAG = ContentProviderReflection.class
            .getSimpleName();

    /**
     * Returns null if the method is not present on this platform or the call throws; both catch
     * blocks only log.
     */
    public static Uri getUriWithoutUserId(Uri uri) {
        Uri ret = null;
        try {
            Class<?> clazz = Class.forName("android.content.ContentProvider");
            if (clazz != null) {
                Method method = clazz.getMethod("getUriWithoutUserId",
                        Uri.class);
                ret = (Uri) method.invoke(null, uri);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "getUriWithoutUserId e: " + e);
        } catch (Exception e) {
            Log.w(TAG, "getUriWithoutUserId e: " + e);
        }
        return ret;
    }

    /**
     * Passes userId through unchanged; as in getUriWithoutUserId, any failure yields null rather
     * than the original uri.
     */
    public static Uri maybeAddUserId(Uri uri, int userId) {
        Uri ret = null;
        try {
            Class<?> clazz = Class.forName("android.content.ContentProvider");
            if (clazz != null) {
                Method method = clazz.getMethod("maybeAddUserId",
                        Uri.class, int.class);
                ret = (Uri) method.invoke(null, uri, userId);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "maybeAddUserId e: " + e);
        } catch (Exception e) {
            Log.w(TAG, "maybeAddUserId e: " + e);
        }
        return ret;
    }
}
