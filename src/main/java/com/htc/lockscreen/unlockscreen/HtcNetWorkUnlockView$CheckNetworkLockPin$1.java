/*
 * Carries the telephony result from the worker thread to onNetworkLockChangedResponse, which runs
 * when the view's message queue executes this posted runnable.
 */
package com.htc.lockscreen.unlockscreen;

class HtcNetWorkUnlockView$CheckNetworkLockPin$1 implements Runnable {
    final HtcNetWorkUnlockView$CheckNetworkLockPin check;
    final boolean result;

    HtcNetWorkUnlockView$CheckNetworkLockPin$1(HtcNetWorkUnlockView$CheckNetworkLockPin check, boolean result) {
        this.check = check;
        this.result = result;
    }

    @Override
    public void run() {
        this.check.onNetworkLockChangedResponse(this.result);
    }
}
