/*
 * Fills the class-one card from the telephony state that LSState holds, for subclasses that differ
 * only in icon and view mode. updateUI asks TelephonyUtil for a string array, writes element 0 as
 * the title, and writes elements 1 and 2 joined by a space as the content. It then sets the
 * subclass icon. The layout is always multi-line with no separate description line.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.text.TextUtils;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl;
import com.htc.lockscreen.util.TelephonyUtil;

abstract public class ClassOneView extends ClassOneBase {

    public ClassOneView(Context context) {
        super(context);
    }

    abstract protected int getResIconId();

    @Override
    protected boolean isMultipleLines() {
        return true;
    }

    private static final String TAG = "ClassOneBase";

    private void setMessage(TelephoneStateCtrl telStateCtrl) {
        String[] str = TelephonyUtil.getTelephonyStateString(mContext, telStateCtrl);
        // Fewer than three entries leaves the previous title and content on screen.
        if (str == null || str.length < 3)
            return;

        String title = str[0];
        String content = str[1];
        String description = str[2];
        title = TextUtils.isEmpty(title) ? "" : title;
        content = TextUtils.isEmpty(content) ? "" : content;
        description = TextUtils.isEmpty(description) ? "" : description;

        setTitle(title);
        // With content "No service" and description "", the content line becomes "No service "
        // with a trailing space.
        setContent(content + " " + description);
    }

    @Override
    public void updateUI() {
        TelephoneStateCtrl telStateCtrl = LSState.getInstance().mTelephoneStateCtrl;
        setMessage(telStateCtrl);

        int iconId = getResIconId();
        setIcon(iconId);
    }
}
