/*
 * Stand-in for the host framework's ContentResolverWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/ContentResolverReflection) to observe a URI for a given user; here it is the
 * platform's own per-user registration.
 */
package com.htc.lockscreen.framework.wrapper;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

public class ContentResolverWrapper {
    public static void registerContentObserver(Context context, Uri uri, boolean notifyForDescendants,
            ContentObserver observer, int userHandle) {
        context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer, userHandle);
    }
}
