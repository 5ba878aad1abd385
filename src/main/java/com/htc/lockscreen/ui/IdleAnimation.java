package com.htc.lockscreen.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;

/**
 * Fade in and fade out of footer items as view animations, so that a view's clearAnimation()
 * stops them and the view's own alpha is left as it was.
 */
public class IdleAnimation {
    /** Length of the plain fade in and fade out, in ms. */
    public static final int FADE_DURATION = 330;

    public IdleAnimation() {
    }

    public void playFadeInAnimation(View view) {
        playFadeAnimation(view, null, FADE_DURATION, 0.0f, 1.0f, 0);
    }

    public void playFadeOutAnimation(View view) {
        playFadeAnimation(view, null, FADE_DURATION, 1.0f, 0.0f, 0);
    }

    /**
     * Fades the view from startAlpha to endAlpha over duration ms after startOffset ms, with the
     * given interpolator or the default one when it is null.
     */
    public void playFadeAnimation(View view, Interpolator interpolator, int duration, float startAlpha,
            float endAlpha, int startOffset) {
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        view.startAnimation(animation);
    }
}
