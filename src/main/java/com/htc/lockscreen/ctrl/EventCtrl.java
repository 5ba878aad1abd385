/*
 * Tracks phone and system state for the lock screen by listening to broadcasts in the system UI
 * context and caching the results in flags that callers read through getters. onStartCtrl takes
 * the context from LSState and registers the receivers, and onStopCtrl unregisters them.
 * MyEventReceiver sorts each broadcast by action, refreshes the matching flag (navigation bar,
 * airplane mode, SIM display, WFC, roaming) and reports a WHAT_UI_* code through sendAction. A
 * second receiver handles IMS registration, and a cover that is opened after being closed sends a
 * local force-dismiss broadcast.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.htc.lib2.weather.WeatherRequest;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;
import com.htc.lockscreen.wrapper.TelephonyIntentsReflection;
import com.htc.lockscreen.wrapper.TelephonyManagerReflection;

public class EventCtrl extends BaseCtrl {
	private static final String LOG_PREFIX = "EventCtrl";
	public static final String ACTION_NAV_UPDATE = "android.intent.action.UPDATE_NAV_BAR_HEIGHT";
	public static final String EXTRA_NAV_VISIBLE = "visible";
	private static final String ACTION_DATE_FORMAT_CHANGE = "com.htc.intent.action.TIMEFORMAT_CHANGED";
	private static final String ACTION_DELETE_CURRENT_LOCATION = "com.htc.Weather.delete_current_location";

	/**
	 * Codes passed to sendAction. The radio code covers radio technology, airplane, WFC and IMS
	 * updates. The timezone code also covers time, date-format and weather broadcasts.
	 */
	public static final int WHAT_UI_RADIO_CHANGED = 9;
	public static final int WHAT_UI_ROAMING_CHANGED = 10;
	public static final int WHAT_UI_TIMEZONE_CHANGE = 11;

	private MyEventReceiver mReceiver = null;
	private Context mSysContext ;
	private boolean mNavBarShow = false;
	private boolean mIsAirPlaneMode = false;
	/**
	 * Defaults to true and stays true on dual-phone projects, because updateNeedSimMode only
	 * writes it on single-phone ones.
	 */
	private boolean mIsNeedShowSIMState = true;
	private ImsBroadcastReceiver mImsReceiver = null;
	private boolean mImsRegistered = false;
	private static final String IMS_REGISTRATION = "com.movial.IMS_REGISTRATION";
	private static final String IMS_REG_STATUS = "IMS_REG_STATUS";
	private static final String ACTION_WFC_REGISTRATION = "com.htc.intent.action.WFC_REGISTRATION";
	boolean mIsWifiCallingEnable = false;
	private static final String WFC_REG_STATUS = "WFC_REG_STATUS";
	private boolean mIsInRoaming = false;
	Object mSubscriptionManager;	//SubscriptionManager
	private static final String KEY_STATE = "state";
	private static final String ACTION_COVERSTATE_CHANGED = "com.htc.cover.closed";
	/**
	 * Static, so it is shared by all instances and survives unregistering. Nothing here sets it
	 * back to false, so once a closed cover has been seen, every later open broadcast dismisses
	 * the lock screen.
	 */
	private static boolean mbFirstCoverClosed = false;

    private int getSubId(int phoneId){
		return SubscriptionManagerReflection.getSubId(phoneId);
	}

	/**
	 * Synchronized with unregisterReceiver and guarded by null checks, so repeated calls register
	 * each receiver at most once. It does nothing until onStartCtrl has set mSysContext.
	 */
	private void registerReceiver() {
		synchronized (this) {
			if ( mReceiver==null && mSysContext!=null ) {
				mReceiver = new MyEventReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(EventCtrl.ACTION_NAV_UPDATE);
				filter.addAction(TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED);
				filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				filter.addAction(TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION);
				filter.addAction(TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED);
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction(TelephonyIntentsReflection.ACTION_SERVICE_STATE_CHANGED);
				filter.addAction(Intent.ACTION_TIME_CHANGED);
				filter.addAction(ACTION_DATE_FORMAT_CHANGE);
				filter.addAction(ACTION_DELETE_CURRENT_LOCATION);
				filter.addAction("com.htc.sync.provider.weather.result");

				WeatherRequest request = WeatherRequest
						.generateWeatherRequestForCurrentLocation();
				filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
				// An intent with no categories still matches this filter. Adding the weather
				// request's string as a category keeps the plain broadcasts and also admits
				// broadcasts tagged with that category.
				filter.addCategory(request.toString());
				filter.addAction(ACTION_WFC_REGISTRATION);
				mSysContext.registerReceiver(mReceiver, filter);
				IntentFilter coverFilter = new IntentFilter(ACTION_COVERSTATE_CHANGED);
				Intent intentCover = null;
				// Only senders holding the given permission reach the cover receiver.
				// registerReceiver returns the last matching sticky broadcast, if any, so a cover
				// that is already closed arms mbFirstCoverClosed without waiting for a new
				// broadcast.
				if ((intentCover = mSysContext.registerReceiver(mReceiver, coverFilter, "com.htc.permission.APP_DEFAULT", null))!= null)
				{
					String action = intentCover.getAction();
					if (ACTION_COVERSTATE_CHANGED.equals(action))
					{
						boolean isCoverClosed = intentCover.getBooleanExtra(KEY_STATE, false);

						if (!mbFirstCoverClosed && isCoverClosed){
							MyLog.i(LOG_PREFIX, "First registerReceiver, set mbFirstCoverClosed to true");
							mbFirstCoverClosed = true;
						}
					}
				}
			}

			// The IMS receiver exists only when MyProjectSettings reports WiFi calling support;
			// otherwise mImsRegistered stays false.
			if ( mImsReceiver==null && MyProjectSettings.isSupportWiFiCalling() && mSysContext != null ){
				mImsReceiver = new ImsBroadcastReceiver();
				mSysContext.registerReceiver(mImsReceiver, new IntentFilter(IMS_REGISTRATION), "com.htc.permission.APP_DEFAULT", null);
			}
		}
	}

	/**
	 * Nulling each field lets a later registerReceiver create fresh receivers after a stop.
	 */
	private void unregisterReceiver() {
		synchronized (this) {
			if ( mReceiver!=null && mSysContext!=null ) {
				mSysContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}

			if ( mImsReceiver!=null && mSysContext!=null ) {
				mSysContext.unregisterReceiver(mImsReceiver);
				mImsReceiver = null;
			}
		}
	}

	private class MyEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = ((intent!=null) ? intent.getAction() : "");
			if (ACTION_NAV_UPDATE.equals(action)) {
				boolean oldState = mNavBarShow;
				mNavBarShow = intent.getBooleanExtra(EXTRA_NAV_VISIBLE, false);

				if ( oldState != mNavBarShow ) {
					MyLog.i(LOG_PREFIX, "NAV_UPDATE mNavBarShow:" + mNavBarShow);
				}
			} else if (TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED.equals(action)) {
				// Any phone name other than "GSM", including a missing extra, counts as CDMA,
				// which hides the SIM state on single-phone projects.
				String techName = intent.getStringExtra("phoneName");
				boolean isCdma = false;
				if(!"GSM".equals(techName)){
					isCdma = true;
				}else{
					MyLog.i(LOG_PREFIX, "RADIO_TECHNOLOGY_CHANGED GSM");
				}
				updateNeedSimMode(isCdma);
				sendAction(WHAT_UI_RADIO_CHANGED);
			}else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)){
				updateAirPlaneMode();
				sendAction(WHAT_UI_RADIO_CHANGED);
			}else if ( "com.htc.sync.provider.weather.result".equals(action)
						|| Intent.ACTION_TIME_CHANGED.equals(action)
						|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)
						|| ACTION_DATE_FORMAT_CHANGE.equals(action)
						|| ACTION_DELETE_CURRENT_LOCATION.equals(action) ){
				sendAction(WHAT_UI_TIMEZONE_CHANGE);
				MyLog.i(LOG_PREFIX, "WHAT_UI_TIMEZONE_CHANGE");
			}else if(ACTION_WFC_REGISTRATION.equals(action)) {
				boolean isWfcEnabled = intent.getBooleanExtra(WFC_REG_STATUS, false);
				mIsWifiCallingEnable = isWfcEnabled;
				sendAction(WHAT_UI_RADIO_CHANGED);
			}else if(ACTION_COVERSTATE_CHANGED.equals(action)){
				boolean isCoverClosed = intent.getBooleanExtra(KEY_STATE, false);

				if (!mbFirstCoverClosed && isCoverClosed)
				{
					MyLog.i(LOG_PREFIX, "mbFirstCoverClosed set to true");
					mbFirstCoverClosed = true;
				}
				else if (mbFirstCoverClosed && !isCoverClosed)
				{
					MyLog.i(LOG_PREFIX, "cover state is open");
					Intent simpleIntent = new Intent("com.htc.intent.lockscreen.FORCE_DISMISS");
					HtcLocalBroadcastManagerReflection.getInstance(context).sendBroadcast(simpleIntent);
				}
			}

			// This is a separate if rather than another else branch, so a radio technology change
			// both updates the SIM mode above and refreshes roaming here.
			if(TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION.equals(action)
					|| TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED.equals(action)
					|| TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED.equals(action)
					|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					|| TelephonyIntentsReflection.ACTION_SERVICE_STATE_CHANGED.equals(action)){
				updateRoaming();
				sendAction(WHAT_UI_ROAMING_CHANGED);
			}
		}

	}

	@Override
	public void onStartCtrl() {
		LSState mLSState = LSState.getInstance();
		if ( mLSState!=null ) {
			mSysContext = mLSState.getSystemUIContext();
			registerReceiver();
			mSubscriptionManager = SubscriptionManagerReflection.from(mSysContext);
		}
	}

	@Override
	public void onStopCtrl() {
		unregisterReceiver();
		// Only the navigation bar flag is reset; the other cached flags keep their last values
		// until the next broadcast.
		mNavBarShow = false;
	}

	public boolean getNavBarShow() {
		return mNavBarShow;
	}

	public boolean isAirPlaneMode(){
		return mIsAirPlaneMode;
	}

	public boolean isNeedShowSimState(){
		return mIsNeedShowSIMState;
	}

	protected TelephonyManager getPhoneService() {
		return (TelephonyManager) mSysContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Reads the global airplane setting rather than the broadcast extras, and any value above 0
	 * means on. The flag is left unchanged when the system UI context is null.
	 */
	public void updateAirPlaneMode(){
		Context context = LSState.getInstance().getSystemUIContext();
		{
			if (context != null){
				if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) > 0) {
					mIsAirPlaneMode = true;
				}else{
					mIsAirPlaneMode = false;
				}
				MyLog.i(LOG_PREFIX, "updAirPlaneMode:" + mIsAirPlaneMode);
			}
		}
	}

	/**
	 * Reads the telephony phone type and passes whether it equals PHONE_TYPE_CDMA to the overload
	 * below. It is skipped when the context is unset or on dual-phone projects.
	 */
	public void updateNeedSimMode() {
		if ( mSysContext!=null && !MyProjectSettings.isSupportDualPhone()) {
			TelephonyManager mPhone = getPhoneService();
			final int phoneType = mPhone.getPhoneType();
			boolean isCdma = (phoneType == TelephonyManager.PHONE_TYPE_CDMA);
			updateNeedSimMode(isCdma);
		}
	}

	public void updateNeedSimMode(boolean isCdma){
		if(!MyProjectSettings.isSupportDualPhone()){
			mIsNeedShowSIMState = !isCdma;
		}
	}

	/**
	 * True when either the IMS receiver or the last WFC registration broadcast reported
	 * registration.
	 */
	public boolean isTMOIMSRegistered(){
		return mImsRegistered || mIsWifiCallingEnable;
	}

	private class ImsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				mImsRegistered = intent.getBooleanExtra(IMS_REG_STATUS, false);
				sendAction(WHAT_UI_RADIO_CHANGED);
			}
		}
	}

	/**
	 * Called only from MyEventReceiver, which exists only once mSysContext is set, so
	 * getPhoneService has a context. On dual-phone projects it checks both subscription ids and
	 * reports roaming if either one roams. A failed lookup is logged and leaves both flags false.
	 * On single-phone projects a null TelephonyManager also yields false.
	 */
	private void updateRoaming(){
		boolean inRoaming1 = false,inRoaming2 = false, isRoaming = false;

		TelephonyManager mPhone = getPhoneService();
		if(MyProjectSettings.isSupportDualPhone()){
			try {
				int subId1 = getSubId(DualSIMCtrl.PHONE_1);
				int subId2 = getSubId(DualSIMCtrl.PHONE_2);
				// useL51API chooses the SubscriptionManager lookup over the TelephonyManager one;
				// both use ids from getSubId.
				if(MyProjectSettings.useL51API()) {
					inRoaming1 = SubscriptionManagerReflection.isNetworkRoaming(mSubscriptionManager, subId1);
					inRoaming2 = SubscriptionManagerReflection.isNetworkRoaming(mSubscriptionManager, subId2);
				}
				else {
					inRoaming1 = TelephonyManagerReflection.isNetworkRoaming(mPhone, subId1);
					inRoaming2 = TelephonyManagerReflection.isNetworkRoaming(mPhone, subId2);
				}
			} catch (Exception e) {
				MyLog.d(LOG_PREFIX, "handleUpdateRoaming fail, e =" + e.toString());
			}

			isRoaming = false;
			MyLog.d(LOG_PREFIX, "hUpRoaming 1:" + inRoaming1 + " 2:" + inRoaming2
					+ " a:" + isRoaming);

			isRoaming = inRoaming1 || inRoaming2;
		}else{
			if(null != mPhone){
				isRoaming = mPhone.isNetworkRoaming();
			}
			MyLog.d(LOG_PREFIX, "inRoaming:" + isRoaming);
		}

		mIsInRoaming = isRoaming;
	}

	public boolean isRoaming(){
		return mIsInRoaming;
	}

}
