package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.htc.lockscreen.R;

/**
 * The device password view (layout keyguard_password_view): the password is typed with the input
 * method into R.id.passwordEntry and checked through LockUtils as KeyguardAbsKeyInputView
 * describes, with the data-wipe warning shown. Also the base of the remote device-lock view.
 */
public class KeyguardPasswordView extends KeyguardAbsKeyInputView {

    public KeyguardPasswordView(Context context) {
        this(context, null);
    }

    public KeyguardPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getPasswordTextViewId() {
        return R.id.passwordEntry;
    }

    @Override
    public boolean needsInput() {
        return true;
    }

    /** The message line shown in the first state. */
    protected SpannableStringBuilder getTitle() {
        return new SpannableStringBuilder(getContext().getString(R.string.kg_password_instructions));
    }

    @Override
    protected void resetState() {
        mSecurityMessageDisplay.setMessage(getTitle(), false);
        super.resetState();
    }

    @Override
    protected int getPromtReasonStringRes(int reason) {
        switch (reason) {
            case PROMPT_REASON_RESTART:
                return R.string.kg_prompt_reason_restart_password;
            case PROMPT_REASON_TIMEOUT:
                return R.string.kg_prompt_reason_timeout_password;
            default:
                return 0;
        }
    }

    @Override
    protected boolean supportShowWipeMessage() {
        return true;
    }

    /** Whether the input method is raised when the view resumes. */
    protected boolean showIME() {
        return true;
    }

    @Override
    public void onResume(int reason) {
        super.onResume(reason);
        if (mPasswordEntry != null && showIME()) {
            mPasswordEntry.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mPasswordEntry, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPasswordEntry != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
