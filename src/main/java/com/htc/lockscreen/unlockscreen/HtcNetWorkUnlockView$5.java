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
    final HtcNetWorkUnlockView this$0;
    final CharSequence val$title;

    HtcNetWorkUnlockView$5(HtcNetWorkUnlockView this$0, int type, String pin, CharSequence title) {
        super(this$0, type, pin);
        this.this$0 = this$0;
        this.val$title = title;
    }

    @Override
    void onNetworkLockChangedResponse(boolean succeeded) {
        // The progress dialog is closed first, so every outcome ends it, including a check that
        // threw.
        if (this.this$0.mUnlockProgressDialog != null) {
            MyLog.d("HtcNetWorklock", "hide after checkPin");
            this.this$0.mUnlockProgressDialog.dismiss();
            this.this$0.mUnlockProgressDialog = null;
        }
        // Re-queried before branching, so the processTitle calls below use the lock type reported
        // after the check.
        this.this$0.updateNetworkLockType();
        if (succeeded) {
            // The unlock is finished when PhoneUtils.isCapabilitiesEnabled() is true or
            // getNetworkLockType() returns 0; otherwise the view stays up with the success dialog.
            if (PhoneUtils.isCapabilitiesEnabled()) {
                this.this$0.reportSimUnlocked();
                this.this$0.mCallback.dismiss(true);
                this.this$0.processFinishingRebootDialog();
            } else if (this.this$0.getNetworkLockType() == 0) {
                this.this$0.reportSimUnlocked();
                this.this$0.mCallback.dismiss(true);
                this.this$0.processFinishingRebootDialog();
            } else {
                this.this$0.showSuccessDialog(this.val$title);
                this.this$0.processTitle();
            }
            // Only a success clears the failure count.
            this.this$0.clearFailedUnlockAttempts();
        } else {
            this.this$0.reportFailedUnlockAttempt();
            int failedAttempts = this.this$0.getFailedUnlockAttempts();
            // For example, the 4th failure sets a deadline 30 s from now, and the 5th sets one (5
            // - 3) × 30000 ms = 60 s from now; up to 3 failures set no lockout.
            if (failedAttempts > 3) {
                this.this$0.reportAvailableTimeStamp(((((long) (failedAttempts - 3)) * 30000) + SystemClock.elapsedRealtime()));
                this.this$0.handleAttemptLockout(this.this$0.getAvailableTimeStamp());
            }
            this.this$0.processTitle();
            // At getMaxRetryCount() failures or more (10, or 3 with isTMO), the reboot-only dialog
            // is shown instead of the plain error dialog.
            if (failedAttempts >= this.this$0.getMaxRetryCount()) {
                this.this$0.showTooManyRetryErrorDialog();
            } else {
                this.this$0.showErrorDialog(null);
            }
            this.this$0.mCallback.userActivity();
        }
        // The entry is cleared after every outcome.
        this.this$0.resetPasswordText(false);
    }
}
