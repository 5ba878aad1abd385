/*
 * Registers two broadcast receivers for all users, and both forward events to the controller taken
 * from LSState at construction. A provider info-changed broadcast triggers updateWallpaperInfo,
 * and a system wallpaper change can disable the feature. The last seen lock wallpaper id is seeded
 * in the constructor, so the first broadcast is compared with the id at creation time. Both
 * receivers are skipped when the controller is null. The receiver fields make register and
 * unregister idempotent.
 */
package com.htc.lockscreen.wallpaper.sina;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.SinaWallpaperCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

public class SinaWallpaperReceiver {
	/**
	 * Ignores null intents, intents without an action, and any broadcast received while no
	 * controller is available.
	 */
	private class SinaWpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			if (intent != null) {
				action = intent.getAction();
			}
			if ((action == null) || (mSinaWallpaperCtrl == null)) {
				return;
			}
			MyLog.i(TAG, "SinaWp: " + action);
			if ((action.equals(ACTION_SINA_WALLPAPER_INFO_CHANGED)) && (mSinaWallpaperCtrl != null)) {
				mSinaWallpaperCtrl.updateWallpaperInfo();
			}
		}
	}

	/**
	 * updateLockWallpaperId is called before the other checks in the && chain, so the stored id is
	 * refreshed on every wallpaper-changed broadcast, even when a later condition is false.
	 */
	private class WpChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			if (intent != null) {
				action = intent.getAction();
			}
			if ((action == null) || (mSinaWallpaperCtrl == null)) {
				return;
			}
			// Any wallpaper change is acted on only if the tracked lock wallpaper id changed, a
			// lock-specific wallpaper id exists and the feature is on, so changing just the system
			// wallpaper leaves it enabled.
			if ((action.equals(Intent.ACTION_WALLPAPER_CHANGED)) && (updateLockWallpaperId())
					&& (hasLockWallpaperId()) && (mSinaWallpaperCtrl.isSinaWallpaperEnable())) {
				MyLog.d(TAG, "disable SinaWallpaper");
				mSinaWallpaperCtrl.disableSinaWallpaper();
			}
		}
	}

	private static final String ACTION_SINA_WALLPAPER_INFO_CHANGED = "com.prassein.sit.htc.newplan_notification";
	private static final String TAG = "SinaWpReceiver";
	private Context mContext = null;
	/**
	 * Starts at -1 and is set to the current id by the constructor.
	 */
	private int mLastLockWallpaperId = -1;
	private BroadcastReceiver mSinaWpReceiver = null;
	private SinaWallpaperCtrl mSinaWallpaperCtrl = null;
	private BroadcastReceiver mWpChangedReceiver = null;

	public SinaWallpaperReceiver(Context context) {
		mContext = context;
		LSState state = LSState.getInstance();
		mSinaWallpaperCtrl = (state != null) ? state.getSinaWallpaperCtrl() : null;
		updateLockWallpaperId();
	}

	/**
	 * True only for a positive lock-specific id, so a lock screen that uses the system wallpaper,
	 * with a negative lock id, gives false.
	 */
	private boolean hasLockWallpaperId() {
		boolean hasId = false;
		WallpaperManager wpm = WallpaperManager.getInstance(mContext);
		if ((wpm != null) && (wpm.getWallpaperId(WallpaperManager.FLAG_LOCK) > 0)) {
			hasId = true;
		}
		return hasId;
	}

	/**
	 * Falls back to the system wallpaper id when no lock id exists; for example, with 5 stored, a
	 * lock id of -1 and a system id of 7, it stores 7 and returns true.
	 */
	private boolean updateLockWallpaperId() {
		boolean changed = false;
		WallpaperManager wpm = WallpaperManager.getInstance(mContext);
		if (wpm != null) {
			int newId = wpm.getWallpaperId(WallpaperManager.FLAG_LOCK);
			if (newId < 0) {
				newId = wpm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
			}
			if (mLastLockWallpaperId != newId) {
				MyLog.d(TAG, "android Lock wallpaper changed: newid: " + newId);
				mLastLockWallpaperId = newId;
				changed = true;
			}
		}
		return changed;
	}

	public void registerReceiver() {
		if (mContext == null) {
			return;
		}
		if (mWpChangedReceiver == null) {
			mWpChangedReceiver = new WpChangedReceiver();
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
			// Registered for all users through the reflection wrapper, with no broadcast
			// permission required.
			ContextReflection.registerReceiverAsUser(mContext, mWpChangedReceiver, UserHandleReflection.ALL, intentFilter, null, null);
		}
		if (mSinaWpReceiver == null) {
			mSinaWpReceiver = new SinaWpReceiver();
			IntentFilter intentFilter = new IntentFilter();
			if (intentFilter == null) {
				return;
			}
			intentFilter.addAction(ACTION_SINA_WALLPAPER_INFO_CHANGED);
			intentFilter.addCategory("receiver");
			// Only broadcasts from senders holding the named permission are delivered to this
			// receiver.
			ContextReflection.registerReceiverAsUser(mContext, mSinaWpReceiver, UserHandleReflection.ALL, intentFilter,
					"com.prassein.sit.htc.receivers", null);
		}
	}

	/**
	 * Clears the fields after unregistering, so a later registerReceiver creates and registers new
	 * receivers.
	 */
	public void unregisterReceiver() {
		if (mContext == null) {
			return;
		}
		if (mWpChangedReceiver != null) {
			mContext.unregisterReceiver(mWpChangedReceiver);
			mWpChangedReceiver = null;
		}
		if (mSinaWpReceiver != null) {
			mContext.unregisterReceiver(mSinaWpReceiver);
			mSinaWpReceiver = null;
		}
	}
}
