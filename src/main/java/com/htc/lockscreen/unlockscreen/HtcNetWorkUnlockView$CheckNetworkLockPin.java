/*
 * Worker thread that makes the blocking PIN call away from the UI thread and posts the outcome
 * back through the view's post method, so onNetworkLockChangedResponse runs on the view's thread.
 * An exception thrown during the check is reported as a failure rather than lost.
 */
package com.htc.lockscreen.unlockscreen;

abstract class HtcNetWorkUnlockView$CheckNetworkLockPin extends Thread {
    final HtcNetWorkUnlockView this$0;
    private final String mPin;
    private final int mType;

    protected HtcNetWorkUnlockView$CheckNetworkLockPin(HtcNetWorkUnlockView this$0, int type, String pin) {
        this.this$0 = this$0;
        this.mType = type;
        this.mPin = pin;
    }

    abstract void onNetworkLockChangedResponse(boolean succeeded);

    @Override
    public void run() {
        try {
            boolean result = this.this$0.CheckNetworkLockPin(this.mType, this.mPin);
            this.this$0.post(new HtcNetWorkUnlockView$CheckNetworkLockPin$1(this, result));
        } catch (Exception e) {
            this.this$0.post(new HtcNetWorkUnlockView$CheckNetworkLockPin$2(this));
        }
    }
}
