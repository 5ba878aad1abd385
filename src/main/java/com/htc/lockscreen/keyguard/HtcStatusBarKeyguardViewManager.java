package com.htc.lockscreen.keyguard;

/**
 * Manages the lock screen's views for the host's status bar. So far only the type and its
 * dismiss action; the views and what the host asks of them come next.
 */
public class HtcStatusBarKeyguardViewManager extends HtcStatusBarKeyguardViewManagerCallback {

    /**
     * Work to run once the keyguard has been dismissed.
     */
    public interface OnDismissAction {
        /**
         * @return true if the dismiss should be deferred
         */
        boolean onDismiss();
    }
}
