/*
 * Chooses the lockscreen background and passes it to KeyguardUpdateMonitor.dispatchSetBackground.
 * Wallpaper-type broadcasts, screen restarts, settings callbacks and the start of the controller
 * post WHAT_ON_WALLPAPER_CAHNEGED to a background handler. That handler loads a bitmap: mLSState's
 * Sina wallpaper when mEnableSinaWp is set, otherwise WallpaperSetting's wallpaper when its type
 * is not HOME. It then posts the bitmap and type to the UI handler, which keeps them in mWallpaper
 * and mWallpaperType and builds the drawable. onStartCtrl must run first, because it sets the
 * contexts, mBGHandler and mWallpaperManager that the other methods read.
 */
package com.htc.lockscreen.ctrl;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.ImageUtil;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wallpaper.WallpaperSetting;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

import java.io.IOException;

public class WallpaperCtrl extends BaseCtrl
{
	private static final String PREFIX = "WpCtrl";

	/**
	 * The 1000x code goes to mBGHandler and the 2000x codes go to mUIHandler.
	 */
	private static final int WHAT_ON_WALLPAPER_CAHNEGED = 10001;
	private static final int WHAT_UI_WALLPAPER_UPDATED = 20001;
	private static final int WHAT_UI_WALLPAPER_DISPATCH = 20002;
	/**
	 * Created in onStartCtrl on mLSState's non-UI looper; it stays null until then.
	 */
	private Handler mBGHandler;
	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * constructs the controller.
	 */
	private Handler mUIHandler = new UIHandler();

	private WallpaperSetting mWallpaperSetting;
	private WallpaperManager mWallpaperManager;
	private LSState mLSState;
	private Context mPluginContext;
	private Context mSysContext;
	private BroadcastReceiver mWpChangedReceiver;
	private boolean mIsChinaSense;
	/**
	 * Refreshed by onStartCtrl, onScreenRestart and onSettingChanged, and read by isEPSWallpaper.
	 */
	private boolean mIsLiveWallpaper = false;
	/**
	 * The bitmap last accepted by the UI handler, read and written only on the UI thread;
	 * onScreenPause clears it.
	 */
	private Bitmap mWallpaper;
	private int mWallpaperType = WallpaperSetting.WALLPAPER_TYPE_HOME;
	/**
	 * While this is false on mIsChinaSense builds, handleWallpaperChanged() returns at once;
	 * onSinaSettingsChanged sets it and onStopCtrl clears it.
	 */
	private boolean mInitSinaWpSettings = false;
	public static final String SHARED_PREF_NAME = "wallpaper";
	/**
	 * An int flag: 1 makes the next onScreenRestart turn the Sina wallpaper off and reset the flag
	 * to 0.
	 */
	public static final String KEY_DISABLE_SINA_WALLPAPER = "disable_sina_wallpaper";
	/**
	 * Only the key's presence is checked; it marks the one-time lock wallpaper migration as done.
	 */
	public static final String KEY_N_WALLPAPER_MERGED = "n_wallpaper_merged";

