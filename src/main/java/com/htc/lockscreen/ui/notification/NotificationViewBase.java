/*
 * Holds the root View for one lockscreen notification, along with the view mode that identifies
 * its kind. Subclasses build a view and register it once through setNotificationView. The owner
 * reads it back with getView and refreshes it through updateUI, which does nothing here.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.htc.lockscreen.ctrl.NotificationViewCtrl;

public class NotificationViewBase {

    private View mNotificationView = null;
    protected Context mContext = null;

    public NotificationViewBase(Context context) {
        mContext = context;
    }

    public void updateUI() {

    }

    public View getView() {
        // Returns null until a subclass has called setNotificationView.
        return mNotificationView;
    }

    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.NORMAL_MODE;
    }

    /**
     * Layout params already on the view must be LinearLayout.LayoutParams, or the cast fails;
     * existing params get weight -1. A view without params gets full width and wrap-content
     * height.
     */
    protected void setNotificationView(View v) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
        if (lp != null) {
            lp.weight = -1;
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        v.setLayoutParams(lp);
        mNotificationView = v;
    }

}
