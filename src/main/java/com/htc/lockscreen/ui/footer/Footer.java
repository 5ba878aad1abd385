/*
 * A footer layout whose visibility is carried by alpha. setVisibility goes to
 * setVisibilityByAlpha, which records a target alpha of 1 or 0. It then sets that alpha directly
 * or, on the animated path, starts a 300 ms FadeAnimator. setAlpha maps alpha 0 to INVISIBLE and
 * any other value to VISIBLE. isShowing reads the target rather than the current alpha, so during
 * a fade it reports the state being faded to.
 */
package com.htc.lockscreen.ui.footer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.ui.FadeAnimator;

public class Footer extends RelativeLayout {
	private static final String PREFIX = "Footer";

	/**
	 * Target visibility expressed as alpha; it starts at 1, so a new footer counts as showing.
	 */
	private float mTargetAlpha = 1.0f;
	private ObjectAnimator mFadeAnimator;
	private LSState mLSState = LSState.getInstance();

	public Footer(Context context) {
		super(context);
	}

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Footer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void setVisibilityByAlpha(boolean isVisible, boolean bAnimation) {
		if (isVisible != isShowing()) {
			cancelAnimator();
			mTargetAlpha = isVisible ? 1f : 0f;
			if (bAnimation) {
				float curAlpha = getAlpha();
				// An animated change starts no further than halfway: showing from alpha 0.2 begins
				// at 0.5, and hiding from 0.9 begins at 0.5.
				if (isVisible)  curAlpha = (curAlpha < 0.5f) ? 0.5f
						: curAlpha;
				else            curAlpha = (curAlpha > 0.5f) ? 0.5f
						: curAlpha;

				MyLog.i(PREFIX, "setVisibilityByAlpha curAlpha: " + curAlpha + " endAlpha: " + mTargetAlpha);
				updateAlphaByAnimation(curAlpha, mTargetAlpha, 0);
			} else {
				MyLog.i(PREFIX, "setVisibilityByAlpha: " + mTargetAlpha);
				setAlpha(mTargetAlpha);
			}
		} else {
			// When the state already matches, an unanimated request still stops any running fade.
			if (!bAnimation)
				cancelAnimator();
		}

	}

	private void updateAlphaByAnimation(float start, float end, int delay) {
		// No animator is built when the start already equals the target.
		if (start != mTargetAlpha) {
			mFadeAnimator = FadeAnimator.ofFloat(this, "myAlpha", start,
					mTargetAlpha);
			mFadeAnimator.setDuration(300);
			mFadeAnimator.setStartDelay(delay);
			mFadeAnimator.start();
		}
	}

	// cancel all animation in this class.
	public void cancelAnimator() {
		if (null != mFadeAnimator) {
			if (mFadeAnimator.isRunning())
				mFadeAnimator.cancel();
			mFadeAnimator = null;
		}
	}

	public boolean isReminderPanel() {
		return false;
	}

	public void cleanUp() {
		cancelAnimator();
	}

	// for override
	public void init() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	@Override
	public void setAlpha(float alpha) {
		// Calls super.setVisibility so the change does not loop back through the overridden
		// setVisibility.
		super.setAlpha(alpha);
		if (alpha == 0)
			super.setVisibility(INVISIBLE);
		else
			super.setVisibility(VISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		// Any value other than VISIBLE, GONE included, becomes alpha 0, which then shows as
		// INVISIBLE.
		boolean isVisible = (visibility == VISIBLE);
		setVisibilityByAlpha(isVisible, false);
	}

	public boolean isShowing() {
		return ((mTargetAlpha > 0.0f) ? true : false);
	}
}
