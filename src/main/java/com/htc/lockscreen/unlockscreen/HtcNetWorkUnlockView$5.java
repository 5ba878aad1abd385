/*
 * Runs one PIN check for the view and handles its result on the view's thread. Success either
 * finishes the unlock (report, dismiss, reboot dialog) or keeps the view up with a success dialog
 * and a refreshed title. Failure updates the attempt count and lockout and shows an error dialog.
 */
package com.htc.lockscreen.unlockscreen;

import android.os.SystemClock;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.PhoneUtils;

class HtcNetWorkUnlockView$5 extends HtcNetWorkUnlockView$CheckNetworkLockPin {
    final HtcNetWorkUnlockView view;
    final CharSequence title;

    HtcNetWorkUnlockView$5(HtcNetWorkUnlockView view, int type, String pin, CharSequence title) {
        super(view, type, pin);
        this.view = view;
        this.title = title;
    }

    @Override
    void onNetworkLockChangedResponse(boolean succeeded) {
        // The progress dialog is closed first, so every outcome ends it, including a check that
        // threw.
        if (this.view.mUnlockProgressDialog != null) {
            MyLog.d("HtcNetWorklock", "hide after checkPin");
            this.view.mUnlockProgressDialog.dismiss();
            this.view.mUnlockProgressDialog = null;
        }
        // Re-queried before branching, so the processTitle calls below use the lock type reported
        // after the check.
        this.view.updateNetworkLockType();
        if (succeeded) {
            // The unlock is finished when PhoneUtils.isCapabilitiesEnabled() is true or
            // getNetworkLockType() returns 0; otherwise the view stays up with the success dialog.
            if (PhoneUtils.isCapabilitiesEnabled()) {
                this.view.reportSimUnlocked();
                this.view.mCallback.dismiss(true);
                this.view.processFinishingRebootDialog();
            } else if (this.view.getNetworkLockType() == 0) {
                this.view.reportSimUnlocked();
                this.view.mCallback.dismiss(true);
                this.view.processFinishingRebootDialog();
            } else {
                this.view.showSuccessDialog(this.title);
                this.view.processTitle();
            }
            // Only a success clears the failure count.
            this.view.clearFailedUnlockAttempts();
        } else {
            this.view.reportFailedUnlockAttempt();
            int failedAttempts = this.view.getFailedUnlockAttempts();
            // For example, the 4th failure sets a deadline 30 s from now, and the 5th sets one (5
            // - 3) × 30000 ms = 60 s from now; up to 3 failures set no lockout.
            if (failedAttempts > 3) {
                this.view.reportAvailableTimeStamp(((((long) (failedAttempts - 3)) * 30000) + SystemClock.elapsedRealtime()));
                this.view.handleAttemptLockout(this.view.getAvailableTimeStamp());
            }
            this.view.processTitle();
            // At getMaxRetryCount() failures or more (10, or 3 with isTMO), the reboot-only dialog
            // is shown instead of the plain error dialog.
            if (failedAttempts >= this.view.getMaxRetryCount()) {
                this.view.showTooManyRetryErrorDialog();
            } else {
                this.view.showErrorDialog(null);
            }
            this.view.mCallback.userActivity();
        }
        // The entry is cleared after every outcome.
        this.view.resetPasswordText(false);
    }
}
