/*
 * Receives every theme-type callback registered by HtcThemeCtrl and reinitializes theme resources
 * each time. For type 4 it repoints the wallpaper path and schedules the background reload. For
 * types 1, 0 and 2 it broadcasts the matching HtcThemeCtrl action. It always forwards the type to
 * LSState.
 */
package com.htc.lockscreen.ctrl;

import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;

class LockScreenThemeChangeObserver implements HtcCommonUtil.ThemeChangeObserver {	
	final HtcThemeCtrl themeCtrl;
	
	LockScreenThemeChangeObserver(HtcThemeCtrl ctrl) {
        super();
        themeCtrl = ctrl;
    }
	
    public void onThemeChange(int type) {
    	Log.d("HtcThemeCtrl", "onThemeChange: themetype = " + type);
        // Runs for every type before the type branch. A failure here is logged and does not stop
        // the branch that follows.
        try {
            HtcCommonUtil.initTheme(new ContextThemeWrapper(themeCtrl.mPluginContext, 2130903040), 0);
        } catch (Exception e) {
            Log.d("HtcThemeCtrl", "Exception e = " + e.toString());
        }

        // A null theme path keeps the previous mPath. The suffix is appended directly, with no
        // separator added. The 10001 posted below must equal
        // HtcThemeCtrl.WHAT_ON_THEME_WALLPAPER_CHANGE, and the reload runs 500 ms later on the
        // background handler.
        if (type == 4) {
        	if(HtcCommonUtil.getCurrentThemePath() != null) {
        		themeCtrl.mPath = HtcCommonUtil.getCurrentThemePath() + "wallpaper/lockscreen.jpg";
        	}
        	// handle wallpaper in BG thread
        	themeCtrl.mBGHandler.sendEmptyMessageDelayed(10001, 500);
        } else if (type == 1) {
            Intent intent = new Intent();
            intent.setAction(HtcThemeCtrl.ACTION_THEME_CHANGE);
            themeCtrl.mSysContext.sendBroadcast(intent);
        } else if (type == 0) {
            Intent intent = new Intent();
            intent.setAction(HtcThemeCtrl.ACTION_HTC_THEME_FULL);
            themeCtrl.mSysContext.sendBroadcast(intent);
        } else if (type == 2) {
            Intent intent = new Intent();
            intent.setAction(HtcThemeCtrl.ACTION_HTC_THEME_ICON_SET);
            themeCtrl.mSysContext.sendBroadcast(intent);
        }
        // Reached for every type, including types that match no branch.
        themeCtrl.mLSState.onThemeChange(type);
    }
}
