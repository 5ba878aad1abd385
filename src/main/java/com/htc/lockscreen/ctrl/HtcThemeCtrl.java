/*
 * Keeps the common theme library in step with theme changes for the lock screen. init builds the
 * theme once from the plugin's resources. onStartCtrl registers one observer for theme types 1, 0,
 * 2 and 11, and onStopCtrl unregisters it for the same types. On each change the observer rebuilds
 * the theme, sends a local broadcast for the changed type, and then passes the type to LSState.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lockscreen.R;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

public class HtcThemeCtrl extends BaseCtrl {
	private static final String TAG = "HtcThemeCtrl";
	public static final String ACTION_THEME_CHANGE = "com.htc.lockscreen.action_theme_change";
	public static final String ACTION_HTC_THEME_FULL = "com.htc.lockscreen.htc_theme_full";
	public static final String ACTION_HTC_THEME_ICON_SET = "com.htc.lockscreen.htc_theme_icon_set";
	public static final String ACTION_HTC_THEME_WEATHER_CLOCK = "com.htc.lockscreen.htc_theme_weather_clock";

	private Context mSysContext;
	private Context mPluginContext;

	private HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver;
	private LSState mLSState;

	private class LockScreenThemeChangeObserver implements HtcCommonUtil.ThemeChangeObserver {

		@Override
		public void onThemeChange(int themeType) {
			Log.d(TAG, "onThemeChange: " + themeType);
			try {
				// Rebuilds the theme before broadcasting, so receivers that reload styles see the
				// new one. If initTheme throws, the exception is logged and the broadcast and
				// LSState call still happen.
				HtcCommonUtil.initTheme(new MyCtx(mSysContext, mPluginContext, R.style.HtcDeviceDefault),
						0,
						UserHandleReflection.USER_CURRENT,
						true);
			} catch (Exception e) {
				Log.d(TAG, "Exception e = " + e.toString());
			}
			// Type 1 maps to ACTION_THEME_CHANGE, 0 to ACTION_HTC_THEME_FULL, 2 to
			// ACTION_HTC_THEME_ICON_SET and 11 to ACTION_HTC_THEME_WEATHER_CLOCK. Any other type
			// sends no broadcast but still reaches LSState below.
			if ( themeType==1 ) {
				Intent intent = new Intent();
				intent.setAction(ACTION_THEME_CHANGE);
				HtcLocalBroadcastManagerReflection.getInstance(mSysContext).sendBroadcast(intent);
			} else if (themeType == 0) {
				Intent intent = new Intent();
				intent.setAction(ACTION_HTC_THEME_FULL);
				HtcLocalBroadcastManagerReflection.getInstance(mSysContext).sendBroadcast(intent);
			} else if (themeType == 2) {
				Intent intent = new Intent();
				intent.setAction(ACTION_HTC_THEME_ICON_SET);
				HtcLocalBroadcastManagerReflection.getInstance(mSysContext).sendBroadcast(intent);
			} else if (themeType == 11) {
				Intent intent = new Intent();
				intent.setAction(ACTION_HTC_THEME_WEATHER_CLOCK);
				HtcLocalBroadcastManagerReflection.getInstance(mSysContext).sendBroadcast(intent);
			}

			mLSState.onThemeChange(themeType);
		}

	}

	/**
	 * Needs init to have set mSysContext first. A non-null mThemeChangeObserver marks registration
	 * as done, so repeated starts register only once.
	 */
	private void register(){
		if ( mSysContext!=null ) {
			if ( mThemeChangeObserver == null ) {
				mThemeChangeObserver = new LockScreenThemeChangeObserver();
				HtcCommonUtil.registerThemeChangeObserver(mSysContext, 1,
						mThemeChangeObserver, -1);
				HtcCommonUtil.registerThemeChangeObserver(mSysContext,0,
						mThemeChangeObserver, -1);
				HtcCommonUtil.registerThemeChangeObserver(mSysContext,2,
						mThemeChangeObserver, -1);
				HtcCommonUtil.registerThemeChangeObserver(mSysContext,11,
						mThemeChangeObserver, -1);
			}
		}
	}

	/**
	 * Clears the observer so the next onStartCtrl registers a new one.
	 */
	private void unregister() {
		if ( mSysContext!=null && mThemeChangeObserver != null ) {
			HtcCommonUtil.unregisterThemeChangeObserver(1,
					mThemeChangeObserver, -1);
			HtcCommonUtil.unregisterThemeChangeObserver(0,
					mThemeChangeObserver, -1);
			HtcCommonUtil.unregisterThemeChangeObserver(2,
					mThemeChangeObserver, -1);
			HtcCommonUtil.unregisterThemeChangeObserver(11,
					mThemeChangeObserver, -1);
			mThemeChangeObserver = null;
		}
	}

	@Override
	public void init(Context sysContext, Context pluginContext, LockUtils utils) {
		mSysContext = sysContext;
		mPluginContext = pluginContext;
		mLSState = LSState.getInstance();

		try {
			// Same call as in the observer, but it passes false as the last argument for the first
			// build.
			HtcCommonUtil.initTheme(new MyCtx(mSysContext, mPluginContext, R.style.HtcDeviceDefault),
					0,
					UserHandleReflection.USER_CURRENT,
					false);
		} catch(Exception e) {
			Log.d(TAG, "Exception e = " + e.toString());
		}
	}

	@Override
	public void onStartCtrl() {
		register();
	}

	@Override
	public void onStopCtrl() {
		unregister();
	}

	/**
	 * Context given to initTheme. It keeps the system context as its base but returns the plugin
	 * context's Resources and Theme. The given style is applied to that theme with force set to
	 * true, so its attributes override existing ones. Both getters fall back to the base when a
	 * field is null.
	 */
	private class MyCtx extends ContextThemeWrapper {
		private Resources mResources;
		private Resources.Theme mTheme;

		public MyCtx(Context base, Context packageContext, int resId) {
			super(base, 0);
			mResources = packageContext.getResources();
			mTheme = packageContext.getTheme();
			mTheme.applyStyle(resId, true);
		}

		@Override
		public Resources getResources() {
			return mResources == null ? super.getResources() : mResources;
		}

		@Override
		public Resources.Theme getTheme() {
			return mTheme == null ? super.getTheme() : mTheme;
		}

	}

}
