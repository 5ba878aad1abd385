/*
 * Watches the settings provider URIs and turns matching changes into a delayed settings query.
 * While the screen is not started, or is occluded, it sets mNeedCheckingSettings for later
 * instead.
 */
package com.htc.lockscreen.ctrl;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.htc.lockscreen.debug.MyLog;

class DWContentObserver extends ContentObserver
{
	final SinaWallpaperCtrl ctrl;
	public DWContentObserver(SinaWallpaperCtrl sinaCtrl, Handler handler)
	{
		super(handler);
		this.ctrl = sinaCtrl;
	}

	public void onChange(boolean selfChange, Uri uri)
	{
		super.onChange(selfChange, uri);
		try
		{
			String uriStr = null;
			if (uri != null)
			{
				uriStr = uri.toString();
			}
			// Only the settings, auto-lock and frequency URIs trigger a check; a missing helper
			// ends in the catch below.
			if ((uriStr != null) && ((uriStr.equals(this.ctrl.mDBHelper.mUriQuerySettings.toString()))
					|| (uriStr.equals(this.ctrl.mDBHelper.mUriUpdateAutoLock.toString())) 
					|| (uriStr.equals(this.ctrl.mDBHelper.mUriUpdateFrequency.toString()))))
			{
				boolean screenStart = this.ctrl.isScreenStart();
				if( (false == this.ctrl.mScreenOccluded ) && (screenStart == true) ){
					long delayMs;
					// Screen on queries after 500 ms and screen off after 3000 ms; checkSettings
					// collapses repeated changes into one query.
					if (this.ctrl.mScreenON){
						delayMs = 500;
					}else{
						delayMs = 3000;
					}
					this.ctrl.checkSettings(false, delayMs);
				}else{
					//Note:when screen on or unlock or restart,
					//mNeedCheckingSettings == true will cause obtaining setting in onscreenrestart() 
					this.ctrl.mNeedCheckingSettings = true;
				}

			} 
		}
		catch (Exception e)
		{
			MyLog.i("SinaWpCtrl", "onChange: " + e);
		}
	}
}
