package com.htc.lockscreen.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl.TelephonyState;
import com.htc.lockscreen.debug.MyLog;

/**
 * Shows the operator text built from the telephony state's PLMN and SPN. While attached it
 * follows the notification controller, which LSState refreshes on every SIM, carrier and
 * service change, as NotificationContainerView does.
 */
public class OperatorView extends TextView implements NotificationViewCtrl.NotificationViewCtrlCallback {
    private static final String LOG_PREFIX = "HeadBar";

    public OperatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OperatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperatorView(Context context) {
        super(context);
    }

    public void init() {
        // The returned context is discarded; this call has no effect.
        getContext();
        updateOperatorName();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LSState.getInstance().mNotificationViewCtrl.registCallBack(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LSState.getInstance().mNotificationViewCtrl.unregisterCallBack(this);
    }

    /** The telephony state may have changed with the notice: the name is read again. */
    @Override
    public void updateViewMode(NotificationViewCtrl.ViewMode mode) {
        updateOperatorName();
    }

    public void updateOperatorName() {
        Context context = getContext();
        LSState ls = LSState.getInstance();
        // Without a context or an LSState instance the text is left unchanged.
        if (context == null || ls == null) return;
        // With no telephony state both parts stay empty, so the text becomes an empty string
        // rather than keeping its old value.
        CharSequence plmn = "", spn = "";
        TelephonyState ts = null;
        TelephoneStateCtrl tsCtrl = ls.getTelephoneStateCtrl();
        if (tsCtrl != null) {
            ts = tsCtrl.getTelephonyState();
        }
        if (ts != null) {
            plmn = ts.mPlmn;
            spn = ts.mSpn;
        }

        String operatorName = "";
        boolean insert = false;
        StringBuilder sb = new StringBuilder(100);
        // Each part is added only when not empty, and the space only when both exist; for example
        // "A" and "B" give "A B", and an empty SPN gives "A".
        String s1 = (plmn != null) ? plmn.toString() : null, s2 = (spn != null) ? spn
                .toString() : null;
        if (!TextUtils.isEmpty(s1)) {
            sb.append(s1);
            insert = true;
        }
        if (!TextUtils.isEmpty(s2)) {
            if (insert) {
                sb.append(" ");
            }
            sb.append(s2);
        }
        operatorName = sb.toString();
        MyLog.d(LOG_PREFIX, "setOperatorName plmn:" + plmn + " spn:" + spn + " operator:"
                + operatorName);
        setText(operatorName);
    }
}
