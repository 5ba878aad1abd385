package com.htc.lockscreen.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import com.htc.lockscreen.util.FloatProperty;

/**
 * Alpha animators for views under a property name of the caller's choice (e.g. "myAlpha"): each
 * frame goes through the view's setAlpha, so a view that ties its visibility to its alpha (the
 * footer) keeps doing so while it fades.
 */
public final class FadeAnimator {

    private FadeAnimator() {
    }

    private static final class AlphaProperty extends FloatProperty<View> {
        AlphaProperty(String name) {
            super(name);
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }

        @Override
        public Float get(View view) {
            return view.getAlpha();
        }
    }

    /** An animator of the view's alpha through the given values. */
    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        return ObjectAnimator.ofFloat(target, new AlphaProperty(propertyName), values);
    }
}
