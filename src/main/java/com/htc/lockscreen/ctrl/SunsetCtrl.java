/*
 * Shows a sunset peek from one hour before local sunset until sunset, and repeats it each day. A
 * background handler refreshes weather data and home and current time zones. About 200 ms later it
 * reads the sunset hour and minute and computes seconds since local midnight. From those it posts
 * show or hide messages to a UI handler. Each show schedules the hide at sunset. Each hide
 * schedules the next show for one hour before the same sunset time tomorrow. Both send
 * ACTION_UPDATE_SUNSET, and mShowSunset holds the current state for showSunset.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lib2.weather.WeatherLocation;
import com.htc.lib2.weather.WeatherUtility;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.WeatherData;

import java.util.Calendar;

public class SunsetCtrl extends BaseCtrl {
	private static final String APP_MY_HOME = "com.htc.android.worldclock.home";
	public static final String APP_LOCATION_SERVICE = "com.htc.htclocationservice";
	/**
	 * These what codes go only to mUIHandler; the background codes below go only to mBGHandler.
	 */
	private static final int MSG_SHOW_SUNSET = 100;
	private static final int MSG_HIDE_SUNSET = 101;

	private static final String DEFAULT_CT_TIMEZONEID = "Asia/Shanghai";
	private static final int WHAT_ON_QUERY_TIMEZONE = 102;
	private static final int WHAT_ON_GET_SUNSET_INFO = 103;
	public static final int ACTION_UPDATE_SUNSET = 200;

	private final int SUNSET_INFO_DURATION = 60 * 60; // 1 hour
	/**
	 * Seconds in a day, used to roll a schedule over to tomorrow.
	 */
	private final int ONE_DAY_TIME = 24 * 60 * 60;
	/**
	 * Milliseconds between refreshing the weather data and reading the sunset info from it.
	 */
	private final int S_QUERY_TIME_ZONE_DUATION = 200;
	private WeatherData mWeatherData;
	private Context mContext;
	private String TAG = "SunsetCtrl";

	private Handler mBGHandler;

	/**
	 * Written by the UI-thread handlers and read by handleGetSunsetInfo on the background thread.
	 */
	private boolean mShowSunset = false;

	/**
	 * Index 0 is taken as the hour and index 1 as the minute.
	 */
	private int[] mSunsetInfo = new int[2];
	/**
	 * Sunset as seconds since local midnight, reused by the show and hide handlers.
	 */
	private long mSunsetTime = 0;
	private long mSunsetRemainTime = 0;
	private long mTodayRemainTime = 0;

	private LSState lsState;

	/* read sunset info and schedule show/hide */
	private void handleGetSunsetInfo() {
		if (mWeatherData == null) {
			mWeatherData = new WeatherData(mContext);
		}

		boolean hasWeatherData = mWeatherData.hasWeatherData();

		// Without data, the peek is hidden if it is shown, and nothing new is scheduled.
		if (!hasWeatherData) {
			MyLog.i(TAG, "doesn't have weatherData");
			if (mShowSunset) {
				MyUtil.sendMessage(mUIHandler, MSG_HIDE_SUNSET);
			}
			return;
		}

		mSunsetInfo = mWeatherData.getSunsetInfo();

		long sunsetSecond = (mSunsetInfo[0] * 60 * 60)
				+ (mSunsetInfo[1] * 60);
		long currentSecond = getCurrentSecond();
		mSunsetRemainTime = sunsetSecond - currentSecond;
		mTodayRemainTime = ONE_DAY_TIME - currentSecond;
		mSunsetTime = sunsetSecond;

		MyLog.d(TAG, "handleQueryTimezone " + "sunset at:"
				+ mSunsetInfo[0] + ":" + mSunsetInfo[1]
				+ " mShowSunset:" + mShowSunset);

		// For an 18:30 sunset, sunsetSecond is 66600. At 12:00 the remaining time is 23400 s, so
		// the show is posted with a delay of 19800000 ms, which fires at 17:30. At 18:00 the
		// remaining time is 1800 s, which lands in the middle branch.
		long delay = 0;
		
		
	
		/**
		 * post delay message to:
		 * 1.peek 1 hour before sunset
		 * 2.hide after sunset
		 * 3.if already be either 1 or 2, show sunset tomorrow  
		 */
		if (mSunsetRemainTime > SUNSET_INFO_DURATION) {
			// more than one hour before sunset
			delay = (mSunsetRemainTime - SUNSET_INFO_DURATION) * 1000L;
			if (mShowSunset) {
				MyUtil.sendMessage(mUIHandler, MSG_HIDE_SUNSET);
			}
			// Removing any pending show first keeps a single show scheduled.
			MyUtil.removeMessage(mUIHandler, MSG_SHOW_SUNSET);
			MyUtil.sendMessage(mUIHandler, MSG_SHOW_SUNSET, delay);
			MyLog.d(TAG, "showNext sunset after:"
					+ delay);
		} else if (SUNSET_INFO_DURATION >= mSunsetRemainTime
				&& mSunsetRemainTime > 0) {
			// peek 1 hour before sunset
			delay = mSunsetRemainTime * 1000L;
			// Shown now. When handleShowSunset runs, it replaces the hide posted below with one of
			// nearly the same delay.
			MyUtil.sendMessage(mUIHandler, MSG_SHOW_SUNSET);

			MyUtil.removeMessage(mUIHandler, MSG_HIDE_SUNSET);
			MyUtil.sendMessage(mUIHandler, MSG_HIDE_SUNSET, delay);
			MyLog.d(TAG, "remove sunset after:"
					+ delay);
		} else {
			// after sunset
			// show the sunset tomorrow
			delay = (mTodayRemainTime + sunsetSecond - SUNSET_INFO_DURATION) * 1000L;
			// Reached when the remaining time is zero or less. At 20:00 the remaining time is
			// -5400 s and the rest of the day is 14400 s, so the delay is (14400+66600-3600)*1000
			// = 77400000 ms, which fires at 17:30 tomorrow.
			if (mShowSunset) {
				MyUtil.sendMessage(mUIHandler, MSG_HIDE_SUNSET);
			}
			MyUtil.removeMessage(mUIHandler, MSG_SHOW_SUNSET);
			MyUtil.sendMessage(mUIHandler, MSG_SHOW_SUNSET, delay);
			MyLog.d(TAG, "showNext sunset after hour:"
					+ (delay/ 1000 / 60 / 60) + " mins:"
					+ ((delay/ 1000 / 60) % 60));
		}

		
	}

	/**
	 * Background handler for time zone queries and sunset info updates.
	 */
	private class BGHandler extends Handler {

		/**
		 * onStartCtrl passes LSState's non-UI looper here, so both handlers below run off the UI
		 * thread.
		 */
		public BGHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {

				switch (msg.what) {
				case WHAT_ON_QUERY_TIMEZONE:
					MyLog.i(TAG, "WHAT_ON_QUERY_TIMEZONE");
					handleQueryTimezone();
					break;
				case WHAT_ON_GET_SUNSET_INFO:
					MyLog.i(TAG, "WHAT_ON_GET_SUNSET_INFO");
					handleGetSunsetInfo();
					break;
				}
			}
		}
	}

	/**
	 * The first step of the full refresh: it reloads weather data and time zones, then queues the
	 * sunset read on the same background handler.
	 */
	private void handleQueryTimezone() {
		if (mWeatherData == null) {
			mWeatherData = new WeatherData(mContext);
		}
		mWeatherData.updateCurrentWeatherData();
		updateTimeZone();
		MyUtil.sendMessage(mBGHandler, WHAT_ON_GET_SUNSET_INFO,
				S_QUERY_TIME_ZONE_DUATION);
	}

	/* show/hide the peek */
	private Handler mUIHandler = new Handler() {

		// mUIHandler is built with the no-argument Handler constructor, so it runs on the looper
		// of the thread that created this controller.
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			if (what == MSG_SHOW_SUNSET) {
				handleShowSunset();
			} else if (what == MSG_HIDE_SUNSET) {
				handleHideSunset();
			}

		}
	};

	/**
	 * When the hide fires at an 18:30 sunset, time is 86400-66600+66600-3600 = 82800 s, so the
	 * next show is 23 hours later, at 17:30.
	 */
	final void handleHideSunset() {
		mShowSunset = false;
		MyUtil.removeMessage(mUIHandler, MSG_HIDE_SUNSET);

		// One hour before tomorrow's sunset, counted from now.
		long time = ONE_DAY_TIME - getCurrentSecond() + mSunsetTime - SUNSET_INFO_DURATION;

		MyUtil.removeMessage(mUIHandler, MSG_SHOW_SUNSET);
		MyUtil.sendMessage(mUIHandler, MSG_SHOW_SUNSET, time * 1000L);
		sendAction(ACTION_UPDATE_SUNSET);
		MyLog.i(TAG, "handleHideSunset");
	}

	
	/* UI Peek handle */
	final void handleShowSunset() {
		// When the show fires at 17:30 for an 18:30 sunset, time is 3600 s, so the hide is posted
		// for sunset.
		mShowSunset = true;
		MyUtil.removeMessage(mUIHandler, MSG_SHOW_SUNSET);
		
		// Time left until sunset, counted from when the message fires.
		long time = mSunsetTime - getCurrentSecond();
				
		MyUtil.removeMessage(mUIHandler, MSG_HIDE_SUNSET);
		MyUtil.sendMessage(mUIHandler, MSG_HIDE_SUNSET, time * 1000L);
		sendAction(ACTION_UPDATE_SUNSET);
		MyLog.i(TAG, "handleShowSunset");
	}

	/**
	 * Local time of day in seconds, from 0 to 86399, using the Calendar's default time zone.
	 */
	private long getCurrentSecond() {
		Calendar now = Calendar.getInstance();
		return (now.get(Calendar.HOUR_OF_DAY) * 60 * 60)
				+ (now.get(Calendar.MINUTE) * 60) + now.get(Calendar.SECOND);
	}
	
	private String mHomeTimeZone = "";
	private String mHomeName = "";
	private String mCurrentTimeZone = "";
	private String mCurrentCityName = "";
	
		
	private void updateTimeZone(){
		
		// Only the first entry of each location list is used.
		WeatherLocation[] homeLocInfo = WeatherUtility.loadLocations(LSState.getInstance().getPluginContext()
                .getContentResolver(), APP_MY_HOME);
		WeatherLocation[] currentLocInfo = WeatherUtility.loadLocations(LSState.getInstance().getPluginContext()
                .getContentResolver(), APP_LOCATION_SERVICE);

		String homeTimeZone = "";
		String homeName = "";
		String currentTimeZone = "";
		String currentCityName = "";
		
		if (homeLocInfo != null && homeLocInfo.length > 0) {
			homeTimeZone = homeLocInfo[0].getTimezoneId();
			homeName = homeLocInfo[0].getName();
		}else if (MyProjectSettings.isCT()) {
			homeTimeZone = DEFAULT_CT_TIMEZONEID;
		}if (currentLocInfo != null && currentLocInfo.length > 0) {
			// The current location is read whatever the home branch found. Any value that is not
			// found stays an empty string.
			currentTimeZone = currentLocInfo[0]
					.getTimezoneId();
			currentCityName = currentLocInfo[0]
					.getName();
		}
		
		MyLog.si(TAG, "homeTimeZone:" + homeTimeZone
				+ " homeName:" + homeName
				+ " currentTimeZone:" + currentTimeZone
				+ " currentCityName:"
				+ currentCityName);
		mHomeTimeZone = homeTimeZone;
		mHomeName = homeName;	
		mCurrentTimeZone = currentTimeZone;
		mCurrentCityName = currentCityName;
	}
	
	public String getCurrentTimeZone(){

		return mCurrentTimeZone;
	}	
	
	public String getHomeTimeZone(){

		return mHomeTimeZone;
	}
	

	public int[] getSunsetInfo() {

		return mSunsetInfo;
	}

	@Override
	public void init(Context context, Context pluginContext, LockUtils util) {
		super.init(context, pluginContext, util);
		mContext = context;
		lsState = LSState.getInstance();
	}

	@Override
	public void onScreenRestart() {
		super.onScreenRestart();
		// Recomputes the schedule from the weather data already held, without a new time zone
		// query.
		MyUtil.sendMessage(mBGHandler, WHAT_ON_GET_SUNSET_INFO);
	}

	@Override
	public void onScreenTurnedOn() {
		super.onScreenTurnedOn();

		// When data is still missing, the whole refresh chain runs again; otherwise only the
		// sunset schedule is recomputed.
		if (mWeatherData != null && !mWeatherData.hasWeatherData()) {
			updateWeatherDeta();
		} else {
			MyUtil.sendMessage(mBGHandler, WHAT_ON_GET_SUNSET_INFO);
		}
	}

	@Override
	public void onStartCtrl() {
		mWeatherData = new WeatherData(mContext);
		Looper bgLooper = null;

		if (lsState != null) {
			bgLooper = lsState.getNonUILooper();
		}

		// The background handler exists only after onStartCtrl, so the sendMessage calls to
		// mBGHandler depend on that start having run.
		mBGHandler = new BGHandler(bgLooper);
		updateWeatherDeta();

	}

	@Override
	public void onStopCtrl() {

	}

	public boolean showSunset() {
		return mShowSunset;
	}

	// queries the time zone on the background thread
	public void updateWeatherDeta() {
		MyUtil.sendMessage(mBGHandler, WHAT_ON_QUERY_TIMEZONE);
	}
}
