/*
 * Stand-in for the old host's callback to its keyguard screens (com.android.internal.policy.impl
 * .KeyguardScreenCallback), which Android 15 no longer has: what a screen asks of the host.
 * LockPatternKeyguardView is the host that answers it.
 */
package com.android.internal.policy.impl;

import android.content.res.Configuration;

public interface KeyguardScreenCallback {

    /** Leave the lock screen for the unlock screen (or finish the keyguard when there is none). */
    void goToUnlockScreen();

    /** Keep the display on for at least millis from now. */
    void pokeWakelock(int millis);

    /** Start the emergency dialer. */
    void takeEmergencyCallAction();

    /** Build every screen again, for the configuration given. */
    void recreateAll(Configuration config);

    /** Build the asking screen again, for the configuration given. */
    void recreateMe(Configuration config);

    /** Lay the unlock screen under the lock screen (show) or take it away, while a drag runs. */
    void showUnlockScreen(boolean show, boolean userActivity);
}
