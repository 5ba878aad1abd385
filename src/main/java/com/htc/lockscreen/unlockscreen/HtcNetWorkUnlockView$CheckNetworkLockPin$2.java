/*
 * Posted when the check threw, so the response handler runs with false and counts the attempt as a
 * failure.
 */
package com.htc.lockscreen.unlockscreen;

class HtcNetWorkUnlockView$CheckNetworkLockPin$2 implements Runnable {
    final HtcNetWorkUnlockView$CheckNetworkLockPin check;

    HtcNetWorkUnlockView$CheckNetworkLockPin$2(HtcNetWorkUnlockView$CheckNetworkLockPin check) {
        this.check = check;
    }

    @Override
    public void run() {
        this.check.onNetworkLockChangedResponse(false);
    }
}
