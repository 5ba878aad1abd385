/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.htc.lockscreen.ctrl;

class FingerprintCtrl$1 {
}
