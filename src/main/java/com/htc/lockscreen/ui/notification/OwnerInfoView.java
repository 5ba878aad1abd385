/*
 * Shows a single centred line on the lockscreen with the owner info text from LockUtils, ending in
 * an ellipsis when it is too long. Device-owner info wins when it is enabled and non-null;
 * otherwise the current user's owner info is used if that is enabled. The text is read once in the
 * constructor, and the view reports OWNERINFO_MODE. With no LockUtils, or when neither source
 * gives text, the line stays empty.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;
import com.htc.lockscreen.util.LockUtils;

public class OwnerInfoView extends NotificationViewBase {

    public OwnerInfoView(Context context) {
        super(context);

        TextView ownerInfo = new TextView(context);
        ownerInfo.setTextAppearance(R.style.lockscreen_27);
        ownerInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        ownerInfo.setEllipsize(TextUtils.TruncateAt.END);
        ownerInfo.setSingleLine();
        LockUtils lockPatternUtils = LSState.getInstance().getLockPatternUtils();
        if (lockPatternUtils != null) {
            String info = null;
            if (lockPatternUtils.isDeviceOwnerInfoEnabled()) {
                info = lockPatternUtils.getDeviceOwnerInfo();
            }
            if (info == null) {
                // Fall back to the current user's owner info when no device owner info is set.
                if (lockPatternUtils.isOwnerInfoEnabled(lockPatternUtils.getCurrentUser())) {
                    info = lockPatternUtils.getOwnerInfo(lockPatternUtils.getCurrentUser());
                }
            }

            if (info != null) {
                ownerInfo.setText(info);
            }
        }

        setNotificationView(ownerInfo);
    }

    @Override
    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.OWNERINFO_MODE;
    }

}
