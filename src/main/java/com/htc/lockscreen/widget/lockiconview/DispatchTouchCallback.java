/*
 * When the device finishes going to sleep, ends any gesture in progress by replaying the last
 * event as CANCEL, then posts the text hint.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.view.MotionEvent;

import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;

class DispatchTouchCallback extends KeyguardUpdateMonitorCallback {
    final LockIconView lockIconView;

    DispatchTouchCallback(LockIconView view) {
        lockIconView = view;
    }

    @Override
    public void onFinishedGoingToSleep(int reason) {
        if (lockIconView.mLastMotionEvent != null) {
            int action = lockIconView.mLastMotionEvent.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                lockIconView.mLastMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                // While a drag is active the copy takes the CANCEL path, so the drag stops, the
                // icon returns and per-gesture state resets.
                MotionEvent cancelEvent = MotionEvent.obtain(lockIconView.mLastMotionEvent);
                lockIconView.dispatchTouchToLockIcon(cancelEvent);
                cancelEvent.recycle();
            }
        }

        // Posted whether or not a gesture was active; ShowHintRunnable skips the hint if a drag is
        // still under way.
        lockIconView.mUIHandler.post(lockIconView.showHintRunnable);
    }

    @Override
    public void onStartedWakingUp() {
    }
}
