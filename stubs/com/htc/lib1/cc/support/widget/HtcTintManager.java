/*
 * Stand-in for the common-controls tint manager (com.htc.lib1.cc.support.widget.HtcTintManager),
 * which no registry serves. It tints a control with the colours of the context's theme: the
 * accent colour when checked or activated, otherwise the normal control colour, or, for a control
 * on a dark background, the theme's inverse secondary text colour. Compound buttons get their
 * button tinted, other views their background.
 */
package com.htc.lib1.cc.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

public class HtcTintManager {
    private final Context mContext;

    private HtcTintManager(Context context) {
        mContext = context;
    }

    public static HtcTintManager get(Context context) {
        return new HtcTintManager(context);
    }

    /** Tints the view with the theme's accent and normal control colours. */
    public void tintThemeColor(View view) {
        apply(view, buildTint(android.R.attr.colorControlNormal));
    }

    /**
     * Tints the view with the theme's accent colour; the unchecked colour suits a dark background
     * when onDarkBackground is true, a light one otherwise.
     */
    public void tintThemeColor(View view, boolean onDarkBackground) {
        apply(view, buildTint(onDarkBackground ? android.R.attr.textColorSecondaryInverse
                : android.R.attr.colorControlNormal));
    }

    private ColorStateList buildTint(int normalAttr) {
        TypedArray a = mContext.obtainStyledAttributes(new int[] {
                android.R.attr.colorAccent, normalAttr });
        int accent = a.getColor(0, Color.BLUE);
        int normal = a.getColor(1, Color.GRAY);
        a.recycle();
        return new ColorStateList(new int[][] {
                { android.R.attr.state_checked },
                { android.R.attr.state_activated },
                {} }, new int[] { accent, accent, normal });
    }

    private static void apply(View view, ColorStateList tint) {
        if (view == null) {
            return;
        }
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(tint);
        } else {
            view.setBackgroundTintList(tint);
        }
    }
}
