/*
 * Class-one card for the no-signal telephony state, with its own icon and NOSIGNAL_MODE.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;

public class PhoneNoSignalView extends ClassOneView {

    public PhoneNoSignalView(Context context) {
        super(context);
    }

    @Override
    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.NOSIGNAL_MODE;
    }

    @Override
    protected int getResIconId() {
        // Picked up by ClassOneView.updateUI through setIcon on every refresh.
        return R.drawable.icon_indicator_no_signal_dark;
    }

}
