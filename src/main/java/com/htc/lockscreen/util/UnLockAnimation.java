/*
 * Plays a vertical slide animation on a view with a decelerating curve and pauses garbage
 * collection through LSState while it runs. The pause is turned on just before the animation
 * starts and turned off in the end callback. That callback, like the start callback, forwards its
 * event to an optional listener.
 */
package com.htc.lockscreen.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;

public class UnLockAnimation {
    //Disable GC during animation is playing.
    public void disableGC(boolean isDisable) {
        LSState.getInstance().disableGC(isDisable);
    }
    
    public void playUnlockAnimation(View view, final int fromY, final int toY, final int duration, 
                    final float interpolatorFactor) {
        // Same as the full overload with no listener.
        playUnlockAnimation(view, null, fromY, toY, duration, interpolatorFactor);
    }
    
    public void playUnlockAnimation(View view, final Animation.AnimationListener listener, final int fromY, final int toY, final int duration, 
                    final float interpolatorFactor) {
        // Moves only along Y, from fromY to toY pixels, with no X change.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // GC is restored before the listener is notified, so the listener runs with GC
                // already enabled.
                disableGC(false);
                
                if (listener != null)
                    listener.onAnimationEnd(animation);
                
                MyLog.i("UnLockAnimation - playUnlockAnimation() - onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MyLog.i("UnLockAnimation - playUnlockAnimation() - onAnimationStart");
                
                if (listener != null)
                    listener.onAnimationStart(animation);
            }
        });
        // A factor of 1.0 gives the standard ease-out; larger values slow the end more strongly.
        animation.setInterpolator(new DecelerateInterpolator(interpolatorFactor));

        // With a null view nothing starts, GC is not paused, and the listener is never called.
        if (view != null) {
            disableGC(true);
            view.startAnimation(animation);
        }
    }
    
}