	/**
	 * Doubles the sample size while both half dimensions, divided by it, still exceed the request.
	 * For example, a 3000x4000 image with a 1080x1920 request has halves of 1500 and 2000, so 1
	 * becomes 2; then 1000 > 1920 fails and 2 is returned, giving a 1500x2000 decode that is still
	 * no smaller than the request. A non-positive request, or an image already within the request,
	 * gives 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if(reqWidth > 0 && reqHeight > 0)
		{
			if(height > reqHeight || width > reqWidth)
			{
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
				{
					inSampleSize *= 2;
				}
			}
		}
		return inSampleSize;
	}

	private Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds are read first, so the sample size fits the image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	private boolean mEnableSinaWp = false;

	private boolean isLiveWallpaper()
	{
		// if got a live wallpaper info, it is a live wallpaper
		return null != mWallpaperManager && null != mWallpaperManager.getWallpaperInfo();
	}

	private void registerWallpaperChanged()
	{
		// The null-receiver guard keeps a repeated onStartCtrl from registering twice; the
		// receiver listens for all users and requires the given permission.
		if(null != mSysContext && null == mWpChangedReceiver)
		{
			mWpChangedReceiver = new WallpaperChangedReceiver();
			IntentFilter intentFilter = new IntentFilter(WallpaperSetting.ACTION_WALLPAPER_TYPE_CHANGED);
			ContextReflection.registerReceiverAsUser(mSysContext, mWpChangedReceiver, UserHandleReflection.ALL, intentFilter, "com.htc.permission.APP_DEFAULT", null);
		}
	}

	private void unregisterWallpaperChanged()
	{
		if(null != mSysContext && null != mWpChangedReceiver)
		{
			mSysContext.unregisterReceiver(mWpChangedReceiver);
			// Clearing the field lets registerWallpaperChanged run again on the next start.
			mWpChangedReceiver = null;
		}
	}

	private void onWallpaperChanged(long delay)
	{
		// Removing before sending coalesces bursts: several calls within the delay produce one
		// reload, timed from the last call.
		MyUtil.removeMessage(mBGHandler, WHAT_ON_WALLPAPER_CAHNEGED);
		MyUtil.sendMessage(mBGHandler, WHAT_ON_WALLPAPER_CAHNEGED, delay);
	}

	private void dispatchSetWallpaper(long delay)
	{
		MyUtil.removeMessage(mUIHandler, WHAT_UI_WALLPAPER_DISPATCH);
		MyUtil.sendMessage(mUIHandler, WHAT_UI_WALLPAPER_DISPATCH, delay);
	}

	/**
	 * Runs on the UI thread. A null drawable is passed on when neither the power-saving fill nor
	 * the Sina bitmap nor a custom wallpaper applies.
	 */
	private void handleDispatchSetWallpaper(Bitmap bitmap)
	{
		// Dropping a pending dispatch stops a delayed one, such as the one from onScreenPause,
		// from replacing this result later.
		MyUtil.removeMessage(mUIHandler, WHAT_UI_WALLPAPER_DISPATCH);
		if(null != mSysContext)
		{
			KeyguardUpdateMonitor kum = KeyguardUpdateMonitor.getInstance(mSysContext);
			if(null != kum)
			{
				Drawable drawable = null;
				// The power-saving fill takes priority over any bitmap.
				if(isEPSWallpaper())
				{
					drawable = new BGDrawable();
				}
				else if(mEnableSinaWp && null != bitmap)
				{
					MyLog.d(PREFIX, "enableSinaWp");
					drawable = new BitmapDrawable(mPluginContext.getResources(), bitmap);
				}
				else if(WallpaperSetting.WALLPAPER_TYPE_HOME != mWallpaperType && null != bitmap)
				{
					drawable = new BitmapDrawable(mPluginContext.getResources(), bitmap);
				}

				MyLog.d(PREFIX, "dispatchSetWp:" + drawable);
				kum.dispatchSetBackground(drawable);
			}
		}
	}

