/*
 * Declares the callbacks a keyguard view uses to report unlock progress, request input or a reset,
 * and ask whether the screen is on or input is restricted.
 */
package com.htc.lockscreen.keyguard;

public abstract interface ViewMediatorCallback {
    public int getBouncerPromptReason();

    public boolean isInputRestricted();

    public boolean isScreenOn();

    public void keyguardDone(boolean authenticated);

    public void keyguardDoneDrawing();

    public void keyguardDonePending();

    public void keyguardGone();

    public void playTrustedSound();

    public void readyForKeyguardDone();

    public void resetKeyguard();

    public void setNeedsInput(boolean needsInput);

    public void userActivity();
}
