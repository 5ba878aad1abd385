/*
 * Starts NotificationService with each action code, runs its worker looper by hand, then inspects
 * the shadow notification manager and the started activities. The recovery action posts
 * notification id 1 and the reboot action id 2; the reboot action also starts RebootDialog. The
 * tests build RebootDialog from that started intent and click its buttons.
 */
package com.htc.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.htc.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

/** NotificationService posts the recovery (100) and reboot (200) notifications; the latter opens RebootDialog. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's NotificationManager, from which the tests read posted notifications by
     * id.
     */
    private final ShadowNotificationManager mNotifications =
            shadowOf(mApp.getSystemService(NotificationManager.class));

    /** Starts the service as PasswordRecoveryCtrl does and waits for its worker thread. */
    private void start(int action) throws Exception {
        // Explicit component plus the action code under KEY_ACTION, which picks what the service
        // posts.
        Intent intent = new Intent("com.htc.lockscreen.notification")
                .setClassName("com.htc.lockscreen", NotificationService.class.getName())
                .putExtra(NotificationService.KEY_ACTION, action);
        // startCommand hands the intent to IntentService, which queues it for its worker thread
        // rather than handling it here.
        IntentService service = Robolectric.buildService(NotificationService.class, intent).create()
                .startCommand(0, 1).get();
        // IntentService keeps its worker looper in a private field. Reflection reaches it so that
        // running it executes onHandleIntent before the asserts.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(service)).idle();
    }

    private String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void recoveryAndRebootNotificationsArePostedAndRebootDialogOpens() throws Exception {
        start(NotificationService.ACTION_BACKUP_PASSWORD);
        start(NotificationService.ACTION_REBOOT);

        Notification recovery = mNotifications.getNotification(1);
        assertEquals(mApp.getString(R.string.password_recovery_title), title(recovery));
        Notification reboot = mNotifications.getNotification(2);
        assertEquals(mApp.getString(R.string.lockscreen_reboot_noti_title), title(reboot));

        // The reboot start is what opened RebootDialog. setup() takes the activity through resume,
        // so its dialog is showing.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RebootDialog.class.getName(), opened.getComponent().getClassName());
        RebootDialog dialog = Robolectric.buildActivity(RebootDialog.class, opened).setup().get();
        assertTrue(dialog.getDialog().isShowing());
    }

    /** SDK 35 posts only to a channel, and a pending intent must say it is immutable. */
    @Test
    public void notificationsUseChannelAndImmutablePendingIntents() throws Exception {
        start(NotificationService.ACTION_BACKUP_PASSWORD);
        start(NotificationService.ACTION_REBOOT);
        // Action 0 posts nothing, so the count stays at 2.
        start(0);

        assertEquals(2, mNotifications.size());
        for (Notification notification : mNotifications.getAllNotifications()) {
            assertNotNull(mApp.getSystemService(NotificationManager.class)
                    .getNotificationChannel(notification.getChannelId()));
            assertTrue(shadowOf(notification.contentIntent).isImmutable());
        }
        // The recovery notification clears itself when tapped; the reboot one stays.
        assertTrue((mNotifications.getNotification(1).flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertFalse((mNotifications.getNotification(2).flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    /** The dialog opens by itself once per version; "Later" keeps the notice, "Restart" clears it. */
    @Test
    public void rebootDialogOpensOncePerVersionAndRestartClearsTheNotice() throws Exception {
        start(NotificationService.ACTION_REBOOT);
        // getNextStartedActivity removes the intent it returns, so the null check below concerns
        // only the second reboot start.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        start(NotificationService.ACTION_REBOOT);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        ActivityController<RebootDialog> later = Robolectric.buildActivity(RebootDialog.class, opened).setup();
        // Negative button: the activity finishes, but notification 2 stays posted.
        later.get().getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.get().isFinishing());
        assertNotNull(mNotifications.getNotification(2));

        RebootDialog restart = Robolectric.buildActivity(RebootDialog.class, opened).setup().get();
        // Positive button: notification 2 is cancelled and the activity finishes.
        restart.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mNotifications.getNotification(2));
        assertTrue(restart.isFinishing());
    }
}
