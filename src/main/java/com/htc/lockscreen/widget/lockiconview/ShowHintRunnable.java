/*
 * Posted after a release or on sleep to show the text hint; it does nothing if a new drag has
 * already started.
 */
package com.htc.lockscreen.widget.lockiconview;

class ShowHintRunnable implements Runnable {
    final LockIconView lockIconView;

    ShowHintRunnable(LockIconView view) {
        lockIconView = view;
    }

    @Override
    public void run() {
        if (!lockIconView.mStartDragging) {
            lockIconView.showTextHint();
        }
    }
}
