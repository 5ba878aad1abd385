package com.htc.lockscreen.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;

/**
 * The activity that the reboot notification (NotificationService, ACTION_REBOOT) opens: a dialog
 * that asks the user to restart the phone so a change takes effect. "Restart" reboots and clears
 * the notification; "Later" leaves the notification for next time. Either way the activity ends
 * with the dialog.
 */
public class RebootDialog extends Activity implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    private static final String TAG = "RebootDialog";

    /** The id NotificationService posts the reboot notification with. */
    static final int REBOOT_NOTIFICATION_ID = 2;

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.lockscreen_reboot_noti_title)
                .setMessage(R.string.lockscreen_reboot_noti_content)
                .setPositiveButton(R.string.lockscreen_reboot_dialog_restart, this)
                .setNegativeButton(R.string.lockscreen_reboot_dialog_later, this)
                .create();
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(REBOOT_NOTIFICATION_ID);
            }
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            try {
                if (pm != null) {
                    pm.reboot(null);
                }
            } catch (SecurityException e) {
                MyLog.w(TAG, "reboot e: " + e);
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
