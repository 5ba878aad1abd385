/*
 * Plays a short frame-by-frame arrow hint on an ImageView by stepping an integer from 0 to the
 * frame count and showing the matching drawable. playArrowAnimator first loads the frames into
 * mWidgetDrawable and puts the view in a software layer. It then builds an ObjectAnimator whose
 * update listener swaps images and whose lifecycle listener shows the view on start and hides it
 * on end or cancel. The animator runs inside mWidgetArrowAnime, and a new play is ignored while
 * that set is running; cancelArrowAnimator stops it, which hides the view.
 */
package com.htc.lockscreen.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ArrowAnimationView extends ImageView {
    
    private static final String LOG_PREFIX = "WidgetArrowAnimationView";
    
    /**
     * Frames indexed 0 to 5; the array length also sets the animated range and how many resources
     * are loaded.
     */
    private Drawable[] mWidgetDrawable = new Drawable[6];
    /**
     * Holds the set currently playing; it is replaced only when not running, so calling play twice
     * in a row does not stack animations.
     */
    private AnimatorSet mWidgetArrowAnime = new AnimatorSet();
    
    public ArrowAnimationView(Context context) {
        super(context);
    }

    public ArrowAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Wraps the general builder with a listener that clears the image when the run ends, a repeat
     * count of 1 (so the 720 ms sweep plays twice), and the frames in mWidgetDrawable. Returns
     * null for a null view.
     */
    private ObjectAnimator getArrowAnimation(final ImageView view) {
        if (view == null) return null;
        
        return getArrowAnimation(view, new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setImageDrawable(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        }, 1, mWidgetDrawable);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ObjectAnimator getArrowAnimation(final ImageView view, final Animation.AnimationListener listener, final int repeatCount,
            final Drawable[] drawable) {
        // The value runs from 0 to drawable.length, so with six frames the last value is 6, which
        // lies outside the array and shows no image; frames are applied in the update listener
        // below.
        ObjectAnimator animator =  ObjectAnimator.ofInt(view, "MyDrawable", new int[]{0, drawable.length});
        if (animator != null) {
            animator.setDuration(720);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(repeatCount);
            animator.addListener(new Animator.AnimatorListener() {
                // Cancelling an animator is followed by its end callback, so a cancelled run also
                // clears the image through the wrapped listener.
                @Override
                public void onAnimationCancel(Animator animation) {
                    setVisibility(GONE);
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The Animation listener is used only as a callback shape, so each call passes
                    // null instead of an Animation.
                    listener.onAnimationEnd(null);
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(null);
                }
                
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(null);
                    setVisibility(VISIBLE);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null || view == null) return;
                    // A view with no parent has left the hierarchy; cancelling here stops the
                    // sweep and, through the cancel callback, hides this view.
                    if(view.getParent() == null)
                    {
                        animation.cancel();
                        return;
                    }
                    int value = (Integer) animation.getAnimatedValue("MyDrawable");
                    Drawable drawableValue = null;
                    // Values outside 0 to length-1, such as the final 6, map to null and clear the
                    // image. Example: about 360 ms into the 720 ms sweep the linear value is 3,
                    // showing the fourth frame.
                    if(value >= 0 && value < drawable.length)
                    {
                        drawableValue = drawable[value]; 
                    }
                    
                    // avoid doing some heavy jobs below, if not necessary
                    if (view.getDrawable() == drawableValue) return;
                    
                    view.setImageDrawable(drawableValue);
                }});
        }
        return animator;
    }
    
    private void initWidgetHintArrow() {
        setSoftLayer(this);
        Context c = getContext();

        if (null != c)
        {
            for(int i = 0 ; i< mWidgetDrawable.length ; ++i)
            {
                int resId = 0;
                // Builds names lockscreen_arrows_01 to lockscreen_arrows_06 from indexes 0 to 5,
                // looked up by name in the app's own package; frames are reloaded on every play.
                String drawable = "lockscreen_arrows_0"+Integer.toString((i%mWidgetDrawable.length)+1);
                resId = getResources().getIdentifier(drawable, "drawable", c.getPackageName());
                Drawable d = getResources().getDrawable(resId);
                mWidgetDrawable[i] = d;
            }   
        }
    }
    
    /**
     * Forces software rendering for v; a null view is ignored.
     */
    private void setSoftLayer(View v) {
        if (v != null)
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    public void cancelArrowAnimator() {
        if (null != mWidgetArrowAnime) {
            // Only a running set is cancelled, which hides the view through the cancel callback.
            if (mWidgetArrowAnime.isRunning()) {
                mWidgetArrowAnime.cancel();
            }
        }  
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    public void playArrowAnimator() {
        initWidgetHintArrow();
        ObjectAnimator animator = getArrowAnimation(this);
        if(null != mWidgetArrowAnime)
        {
            // Skips when a set is already running or no animator was built; otherwise a fresh
            // AnimatorSet replaces the old one rather than reusing it.
            if (!mWidgetArrowAnime.isRunning() && null != animator) {
                mWidgetArrowAnime = new AnimatorSet();
                mWidgetArrowAnime.play(animator);
                mWidgetArrowAnime.start();
            }
        }
    }
    
    
}
