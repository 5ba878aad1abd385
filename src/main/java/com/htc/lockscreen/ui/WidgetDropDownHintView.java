/*
 * Plays a one-shot hint arrow animation for the widget drop-down. playDropDownHintAnimator looks
 * up the arrow child, loads its drawable and builds a two-second ObjectAnimator. It runs that
 * animator inside a new AnimatorSet, but only when the previous set is not running. The animator's
 * listener shows the arrow at start and hides it on end or cancel. The wrapped listener also
 * clears the arrow's drawable on end, which is why every play loads the drawable again.
 * cancelDropDownHintAnimator stops a running set.
 */
package com.htc.lockscreen.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;

public class WidgetDropDownHintView extends ImageView {
	
	/**
	 * Starts as an empty set; each successful play replaces it with a new one, so isRunning
	 * reflects only the latest hint.
	 */
	private AnimatorSet mWidgetArrowAnime = new AnimatorSet();

	private LSState mLSState = LSState.getInstance();
	/**
	 * Looked up by id inside this view; when no such child exists it stays null and the listeners
	 * skip the visibility changes.
	 */
	ImageView mDropDownArrow;

	public WidgetDropDownHintView(Context context) {
		super(context);
	}

	public WidgetDropDownHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WidgetDropDownHintView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Wraps the two-argument overload with a listener that clears the arrow's drawable on end; a
	 * null view gives a null animator, and then nothing is played.
	 */
	private ObjectAnimator getArrowAnimation(final ImageView view) {
		return (view==null)? null:getArrowAnimation(view, new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setImageDrawable(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private ObjectAnimator getArrowAnimation(final ImageView view, final Animation.AnimationListener listener) {
		// Animates the property named "MyDrawable" toward 0; showing and hiding the arrow is done
		// by the listener below.
		ObjectAnimator anim = ObjectAnimator.ofInt(view, "MyDrawable", 0);
		if (anim!=null) {
			anim.setDuration(2000);
			anim.setInterpolator(new LinearInterpolator());
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The Animation-style listener receives null in place of an Animation, since
					// it is being driven by an Animator.
					listener.onAnimationStart(null);
					if (mDropDownArrow != null)
						mDropDownArrow.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					listener.onAnimationRepeat(null);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					listener.onAnimationEnd(null);
					if (mDropDownArrow != null)
						mDropDownArrow.setVisibility(View.GONE);
				}

				// Cancel hides the arrow without forwarding to the wrapped listener.
				@Override
				public void onAnimationCancel(Animator animation) {
					if (mDropDownArrow != null)
						mDropDownArrow.setVisibility(View.GONE);
				}
			});
		}
		return anim;
	}

	private void initWidgetHintArrow() {
		// The software layer is set on this view again each time a hint is played.
		setSoftLayer(this);

		mDropDownArrow = (ImageView) findViewById(R.id.drop_down_widget_hint);
		if (mDropDownArrow != null) {
			Resources res = getResources();
			if (res != null)
				mDropDownArrow.setImageDrawable(res.getDrawable(R.drawable.lockscreen_slide_down_hit));
		}
	}

	private void setSoftLayer(View view) {
		if (view != null) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public void cancelDropDownHintAnimator() {
        if (null != mWidgetArrowAnime) {
            if (mWidgetArrowAnime.isRunning()) {
            	mWidgetArrowAnime.cancel();
            }
        }
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void playDropDownHintAnimator() {
		initWidgetHintArrow();
		ObjectAnimator anim = getArrowAnimation(mDropDownArrow);
		// A running set blocks a new start, so repeated calls within the two seconds reload the
		// arrow but start nothing.
		if(mWidgetArrowAnime!=null && !mWidgetArrowAnime.isRunning() && anim!=null){
			mWidgetArrowAnime = new AnimatorSet();
			mWidgetArrowAnime.play(anim);
			mWidgetArrowAnime.start();
		}
	}
}
