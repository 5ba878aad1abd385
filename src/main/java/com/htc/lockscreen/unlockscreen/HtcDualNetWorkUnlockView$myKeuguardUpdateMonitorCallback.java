/*
 * Forwards every SIM state change, for any slot or state, to the owning HtcDualNetWorkUnlockView
 * by calling its resetState once the base callback has run.
 */
package com.htc.lockscreen.unlockscreen;

import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.wrapper.IccCardConstants$State;

class HtcDualNetWorkUnlockView$myKeuguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback
{
    final HtcDualNetWorkUnlockView mView;

    HtcDualNetWorkUnlockView$myKeuguardUpdateMonitorCallback(HtcDualNetWorkUnlockView view) {
        mView = view;
    }

    @Override
    public void onSimStateChanged(int subId, int slotId, IccCardConstants$State simState) {
        super.onSimStateChanged(subId, slotId, simState);
        mView.resetState();
    }
}
