/*
 * Lockscreen card that shows a fixed emergency-lock title over a message read from
 * SettingObserver. It reuses the class-one layout in multi-line mode with no description line and
 * reports EMERGENCY_MODE. updateUI runs once from the base constructor and again whenever the
 * owner calls it, so the message reflects the setting at that moment.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;
import com.htc.lockscreen.ctrl.SettingObserver;

public class EmergencyView extends ClassOneBase {

    public EmergencyView(Context context) {
        super(context);
    }

    @Override
    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.EMERGENCY_MODE;
    }

    @Override
    protected boolean isMultipleLines() {
        return true;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        SettingObserver settingObserver = LSState.getInstance().mSettingObserver;

        String strTitle = mContext != null ? mContext.getResources().getString(R.string.emergency_lock) : "";
        // Without a SettingObserver the content is empty, but the title is still set.
        String strContent = settingObserver != null ? settingObserver.getMessage() : "";

        setTitle(strTitle);
        setContent(strContent);
    }
}
