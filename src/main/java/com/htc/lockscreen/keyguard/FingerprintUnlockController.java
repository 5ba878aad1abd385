package com.htc.lockscreen.keyguard;

/**
 * What the host asks of the fingerprint unlock: the host's controllers it hands over, the mode of
 * the last fingerprint unlock, and the fade of the keyguard that follows it.
 */
public class FingerprintUnlockController extends HtcFingerprintUnlockControllerCallback {

    /** No fingerprint unlock is going on. */
    public static final int MODE_NONE = 0;

    private HtcStatusBarKeyguardViewManagerCallback.StatusBarWindowManagerWrapper mStatusBarWindowManager;
    private HtcStatusBarKeyguardViewManagerCallback.DozeScrimControllerWrapper mDozeScrimController;
    private HtcStatusBarKeyguardViewManagerCallback.ScrimControllerWrapper mScrimController;
    private HtcStatusBarKeyguardViewManagerCallback.PhoneStatusBarWrapper mPhoneStatusBar;

    private int mMode = MODE_NONE;

    @Override
    public void setController(
            HtcStatusBarKeyguardViewManagerCallback.StatusBarWindowManagerWrapper statusBarWindowManager,
            HtcStatusBarKeyguardViewManagerCallback.DozeScrimControllerWrapper dozeScrimController,
            HtcStatusBarKeyguardViewManagerCallback.ScrimControllerWrapper scrimController,
            HtcStatusBarKeyguardViewManagerCallback.PhoneStatusBarWrapper phoneStatusBar) {
        mStatusBarWindowManager = statusBarWindowManager;
        mDozeScrimController = dozeScrimController;
        mScrimController = scrimController;
        mPhoneStatusBar = phoneStatusBar;
    }

    @Override
    public int getMode() {
        return mMode;
    }

    /** The fade is over, and with it the unlock: the mode goes back to MODE_NONE. */
    @Override
    public void finishKeyguardFadingAway() {
        mMode = MODE_NONE;
    }
}
