package com.htc.lockscreen.keyguard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.PasswordRecoveryCtrl;
import com.htc.lockscreen.ctrl.WipedataCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyUtil;

/**
 * Base of the security views that take a typed credential: the entry (found by
 * getPasswordTextViewId), the message area (R.id.keyguard_message_area) and the emergency/carrier
 * strip (R.id.keyguard_eca_view). Enter/Done in the entry calls verifyPasswordAndUnlock.
 *
 * As it stands, verifyPasswordAndUnlock checks the device credential through LockUtils: a right
 * one is reported to LSState and dismisses the bouncer; a wrong one is counted (update monitor,
 * LockUtils, and LSState's controls, where WipedataCtrl keeps the count in DBCtrl), shows the
 * wrong-credential hint with WipedataCtrl's wipe warning, and every
 * FAILED_ATTEMPTS_BEFORE_TIMEOUT failures locks the entry for FAILED_ATTEMPT_TIMEOUT_MS. The SIM,
 * network-lock and device-lock views override it with their own checks.
 */
public abstract class KeyguardAbsKeyInputView extends LinearLayout implements KeyguardSecurityView {
    private static final String TAG = "KeyguardAbsKeyInputView";

    /** Wrong device credentials in a row that lock the entry for a while. */
    protected static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;
    /** How long the entry stays locked after FAILED_ATTEMPTS_BEFORE_TIMEOUT failures. */
    protected static final int FAILED_ATTEMPT_TIMEOUT_MS = 30000;
    /** Shorter wrong entries are refused without counting as an attempt. */
    protected static final int MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT = 3;

    protected KeyguardSecurityCallback mCallback;
    protected LockUtils mLockPatternUtils;
    protected TextView mPasswordEntry;
    protected SecurityMessageDisplay mSecurityMessageDisplay;
    protected View mEcaView;
    /** The host's (system UI) context; the update monitor and system services are reached with it. */
    protected Context mSystemContext;
    /** The view's own, themed context, for dialogs. */
    protected Context mThemeContext;

    private CountDownTimer mCountdownTimer;

    public KeyguardAbsKeyInputView(Context context) {
        this(context, null);
    }

