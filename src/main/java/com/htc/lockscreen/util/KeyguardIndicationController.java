package com.htc.lockscreen.util;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.UIEventCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.ui.footer.ButtonFooter;

/**
 * Chooses the line of text shown in the footer's hint area: a transient message (shown for a
 * while, e.g. a blink feed hint), else the indication of the expanded blink feed content, else
 * the charging state while the charger is plugged in. With nothing to say the area is hidden.
 * While the footer plays one of its own hints the area is left to it and the text is set once
 * the next update comes.
 */
public class KeyguardIndicationController implements UIEventCtrl.BatteryCallback {
    private static final String PREFIX = "KgIndicationCtrl";
    private static final int MSG_HIDE_TRANSIENT = 1;
    /** How long a transient message stays, in ms. */
    public static final long TRANSIENT_TIMEOUT = 5000;

    private final Context mContext;
    private final ButtonFooter mFooter;
    private final View mIndicationLayout;
    private final TextView mIndicationView;
    private HtcStatusBarKeyguardViewManager mStatusBarKeyguardViewManager;

    private String mTransientIndication;
    private String mBFExpandModeIndication;
    private boolean mPowerPluggedIn = false;
    private int mBatteryLevel = 0;
    private UIEventCtrl mUIEventCtrl;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_TRANSIENT) {
                hideTransientIndication();
            }
        }
    };

    public KeyguardIndicationController(Context context, ButtonFooter footer) {
        mContext = context;
        mFooter = footer;
        mIndicationLayout = footer != null ? footer.findViewById(R.id.hint_layout) : null;
        View text = footer != null ? footer.findViewById(R.id.bottom_hint) : null;
        mIndicationView = text instanceof TextView ? (TextView) text : null;

        LSState state = LSState.getInstance();
        mUIEventCtrl = state != null ? state.getUIEventCtrl() : null;
        if (mUIEventCtrl != null) {
            mPowerPluggedIn = mUIEventCtrl.isBatteryPlugged();
            mBatteryLevel = mUIEventCtrl.getBatteryLevel();
            mUIEventCtrl.registerBatteryCallback(this);
        }
        updateIndication();
    }

    public void setStatusBarKeyguardViewManager(HtcStatusBarKeyguardViewManager statusBarKeyguardViewManager) {
        mStatusBarKeyguardViewManager = statusBarKeyguardViewManager;
    }

    /** Whether a charger is plugged in. */
    public boolean isPowerPluggedIn() {
        return mPowerPluggedIn;
    }

    /** The resting text while blink feed content is expanded; null or empty clears it. */
    public void setBFExpandModeIndication(String indication) {
        mBFExpandModeIndication = indication;
        updateIndication();
    }

    /** Shows a message for TRANSIENT_TIMEOUT ms in place of the resting text. */
    public void showTransientIndication(String indication) {
        mTransientIndication = indication;
        mHandler.removeMessages(MSG_HIDE_TRANSIENT);
        if (!TextUtils.isEmpty(indication)) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_TRANSIENT, TRANSIENT_TIMEOUT);
        }
        updateIndication();
    }

    public void showTransientIndication(int resId) {
        showTransientIndication(mContext.getResources().getString(resId));
    }

    public void hideTransientIndication() {
        mHandler.removeMessages(MSG_HIDE_TRANSIENT);
        if (mTransientIndication != null) {
            mTransientIndication = null;
            updateIndication();
        }
    }

    /** The text that the rules choose now, or null when there is none. */
    public String getIndication() {
        if (!TextUtils.isEmpty(mTransientIndication)) {
            return mTransientIndication;
        }
        if (!TextUtils.isEmpty(mBFExpandModeIndication)) {
            return mBFExpandModeIndication;
        }
        if (mPowerPluggedIn) {
            return mBatteryLevel < 100
                    ? mContext.getString(R.string.lockscreen_plugged_in, mBatteryLevel)
                    : mContext.getString(R.string.lockscreen_fully_charged);
        }
        return null;
    }

    public void updateIndication() {
        if (mIndicationView == null) {
            return;
        }
        Animator hint = mFooter != null ? mFooter.getHintAnimator() : null;
        if (hint != null && hint.isStarted()) {
            // The footer's own hint owns the area until it ends.
            return;
        }
        String indication = getIndication();
        MyLog.d(PREFIX, "updateIndication: " + indication);
        if (TextUtils.isEmpty(indication)) {
            mIndicationView.setText("");
            if (mIndicationLayout != null) {
                mIndicationLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            mIndicationView.setText(indication);
            if (mIndicationLayout != null) {
                mIndicationLayout.setAlpha(1f);
                mIndicationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean isPlugged, int level) {
        // showBatteryInfo is also true for a low battery; only a plugged charger gives a text.
        mPowerPluggedIn = isPlugged;
        mBatteryLevel = level;
        updateIndication();
    }

    public void cleanUp() {
        mHandler.removeMessages(MSG_HIDE_TRANSIENT);
        if (mUIEventCtrl != null) {
            mUIEventCtrl.unregisterBatteryCallback(this);
        }
    }
}
