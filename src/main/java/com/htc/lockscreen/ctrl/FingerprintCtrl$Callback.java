/*
 * Listener interface that FingerprintCtrl calls with each new State, and once with the current
 * State when a listener registers.
 */
package com.htc.lockscreen.ctrl;

public interface FingerprintCtrl$Callback {
    void onStateChange(FingerprintCtrl ctrl, FingerprintCtrl$State state);
}
