/*
 * Carries the telephony result from the worker thread to onNetworkLockChangedResponse, which runs
 * when the view's message queue executes this posted runnable.
 */
package com.htc.lockscreen.unlockscreen;

class HtcNetWorkUnlockView$CheckNetworkLockPin$1 implements Runnable {
    final HtcNetWorkUnlockView$CheckNetworkLockPin this$1;
    final boolean val$result;

    HtcNetWorkUnlockView$CheckNetworkLockPin$1(HtcNetWorkUnlockView$CheckNetworkLockPin this$1, boolean result) {
        this.this$1 = this$1;
        this.val$result = result;
    }

    @Override
    public void run() {
        this.this$1.onNetworkLockChangedResponse(this.val$result);
    }
}
