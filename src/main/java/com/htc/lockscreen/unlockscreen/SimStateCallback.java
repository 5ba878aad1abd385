/*
 * Links the dual-SIM controller to the screen: any SIM change, whatever state or slot it reports,
 * rereads both slots' flags synchronously and then posts the redraw, so the handler sees the
 * updated flags.
 */
package com.htc.lockscreen.unlockscreen;

import com.htc.lockscreen.ctrl.DualSIMCtrlCallback;
import com.htc.lockscreen.wrapper.IccCardConstants;

class SimStateCallback extends DualSIMCtrlCallback {

    final DualIccUnlockScreen screen;

    SimStateCallback(DualIccUnlockScreen unlockScreen) {
        super();
        screen = unlockScreen;
    }

    @Override
    public void onSimStateChanged(IccCardConstants.State simState, int slotId) {
        screen.updateIccState();
        // The same message the screen posts itself; IccStateHandler ignores any other what.
        screen.mIccStateChangedHandler.obtainMessage(DualIccUnlockScreen.ICC_STATE_CHANGED).sendToTarget();
    }

}
