/*
 * Posted when the check threw, so the response handler runs with false and counts the attempt as a
 * failure.
 */
package com.htc.lockscreen.unlockscreen;

class HtcNetWorkUnlockView$CheckNetworkLockPin$2 implements Runnable {
    final HtcNetWorkUnlockView$CheckNetworkLockPin this$1;

    HtcNetWorkUnlockView$CheckNetworkLockPin$2(HtcNetWorkUnlockView$CheckNetworkLockPin this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this.this$1.onNetworkLockChangedResponse(false);
    }
}
