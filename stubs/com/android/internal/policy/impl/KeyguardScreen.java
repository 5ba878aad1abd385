/*
 * Stand-in for the old host's keyguard screen interface (com.android.internal.policy.impl
 * .KeyguardScreen), which Android 15 no longer has: what the host's keyguard view calls on the
 * screen it shows.
 */
package com.android.internal.policy.impl;

public interface KeyguardScreen {

    /** True if the screen takes text input (the host then lets the keyboard show). */
    boolean needsInput();

    /** The screen is no longer shown (it went behind another screen or the display went off). */
    void onPause();

    /** The screen is shown again. */
    void onResume();

    /** The host drops the screen: it lets go of what it holds. */
    void cleanUp();
}