	private boolean isEPSWallpaper()
	{
		boolean result = false;
		// False when LSState is missing; true only for a live wallpaper while power saving is on.
		if(null != mLSState)
		{
			boolean isPowerSaving = mLSState.isPowerSaving();
			if(mIsLiveWallpaper && isPowerSaving)
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Loads the lockscreen wallpaper from the applied theme path, or from the
	 * default theme path if none is set.
	 */
	private Bitmap getLockScreenWallpaper(Context context)
	{
		ThemeFileUtil.getThemeFiles(mSysContext, ThemeFileUtil.ThemeFile.WallpaperLockscreen);
		ThemeFileUtil.saveAppliedThemeInfo(mSysContext, 4);

		// No separator is inserted, so the file read is the theme path followed directly by
		// "wallpaper/lockscreen.jpg".
		String lsWallpaperFromSystemUI = ThemeFileUtil.getAppsThemePath(context);
		if(null == lsWallpaperFromSystemUI)
		{
			lsWallpaperFromSystemUI = "/data/data/com.htc.launcher/files/.htc_theme/wallpaper/lockscreen.jpg";
		}
		else
		{
			lsWallpaperFromSystemUI = lsWallpaperFromSystemUI + "wallpaper/lockscreen.jpg";
		}

		return getLockScreenWallpaper(context, lsWallpaperFromSystemUI);
	}

	private Bitmap getLockScreenWallpaper(Context context, String path)
	{
		// An exception or OutOfMemoryError is logged. The result is null if decoding fails, or the
		// unscaled decoded bitmap if only the scaling throws.
		Bitmap ret = null;
		Point size = getDefaultDimension(context);

		try
		{
			ret = decodeSampledBitmapFromResource(path, size.x, size.y);
			ret = ImageUtil.getBitmapScale(ret, size.x, size.y);
		}
		catch(Exception ex)
		{
			MyLog.w(PREFIX, "setLockScreenWallpaper failed" + ex);
		}
		catch(OutOfMemoryError ex)
		{
			MyLog.w(PREFIX, "setLockScreenWallpaper oom:" + ex);
		}

		return ret;
	}

	private Point getDefaultDimension(Context context)
	{
		Point result = null;
		Display display = null;
		if(null != mSysContext)
		{
			display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}

		if(null != display)
		{
			result = new Point();
			// The real size is swapped so that x is the short side; for example, 2560x1440 becomes
			// 1440x2560, so the decode always targets portrait.
			display.getRealSize(result);
			if(result.x > result.y)
			{
				int tmp = result.x;
				result.x = result.y;
				result.y = tmp;
			}
		}
		else
		{
			MyLog.i(PREFIX, "setDefaultDimension fail because display is null");
		}

		MyLog.i(PREFIX, "setDefaultDimension mWidth:" + result.x + " mHeight:" + result.y);

		return result;
	}

	private boolean isFromSinaWp(Intent intent)
	{
		// False for a null intent or a missing extra.
		return null != intent ? intent.getBooleanExtra(WallpaperSetting.EXTRA_SINA_WALLPAPER, false) : false;
	}

	/**
	 * Runs on the background looper through BGHandler, and directly on the caller's thread from
	 * onUserSwitching.
	 */
	private void handleWallpaperChanged()
	{
		Bitmap wallpaper = null;
		if(mIsChinaSense && !mInitSinaWpSettings)
		{ // not Enable
			MyLog.d(PREFIX, "handleWallpaperChanged: skip no InitSinaWp");
			return;
		}

		if(mEnableSinaWp)
		{
			if(null != mLSState)
			{
				wallpaper = mLSState.getSinaWallpaper();
			}
			// The one-argument form keeps the current mWallpaperType.
			handleWallpaperChanged(wallpaper);
		}
		else
		{
			// One-time migration and no need to apply again
			if(mSysContext != null)
			{
				SharedPreferences sp = mSysContext.getSharedPreferences(WallpaperCtrl.SHARED_PREF_NAME, Context.MODE_PRIVATE);
				if(sp != null)
				{
					// The flag is written before the work, so the migration runs at most once even
					// if loading or setBitmap fails. It copies the theme's lockscreen image into
					// the system lock wallpaper (FLAG_LOCK) and then recycles the bitmap.
					if(!sp.contains(WallpaperCtrl.KEY_N_WALLPAPER_MERGED))
					{
						SharedPreferences.Editor editor = sp.edit();
						if(editor != null)
						{
							editor.putInt(WallpaperCtrl.KEY_N_WALLPAPER_MERGED, 1).apply();
						}

						wallpaper = getLockScreenWallpaper(mSysContext);
						MyLog.d(PREFIX, "handleWallpaperChanged: wallpaper: " + wallpaper);
						if(wallpaper != null && mWallpaperManager != null)
						{
							try
							{
								mWallpaperManager.setBitmap(wallpaper, null, true, WallpaperManager.FLAG_LOCK);
								if(!wallpaper.isRecycled())
								{
									wallpaper.recycle();
								}
							}
							catch(IOException e)
							{
								MyLog.w(PREFIX, "handleWallpaperChanged e: " + e);
							}
						}
						MyLog.d(PREFIX, "handle N migration: done");
					}
					else
					{
						MyLog.d(PREFIX, "handleWallpaperChanged: already merged N");
					}
				}
				else
				{
					MyLog.d(PREFIX, "handleWallpaperChanged: sp: null");
					// With no preferences, nothing is posted and the UI keeps its previous
					// background.
					return;
				}
			}
			else
			{
				MyLog.d(PREFIX, "handleWallpaperChanged: mSysContext: null");
			}

			// The lock screen's own wallpaper (WallpaperSetting) shows only when its type is custom.
			int type = WallpaperSetting.WALLPAPER_TYPE_HOME;
			// The migrated bitmap may already be recycled, so it must not be passed on.
			wallpaper = null;
			if(null != mWallpaperSetting && null != mSysContext)
			{
				type = mWallpaperSetting.getWallpaperType(mSysContext);
				if(WallpaperSetting.WALLPAPER_TYPE_HOME != type)
				{
					wallpaper = mWallpaperSetting.getLockScreenWallpaper(mSysContext);
				}
			}
			handleWallpaperChanged(wallpaper, type);
		}
	}

	private void handleWallpaperChanged(Bitmap bitmap)
	{
		handleWallpaperChanged(bitmap, mWallpaperType);
	}

	/**
	 * As above, with the wallpaper's type (WallpaperSetting.WALLPAPER_TYPE_*) in arg1.
	 */
	private void handleWallpaperChanged(Bitmap bitmap, int type)
	{
		// Any older pending update is removed, so only the newest bitmap reaches the UI thread.
		Message msg = Message.obtain();
		if(null != msg)
		{
			msg.what = WHAT_UI_WALLPAPER_UPDATED;
			msg.obj = bitmap;
			msg.arg1 = type;
			MyUtil.removeMessage(mUIHandler, WHAT_UI_WALLPAPER_UPDATED);
			MyUtil.sendMessage(mUIHandler, msg);
		}
	}

	private class WallpaperChangedReceiver extends BroadcastReceiver
	{
		/**
		 * Broadcasts carrying EXTRA_SINA_WALLPAPER are ignored; any other type change turns the
		 * Sina wallpaper off and reloads after 500 ms.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(!isFromSinaWp(intent))
			{
				mEnableSinaWp = false;
				onWallpaperChanged(500);
			}
		}
	}

	private class BGHandler extends Handler
	{
		public BGHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(null != msg)
			{
				switch(msg.what)
				{
				case WHAT_ON_WALLPAPER_CAHNEGED:
					handleWallpaperChanged();
					break;
				}
			}
		}
	}

	private class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(null != msg)
			{
				switch(msg.what)
				{
				case WHAT_UI_WALLPAPER_DISPATCH:
					handleDispatchSetWallpaper(mWallpaper);
					break;
				case WHAT_UI_WALLPAPER_UPDATED:
					// The type is always stored. The bitmap is taken only when isScreenStart() is
					// true; otherwise mWallpaper keeps its value, which is null after a pause. The
					// dispatch runs in both cases.
					mWallpaperType = msg.arg1;
					if(isScreenStart())
					{
						if(mEnableSinaWp || WallpaperSetting.WALLPAPER_TYPE_HOME != mWallpaperType)
						{
							mWallpaper = (Bitmap)msg.obj;
						}
						else
						{
							mWallpaper = null;
						}
					}
					handleDispatchSetWallpaper(mWallpaper);
					break;
				}
			}
		}
	}

	/**
	 * Fills the whole canvas with one colour in SRC mode, replacing alpha as well. Alpha and
	 * colour filters are ignored, and the no-argument form gives opaque black.
	 */
	private class BGDrawable extends Drawable
	{
		private static final int BACKGROUND_COLOR = Color.BLACK;
		private int mColor = BACKGROUND_COLOR;
		private int mFormat = PixelFormat.OPAQUE;

		public BGDrawable()
		{
		}

		public BGDrawable(int color, int format)
		{
			mColor = color;
			mFormat = format;
		}

		@Override
		public void draw(Canvas canvas)
		{
			canvas.drawColor(mColor, PorterDuff.Mode.SRC);
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}

		@Override
		public int getOpacity()
		{
			return mFormat;
		}
	}

	@Override
	public void onScreenPause()
	{
		super.onScreenPause();
		// The bitmap is dropped, and one second later a null or black background is dispatched.
		// onScreenRestart cancels that dispatch when it reloads.
		mWallpaper = null;
		dispatchSetWallpaper(1000);
	}

	@Override
	public void onScreenRestart()
	{
		super.onScreenRestart();
		// The live-wallpaper state is re-read because it can change while the screen is off.
		boolean isLiveWallpaper = isLiveWallpaper();
		if(mIsLiveWallpaper != isLiveWallpaper)
		{
			mIsLiveWallpaper = isLiveWallpaper;
			MyLog.d(PREFIX, "onScreenRestart LiveWp:" + mIsLiveWallpaper);
		}

		// A pending request to disable the Sina wallpaper is stored as a flag
		// and applied here.
		if(null != mPluginContext)
		{
			SharedPreferences sharedPreferences = mPluginContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
			if(1 == sharedPreferences.getInt(KEY_DISABLE_SINA_WALLPAPER, 0))
			{
				sharedPreferences.edit().putInt(KEY_DISABLE_SINA_WALLPAPER, 0).apply();
				// Returns early because a reload is already queued, after telling the Sina
				// wallpaper controller to turn off.
				if(mEnableSinaWp)
				{
					mEnableSinaWp = false;
					onWallpaperChanged(500);
					mLSState.getSinaWallpaperCtrl().disableSinaWallpaper();
					return;
				}
			}
		}

		// A HOME-type wallpaper with neither Sina nor the power-saving fill is not reloaded.
		if(mEnableSinaWp || isEPSWallpaper() || WallpaperSetting.WALLPAPER_TYPE_HOME != mWallpaperType)
		{
			MyUtil.removeMessage(mUIHandler, WHAT_UI_WALLPAPER_DISPATCH);
			onWallpaperChanged(0);
		}
	}

	@Override
	public void onStartCtrl()
	{
		mIsChinaSense = MyProjectSettings.isSupportChinaSenseFeature();

		mLSState = LSState.getInstance();
		if(null != mLSState)
		{
			mPluginContext = mLSState.getPluginContext();
			mSysContext = mLSState.getSystemUIContext();
			mBGHandler = new BGHandler(mLSState.getNonUILooper());
		}
		mWallpaperSetting = WallpaperSetting.getInstance();
		if(null != mSysContext)
		{
			mWallpaperManager = WallpaperManager.getInstance(mSysContext);
		}

		// The first load runs 500 ms after the receiver is registered.
		mIsLiveWallpaper = isLiveWallpaper();
		registerWallpaperChanged();
		onWallpaperChanged(500);
	}

	@Override
	public void onStopCtrl()
	{
		mInitSinaWpSettings = false;
		unregisterWallpaperChanged();
	}

	public void onSettingChanged()
	{
		// Re-dispatches the current mWallpaper without reloading, so a power-saving change
		// switches between the black fill and the bitmap.
		mIsLiveWallpaper = isLiveWallpaper();
		dispatchSetWallpaper(0);
	}

	public void onSinaSettingsChanged(boolean enable)
	{
		mEnableSinaWp = enable;
		mInitSinaWpSettings = true;

		// Turning the Sina wallpaper off reloads at once, and only while isEnable() is true;
		// turning it on waits for onSinaWallpaperChanged.
		if(!mEnableSinaWp && isEnable())
		{
			onWallpaperChanged(0);
		}
	}

	public void onSinaWallpaperChanged(Bitmap sinaWallpaper)
	{
		// A lock-only system wallpaper (an id above 0) is cleared first; if clearing fails, the
		// failure is logged and the bitmap is still posted.
		if(null != mWallpaperManager && mWallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK) > 0)
		{
			try
			{
				mWallpaperManager.clear(WallpaperManager.FLAG_LOCK);
			}
			catch(IOException e)
			{
				MyLog.w(PREFIX, "onSinaWallpaperChanged e: " + e);
			}
		}
		handleWallpaperChanged(sinaWallpaper);
	}

	@Override
	public void onUserSwitching(int userId)
	{
		super.onUserSwitching(userId);
		// Reloads synchronously on the calling thread rather than through mBGHandler.
		handleWallpaperChanged();
	}
}
