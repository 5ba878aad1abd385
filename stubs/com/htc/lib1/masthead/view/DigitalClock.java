/*
 * Stand-in for the masthead library's clock view (com.htc.lib1.masthead.view.DigitalClock), served
 * by no registry: the time as "h:mm" from the four digits it is given, the new time fading in
 * unless animation is off.
 */
package com.htc.lib1.masthead.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class DigitalClock extends TextView {
    private static final long FADE_DURATION = 300;

    private boolean mForceNoAnimation;
    private boolean mWidgetEnabled;
    private int mAmPm = -1;
    private ObjectAnimator mFade;

    public DigitalClock(Context context) {
        super(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void initThemeRes(Masthead.ThemeTemplate themeTemplate, Masthead.DisplayMode displayMode, boolean isAnalogClock) {
        // A center theme gives the time the whole width; the others leave room for AM/PM.
        setGravity(themeTemplate.isCenter() ? android.view.Gravity.CENTER_HORIZONTAL
                : android.view.Gravity.START);
    }

    void setWidgetEnabled(boolean enabled) {
        mWidgetEnabled = enabled;
    }

    void forceNoAnimation(boolean noAnimation) {
        mForceNoAnimation = noAnimation;
        if (noAnimation && mFade != null) {
            mFade.end();
        }
    }

    /**
     * The widths of AM and PM, which show after the time: the clock keeps the room of the wider
     * one before the time, so that the time with its AM/PM stays centred.
     */
    void setAmPmWidth(int[] widths) {
        int room = 0;
        if (widths != null) {
            for (int width : widths) {
                room = Math.max(room, width);
            }
        }
        setPaddingRelative(room, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
    }

    void setAmPm(int amPm, boolean animate) {
        mAmPm = amPm;
    }

    /**
     * Shows the time of the digits {h, h, m, m}; an hour's leading 0 is dropped. redraw shows it
     * even when it has not changed; noAnimation shows it at once.
     */
    void setTime(int[] time, boolean redraw, boolean noAnimation) {
        if (time == null || time.length < 4) {
            return;
        }
        String text = (time[0] == 0 ? "" : String.valueOf(time[0])) + time[1] + ":" + time[2] + time[3];
        boolean changed = !TextUtils.equals(text, getText());
        if (!changed && !redraw) {
            return;
        }
        setText(text);
        if (changed && !noAnimation && !mForceNoAnimation && isShown()) {
            if (mFade != null) {
                mFade.cancel();
            }
            mFade = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            mFade.setDuration(FADE_DURATION);
            mFade.start();
        } else if (mFade == null || !mFade.isRunning()) {
            setAlpha(1f);
        }
    }
}
