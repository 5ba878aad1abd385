/*
 * Passes touch-space events to the lock icon view with the tap flag set and marks gestures that
 * begin with DOWN as icon swipes. It always consumes the events, so the rest of the gesture keeps
 * arriving.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.view.MotionEvent;
import android.view.View;

class LockIconTouchListener implements View.OnTouchListener {
    final LockIconView lockIconView;

    LockIconTouchListener(LockIconView view) {
        lockIconView = view;
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lockIconView.mSwipeLockIcon = true;
        }

        lockIconView.dispatchTouchToLockIcon(event, true);

        return true;
    }
}
