/*
 * Builds a row or column holding one arrow image and an invisible lock-icon placeholder, laid out
 * from a styled direction attribute (up, left or right). Only the attribute-taking constructors
 * run inflatedUI. The single-argument constructor leaves mArrowViews full of nulls, which
 * getArrowAnimator skips. getArrowAnimator produces a bouncing animation for each arrow.
 * mArrowEnable and mTargetIconVisible are shared with the inner classes, which read them whenever
 * they apply alpha.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.ImageUtil;

import java.util.ArrayList;

public class LockIconArrow extends LinearLayout {

    public static final int ARROW_DIRECT_UP = 0;

    public static final int ARROW_DIRECT_LEFT = 1;

    public static final int ARROW_DIRECT_RIGHT = 2;

    public static final int ICON_ALL_BLINKFEED = 0;

    public static final int ICON_ALL_WIDGET = 1;

    public static final int ICON_RESET = 2;

    private static final String PREFIX = "Arrow";

    private static final int ARROW_COUNT = 1;

    public static final int TARGETICON_ANIMATION_TIME = 100;

    private static final float ALPHA_ENABLE = 1f;

    private static final float ALPHA_DISABLE = 0f;

    private Context mContext;

    private View mTargetIcon;

    private Drawable mTargetIconDrawable;

    private boolean mTargetIconVisible;

    private ArrowView[] mArrowViews;

    /**
     * One of the ARROW_DIRECT_* values, read from styled attribute index 0 in applyAttribute.
     */
    private int mArrowDirect = 0;

    // 0 (up), 270 (left), 90 (right)
    private float mArrowRotation = 0f;

    /**
     * Divides every duration below; at 1 each duration is its literal value in milliseconds.
     */
    private final long RATIO = 1;

    private final long FADE_IN = 363 / RATIO;

    private final long STOP = 99 / RATIO;

    private final long FADE_OUT = 165 / RATIO;

    private final long NEXT = 165 / RATIO;

    private final long WAIT = 66 / RATIO;

    private final long SCALE_TIME = 132 / RATIO;

    private final long FAIL_WAIT = 800 / RATIO;

    private final long TRANSLATION_ANIMATION_TIME = 100 / RATIO;

    private final long TRANSLATION_DELAY_TIME = 1000 / RATIO;

    private boolean mArrowEnable;

    private final float TRANSLATION_VALUE = 25f;

    public LockIconArrow(Context context) {
        super(context);
        mArrowViews = new ArrowView[ARROW_COUNT];
        mArrowDirect = ARROW_DIRECT_UP;
        mTargetIcon = null;
        mTargetIconDrawable = null;
        mTargetIconVisible = true;
        mArrowEnable = true;

        this.mContext = context;
    }

    public LockIconArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public LockIconArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mArrowViews = new ArrowView[ARROW_COUNT];
        mArrowDirect = ARROW_DIRECT_UP;
        mTargetIcon = null;
        mTargetIconDrawable = null;
        mTargetIconVisible = true;
        mArrowEnable = true;

        this.mContext = context;

        inflatedUI(context, attrs);
    }

    private void applyAttribute(Context context, AttributeSet attrs) {
        // Attribute index 0 holds the direction. Index 1, the target drawable, is read only for
        // left and right. Any exception is logged, and the array is still recycled in finally.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LockIconArrow, 0, 0);
        int resid = 0;
        int orientation = 0;
        if (array != null) {
            try {
                mArrowDirect = array.getInt(0, ARROW_DIRECT_UP);
                if (mArrowDirect != ARROW_DIRECT_UP) {
                    resid = array.getResourceId(1, 0);
                    if (resid > 0) {
                        mTargetIconDrawable = context.getResources().getDrawable(resid);
                    }
                }

            } catch (Exception e) {
                MyLog.w(PREFIX, "updAttrs fail" + e);
            } finally {
                array.recycle();
            }
        }

        // An unexpected direction value leaves rotation at 0 and orientation at 0, which is
        // LinearLayout.HORIZONTAL.
        if (mArrowDirect == ARROW_DIRECT_UP) {
            mArrowRotation = 0f;
            orientation = VERTICAL;
        } else if (mArrowDirect == ARROW_DIRECT_LEFT) {
            mArrowRotation = 270f;
            orientation = HORIZONTAL;
        } else if (mArrowDirect == ARROW_DIRECT_RIGHT) {
            mArrowRotation = 90f;
            orientation = HORIZONTAL;
        }

        setOrientation(orientation);
    }

    /**
     * Timing: two bounces, each 100 ms up by 25 px and 100 ms back, make 400 ms of eased motion. A
     * 1000 ms hold follows, for 1400 ms in total.
     */
    private Animator getArrowAnimation(View view) {
        ArrayList<Animator> list = new ArrayList<Animator>();

        // bounce the arrow twice, then hold still
        for (int i = 0; i < 2; ++i) {
            ObjectAnimator out = ObjectAnimator.ofFloat(view, "translationY", new float[] {
                    0f, -TRANSLATION_VALUE
            });
            out.setDuration(TRANSLATION_ANIMATION_TIME);

            ObjectAnimator back = ObjectAnimator.ofFloat(view, "translationY", new float[] {
                    -TRANSLATION_VALUE, 0f
            });
            back.setDuration(TRANSLATION_ANIMATION_TIME);
            list.add(out);
            list.add(back);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        android.view.animation.Interpolator easing = AnimationUtils.loadInterpolator(mContext,
                android.R.interpolator.accelerate_decelerate);
        // An interpolator set on an AnimatorSet is handed to every child, so each up and back move
        // is eased on its own.
        animatorSet.setInterpolator(easing);
        animatorSet.playSequentially(list);

        // Animating translationY from 0 to 0 keeps the arrow still while still taking time, which
        // gives the bounce a pause at the end.
        ObjectAnimator wait = ObjectAnimator.ofFloat(view, "translationY", new float[] {
                0f, 0f
        });
        wait.setDuration(TRANSLATION_DELAY_TIME);

        AnimatorSet as = new AnimatorSet();
        as.playSequentially(animatorSet, wait);

        return as;
    }

    private void inflatedUI(Context context, AttributeSet attrs) {

        // Must run first: the gravity, the bitmap rotation and the placeholder margins below all
        // depend on mArrowDirect and mArrowRotation.
        applyAttribute(context, attrs);
        Resources res = context.getResources();

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mArrowDirect == ARROW_DIRECT_UP) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            params.gravity = Gravity.CENTER_VERTICAL;
        }

        int i = 0;
        Matrix matrix = new Matrix();
        for (i = 0; i < ARROW_COUNT; i++) {
            int index = i;
            // Reverses slot order for up and left. With ARROW_COUNT 1, index is 0 either way.
            if (mArrowDirect != ARROW_DIRECT_RIGHT) {
                index = ARROW_COUNT - i - 1;
            }

            ArrowView arrow = new ArrowView(context);
            arrow.setImageResource(R.drawable.lockscreen_unlock_arrow);
            matrix.reset();
            // The bitmap itself is rotated rather than the view. For example, left rotates the
            // arrow image by 270 degrees, so layout measures the rotated size.
            matrix.postRotate(mArrowRotation);

            Bitmap arrowBmp = ImageUtil.getBitmap(getResources().getDrawable(R.drawable.lockscreen_unlock_arrow));
            arrow.setImageBitmap(Bitmap.createBitmap(arrowBmp, 0, 0, arrowBmp.getWidth(), arrowBmp.getHeight(),
                    matrix, true));

            addView(arrow, params);

            mArrowViews[index] = arrow;
        }

        mTargetIcon = new ImageView(context);

        // For the up direction the plain ImageView is replaced by a LockIcon set to its last
        // frame.
        if (mArrowDirect != ARROW_DIRECT_UP) {
            if (mTargetIconDrawable != null) {
                ((ImageView) mTargetIcon).setImageDrawable(mTargetIconDrawable);
            }
        } else {
            LockIcon icon = new LockIcon(context);
            icon.changeToUnlockIcon();
            mTargetIcon = icon;
        }
        int index = 0;
        int marginAttr = res.getDimensionPixelSize(R.dimen.lockiconview_targeticon_marge);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For right, the placeholder goes at child index 1, after the arrow. Otherwise it is
        // inserted at index 0, before it.
        if (mArrowDirect == ARROW_DIRECT_RIGHT) {
            index = 1;
            lp.leftMargin = marginAttr;
        } else if (mArrowDirect == ARROW_DIRECT_LEFT) {
            lp.rightMargin = marginAttr;
        } else if (mArrowDirect == ARROW_DIRECT_UP) {
            lp.bottomMargin = marginAttr;
            lp.weight = 1;
        }
        // invisible placeholder that reserves the target icon's space
        LockIcon mockTargetIcon = new LockIcon(context);
        mockTargetIcon.setVisibility(View.INVISIBLE);
        // These two lines apply to every direction, after the direction-specific margins above.
        lp.bottomMargin = marginAttr;
        lp.weight = 1;
        addView(mockTargetIcon, index, lp);
    }

    public Animator getArrowAnimator() {
        ArrayList<Animator> list = new ArrayList<Animator>();
        int index = 0;

        // Arrows are staggered by their order among the non-null views: the first starts at once,
        // the second after 165 ms, the third after 330 ms. All are then played together.
        for (int i = 0; i < mArrowViews.length; i++) {
            ArrowView view = mArrowViews[i];
            if (null != view) {
                Animator animation = getArrowAnimation(view);
                if (index > 0) {
                    long delay = NEXT * index;
                    animation.setStartDelay(delay);
                }
                list.add(animation);
                index++;
            }
        }
        AnimatorSet as = new AnimatorSet();
        as.playTogether(list);
        return as;
    }

    public boolean isArrowEnable() {
        return mArrowEnable;
    }

    /**
     * The target icon switches straight between alpha 1 and 0. ArrowView reads the same flag when
     * its alpha is set.
     */
    public void setArrowEnable(boolean arrowEnable) {
        mArrowEnable = arrowEnable;
        if (mTargetIcon != null) {
            if (mArrowEnable) {
                mTargetIcon.setAlpha(ALPHA_ENABLE);
            } else {
                mTargetIcon.setAlpha(ALPHA_DISABLE);
            }
        }
    }

    public void setTargetIcon(int id) {
        if (mTargetIcon != null) {
            ((ImageView) mTargetIcon).setImageResource(id);
        }
    }

    public void setTargetIconVisible(boolean isVisible, float ArrowAlpha) {
        // Returns early when the requested visibility matches the stored one, so repeated calls do
        // not restart the fade.
        if (mTargetIcon != null && mTargetIconVisible != isVisible) {
            mTargetIconVisible = isVisible;
            if (isVisible) {
                // Cancels any fade still running so the icon shows at full alpha right away.
                mTargetIcon.clearAnimation();
                mTargetIcon.setAlpha(ALPHA_ENABLE);
            } else {
                // An AlphaAnimation only changes how the view is drawn, not its alpha property.
                // The listener therefore sets the final alpha when the 100 ms fade ends; otherwise
                // the icon would pop back to opaque.
                Animation animation = new AlphaAnimation(ALPHA_ENABLE, ALPHA_DISABLE);
                animation.setDuration(TARGETICON_ANIMATION_TIME);
                mTargetIcon.startAnimation(animation);

                animation.setAnimationListener(new TargetIconAnimationListenr(mTargetIcon));
            }
        }
    }

    private class ArrowView extends ImageView {

        private float mArrowAlpha = ALPHA_ENABLE;

        public ArrowView(Context context) {
            super(context);
        }

        /**
         * While arrows are disabled, any requested alpha is forced to 0. setAlpha runs only when
         * the value actually changes.
         */
        public void setArrowAlpha(float alpha) {
            if (!mArrowEnable)
                alpha = ALPHA_DISABLE;
            if (mArrowAlpha != alpha) {
                mArrowAlpha = alpha;
                setAlpha(mArrowAlpha);
            }
        }
    }

    private class TargetIconAnimationListenr implements Animation.AnimationListener {

        View mView;

        TargetIconAnimationListenr(View view) {
            mView = view;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (mView != null) {
                // Reads the shared visibility flag at the moment the fade ends rather than when it
                // started.
                float a = mTargetIconVisible ? ALPHA_ENABLE : ALPHA_DISABLE;
                mView.setAlpha(a);
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    

	}
}
