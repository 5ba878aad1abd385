package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** AppUpdateCtrl: an update of the lock screen's own package asks for the reboot notification. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Test
    public void anUpdateOfTheLockScreenPostsTheRebootNotification() throws Exception {
        HostExample host = HostExample.start(null);
        ShadowApplication app = shadowOf((Application) host.context);
        app.clearStartedServices();
        Intent changed = new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.htc.lockscreen"));
        host.context.sendBroadcast(changed);
        host.context.sendBroadcast(changed);

        // Updates in a burst give one callback, 5 s after the last, and the request 1 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(nextNotificationRequest(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent service = nextNotificationRequest(app);
        assertEquals(200, service.getIntExtra("action", 0));
        assertNull(nextNotificationRequest(app));
    }

    /** The next start of the notification service; other services started meanwhile are passed over. */
    private static Intent nextNotificationRequest(ShadowApplication app) {
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if ("com.htc.lockscreen.notification".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
