package com.htc.lockscreen.keyguard;

/**
 * What a KeyguardSecurityView reports to the bouncer that shows it.
 */
public interface KeyguardSecurityCallback {

    /**
     * The view is done: securityVerified is true when the credential was checked and accepted
     * (or, for a SIM view, the SIM was unlocked or bypassed), so the bouncer may go on to the next
     * security screen or unlock.
     */
    void dismiss(boolean securityVerified);

    /** The user did something on the view; keeps the screen from timing out. */
    void userActivity();

    /** The view's appear animation has ended (or it had none). */
    void onStartAnimationEnd();

    /** The dual-SIM list asks to show the unlock view for the SIM in the given phone slot. */
    void goToIccUnlockScreen(int phoneId);
}
