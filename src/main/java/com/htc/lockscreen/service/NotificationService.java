/*
 * An IntentService that, for each intent, reads an int "action" extra, makes sure the notification
 * channel exists, and then posts one of two notifications. One is an auto-cancelling prompt that
 * opens the system lock-setup screen. The other is a persistent reboot notice that opens
 * RebootDialog. The reboot path also starts that dialog directly, but only on the first run after
 * the app's version code has risen. It detects this by comparing against a version stored in
 * default shared preferences. Any other action value does nothing beyond creating the channel.
 */
package com.htc.lockscreen.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.htc.lockscreen.R;

public class NotificationService extends IntentService {

    private static final String TAG = "HtcLockScreen";

    private static final String PREFERENCE_KEY_LAST_APP_VERSION = "last_app_version";
    
    public static final String KEY_ACTION = "action";

    public static final int ACTION_BACKUP_PASSWORD = 100;

    public static final int ACTION_REBOOT = 200;

    /** Since API 26 a notification needs a channel, or the platform drops it. */
    private static final String CHANNEL_ID = "lockscreen";

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Creates the channel only when none exists, so an existing channel is left untouched. It must
     * run before either notification is posted, because both builders use CHANNEL_ID.
     */
    private void createChannel() {
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getResources().getText(R.string.lockscreen_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private void addBackUpPWNotification() {
        Intent i = new Intent();
        i.setClassName("com.android.settings","com.android.settings.ChooseLockGeneric");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both pending intents use request code 0, but their intents name different components, so
        // the platform keeps them as distinct PendingIntents; FLAG_ONE_SHOT lets this one be sent
        // only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_IMMUTABLE);
        
        Resources re = getResources();
        Notification.Builder nifyBuilder = 
            new Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(re.getText(R.string.password_recovery_title))
            .setContentText(re.getText(R.string.password_recovery_content))
            .setSmallIcon(R.drawable.stat_notify_emergency_mode)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setShowWhen(false);

        Notification nify = 
            new Notification.BigTextStyle(nifyBuilder)
            .bigText(re.getText(R.string.password_recovery_content)).
            build();
        
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Posting again with id 1 replaces the earlier password notification rather than
            // adding a second one.
            nm.notify(1, nify);
        }
    }

    private void addRebootNotification() {
        Intent i = new Intent();
        i.setClassName("com.htc.lockscreen","com.htc.lockscreen.service.RebootDialog");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and refreshes its extras
        // instead of creating another.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        
        Resources re = getResources();
        // Auto-cancel is off, so tapping the notice opens the dialog without dismissing it; it
        // stays posted under RebootDialog.REBOOT_NOTIFICATION_ID.
        Notification.Builder nifyBuilder = 
            new Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(re.getText(R.string.lockscreen_reboot_noti_title))
            .setContentText(re.getText(R.string.lockscreen_reboot_noti_content))
            .setSmallIcon(R.drawable.stat_notify_emergency_mode)
            .setContentIntent(pi)
            .setAutoCancel(false)
            .setShowWhen(false);

        Notification nify = 
            new Notification.BigTextStyle(nifyBuilder)
            .bigText(re.getText(R.string.lockscreen_reboot_noti_content)).
            build();
        
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(RebootDialog.REBOOT_NOTIFICATION_ID, nify);
        }
        // isVersionUpdated both tests and records the version, so the dialog opens unprompted once
        // per version rise, while the notification is posted on every reboot action.
        if (isVersionUpdated()) {
            startActivity(i);
        }
    }

    /**
     * Returns true only when the current versionCode exceeds the stored one, and stores the new
     * value when it does. A missing key reads as 0, so the first run with a positive version
     * returns true. For example, stored 5 and current 6 returns true and stores 6; the next call
     * compares 6 > 6 and returns false. A downgrade returns false and keeps the higher stored
     * value. A package lookup failure also returns false.
     */
    private boolean isVersionUpdated() {
        boolean state = false;
        PackageManager pm = getPackageManager();
        if (pm == null) return state;
        
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            if (pi != null) {
                int version = pi.versionCode;
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                if (sharedPref != null) {
                    int lastVersion = sharedPref.getInt(
                            PREFERENCE_KEY_LAST_APP_VERSION, 0);
                    Log.i(TAG, "version:" + version + " lastVersion:" + lastVersion);
                    if (version > lastVersion) {
                        state = true;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        if (editor != null) {
                            editor.putInt(PREFERENCE_KEY_LAST_APP_VERSION, version);
                            editor.apply();
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return state;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra reads as 0, which matches no case below.
        int action = intent.getIntExtra(KEY_ACTION, 0);
        createChannel();

        switch(action) {
            case ACTION_BACKUP_PASSWORD:
                addBackUpPWNotification();
                break;
            case ACTION_REBOOT:
                addRebootNotification();
                break;
            default:
                break;
        }
    }
}
