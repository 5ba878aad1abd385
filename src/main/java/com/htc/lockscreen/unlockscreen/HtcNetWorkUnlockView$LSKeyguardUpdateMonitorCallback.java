/*
 * Listens for SIM state changes from KeyguardUpdateMonitor while the view is attached, and on each
 * one re-runs resetState so the sub id, lock type and title follow the new state.
 */
package com.htc.lockscreen.unlockscreen;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.wrapper.IccCardConstants$State;

class HtcNetWorkUnlockView$LSKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {
    final HtcNetWorkUnlockView view;

    HtcNetWorkUnlockView$LSKeyguardUpdateMonitorCallback(HtcNetWorkUnlockView view) {
        this.view = view;
    }

    @Override
    public void onSimStateChanged(int subId, int slotId, IccCardConstants$State simState) {
        MyLog.v("HtcNetWorklock", "onSimStateChanged(subId=" + subId + ",state=" + simState + ")");
        this.view.resetState();
    }
}
