/*
 * Turns dock, automotive, car-mode and quick-boot broadcasts into monitor flag updates or a home
 * recheck, then always queues one coalesced mode report.
 */
package com.htc.lockscreen.util;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.lockscreen.debug.MyLog;

class LSModeReceiver extends BroadcastReceiver {

    final LSModeMonitor monitor;

    LSModeReceiver(LSModeMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays empty for a null intent, so no branch matches and only the report is sent.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        int type = -1;
        // The do-while(false) lets each branch break straight out to the shared report below.
        do {
            if (LSModeMonitor.ACTION_DOCK.equals(action)) {
                // An extra of 0 means docked; a missing extra defaults to 1, which reads as
                // undocked.
                type = intent.getIntExtra(LSModeMonitor.EXTRA_DOCK, 1);
                monitor.mInDock = ((type != 0) ? false : true);
                break;
            }
            if (LSModeMonitor.ACTION_AUTOMOTIVE.equals(action)) {
                type = intent.getIntExtra(LSModeMonitor.EXTRA_AUTOMOTIVE, 1);
                monitor.mInAutoMotive = ((type != 0) ? false : true);
                break;
            }
            // Car-mode changes alter how the default home resolves, so they go through the
            // background recheck instead of setting a flag here.
            if (UiModeManager.ACTION_ENTER_CAR_MODE.equals(action)
                || UiModeManager.ACTION_EXIT_CAR_MODE.equals(action)) {
                monitor.refreshMode();
                break;
            }
            if (LSModeMonitor.ACTION_TEST.equals(action)) {
                break;
            }
            // Clears dock and automotive state so getMode cannot keep returning MODE_NOLOCK from
            // stale flags after the quick power-off.
            if (LSModeMonitor.ACTION_QUICK_BOOT_POWER_OFF.equals(action)) {
                monitor.mInAutoMotive = false;
                monitor.mInDock = false;
                break;
            }
        } while(false);
        MyLog.i("LSModeMonitor", "action:" + action + " type:" + type);
        // Remove-then-send collapses a burst of broadcasts into one listener call.
        MyUtil.removeMessage(monitor.mUIHandler, LSModeMonitor.WHAT_UI_MODE_CHANGED);
        MyUtil.sendMessage(monitor.mUIHandler, LSModeMonitor.WHAT_UI_MODE_CHANGED);
    }
}
