/*
 * Stand-in for the common-controls icon button (com.htc.lib1.cc.widget.HtcIconButton), which no
 * registry serves. Callers use it as a button with a label and an icon drawn beside the label
 * (setText, setCompoundDrawablesWithIntrinsicBounds, setEnabled, click listener), so it is the
 * framework's Button with the usual constructors.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HtcIconButton extends Button {
    public HtcIconButton(Context context) {
        super(context);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
