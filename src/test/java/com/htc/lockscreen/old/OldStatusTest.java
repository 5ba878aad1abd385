/*
 * Feeds operator, service-state, battery, SIM and configuration intents to the old lock screen
 * through OldHostExample and checks the texts and time it shows. In these tests the operator name
 * shows only with in-service state; out-of-service and emergency-only each show their own texts
 * instead. An absent SIM replaces the operator with the no-SIM texts. A configuration change asks
 * the host to recreate the screen only when the locale has changed, and once per new locale.
 */
package com.htc.lockscreen.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.OldHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The old lock screen shows the time, operator, battery and SIM status that its host reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OldStatusTest {

    @Test
    public void showsTimeOperatorBatteryAndSim() throws Exception {
        OldHostExample run = OldHostExample.start();
        run.send(OldHostExample.operator("Example Telecom", null));
        run.send(OldHostExample.serviceState(ServiceState.STATE_IN_SERVICE));
        run.idle(6000); // the unlock hint makes way for the clock
        List<String> texts = run.visibleTexts();
        assertTrue(texts.contains("Example Telecom"));
        // Matches a one- or two-digit hour, a colon and two-digit minutes, for example "9:05" or
        // "12:30", with nothing after them.
        assertTrue(((TextView) run.screen.findViewById(R.id.time)).getText().toString().matches("\\d{1,2}:\\d\\d"));

        // With the second argument 0 (unplugged) the charger prompt shows; the same call with
        // BATTERY_PLUGGED_AC clears it.
        run.send(OldHostExample.battery(10, 0));
        assertTrue(run.visibleTexts().contains("Please connect the charger."));
        run.send(OldHostExample.battery(10, BatteryManager.BATTERY_PLUGGED_AC));
        assertFalse(run.visibleTexts().contains("Please connect the charger."));

        run.send(OldHostExample.simState("ABSENT", null));
        texts = run.visibleTexts();
        assertTrue(texts.containsAll(Arrays.asList("No SIM card", "Insert a SIM card.")));
        assertFalse(texts.contains("Example Telecom"));
    }

    @Test
    public void withoutFullServiceTheOperatorGivesWayToTheServiceState() throws Exception {
        OldHostExample run = OldHostExample.start();
        run.send(OldHostExample.operator("Example Telecom", null));
        run.send(OldHostExample.serviceState(ServiceState.STATE_OUT_OF_SERVICE));
        run.idle(6000);
        List<String> texts = run.visibleTexts();
        assertFalse(texts.contains("Example Telecom"));
        assertTrue(texts.contains("No service"));

        run.send(OldHostExample.serviceState(ServiceState.STATE_EMERGENCY_ONLY));
        texts = run.visibleTexts();
        assertFalse(texts.contains("No service"));
        assertTrue(texts.containsAll(Arrays.asList("Limited service", "Emergency calls only")));
    }

    @Test
    public void aNewLocaleAsksTheHostToRebuildTheScreenOnce() throws Exception {
        OldHostExample run = OldHostExample.start();

        // A configuration broadcast with an unchanged locale leaves the recreate count at 0.
        run.send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(0, run.host.getRecreateRequests());
        // After switching to French, two broadcasts give only one request, so the lock screen must
        // remember the locale it last acted on.
        RuntimeEnvironment.setQualifiers("+fr");
        run.send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        run.send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(1, run.host.getRecreateRequests());
    }
}
