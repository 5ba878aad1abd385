/*
 * Class-one card for the SIM-locked telephony state, with a lock icon and SIMLOCK_MODE.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;

public class PhoneSimLockView extends ClassOneView {

    public PhoneSimLockView(Context context) {
        super(context);
    }

    @Override
    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.SIMLOCK_MODE;
    }

    @Override
    protected int getResIconId() {
        // Picked up by ClassOneView.updateUI through setIcon on every refresh.
        return R.drawable.icon_indicator_locked_dark;
    }

}
