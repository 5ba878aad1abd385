/*
 * Worker thread that makes the blocking PIN call away from the UI thread and posts the outcome
 * back through the view's post method, so onNetworkLockChangedResponse runs on the view's thread.
 * An exception thrown during the check is reported as a failure rather than lost.
 */
package com.htc.lockscreen.unlockscreen;

abstract class HtcNetWorkUnlockView$CheckNetworkLockPin extends Thread {
    final HtcNetWorkUnlockView view;
    private final String mPin;
    private final int mType;

    protected HtcNetWorkUnlockView$CheckNetworkLockPin(HtcNetWorkUnlockView view, int type, String pin) {
        this.view = view;
        this.mType = type;
        this.mPin = pin;
    }

    abstract void onNetworkLockChangedResponse(boolean succeeded);

    @Override
    public void run() {
        try {
            boolean result = this.view.CheckNetworkLockPin(this.mType, this.mPin);
            this.view.post(new HtcNetWorkUnlockView$CheckNetworkLockPin$1(this, result));
        } catch (Exception e) {
            this.view.post(new HtcNetWorkUnlockView$CheckNetworkLockPin$2(this));
        }
    }
}
