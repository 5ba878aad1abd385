package com.htc.lockscreen.keyguard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

/**
 * The strip at the bottom of a security view: the carrier name (R.id.carrier_text) and the
 * emergency call button (R.id.emergency_call_button). The carrier name follows the update
 * monitor's carrier info while the view is attached; the button opens the emergency dialer.
 */
public class EmergencyCarrierArea extends LinearLayout {
    private static final String TAG = "EmergencyCarrierArea";
    static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

    private TextView mCarrierText;
    private View mEmergencyButton;
    private KeyguardUpdateMonitor mUpdateMonitor;

    private final KeyguardUpdateMonitorCallback mInfoCallback = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            updateCarrierText(plmn, spn);
        }
    };

    public EmergencyCarrierArea(Context context) {
        this(context, null);
    }

    public EmergencyCarrierArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCarrierText = (TextView) findViewById(R.id.carrier_text);
        mEmergencyButton = findViewById(R.id.emergency_call_button);
        if (mEmergencyButton != null) {
            mEmergencyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeEmergencyCallAction();
                }
            });
        }
    }

    /** Shows or hides the carrier name; the emergency button is not affected. */
    public void setCarrierTextVisible(boolean visible) {
        if (mCarrierText != null) {
            mCarrierText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(MyUtil.getSystemContext());
        if (mUpdateMonitor != null) {
            mUpdateMonitor.registerCallback(mInfoCallback);
            updateCarrierText(mUpdateMonitor.getTelephonyPlmn(), mUpdateMonitor.getTelephonySpn());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mUpdateMonitor != null) {
            mUpdateMonitor.removeCallback(mInfoCallback);
        }
    }

    /** "PLMN | SPN" when both are known and differ, else whichever is known. */
    final void updateCarrierText(CharSequence plmn, CharSequence spn) {
        if (mCarrierText == null) {
            return;
        }
        CharSequence text;
        if (!TextUtils.isEmpty(plmn) && !TextUtils.isEmpty(spn) && !TextUtils.equals(plmn, spn)) {
            text = plmn + " | " + spn;
        } else if (!TextUtils.isEmpty(plmn)) {
            text = plmn;
        } else {
            text = spn;
        }
        mCarrierText.setText(text);
    }

    /** Tells the update monitor and opens the emergency dialer over the lock screen. */
    final void takeEmergencyCallAction() {
        if (mUpdateMonitor != null) {
            mUpdateMonitor.reportEmergencyCallAction(true);
        }
        Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyLog.w(TAG, "no emergency dialer: " + e);
        }
    }
}
