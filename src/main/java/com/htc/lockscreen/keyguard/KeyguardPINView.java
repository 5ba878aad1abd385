/*
 * The device PIN view: a reset shows the PIN instructions, the restart and timeout prompt reasons
 * map to PIN wording, and the data-wipe warning is on.
 */
package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lockscreen.R;

/**
 * The device PIN view (layout keyguard_pin_view): the PIN is checked through LockUtils as
 * KeyguardAbsKeyInputView describes, with the data-wipe warning shown.
 */
public class KeyguardPINView extends KeyguardPinBasedInputView {

    public KeyguardPINView(Context context) {
        this(context, null);
    }

    public KeyguardPINView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void resetState() {
        // In KeyguardMessageArea, false shows the instructions without an accessibility
        // announcement.
        mSecurityMessageDisplay.setMessage(R.string.kg_pin_instructions, false);
        super.resetState();
    }

    @Override
    protected int getPromtReasonStringRes(int reason) {
        switch (reason) {
            case PROMPT_REASON_RESTART:
                return R.string.kg_prompt_reason_restart_pin;
            case PROMPT_REASON_TIMEOUT:
                return R.string.kg_prompt_reason_timeout_pin;
            default:
                // PROMPT_REASON_NONE and any other reason give 0, which the resId overloads of
                // KeyguardMessageArea treat as null, hiding that line.
                return 0;
        }
    }

    @Override
    protected boolean supportShowWipeMessage() {
        return true;
    }
}
