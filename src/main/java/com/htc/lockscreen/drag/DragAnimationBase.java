/*
 * Plays the default drag animations for a DraggableView: a click shrinks the view to 0.9 of its
 * size in 100 ms and grows it back in another 100 ms, while a drop plays nothing. Both methods
 * return whether an animation started; on false, DragController calls the listener's end itself,
 * so the click or drop still completes.
 */
package com.htc.lockscreen.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

/**
 * Default drag animations: a click gives a short press pulse (the view shrinks a little and
 * comes back), a drop plays nothing. Subclasses override what they animate differently.
 */
public class DragAnimationBase implements DragAnimation {
    private static final long CLICK_DURATION = 100;
    private static final float CLICK_SCALE = 0.9f;

    public DragAnimationBase() {
    }

    @Override
    public boolean playClickAnimation(final View targetView, final Animation.AnimationListener listener,
            Bundle data) {
        // Without a view there is nothing to scale, and without a listener no one hears the end,
        // so nothing plays.
        if (targetView == null || listener == null) {
            return false;
        }

        ObjectAnimator downX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, CLICK_SCALE);
        ObjectAnimator downY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, CLICK_SCALE);
        ObjectAnimator upX = ObjectAnimator.ofFloat(targetView, "scaleX", CLICK_SCALE, 1f);
        ObjectAnimator upY = ObjectAnimator.ofFloat(targetView, "scaleY", CLICK_SCALE, 1f);

        AnimatorSet down = new AnimatorSet();
        down.playTogether(downX, downY);
        down.setDuration(CLICK_DURATION);
        AnimatorSet up = new AnimatorSet();
        up.playTogether(upX, upY);
        up.setDuration(CLICK_DURATION);

        AnimatorSet pulse = new AnimatorSet();
        // Down then up takes 200 ms in all, and each half scales X and Y together so the view
        // keeps its shape.
        pulse.playSequentially(down, up);
        pulse.addListener(new AnimatorListenerAdapter() {
            private boolean mEnded = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // The listener takes a view Animation, which an Animator is not, so null is
                // passed.
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel can stop the pulse part way, for example at 0.95, so the scale goes
                // back to full before the end is reported.
                targetView.setScaleX(1f);
                targetView.setScaleY(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled set also ends; the listener hears the end once either way.
                if (!mEnded) {
                    mEnded = true;
                    listener.onAnimationEnd(null);
                }
            }
        });
        pulse.start();
        return true;
    }

    @Override
    public boolean playDropAnimation(View view, Animation.AnimationListener listener, Bundle data) {
        // False makes DragController end the drop at once and release the view.
        return false;
    }
}
