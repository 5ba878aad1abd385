/*
 * Base class for lock-screen controls. startCtrl and stopCtrl set the enabled flag, remember
 * LSState and call the subclass's onStartCtrl or onStopCtrl. The many empty on* hooks are
 * overridden by subclasses as needed. sendAction packs an action code, and optionally data, into a
 * Message for mUIHandler; when that handler processes it, handleSendAction forwards it to the
 * ControlCallback registered with setCallback.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyUtil;

public abstract class BaseCtrl {
	private static final String LOG_PREFIX = "BaseCtrl";
	/**
	 * Message codes telling the handler whether msg.obj carries data; the sendAction forms without
	 * data deliver null.
	 */
	private static final int WHAT_UI_SEND_ACTION = 10001;
	private static final int WHAT_UI_SEND_ACTION_WITH_DATA = 10002;
	private boolean mCtrlStarted = false;
	private LSState mLSState;

	// Handler that delivers sent actions to the callback
	private Handler mUIHandler = new UIHandler();
	private ControlCallback mCallback;

	
	/**
	 * With no callback set, the action is dropped; subclasses may override this to handle actions
	 * themselves.
	 */
	protected void handleSendAction(int act, Object data){
		if (mCallback != null){
			mCallback.onControlAction(this, act, data);
		}
	}
	
	public void sendAction(int act) {
		Message msg = Message.obtain();
		msg.what = WHAT_UI_SEND_ACTION;
		msg.arg1 = act;
		MyUtil.sendMessage(mUIHandler, msg);
	}
	
	/**
	 * Same as sendAction(int) but passes delayMill on to MyUtil.sendMessage.
	 */
	public void sendAction(int act, long delayMill) {
		Message msg = Message.obtain();
		msg.what = WHAT_UI_SEND_ACTION;
		msg.arg1 = act;
		MyUtil.sendMessage(mUIHandler, msg, delayMill);
	}

	public void sendAction(int act, Object data) {
		Message msg = Message.obtain();
		msg.what = WHAT_UI_SEND_ACTION_WITH_DATA;
		msg.arg1 = act;
		msg.obj = data;
		MyUtil.sendMessage(mUIHandler, msg);
	}

	public void onUserSwitching(int newUserId) {
	}

	public void onUserSwitchComplete(int newUserId) {
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onConfigurationChange() {
	}

	public void onDoKeyguard() {
	}

	/**
	 * LSState dispatches this form; by default it hands on to the two-flag form, so controls that
	 * override either one hear it. authenticated is the host's flag, passed on unchanged.
	 */
	public void onKeyguardDone(boolean authenticated) {
		onKeyguardDone(authenticated, true);
	}

	/**
	 * authenticated: the user passed a check (or none was needed); dismissKeyguard: the keyguard
	 * is going away, which is always so when reached from onKeyguardDone(boolean).
	 */
	public void onKeyguardDone(boolean authenticated, boolean dismissKeyguard) {
	}

	public void onKeyguardGone() {
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int  arg1 = msg.arg1;
			Object param = msg.obj;
			// Codes other than the two send-action codes are ignored.
			switch (what) {
			case WHAT_UI_SEND_ACTION:
				handleSendAction(arg1, null);
				break;
			case WHAT_UI_SEND_ACTION_WITH_DATA:
				handleSendAction(arg1, param);
				break;
			}
		}
	}

	public abstract void onStartCtrl();
	public abstract void onStopCtrl();

	public void init(Context ctx, Context sysCtx, LockUtils utils) {
	}
	
	
	public boolean isEnable(){
		return mCtrlStarted;
	}

	public void setCallback(ControlCallback callback){
		mCallback = callback;
	}
	public void startCtrl() {
		// The flag is set before onStartCtrl runs, so isEnable is already true inside it; stopCtrl
		// likewise clears it before onStopCtrl.
		mCtrlStarted = true;
		mLSState = LSState.getInstance();
		onStartCtrl();
	}

	public void stopCtrl() {
		mCtrlStarted = false;
		onStopCtrl();
	}

	public void onBootCompleted() {
	}

	public void onScreenHidden(boolean hidden) {
	}

	public void cleanCurrentFailedPasswordAttempts() {
	}

	public void reportFailedUnlockAttempt() {
	}

	public void onOccludedChanged(boolean occluded) {
	}

	public void onBouncerChanged(boolean bouncer) {
	}

	public void onScreenPause() {
	}

	public void onScreenRestart() {
	}

	public void onQuickBootTurnedOff() {
	}

	public void onScreenTurnedOn() {
	}

	public void onSimHotSwapAbsent(int slotId) {
	}

	public void onPhoneStateChanged(int PhoneState) {
	}

	public void onScreenVerifyPassed() {
	}

	public boolean isScreenStart(){
		// False until startCtrl has run once, since mLSState is only set there.
		return mLSState != null ? mLSState.isScreenStart() : false;
	}

	public void onDreamStop(boolean goToGravity) {
	}

	public void onDreamStart(boolean VisibilityState) {
	}

	public void onScreenChanged(boolean bouncerState,
			com.htc.lockscreen.keyguard.KeyguardSecurityModel.SecurityMode currentMode) {
	}
	
	public void onScreenTurnedOff(int offReason) {
	}

	public void onThemeChange(int currentTheme) {
	}

	public static interface ControlCallback {
		/**
		 * Receives the sending control, its action code and the data, which is null for the
		 * sendAction forms without data.
		 */
		public void onControlAction(BaseCtrl target, int ctrlAction, Object data);
	}
	
}
