/*
 * Runs after the start delay to refresh arrow visibility and start the shared arrow set, but only
 * while the view is attached and the set exists.
 */
package com.htc.lockscreen.widget.lockiconview;

import com.htc.lockscreen.debug.MyLog;

class ArrowPlayRunnable implements Runnable {
    final LockIconView lockIconView;

    ArrowPlayRunnable(LockIconView view) {
        lockIconView = view;
    }

    @Override
    public void run() {
        lockIconView.updateArrowVisiblity();
        MyLog.d("LockIconView", "playArrowAnimation play");
        if (lockIconView.mAttached && lockIconView.mArrowAnims != null) {
            lockIconView.mArrowAnims.start();
            // The flag is set at once rather than waiting for onAnimationStart.
            lockIconView.mArrowPlaying = true;
        }
    }
}
