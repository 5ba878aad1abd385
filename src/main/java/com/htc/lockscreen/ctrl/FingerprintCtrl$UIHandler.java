/*
 * UI-thread handler for timeouts and restarts that FingerprintCtrl schedules: starting verify,
 * releasing wake locks, waking the device, faking a capture failure and ending the proximity wait.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Message;

class FingerprintCtrl$UIHandler extends Handler {
    final FingerprintCtrl ctrl;

    FingerprintCtrl$UIHandler(final FingerprintCtrl ctrl) {
        super();
        this.ctrl = ctrl;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 2002:
                    ctrl.startVerify();
                    break;

                case 2004:
                    ctrl.holdWakeLockWithTimeout(false, 0L);
                    break;

                // The screen-off verify timeout cancels as if the screen went off; handleCancel
                // then releases the verify wake lock.
                case 2003:
                    if (!ctrl.cancel(true)) {
                        ctrl.holdWakeLockWithTimeout(false, 0L);
                    }
                    break;

                case 2005:
                    // Wakes the device before the wake-up wake lock is released.
                    ctrl.wakeup();
                    ctrl.holdWakeLockWithWakup(false, 0L);
                    break;

                case 2006:
                    ctrl.showCaptureFailedMessage();
                    break;

                // No proximity reading came within 500 ms, so the sensor is stopped with a -1
                // value for the log and the device wakes anyway.
                case 2007:
                    ctrl.stopPSensor(true, -1F);
                    ctrl.wakeUpAndStartVerify();
                    break;
            }
        }
    }
}
