/*
 * Each test starts the host with no credential, sends system broadcasts from its context, and runs
 * the main looper so the receivers act. It then reads the label texts or the keyguard's showing
 * state back through the host.
 */
package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** EventCtrl: the system's events that the lock screen follows. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private static void idle() {
        // Moves the main looper's clock 500 ms ahead and runs every task due by then. Work a
        // receiver posts with a delay of up to 500 ms has therefore run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void airplaneModeOnTakesTheServiceStateOffTheLabel() throws Exception {
        HostExample host = HostExample.start(null);
        ServiceState emergencyOnly = new ServiceState();
        emergencyOnly.setState(ServiceState.STATE_OUT_OF_SERVICE);
        emergencyOnly.setEmergencyOnly(true);
        Bundle extras = new Bundle();
        // Writes the service state's fields into the extras, so whoever receives the broadcast can
        // rebuild the ServiceState from them.
        emergencyOnly.fillInNotifierBundle(extras);
        host.context.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtras(extras)
                .putExtra("slot", 0).putExtra("subscription", 1));
        idle();
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Emergency calls only"));

        // The global setting is written before the broadcast, so code reading it while handling
        // the intent sees 1.
        Settings.Global.putInt(host.context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        host.context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        idle();
        assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Emergency calls only"));
    }

    @Test
    public void coverOpenedDismissesTheKeyguard() throws Exception {
        HostExample host = HostExample.start(null);
        // Sent with a receiver permission, so only receivers holding it get the intent. State true
        // shows the keyguard, and state false later dismisses it.
        host.context.sendBroadcast(new Intent("com.htc.cover.closed").putExtra("state", true),
                "com.htc.permission.APP_DEFAULT");
        idle();
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));

        host.context.sendBroadcast(new Intent("com.htc.cover.closed").putExtra("state", false),
                "com.htc.permission.APP_DEFAULT");
        idle();
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }
}
