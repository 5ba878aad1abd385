/*
 * Base layout that adds an optional fade to visibility changes. setPanelVisibility starts an
 * IdleAnimation fade, 0 to 1 or 1 to 0, only when animation is requested and the visible state
 * actually changes. It then always applies the new visibility at once. cleanUp clears view
 * animations, and init is a hook run after inflation.
 */
package com.htc.lockscreen.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.ui.IdleAnimation;

/**
 * All panels should be derived from Panel for animation / visibility purpose
 */
public class Panel extends RelativeLayout {
	private static final String PREFIX = "Panel";
	private IdleAnimation mIdleAnimation = new IdleAnimation();

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void playFadeAnimation(ViewGroup container, Interpolator interpolator,
			boolean fadeIn, int startOffset) {
		float startAlpha;
		float endAlpha;
		if (null != container) {
			// Recreates the helper if it is missing before starting the fade.
			if (null == mIdleAnimation)
				mIdleAnimation = new IdleAnimation();
			startAlpha = fadeIn ? 0.0f : 1.0f;
			endAlpha = fadeIn ? 1.0f : 0.0f;
			final int duration = IdleAnimation.FADE_DURATION;
			if (null != mIdleAnimation) {
				mIdleAnimation.playFadeAnimation(container, interpolator,
						duration, startAlpha, endAlpha, startOffset);
			}
		}

	}

	// cancel all animation in this class.
	public void cleanUp() {
		clearAnimation();
	}

	// for override
	public void init() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	public void setPanelVisibility(int visibility, boolean bAnimation, int delay) {
		MyLog.i(PREFIX, "setVisibility - vis: " + visibility + ", anim: " + bAnimation + ", delay: " + delay);
		boolean isVisible = (visibility == VISIBLE);
		if (bAnimation) {
			// Only VISIBLE counts as showing, so switching between INVISIBLE and GONE plays no
			// fade.
			boolean isShowing = getVisibility() == VISIBLE;
			if (isShowing != isVisible) {
				playFadeAnimation(this, null, isVisible, delay);
			}
		}
		// The new visibility is applied right away, whether or not a fade was started.
		setVisibility(visibility);
	}
}
