/*
 * Counts failed unlock attempts and decides when to enter a protect state ahead of a data wipe.
 * reportFailedUnlockAttempt increments the count and asks checkStartProtect. Entering protect
 * dismisses the current security view through the keyguard view manager. isShowMisTrigger is true
 * only while protecting, not dismissed, and supported by WipedataCtrl with touch exploration off.
 * onScreenRestart reloads the count from WipedataCtrl, and stopProtect clears it.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyUtil;

public class MisTriggerProtectCtrl extends BaseCtrl {
	private final static String TAG = "MisTriggerProtectCtrl";
	private Context mSysContext;
	private LSState mLSState;
	private KeyguardUpdateMonitor mUpdateMonitor;
	private LockUtils mLockPatternUtils;
	private boolean mIsDismiss = true;
	private boolean mIsFactoryResetEnabled = false;
	private int mMaxFailAttempt = 0;
	private int mMaxTryCount;
	private int mRemainTryCount;
	private int mTotalAttempt = 0;
	private boolean mInProtect = false;

	/**
	 * A maximum of 0 or less never starts protect. If the grace count G is below the maximum,
	 * protect starts on every fifth attempt and whenever fewer than G tries remain; with a maximum
	 * of 20, attempts 5, 10 and 15 trigger it. Otherwise only the attempt that leaves one try
	 * triggers it, for example attempt 2 of a maximum of 3. Every path also sets mIsDismiss.
	 */
	private boolean checkStartProtect() {

		mMaxTryCount = mLockPatternUtils.getMaximumFailedPasswordsForWipe();

		MyLog.d(TAG, "maxTryCount = " + mMaxTryCount);

		if (mMaxTryCount > 0) {
			mRemainTryCount = mMaxTryCount - mTotalAttempt;
			MyLog.d(TAG, "mTotalAttempt = " + mTotalAttempt);
			MyLog.d(TAG, "remain = " + mRemainTryCount);
			MyLog.d(TAG, "fail attempt before wipe "
					+ LockUtils.FAILED_ATTEMPTS_BEFORE_WIPE_GRACE);
			if(LockUtils.FAILED_ATTEMPTS_BEFORE_WIPE_GRACE < mMaxTryCount){
				if (mTotalAttempt > 0 && mTotalAttempt % 5 == 0) {
					MyLog.d(TAG, "total atempt = 5");
					mIsDismiss = false;
					return true;
				}
				if(mRemainTryCount < LockUtils.FAILED_ATTEMPTS_BEFORE_WIPE_GRACE){
					MyLog.d(TAG, "remain < LockUtils.FAILED_ATTEMPTS_BEFORE_WIPE_GRACE");
					mIsDismiss = false;
					return true;
				}
			}else if(mRemainTryCount == 1){
				mIsDismiss = false;
				return true;
			}
		}
		mIsDismiss = true;
		return false;
	}

	private void updateSecurityView() {
		if (mLSState != null) {
			HtcKeyguardViewStateManager mKeyguardViewManager = mLSState
					.getKeyguardViewStateManager();
			if (mKeyguardViewManager != null) {
				MyLog.d(TAG, "updateSecurityView");
				mKeyguardViewManager.dismiss(false);
			}
		}
	}

	@Override
	public void cleanCurrentFailedPasswordAttempts() {
		MyLog.d(TAG, "cleanCurrentFailedPasswordAttempts");
		stopProtect();
	}

	/**
	 * Hides the warning without leaving protect: isShowMisTrigger turns false while
	 * isMistriggerStart stays true.
	 */
	public void dimiss() {
		mIsDismiss = true;
		updateSecurityView();
	}

	public int getAttempCount() {
		return mTotalAttempt;
	}

	public int getMaxTryCount() {
		return mMaxTryCount;
	}

	/**
	 * Falls back to 0 when LSState holds no WipedataCtrl.
	 */
	public int getTryCount() {
		WipedataCtrl mWipedataCtrl = LSState.getInstance().mWipedataCtrl;
		return (mWipedataCtrl != null ? mWipedataCtrl
				.getCurrentFailedPasswordAttempts() : 0);
	}

	@Override
	public void init(Context context, Context pluginContext, LockUtils utils) {
		mSysContext = context;
		mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
		mLockPatternUtils = utils;
		mLSState = LSState.getInstance();
	}

	public boolean isMistriggerStart() {
		return mInProtect && supportShowMisTriger();
	}

	public boolean isShowMisTrigger() {
		return !mIsDismiss && mInProtect  && supportShowMisTriger();
	}

	@Override
	public void onScreenRestart() {
		super.onScreenRestart();
		MyLog.d(TAG, "onScreenRestart");
		// Reloads the count from WipedataCtrl, so the grace and every-fifth checks continue from
		// the stored failures.
		mTotalAttempt = getTryCount();
	}

	@Override
	public void onStartCtrl() {

	}

	@Override
	public void onStopCtrl() {

	}

	@Override
	public void reportFailedUnlockAttempt() {
		MyLog.d(TAG, "Total attempt = " + mTotalAttempt + ", isInProtect = "
				+ mInProtect);
		// Increments before checking, so the new failure counts against the remaining tries.
		mTotalAttempt++;
		mInProtect = checkStartProtect();
		if(mInProtect){
			updateSecurityView();
		}

	}

	public void stopProtect() {
		MyLog.d(TAG, "stopProtect");
		mInProtect = false;
		mTotalAttempt = 0;
	}

	/**
	 * False whenever touch exploration is on or no WipedataCtrl exists.
	 */
	public boolean supportShowMisTriger() {
		WipedataCtrl mWipedataCtrl = LSState.getInstance().mWipedataCtrl;
		boolean show = mWipedataCtrl != null ? mWipedataCtrl.showWipeMessage() : false;
		return !MyUtil.isTouchExplorationEnabled() && show;
	}

}
