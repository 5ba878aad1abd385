/*
 * Receives the local wake broadcast registered in onStartCtrl. A "finger_up" extra is ignored; any
 * other broadcast checks proximity first when the proximity sensor supports it, or wakes and
 * verifies at once.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.lockscreen.debug.MyLog;

class FingerprintCtrl$ScreenOffVerifyReceiver extends BroadcastReceiver {
    final FingerprintCtrl ctrl;
    
    FingerprintCtrl$ScreenOffVerifyReceiver(
    final FingerprintCtrl ctrl) {
        super();
        this.ctrl = ctrl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean fingerUp = false;
        if(intent != null && "finger_up".equals(intent.getStringExtra("lockscreen_extra_key")))
            fingerUp = true;
        MyLog.i("FingerprintCtrl", "onReceive fromWM fingerUp:" + fingerUp);

        // With proximity support the decision is deferred to the first sensor reading or its 500
        // ms timeout.
        if(!fingerUp)
            if (ctrl.mSupport_psensor) {
                ctrl.startPSensor();
            } else {
                ctrl.wakeUpAndStartVerify();
            }
    }
}
