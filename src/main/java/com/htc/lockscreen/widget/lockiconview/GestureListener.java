/*
 * Turns the detector's tap callbacks into lock icon actions. A single tap up on a touch-space
 * stream counts as a lock icon click. A second tap that stays within the slop and lifts within 500
 * ms of its DOWN is reported as a double click, unless touch exploration is on.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final LockIconView lockIconView;
    private boolean mDoubleTap = false;
    private int mDoubleTapX = 0;
    private int mDoubleTapY = 0;
    private long mDoubleTapTime = 0;

    GestureListener(LockIconView view) {
        lockIconView = view;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        int action = e.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            if (!lockIconView.isAccessibilityEnabled()) {
                mDoubleTap = true;
                mDoubleTapX = (int) e.getX();
                mDoubleTapY = (int) e.getY();
                mDoubleTapTime = SystemClock.uptimeMillis();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mDoubleTap) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                int deltaX = Math.abs(x - mDoubleTapX);
                int deltaY = Math.abs(y - mDoubleTapY);

                boolean isCancelD = false;

                // Movement past the slop on either axis cancels the double click; for example,
                // slop 16 and a 20 px shift in X.
                if (deltaX > lockIconView.mSlopX || deltaY > lockIconView.mSlopY) {
                    isCancelD = true;
                }

                long endTime = SystemClock.uptimeMillis();

                long delta = endTime - mDoubleTapTime;

                // For example, DOWN at 1000 ms and UP at 1450 ms give 450 < 500, so the double
                // click is reported.
                if (!isCancelD && delta < 500 && lockIconView.mListener != null) {
                    lockIconView.mListener.onLockIconDoubleClick(lockIconView);
                }
            }

            mDoubleTap = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDoubleTap = false;
        }

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (lockIconView.mIsTapOnLockIcon) {
            lockIconView.onLockIconClick();
        }

        return super.onSingleTapUp(e);
    }
}
