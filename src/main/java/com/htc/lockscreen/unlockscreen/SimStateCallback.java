package com.htc.lockscreen.unlockscreen;

import com.htc.lockscreen.ctrl.DualSIMCtrlCallback;
import com.htc.lockscreen.wrapper.IccCardConstants;

/**
 * Forwards SIM changes from DualSIMCtrl to the screen, re-reading state at once and posting the UI
 * refresh.
 */
class SimStateCallback extends DualSIMCtrlCallback {

    final DualIccUnlockScreen screen;

    SimStateCallback(DualIccUnlockScreen infoSlotIccInfo) {
        super();
        screen = infoSlotIccInfo;
    }

    @Override
    public void onSimStateChanged(IccCardConstants.State simState, int slotId) {
        screen.updateIccState();
        // What 0 must equal ICC_STATE_CHANGED in the screen, or IccStateHandler ignores the
        // message.
        screen.mIccStateChangedHandler.obtainMessage(0).sendToTarget();
    }

}
