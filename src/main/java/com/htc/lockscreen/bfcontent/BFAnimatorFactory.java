/*
 * Builds ObjectAnimators that fade a view's alpha or slide it along X or Y, each starting from the
 * view's current value. The constructor writes the default display's pixel width and height into
 * the static swipe-out targets, so all instances share these values and the last one constructed
 * sets them. Each getter replaces the matching cached field and returns a new animator that has
 * not been started; the caller starts it.
 */
package com.htc.lockscreen.bfcontent;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class BFAnimatorFactory {
    public static float FADE_IN_ALPHA = 1.0f;
    public static long FADE_IN_DURATION = 400;
    public static float FADE_OUT_ALPHA = 0.0f;
    public static long FADE_OUT_DURATION = 400;
    public static long SWIP_IN_DESTINATION = 0;
    public static long SWIP_IN_DURATION = 400;
    /**
     * These are only defaults until an instance is constructed, which replaces them with the
     * display's size.
     */
    public static long SWIP_OUT_DESTINATION_X = 1080;
    public static long SWIP_OUT_DESTINATION_Y = 1920;
    public static long SWIP_OUT_DURATION = 400;
    private ObjectAnimator mFadInAnimator;
    private ObjectAnimator mFadeOutAnimator;
    private ObjectAnimator mSwipInAnimator;
    private ObjectAnimator mSwipOutAnimator;

    public BFAnimatorFactory(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        SWIP_OUT_DESTINATION_X = metrics.widthPixels;
        SWIP_OUT_DESTINATION_Y = metrics.heightPixels;
    }

    public ObjectAnimator getFadeInAnimator(View target) {
        this.mFadInAnimator = ObjectAnimator.ofFloat(target, "alpha", new float[]{target.getAlpha(), FADE_IN_ALPHA});
        this.mFadInAnimator.setDuration(FADE_IN_DURATION);
        return this.mFadInAnimator;
    }

    public ObjectAnimator getFadeInAnimator(View target, long duration) {
        this.mFadInAnimator = ObjectAnimator.ofFloat(target, "alpha", new float[]{target.getAlpha(), FADE_IN_ALPHA});
        this.mFadInAnimator.setDuration(duration);
        return this.mFadInAnimator;
    }

    public ObjectAnimator getFadeOutAnimator(View target) {
        this.mFadeOutAnimator = ObjectAnimator.ofFloat(target, "alpha", new float[]{target.getAlpha(), FADE_OUT_ALPHA});
        this.mFadeOutAnimator.setDuration(FADE_OUT_DURATION);
        return this.mFadeOutAnimator;
    }

    public ObjectAnimator getFadeOutAnimator(View target, long duration) {
        this.mFadeOutAnimator = ObjectAnimator.ofFloat(target, "alpha", new float[]{target.getAlpha(), FADE_OUT_ALPHA});
        this.mFadeOutAnimator.setDuration(duration);
        return this.mFadeOutAnimator;
    }

    public ObjectAnimator getSwipInXAnimator(View target, long duration) {
        // Starts from getX(), which is the left edge plus the translation, and ends at
        // translationX 0, the view's laid-out position.
        this.mSwipInAnimator = ObjectAnimator.ofFloat(target, "translationX", new float[]{target.getX(), SWIP_IN_DESTINATION});
        this.mSwipInAnimator.setDuration(duration);
        return this.mSwipInAnimator;
    }

    public ObjectAnimator getSwipInYAnimator(View target, float nextY, long duration) {
        // Moves the view up by nextY from its current translation. For example, translationY 50
        // with nextY 200 animates from 50 to -150.
        this.mSwipInAnimator = ObjectAnimator.ofFloat(target, "translationY", new float[]{target.getTranslationY(), target.getTranslationY() - nextY});
        this.mSwipInAnimator.setDuration(duration);
        return this.mSwipInAnimator;
    }

    public ObjectAnimator getSwipOutXAnimator(View target, float xVelocity, long duration) {
        // The sign of xVelocity picks the exit side. On a 1080-pixel-wide display a positive
        // velocity ends at 1080, and zero or negative ends at -1080.
        this.mSwipOutAnimator = ObjectAnimator.ofFloat(target, "translationX", new float[]{target.getX(), SWIP_OUT_DESTINATION_X * (xVelocity > 0.0f ? 1 : -1)});
        this.mSwipOutAnimator.setDuration(duration);
        return this.mSwipOutAnimator;
    }

    public ObjectAnimator getSwipOutYAnimator(View target, float yVelocity, long duration) {
        // Starts from getY() and ends at a translationY equal to the display height, which puts
        // the view below the screen.
        this.mSwipOutAnimator = ObjectAnimator.ofFloat(target, "translationY", new float[]{target.getY(), SWIP_OUT_DESTINATION_Y});
        this.mSwipOutAnimator.setDuration(duration);
        return this.mSwipOutAnimator;
    }
}
