/*
 * Class-one card for the no-SIM telephony state, with its own icon and NOSIM_MODE.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;

public class PhoneNoSimView extends ClassOneView {

    public PhoneNoSimView(Context context) {
        super(context);
    }

    @Override
    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.NOSIM_MODE;
    }

    @Override
    protected int getResIconId() {
        // Picked up by ClassOneView.updateUI through setIcon on every refresh.
        return R.drawable.icon_indicator_no_sim_dark;
    }
}
