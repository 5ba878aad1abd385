/*
 * Polls the unlock screen's content-provider PIN check on its non-UI handler, retrying while the
 * answer is not ready, and hands a single final result to onCheckDeviceLockResponse. Creating an
 * instance starts the first check at once, and removeCallbacks keeps at most one query pending.
 */
package com.htc.lockscreen.unlockscreen;

import com.htc.lockscreen.debug.MyLog;

abstract class CheckPasswordByNewMethod {
	final HtcDeviceUnlockScreen unlockScreen;
	final String mPassword;
	private int mCheckpasswordRetryCount;	

	protected CheckPasswordByNewMethod(HtcDeviceUnlockScreen uiImpl, String password) {
		this.unlockScreen = uiImpl;
		mCheckpasswordRetryCount = MAX_CHECK_RETRY_COUNT;
		mPassword = password;
		startunlock();
	}
	private static final int MAX_CHECK_RETRY_COUNT = 3;
	
	private Runnable mRunnable = new Runnable() {
        public void run() {
        	int result = unlockScreen.checkPasswordByNewMethod(mPassword);
        	veriftyResult(result);
        }
    };
    
    private void startunlock() {
    	unlockScreen.mNonUIHandler.postDelayed(mRunnable, 0);
    }
    
    private void stop() {
    	if (unlockScreen.mNonUIHandler != null) {
    		unlockScreen.mNonUIHandler.removeCallbacks(mRunnable);
    	}
    }
    
    /**
     * 1 and -2 are passed through. -1 is retried after 1000 ms while the count allows, and the
     * post-decrement from 3 gives at most three retries, four queries in all. Any other value, or
     * -1 once the retries are used up, reports 0 (fail).
     */
    final void veriftyResult(int nResult) {
		MyLog.i("HtcDeviceUnlock", "veriftyResult:" + nResult + " mCheckpasswordRetryCount:" + mCheckpasswordRetryCount);
    	if ((nResult == 1) || (nResult == -2)) {
    		onCheckDeviceLockResponse(nResult);
    		stop();
    	} else if ((mCheckpasswordRetryCount-- > 0) && (nResult == -1)) {
	        // drop any pending check before posting the retry
    		if (unlockScreen.mNonUIHandler != null) {
		        unlockScreen.mNonUIHandler.removeCallbacks(mRunnable);
		        unlockScreen.mNonUIHandler.postDelayed(mRunnable, 1000);
    		}
    	} else {
    		onCheckDeviceLockResponse(0);
    		stop();
    	}
    }
    
    abstract void onCheckDeviceLockResponse(int ret);
}
