/*
 * Registers a content observer either for a given user, through a wrapper class, or for the
 * calling user through the plain ContentResolver.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Method;

public class ContentResolverReflection {
    public static void registerContentObserver(Context context, Uri uri, boolean notifyForDescendants,
            ContentObserver observer, int userHandle) {
        // With the L51 setting off, userHandle is ignored and the context's own resolver registers
        // the observer. With it on, a failed lookup or call is only logged and the observer stays
        // unregistered.
        if(MyProjectSettings.useL51API()) {
            try{
                Class<?> clazz = Class.forName(CLASS_NAME);
                if (clazz != null) {
                    Method method =
                            clazz.getMethod("registerContentObserver", Context.class, Uri.class, boolean.class, ContentObserver.class, int.class);
                    method.invoke(null, context, uri, notifyForDescendants, observer, userHandle);
                }
            } catch (ClassNotFoundException ce) {
                Log.w(TAG, "registerContentObserver e: " + ce);
            } catch (Exception e) {
                Log.w(TAG, "registerContentObserver e: " + e);
            }
        } else {
            context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
        }
    }
    /**
     * Both fields are compile-time string constants, so declaring them after the method has no
     * effect on initialization order.
     */
    private static final String TAG = ContentResolverReflection.class.getSimpleName();
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.ContentResolverWrapper";
}
