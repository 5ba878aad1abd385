/*
 * Routes EventCtrl's broadcasts by action. The first if/else chain handles at most one of these:
 * navigation-bar visibility, radio technology, airplane mode, time or weather updates, or Wi-Fi
 * calling registration. Each updates EventCtrl state and then sends a WHAT code. A second,
 * separate check then refreshes roaming for SIM, SPN, connectivity, service-state and
 * radio-technology actions. As a result, a radio-technology change updates the SIM mode and sends
 * WHAT_UI_RADIO_CHANGED, then recomputes roaming and sends WHAT_UI_ROAMING_CHANGED.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.TelephonyIntentsReflection;

class MyEventReceiver extends BroadcastReceiver {	
	final EventCtrl eventCtrl;
	
	MyEventReceiver(EventCtrl ctrl) {
        super();
        eventCtrl = ctrl;
    }
	
    public void onReceive(Context context, Intent intent) {
    	if(intent != null){
    		String action = intent != null ? intent.getAction(): "";
    		if(EventCtrl.ACTION_NAV_UPDATE.equals(action)) {
    			boolean oldValue = eventCtrl.mNavBarShow;
    			// A missing extra reads as hidden. The log is written only when the value actually
    			// changes.
    			eventCtrl.mNavBarShow = intent.getBooleanExtra(EventCtrl.EXTRA_NAV_VISIBLE, false);
    			if(oldValue != eventCtrl.mNavBarShow) {
    				MyLog.i("EventCtrl", "NAV_UPDATE mNavBarShow:" + eventCtrl.mNavBarShow);
    			}
    		}else if(TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED.equals(action)) {
    			String type = intent.getStringExtra("phoneName");
    			// Only an exact "GSM" value counts as non-CDMA. A missing or other phoneName is
    			// treated as CDMA, which hides the SIM state on single-phone devices.
    			boolean isCdma = true;
    			if("GSM".equals(type)) {
    				isCdma = false;
    				MyLog.i("EventCtrl", "RADIO_TECHNOLOGY_CHANGED " + type);
    			}
    			eventCtrl.updateNeedSimMode(isCdma);    			
    			eventCtrl.sendAction(EventCtrl.WHAT_UI_RADIO_CHANGED);
    		}else if(Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
    			eventCtrl.updateAirPlaneMode();
    			eventCtrl.sendAction(EventCtrl.WHAT_UI_RADIO_CHANGED);
    		}else if("com.htc.sync.provider.weather.result".equals(action) ||
    				Intent.ACTION_TIME_CHANGED.equals(action) ||
    				"com.htc.intent.action.TIMEFORMAT_CHANGED".equals(action) ||
    				"com.htc.Weather.delete_current_location".equals(action)) {
    			// Weather results, time changes, time-format changes and current-location deletion
    			// all map to the same timezone-change code.
    			eventCtrl.sendAction(EventCtrl.WHAT_UI_TIMEZONE_CHANGE);
    			MyLog.i("EventCtrl", "WHAT_UI_TIMEZONE_CHANGE");
			} else if ("com.htc.intent.action.WFC_REGISTRATION".equals(action)) {
				// A missing extra reads as not registered, which turns Wi-Fi calling off in
				// EventCtrl.
				boolean isregister=intent.getBooleanExtra("WFC_REG_STATUS", false);
				eventCtrl.mIsWifiCallingEnable = isregister;
				eventCtrl.sendAction(EventCtrl.WHAT_UI_RADIO_CHANGED);
			}

			// roaming res listener
			if(TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION.equals(action) ||
					TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED.equals(action) ||
					TelephonyIntentsReflection.ACTION_RADIO_TECHNOLOGY_CHANGED.equals(action) ||
					ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
					TelephonyIntentsReflection.ACTION_SERVICE_STATE_CHANGED.equals(action)) {
				eventCtrl.updateRoaming();
				eventCtrl.sendAction(EventCtrl.WHAT_UI_ROAMING_CHANGED);
			}
    	}
    }
}
