/*
 * Arrow image whose setArrowAlpha forces alpha 0 while the owning LockIconArrow has arrows
 * disabled, and calls setAlpha only when the value changes; e.g. passing 0.5 twice sets it once.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.content.Context;
import android.widget.ImageView;

class ArrowView extends ImageView {

    final LockIconArrow arrow;
    private float mArrowAlpha = 1.0f;

    public ArrowView(LockIconArrow arrow, Context context) {
        super(context);
        this.arrow = arrow;
    }

    public void setArrowAlpha(float arrowAlpha) {
        if (!this.arrow.mArrowEnable) {
            arrowAlpha = 0.0f;
        }
        if (this.mArrowAlpha != arrowAlpha) {
            this.mArrowAlpha = arrowAlpha;
            setAlpha(this.mArrowAlpha);
        }
    }
}
