/*
 * Completes LockIconArrow's target-icon fade. When the AlphaAnimation ends, it sets the view's
 * real alpha to 1 or 0 from the arrow's current mTargetIconVisible, so a show requested during the
 * fade wins; start and repeat do nothing.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.view.View;
import android.view.animation.Animation;

class TargetIconAnimationListenr implements Animation.AnimationListener {

    final LockIconArrow arrow;
    View mView;
    TargetIconAnimationListenr(LockIconArrow arrow, View view) {
        this.arrow = arrow;
        mView = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mView != null) {
            float alpha = (arrow.mTargetIconVisible) ? 1.0f : 0.0f;
            mView.setAlpha(alpha);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
