/*
 * Stand-in for the common-controls list view (com.htc.lib1.cc.widget.HtcListView), which no
 * registry serves. Callers only hold a reference to it (PopupBubbleWindow.setListViewHook), so it
 * is a plain ListView with the usual constructors.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HtcListView extends ListView {
    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
