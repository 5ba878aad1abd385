/*
 * Background-thread dispatcher for SinaWallpaperCtrl. It maps each message code to the matching
 * handle method, so all list, slot and database work runs serially on one looper.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BGHandler extends Handler
{
	final SinaWallpaperCtrl ctrl;
	public BGHandler(SinaWallpaperCtrl sinaCtrl, Looper looper)
	{
		super(looper);
		this.ctrl = sinaCtrl;
	}

	public void handleMessage(Message msg)
	{
		if(msg == null){
			return;
		}

		switch (msg.what)
		{
		default:
			break;
		case 4001: // WHAT_BG_CHECK_SETTINGS
			boolean init = false;
			int arg1 = msg.arg1;
			init = arg1 == 1;
			this.ctrl.handleQueryingSettings(init);
			break;
		case 4002: // WHAT_BG_UPDATE_WALLPAPER_INFO
			this.ctrl.handleQueryingWallpapers();
			break;
		case 4003: // WHAT_BG_DELETE_WALLPAPER_DB
			String wpId = (String)msg.obj;
			this.ctrl.handleDeletingWallpaper(wpId);
			break;
		case 4004: // WHAT_BG_DISABLE_SINA_WALLPAPER
			this.ctrl.handleDisablingWallpaper();
			break;
		case 4005: // WHAT_BG_LOAD_WALLPAPER

			// Timed changes (arg2 1) go ahead only if canAutoUpdateWallpaper still holds on
			// delivery; manual requests always load.
			boolean forceRefresh = msg.arg2 == 1;
			if ((forceRefresh && (this.ctrl.canAutoUpdateWallpaper())) ||  !forceRefresh)
			{
				this.ctrl.handleloadingWallpaper(msg.arg1);
			}

			break;
		case 4006: // WHAT_BG_PRELOAD_WALLPAPER
			this.ctrl.handlePreloadingWallpaper();
			break;
		case 4007: // WHAT_BG_UPDATE_FREQUENCY
			boolean isAutoPlay = ((Boolean)msg.obj).booleanValue();
			this.ctrl.handleUpdatingFrequency(isAutoPlay);
			break;
		case 4008: // WHAT_BG_SINA_APP_UPDATED
			String sinaAppPkgName = (String)msg.obj;
			this.ctrl.handleSinaAppUpdated(sinaAppPkgName);
			break;
		case 4010: // WHAT_BG_CLEAR_CACHED_WALLPAPER
			this.ctrl.handleClearingCachedWallpapers();
			break;
		}//END switch
	}
}
