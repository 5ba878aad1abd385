/*
 * Forwards lock-screen lifecycle events to an injected blind-feed container manager and masthead
 * manager, and records the container's expand and animating state for callers to query. The
 * setters must run before any lifecycle event, since the overrides call both managers without null
 * checks. Only isLaunchBF, forceDismiss, delayUIUpdate and reflashClockTime tolerate a missing
 * container manager.
 */
package com.htc.lockscreen.ctrl;

import android.content.Intent;
import android.util.Log;

import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.keyguard.HtcKeyguardMastHeadViewManager;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;

public class BlindfeedViewCtrl extends BaseCtrl {

	private final String TAG = "BlindfeedViewCtrl";

	private HtcBFContainerViewManager mHtcBFContainerViewManager;
	private HtcKeyguardMastHeadViewManager mHtcKeyguardMastHeadViewManager;
	private boolean mIsBFExpandMode = false;
	private boolean mIsBFAnimating = false;
	
	public BlindfeedViewCtrl() {
	}
	
	/**
	 * BASE and NO_CONTENT clear both flags, EXPAND sets expand and clears animating, and
	 * EXPAND_ANIMATING only sets animating, leaving expand as it was; other modes change nothing.
	 * Example: EXPAND then EXPAND_ANIMATING gives expand true and animating true.
	 */
	public void setBFExpandMode(HtcBFContainerViewManager.Mode mode) {
		if (HtcBFContainerViewManager.Mode.BASE==mode || HtcBFContainerViewManager.Mode.NO_CONTENT==mode) {
			 mIsBFExpandMode = false;
			 mIsBFAnimating = false;
		} else if (HtcBFContainerViewManager.Mode.EXPAND==mode) {
			mIsBFExpandMode = true;
			mIsBFAnimating = false;
		} else if (HtcBFContainerViewManager.Mode.EXPAND_ANIMATING==mode) {
			mIsBFAnimating = true;
		}
	}

    public boolean isLaunchBF(Intent intent){
    	// False when no container manager has been set.
    	return mHtcBFContainerViewManager != null? mHtcBFContainerViewManager.isLaunchBF(intent) : false;
    }
 
    public boolean isBFExpandMode(){
    	return mIsBFExpandMode;
    }
    
    public boolean isBFAnimating() {
    	return mIsBFAnimating;
    }
    
    public void setHtcBFContainerViewManager(HtcBFContainerViewManager htcBFContainerViewManager) {
    	mHtcBFContainerViewManager = htcBFContainerViewManager;
    }
    
    public void setMastHeadViewManager(HtcKeyguardMastHeadViewManager htcKeyguardMastHeadViewManager) {
    	mHtcKeyguardMastHeadViewManager = htcKeyguardMastHeadViewManager;
    }
    
    public void forceDismiss(){
		if (mHtcBFContainerViewManager != null) {
			mHtcBFContainerViewManager.forceDisMiss();
		}
    }
    
    public void delayUIUpdate(){
    	if (mHtcBFContainerViewManager != null) {
    		mHtcBFContainerViewManager.delayUIUpdate();
		}
    }

    public void reflashClockTime(){
    	if (mHtcBFContainerViewManager != null) {
    		mHtcBFContainerViewManager.reflashTime();
		}
    }
    
	@Override
	public void onStartCtrl() {
	}

	@Override
	public void onStopCtrl() {
	}

	@Override
	public void onBootCompleted() {
		// Only the container manager gets boot and screen-off events; the masthead manager does
		// not.
		mHtcBFContainerViewManager.onBootCompleted();
	}

	@Override
	public void onScreenChanged(boolean bouncer, KeyguardSecurityModel.SecurityMode currentMode) {
		// Only logs; the base hook does nothing.
		Log.d(TAG, "onScreenChanged");
		super.onScreenChanged(bouncer, currentMode);
	}

	@Override
	public void onScreenHidden(boolean hidden) {
		Log.d(TAG, "onScreenHidden");
		mHtcKeyguardMastHeadViewManager.onScreenHidden(hidden);
		mHtcBFContainerViewManager.onScreenHidden(hidden);
		super.onScreenHidden(hidden);
	}

	@Override
	public void onScreenPause() {
		Log.d(TAG, "onScreenPause");
		mHtcKeyguardMastHeadViewManager.onScreenPause();
		mHtcBFContainerViewManager.onScreenPause();
		super.onScreenPause();
	}
	
	@Override
	public void onScreenRestart() {
		Log.d(TAG, "onScreenRestart");
		mHtcKeyguardMastHeadViewManager.onScreenRestart();
		mHtcBFContainerViewManager.onScreenRestart();
		super.onScreenRestart();
	}

	@Override
	public void onScreenTurnedOff(int offReason) {
		Log.d(TAG, "onScreenTurnedOff");
		mHtcBFContainerViewManager.onScreenTurnedOff(offReason);
		super.onScreenTurnedOff(offReason);
	}

	@Override
	public void onScreenTurnedOn() {
		Log.d(TAG, "onScreenTurnedOn");
		// The container is notified first, then the masthead, whereas the hidden, pause and
		// restart events notify the masthead first.
		mHtcBFContainerViewManager.onScreenTurnedOn();
		mHtcKeyguardMastHeadViewManager.onScreenTurnedOn();
		super.onScreenTurnedOn();
	}

	@Override
	public void onThemeChange(int currentTheme) {
		// Only theme values 1 and 4 reapply the container's theme; the base call runs for every
		// value.
		if(currentTheme==1||
	    		currentTheme==4){
			mHtcBFContainerViewManager.applyThemeChange();
		}
		super.onThemeChange(currentTheme);
	}

}
