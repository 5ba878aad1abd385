/*
 * Stand-in for the common-controls footer bar (com.htc.lib1.cc.widget.HtcFooter), which no
 * registry serves. It is the bar of command buttons at the bottom of a screen; callers find it in
 * a layout and show or hide it. Here it is the framework's LinearLayout laying its buttons out
 * side by side, each taking an equal share of the width when it has no weight of its own.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class HtcFooter extends LinearLayout {
    public HtcFooter(Context context) {
        super(context);
        init();
    }

    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HtcFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LinearLayout.LayoutParams lp = params instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) params
                : generateLayoutParams(params);
        if (lp.weight == 0f) {
            lp.width = 0;
            lp.weight = 1f;
        }
        super.addView(child, index, lp);
    }
}
