/*
 * Records the IMS registration flag from the broadcast, which is false when the extra is absent,
 * on EventCtrl for isTMOIMSRegistered, then sends WHAT_UI_RADIO_CHANGED.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ImsBroadcastReceiver extends BroadcastReceiver {	
	final EventCtrl eventCtrl;
	
	ImsBroadcastReceiver(EventCtrl ctrl) {
        super();
        eventCtrl = ctrl;
    }
	
	
    public void onReceive(Context context, Intent intent) {
    	if(intent != null){
    		eventCtrl.mImsRegistered = intent.getBooleanExtra("IMS_REG_STATUS", false);
    		eventCtrl.sendAction(EventCtrl.WHAT_UI_RADIO_CHANGED);
    	}
    }
}
