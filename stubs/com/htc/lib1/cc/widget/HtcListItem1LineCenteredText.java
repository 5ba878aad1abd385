/*
 * Stand-in for the common-controls list item part (com.htc.lib1.cc.widget.HtcListItem1LineCenteredText),
 * which no registry serves: one line of text centred in a list row. Callers find it in a row
 * layout and set its text, so it is the framework's TextView kept to one line and centred.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HtcListItem1LineCenteredText extends TextView {
    public HtcListItem1LineCenteredText(Context context) {
        super(context);
        init();
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
    }
}
