package com.htc.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;

/**
 * This is lockscreen's wrapped service to support hsp now.
 * In this service implementation, it makes the APIs:
 * 1. send broadcast to lockscreen activity, 
 *     ex: forceDismiss, reminder action
 * 2. OTHER OPERATION PLEASE CONSULT KEYGUARD SENIOR.
 * 
 * Notify: DO NOT MAINTAIN THIS CLASS FOR PREVENT OTHER APPLICATIONS TO REFERENCE.
 * @htc.internal
 */
public class LockScreenCommandService extends Service {

    private static final String TAG = "LockScreenCommandService";
    /**
     * Same string as Const.HSP_PERMISSION_NAME.
     */
    private static final String PERMISSION = "com.htc.sense.permission.APP_HSP";
    public static final String ACTION_FORCE_DISMISS = "forceDismiss";
    public static final String ACTION_REMINDER_COMMAND = "reminderCommand";

    /**
     * Special using internal only. Not for general applications.
     * Sent through the local broadcast manager only.
     * @hide
     */
    public static final String INTENT_ACTION_FORCE_DISMISS = "com.htc.intent.lockscreen.FORCE_DISMISS";
    public static final String INTENT_ACTION_REMINDER_COMMAND = "com.htc.intent.lockscreen.REMINDER_COMMAND";

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final ILockScreenCommandService.Stub mBinder = new ILockScreenCommandService.Stub() {
        public void doKeyguardAction(String action, Bundle extras) {
            // Runs first so an unpermitted caller gets a SecurityException before anything is
            // broadcast.
            checkPermission();
            if (ACTION_FORCE_DISMISS.equals(action)) {
                forceDismiss();
            } else if (ACTION_REMINDER_COMMAND.equals(action)) {
                sendReminderCommand(extras);
            }
        }
    };

    final void forceDismiss() {
        Intent forceDismiss = new Intent(INTENT_ACTION_FORCE_DISMISS);
        HtcLocalBroadcastManagerReflection.getInstance(this).sendBroadcast(forceDismiss);
    }
    final void sendReminderCommand(Bundle extras) {
        // Null extras sends nothing.
        if (extras != null) {
            // A missing key yields 0.
            int action_id = extras.getInt(Const.KEYGUARD_KEY_ACTION);
            Intent reminderCommand = new Intent(INTENT_ACTION_REMINDER_COMMAND);
            reminderCommand.putExtra(Const.KEYGUARD_KEY_ACTION, action_id);
            HtcLocalBroadcastManagerReflection.getInstance(this).sendBroadcast(reminderCommand);
        }
    }
    void checkPermission() {
        // Inside a binder call this checks the remote caller; calls from this process also pass.
        int perm = getBaseContext().checkCallingOrSelfPermission(PERMISSION);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Caller needs permission '" + PERMISSION + "' to call ");
            throw new SecurityException("Access denied to process: " + Binder.getCallingPid()
                    + ", must have permission " + PERMISSION);
        }
    }
}
