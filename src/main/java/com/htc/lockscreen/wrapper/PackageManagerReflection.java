/*
 * Runs per-user activity queries on a PackageManager through static methods of a framework wrapper
 * class, found by reflection on each call. Both helpers pass the PackageManager, Intent, flags and
 * user id through unchanged. They return null when the class or method is missing or the call
 * throws.
 */
package com.htc.lockscreen.wrapper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;
import java.util.List;

public class PackageManagerReflection {
    private final static String TAG = "packageManagerReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.PackageManagerWrapper";
    public static List<ResolveInfo> queryIntentActivitiesAsUser(PackageManager packageMgr, Intent intent,
            int flags, int userId){
        try {
            Class PackageManagerWrapperClass = Class.forName(mCLASS);
            if (null != PackageManagerWrapperClass) {
                Method queryIntentActivitiesAsUser = PackageManagerWrapperClass.getMethod("queryIntentActivitiesAsUser",
                        new Class[]{PackageManager.class,Intent.class,Integer.TYPE,Integer.TYPE});
                if (null != queryIntentActivitiesAsUser) {
                    // The cast to List<ResolveInfo> is unchecked, so the element type is not
                    // verified here. A different element type would only fail where an element is
                    // read.
                    return (List<ResolveInfo>) queryIntentActivitiesAsUser.invoke(null,packageMgr,intent,flags,userId);
                } else {
                    MyLog.e(TAG, "function not found:queryIntentActivitiesAsUser");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "queryIntentActivitiesAsUser e: " + e);
        }
        return null;      
    }
    
    /**
     * Same lookup pattern as above, for a single ResolveInfo. A null result can come from the
     * wrapper itself or from a failure here, and the caller can't tell which.
     */
    public static ResolveInfo resolveActivityAsUser(PackageManager packageMgr, Intent intent,
            int flags, int userId){
        try {
            Class PackageManagerWrapperClass = Class.forName(mCLASS);
            if (null != PackageManagerWrapperClass) {
                Method resolveActivityAsUser = PackageManagerWrapperClass.getMethod("resolveActivityAsUser",
                        new Class[]{PackageManager.class,Intent.class,Integer.TYPE,Integer.TYPE});
                if (null != resolveActivityAsUser) {
                    return (ResolveInfo) resolveActivityAsUser.invoke(null,packageMgr,intent,flags,userId);
                } else {
                    MyLog.e(TAG, "function not found:resolveActivityAsUser");
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "resolveActivityAsUser e: " + e);
        }
        return null;               
    }
}
