/*
 * Verification states: NONE is idle, VERIFY_WAIT has a request outstanding, FAIL and CAPTURE_FAIL
 * show failed attempts, and COMPLETED is a pass that blocks restarts.
 */
package com.htc.lockscreen.ctrl;

public enum FingerprintCtrl$State {
    NONE, VERIFY_WAIT, FAIL, CAPTURE_FAIL, COMPLETED;
}
