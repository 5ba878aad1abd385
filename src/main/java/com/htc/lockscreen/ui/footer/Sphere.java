/*
 * Base draggable footer item. It enables both drag axes, installs a fade-out drop animation, and
 * keeps the View's visibility in step with shouldShow, which subclasses override. The base
 * shouldShow returns false, so a plain Sphere makes itself INVISIBLE during construction when it
 * starts visible. updateVisibility can also play the IdleAnimation fades.
 */
package com.htc.lockscreen.ui.footer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.drag.DragAnimationBase;
import com.htc.lockscreen.drag.DraggableView;
import com.htc.lockscreen.ui.IdleAnimation;

public class Sphere extends DraggableView {
    private static final String PREFIX = "Sphere";
    /**
     * Protected so subclasses can reach it; FadeIn and FadeOut null-check it before use.
     */
    protected IdleAnimation mIdleAnimation = new IdleAnimation();
    /**
     * Refreshed from the real visibility at the start of each updateVisibility, so changes made
     * through setVisibility elsewhere are noticed.
     */
    private boolean mShow = true;

    public Sphere(Context context) {
        super(context);
        init();
    }

    public Sphere(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Sphere(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        setDragAnimation(new SphereDragAnimation());
        setDragType(DRAG_TYPE_VERTICAL | DRAG_TYPE_HORIZONTAL);
        // This runs inside each constructor, so a subclass's shouldShow is called before that
        // subclass's own fields are initialized.
        updateVisibility();
    }

    public void FadeIn() {
        if (mIdleAnimation != null) {
            mIdleAnimation.playFadeInAnimation(this);
        }
    }

    public void FadeOut() {
        if (mIdleAnimation != null) {
            mIdleAnimation.playFadeOutAnimation(this);
        }
    }

    public void cleanUp() {
    }

    public void reset() {
    }

    public boolean shouldShow() {
		return false;
	}

    private class SphereDragAnimation extends DragAnimationBase {
        @Override
        public boolean playDropAnimation(final View view, final Animation.AnimationListener listener,
                final Bundle extraData) {
            // Returns false and plays nothing when the view or the listener is null; otherwise it
            // fades alpha from 1 to 0 over 400 ms.
            boolean ret = false;

            // both the view and the listener are used by the animation callbacks
            if (view != null && listener != null) {
                ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(
                        view, "myAlpha", 1.0f, 0.0f);

                if (fadeAnimation != null) {
                    fadeAnimation.setDuration(400);
                    fadeAnimation.addListener(new Animator.AnimatorListener() {
                        // Ensures the caller's onAnimationEnd fires once, even though a cancelled
                        // animator reports both cancel and end.
                        private boolean mEnded = false;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (!mEnded) {
                                mEnded = true;
                                listener.onAnimationEnd(null);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!mEnded) {
                                mEnded = true;
                                listener.onAnimationEnd(null);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            listener.onAnimationRepeat(null);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            listener.onAnimationStart(null);
                        }
                    });
                    fadeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animation != null) {
                                // A view removed from its parent mid-fade cancels the animation,
                                // which still ends the listener once through the cancel path.
                                if (view.getParent() == null) {
                                    animation.cancel();
                                } else {
                                    float alpha = (Float) animation.getAnimatedValue("myAlpha");
                                    view.setAlpha(alpha);
                                }
                            }
                        }
                    });
                    fadeAnimation.start();
                    ret = true;
                }
            }

            return ret;
        }
    }

    public void updateVisibility() {
        updateVisibility(false);
    }

    public void updateVisibility (boolean animation) {
        // Acts only when the current and wanted states differ. Any running animation is cleared
        // before the switch.
        mShow = getVisibility() == View.VISIBLE;
        boolean show = shouldShow();

		if (mShow != show) {
			clearAnimation();

			if (show) {
				MyLog.d(PREFIX, "updVisibility: VISIBLE.");
				setVisibility(View.VISIBLE);

				if (animation) {
					FadeIn();
				}
			} else {
				MyLog.d(PREFIX, "updVisibility: INVISIBLE.");
				// INVISIBLE rather than GONE keeps the item's layout space. For example, a visible
				// item whose shouldShow turns false becomes INVISIBLE, with a fade-out only when
				// animation is true.
				this.setVisibility(View.INVISIBLE);

				if (animation) {
					FadeOut();
				}
			}

			mShow = show;
		}
	}
}
