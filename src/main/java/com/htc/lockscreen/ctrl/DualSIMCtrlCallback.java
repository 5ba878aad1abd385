/*
 * Empty default hooks, so subclasses override only the carrier-info, SIM-state or hot-swap events
 * they need.
 */
package com.htc.lockscreen.ctrl;

import com.htc.lockscreen.wrapper.IccCardConstants;

public class DualSIMCtrlCallback {
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn,int phoneId) { }
    public void onSimStateChanged(IccCardConstants.State simState , int phoneId) { }
    public void onSimHotSwapAbsent(int phoneId) { }
}
