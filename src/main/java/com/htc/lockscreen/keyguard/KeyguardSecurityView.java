package com.htc.lockscreen.keyguard;

import com.htc.lockscreen.util.LockUtils;

/**
 * A view the bouncer shows to take one kind of credential (device PIN or password, SIM PIN or PUK,
 * network-lock PIN, remote device-lock PIN, mis-trigger gesture). The bouncer hands it a callback
 * and the lock utilities, and drives it with onPause/onResume while it is on screen.
 */
public interface KeyguardSecurityView {

    /** onResume reason: the screen was turned on with this view showing. */
    int SCREEN_ON = 1;

    /** onResume reason: the view was revealed by the bouncer. */
    int VIEW_REVEALED = 2;

    /** showPromptReason: no special reason to ask for the credential. */
    int PROMPT_REASON_NONE = 0;

    /** showPromptReason: the credential is asked for because the device restarted. */
    int PROMPT_REASON_RESTART = 1;

    /** showPromptReason: the credential is asked for because it was not used for a long time. */
    int PROMPT_REASON_TIMEOUT = 2;

    /** True when the view needs the input method (a soft keyboard) to take its input. */
    boolean needsInput();

    /** The callback the view reports to: dismiss, user activity, animation end, SIM slot choice. */
    void setKeyguardCallback(KeyguardSecurityCallback callback);

    void setLockPatternUtils(LockUtils utils);

    /** Clears the entry and puts the view back in its first state. */
    void reset();

    /** The view is leaving the screen (or the screen turned off). */
    void onPause();

    /** The view is (again) on screen; reason is SCREEN_ON or VIEW_REVEALED. */
    void onResume(int reason);

    /** Shows a hint of how the view is used; most views have none. */
    void showUsabilityHint();

    /** Shows why the credential is asked for; reason is one of PROMPT_REASON_*. */
    void showPromptReason(int reason);

    /** Shows a message from outside the view (e.g. the bouncer). */
    void showMessage(String message, int color);

    KeyguardSecurityCallback getCallback();

    /** Starts the appear animation; a view without one reports onStartAnimationEnd at once. */
    void startAppearAnimation();

    /**
     * Starts the disappear animation and runs finishRunnable when it ends. Returns false when the
     * view has no such animation; the caller then runs finishRunnable itself.
     */
    boolean startDisappearAnimation(Runnable finishRunnable);
}
