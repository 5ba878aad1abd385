/*
 * Caches one process-wide holder of a context's package name and Resources and looks up resource
 * IDs by name in that package. The first getInstance call fixes which context is used; later calls
 * ignore their argument.
 */
package com.htc.lockscreen.util;

import android.content.Context;
import android.content.res.Resources;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lockscreen.debug.MyLog;

public final class SystemUIRes
{
	private static final String LOG_TAG = "SystemUIRes";
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static SystemUIRes mInstance;
    private String mSystemUIPackageName;
    private Resources mResources;

    private SystemUIRes(Context systemUIContext)
    {
    	MyLog.d(LOG_TAG, "SystemUIRes constructor");
    	// Throws if the context passed to the first getInstance call is null.
    	mSystemUIPackageName = systemUIContext.getPackageName();
    	mResources = systemUIContext.getResources();
    	MyLog.d(LOG_TAG, "SystemUIRes constructor done");
    }

    public static SystemUIRes getInstance(Context context)
    {
		if(mInstance == null) {
			mInstance = new SystemUIRes(context);
		}
		return mInstance;
    }

    /**
     * Find SystemUI resource ID.
     * @param resourceName	Resource name
     * @param resourceType	Resource type
     * @return Resource ID.
     */
    public int getResourceId(String resourceName, String resourceType)
    {
    	// Returns 0 when no Resources is held, or when getIdentifier finds no such name and type
    	// in that package.
    	return (mResources != null) ? mResources.getIdentifier(resourceName,
        		resourceType,
        		mSystemUIPackageName) : 0;
    }
}
