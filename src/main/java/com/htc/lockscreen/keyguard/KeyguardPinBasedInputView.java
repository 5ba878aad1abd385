package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.unlockscreen.HtcPinKeyboard;

/**
 * Base of the security views that take digits from the on-screen number pad
 * (R.id.keyguard_pin_keyboard, an HtcPinKeyboard that types into the entry): the device PIN view
 * and the SIM PIN/PUK and network-lock views. The pad's OK key (R.id.ok, kept as mOkButton) sends
 * Enter to the entry, which verifies.
 */
public abstract class KeyguardPinBasedInputView extends KeyguardAbsKeyInputView {

    protected TextView mOkButton;
    protected HtcPinKeyboard mPinKeyboard;

    public KeyguardPinBasedInputView(Context context) {
        this(context, null);
    }

    public KeyguardPinBasedInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPinKeyboard = (HtcPinKeyboard) findViewById(R.id.keyguard_pin_keyboard);
        if (mPinKeyboard != null) {
            mPinKeyboard.setTargetView(mPasswordEntry);
        }
        mOkButton = (TextView) findViewById(R.id.ok);
        if (mPasswordEntry != null) {
            // Digits come from the pad, not from an input method.
            mPasswordEntry.setShowSoftInputOnFocus(false);
            mPasswordEntry.requestFocus();
        }
    }

    @Override
    protected int getPasswordTextViewId() {
        return R.id.pinEntry;
    }

    @Override
    protected int getWrongPasswordStringId() {
        return R.string.kg_wrong_pin;
    }

    @Override
    public boolean needsInput() {
        return false;
    }
}
