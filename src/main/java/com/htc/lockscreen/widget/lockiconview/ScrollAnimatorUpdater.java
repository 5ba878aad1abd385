/*
 * Applies each frame of the return animation by reading the two scroll properties and scrolling
 * the icon and arrows to those values.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.animation.ValueAnimator;

import com.htc.lockscreen.debug.MyLog;

class ScrollAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final LockIconView lockIconView;

    ScrollAnimatorUpdater(LockIconView view) {
        lockIconView = view;
    }

    /**
     * Reads a named animated value as an int by parsing its text. A missing animator, missing key
     * or value that fails to parse gives 0, which puts that axis at rest.
     */
    private int getValue(ValueAnimator va, String key) {
        int ret = 0;

        if (va != null) {
            Object obj = va.getAnimatedValue(key);

            if (obj != null) {
                try {
                    ret = Integer.parseInt(obj.toString());
                } catch (Exception ex) {
                    MyLog.e("LockIconView", "AnimatorUpdater parser fail");
                }
            }
        }

        return ret;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation != null && lockIconView.mLockIcon != null) {
            // These keys must match the property names used in backLockIcon.
            int x = getValue(animation, "my_scroll_x");
            int y = getValue(animation, "my_scroll_y");

            lockIconView.scrollLockIcon(x, y);
        }
    }
}
