package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The two text lines at the top of a security view: the message (the title, e.g. "Enter SIM PIN")
 * and under it the hint (e.g. "3 attempts left" or "Wrong PIN"). A line without text is hidden.
 * After setTimeout(ms) with ms greater than 0, a hint clears itself that many milliseconds after
 * it was set; the message stays until it is replaced.
 */
public class KeyguardMessageArea extends LinearLayout implements SecurityMessageDisplay {

    /** How long a hint stays, unless setTimeout changes it. */
    static final int DEFAULT_TIMEOUT_MS = 5000;

    private final TextView mTitleView;
    private final TextView mHintView;
    private int mTimeout = DEFAULT_TIMEOUT_MS;

    private final Runnable mClearHint = new Runnable() {
        @Override
        public void run() {
            setHintText(null);
        }
    };

    public KeyguardMessageArea(Context context) {
        this(context, null);
    }

    public KeyguardMessageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(20);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setTextSize(14);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setTitleText(null);
        setHintText(null);
    }

    @Override
    public CharSequence getHint() {
        return mHintView.getText();
    }

    @Override
    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    @Override
    public void setHint(int resId, boolean important) {
        setHint(resId == 0 ? null : getContext().getText(resId), important);
    }

    @Override
    public void setHint(int resId, boolean important, Object... formatArgs) {
        setHint(resId == 0 ? null : getContext().getString(resId, formatArgs), important);
    }

    @Override
    public void setHint(CharSequence hint, boolean important) {
        removeCallbacks(mClearHint);
        setHintText(hint);
        if (!TextUtils.isEmpty(hint)) {
            if (important) {
                announceForAccessibility(hint);
            }
            if (mTimeout > 0) {
                postDelayed(mClearHint, mTimeout);
            }
        }
    }

    @Override
    public void setMessage(int resId, boolean important) {
        setMessage(resId == 0 ? null : getContext().getText(resId), important);
    }

    @Override
    public void setMessage(int resId, boolean important, Object... formatArgs) {
        setMessage(resId == 0 ? null : getContext().getString(resId, formatArgs), important);
    }

    @Override
    public void setMessage(CharSequence message, boolean important) {
        setTitleText(message);
        if (important && !TextUtils.isEmpty(message)) {
            announceForAccessibility(message);
        }
    }

    /** 0 (or less) keeps hints until they are replaced. */
    @Override
    public void setTimeout(int timeoutMs) {
        mTimeout = timeoutMs;
        if (mTimeout <= 0) {
            removeCallbacks(mClearHint);
        }
    }

    private void setTitleText(CharSequence text) {
        mTitleView.setText(text);
        mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void setHintText(CharSequence text) {
        mHintView.setText(text);
        mHintView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
