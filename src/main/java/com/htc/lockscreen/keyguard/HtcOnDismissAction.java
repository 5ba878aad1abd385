/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.htc.lockscreen.keyguard;

public class HtcOnDismissAction {
}