    public KeyguardAbsKeyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSystemContext = MyUtil.getSystemContext();
        mThemeContext = context;
    }

    /** The id of the credential entry in this view's layout. */
    protected abstract int getPasswordTextViewId();

    /** The text shown by showPromptReason for the given reason, or 0 for none. */
    protected abstract int getPromtReasonStringRes(int reason);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPasswordEntry = (TextView) findViewById(getPasswordTextViewId());
        mSecurityMessageDisplay = (SecurityMessageDisplay) findViewById(R.id.keyguard_message_area);
        mEcaView = findViewById(R.id.keyguard_eca_view);
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockUtils(mSystemContext != null ? mSystemContext : getContext());
        }
        if (mPasswordEntry != null) {
            mPasswordEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && actionId == EditorInfo.IME_NULL) {
                        // The Enter key: act once, on its down event, and swallow both.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                verifyPasswordAndUnlock();
                            }
                            return true;
                        }
                        return false;
                    }
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        // A single-line entry also hands the Enter key's up event here as its
                        // editor action; the down event has verified already.
                        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                            verifyPasswordAndUnlock();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void setKeyguardCallback(KeyguardSecurityCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setLockPatternUtils(LockUtils utils) {
        mLockPatternUtils = utils;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

    @Override
    public boolean needsInput() {
        return false;
    }

    /**
     * Clears the entry; then either goes on with a device lockout still running or puts the view
     * in its first state.
     */
    @Override
    public void reset() {
        if (mPasswordEntry != null) {
            mPasswordEntry.setEnabled(true);
        }
        resetPasswordText(false);
        long deadline = mLockPatternUtils != null
                ? mLockPatternUtils.getLockoutAttemptDeadline(mLockPatternUtils.getCurrentUser()) : 0;
        if (shouldLockout(deadline)) {
            handleAttemptLockout(deadline);
        } else {
            resetState();
        }
    }

    /** Puts the view in its first state: entry usable, no hint; subclasses set their message. */
    protected void resetState() {
        if (mPasswordEntry != null) {
            mPasswordEntry.setEnabled(true);
        }
        if (mSecurityMessageDisplay != null) {
            mSecurityMessageDisplay.setHint(null, false);
            showWipeHint();
        }
    }

    protected void resetPasswordText(boolean animate) {
        if (mPasswordEntry != null) {
            mPasswordEntry.setText("");
        }
    }

    protected String getPasswordText() {
        return mPasswordEntry != null ? mPasswordEntry.getText().toString() : "";
    }

    /** True while the given elapsed-realtime deadline lies ahead. */
    protected boolean shouldLockout(long deadline) {
        return deadline > SystemClock.elapsedRealtime();
    }

    /**
     * Locks the entry until the given elapsed-realtime deadline, counting the seconds down in the
     * hint, then puts the view back in its first state. A deadline already past does nothing.
     */
    protected void handleAttemptLockout(long elapsedRealtimeDeadline) {
        long millisLeft = elapsedRealtimeDeadline - SystemClock.elapsedRealtime();
        if (millisLeft <= 0) {
            return;
        }
        if (mPasswordEntry != null) {
            mPasswordEntry.setEnabled(false);
        }
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsRemaining = (int) ((millisUntilFinished + 999) / 1000);
                mSecurityMessageDisplay.setHint(R.string.kg_too_many_failed_attempts_countdown, true,
                        secondsRemaining);
            }

            @Override
            public void onFinish() {
                mCountdownTimer = null;
                mSecurityMessageDisplay.setHint(null, false);
                resetState();
            }
        }.start();
    }

    /**
     * Checks the typed device credential through LockUtils (see the class comment). Entries
     * shorter than MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT are refused without being counted.
     */
    protected void verifyPasswordAndUnlock() {
        final String entry = getPasswordText();
        if (TextUtils.isEmpty(entry) || (mPasswordEntry != null && !mPasswordEntry.isEnabled())
                || mCheckThread != null) {
            return;
        }
        final int userId = mLockPatternUtils.getCurrentUser();
        // The platform checks a credential only off the main thread: the check runs on its own
        // thread and its answer is handled back on the view's.
        mCheckThread = new Thread("KeyguardCredentialCheck") {
            @Override
            public void run() {
                // The recovery (backup) password also unlocks; PasswordRecoveryCtrl then makes it
                // the lock password.
                PasswordRecoveryCtrl recovery = LSState.getInstance().mPWRecoveryCtrl;
                final boolean accepted = mLockPatternUtils.checkPassword(entry)
                        || (recovery.haveBackupPassword(userId) && recovery.checkBackupPassword(entry, userId));
                post(new Runnable() {
                    @Override
                    public void run() {
                        mCheckThread = null;
                        onPasswordChecked(entry, userId, accepted);
                    }
                });
            }
        };
        mCheckThread.start();
    }

    /** Non-null while a credential check runs; the entry takes no other check meanwhile. */
    private Thread mCheckThread;

    private void onPasswordChecked(String entry, int userId, boolean accepted) {
        if (accepted) {
            MyLog.i(TAG, "verifyPasswordAndUnlock: accepted");
            mLockPatternUtils.reportSuccessfulPasswordAttempt(userId);
            // The credential was entered: fingerprint may unlock from now on (KeyguardUpdateMonitor).
            KeyguardUpdateMonitor.getInstance(mSystemContext).reportSuccessfulStrongAuthUnlockAttempt();
            LSState.getInstance().reportUnlockAttempt(true);
            if (mCallback != null) {
                mCallback.dismiss(true);
            }
        } else {
            MyLog.i(TAG, "verifyPasswordAndUnlock: refused");
            if (entry.length() >= MINIMUM_PASSWORD_LENGTH_BEFORE_REPORT) {
                // The monitor is counted first: WipedataCtrl reads its count when LSState reports.
                KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mSystemContext);
                int failed = 0;
                if (monitor != null) {
                    monitor.reportFailedUnlockAttempt(userId);
                    failed = monitor.getFailedUnlockAttempts(userId);
                }
                mLockPatternUtils.reportFailedPasswordAttempt(userId);
                LSState.getInstance().reportUnlockAttempt(false);
                if (failed > 0 && failed % FAILED_ATTEMPTS_BEFORE_TIMEOUT == 0) {
                    long deadline = mLockPatternUtils.setLockoutAttemptDeadline(userId, FAILED_ATTEMPT_TIMEOUT_MS);
                    if (deadline <= 0) {
                        deadline = SystemClock.elapsedRealtime() + FAILED_ATTEMPT_TIMEOUT_MS;
                    }
                    handleAttemptLockout(deadline);
                }
            }
            if (mCountdownTimer == null) {
                mSecurityMessageDisplay.setHint(getWrongPasswordStringId(), true);
                showWipeHint();
            }
        }
        resetPasswordText(true);
        if (mCallback != null) {
            mCallback.userActivity();
        }
    }

    /** The hint for a refused device credential. */
    protected int getWrongPasswordStringId() {
        return R.string.kg_wrong_password;
    }

    /** True when WipedataCtrl says the data-wipe warning is due. */
    public boolean showWipeMessage() {
        WipedataCtrl wipedataCtrl = LSState.getInstance().mWipedataCtrl;
        return wipedataCtrl != null && wipedataCtrl.showWipeMessage();
    }

    /** Whether this view shows the data-wipe warning at all; the device credential views do. */
    protected boolean supportShowWipeMessage() {
        return false;
    }

    /** Adds WipedataCtrl's warning (attempts left before the wipe) to the hint line. */
    private void showWipeHint() {
        if (!supportShowWipeMessage() || !showWipeMessage()) {
            return;
        }
        WipedataCtrl wipedataCtrl = LSState.getInstance().mWipedataCtrl;
        wipedataCtrl.updateWipeData();
        String wipeMessage = wipedataCtrl.getWipeMessage();
        if (!TextUtils.isEmpty(wipeMessage)) {
            CharSequence hint = mSecurityMessageDisplay.getHint();
            mSecurityMessageDisplay.setHint(TextUtils.isEmpty(hint) ? wipeMessage : hint + "\n" + wipeMessage, true);
        }
    }

    @Override
    public void onPause() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    @Override
    public void onResume(int reason) {
        reset();
    }

    @Override
    public void showUsabilityHint() {
    }

    @Override
    public void showPromptReason(int reason) {
        if (reason != PROMPT_REASON_NONE) {
            String prompt = getPromtReasonString(reason);
            if (!TextUtils.isEmpty(prompt)) {
                mSecurityMessageDisplay.setMessage(prompt, true);
            }
        }
    }

    protected String getPromtReasonString(int reason) {
        int resId = getPromtReasonStringRes(reason);
        return resId != 0 ? getContext().getString(resId) : "";
    }

    @Override
    public void showMessage(String message, int color) {
        mSecurityMessageDisplay.setMessage(message, true);
    }

    @Override
    public void startAppearAnimation() {
        if (mCallback != null) {
            mCallback.onStartAnimationEnd();
        }
    }

    @Override
    public boolean startDisappearAnimation(Runnable finishRunnable) {
        return false;
    }

    /** Places an emergency call to the given number (one the user typed into the entry). */
    protected void dialEmergencyCall(String number) {
        Intent intent = new Intent("android.intent.action.CALL_EMERGENCY", Uri.fromParts("tel", number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyLog.w(TAG, "dialEmergencyCall e: " + e);
        }
        if (mCallback != null) {
            mCallback.userActivity();
        }
    }
}
