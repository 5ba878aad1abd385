/*
 * Sends sticky ACTION_BATTERY_CHANGED broadcasts that carry a level and a plug source, with the
 * status following the plug. It checks that "Charging (57%)" shows while plugged in and is gone
 * once unplugged.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charging text under the notices while a charger is plugged in. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTextTest {

    private static void battery(HostExample host, int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Sticky, so a receiver that registers later still gets the last state; Device.idle(0)
        // runs the main looper and the background looper once each.
        host.context.sendStickyBroadcast(intent);
        Device.idle(0);
    }

    @Test
    public void pluggedInShowsTheChargingTextWithTheLevel() throws Exception {
        HostExample host = HostExample.start(null);

        battery(host, 57, BatteryManager.BATTERY_PLUGGED_USB);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Charging (57%)"));

        // A plug value of 0 makes the status DISCHARGING, so no charging text shows for 58%.
        battery(host, 58, 0);
        assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("Charging (58%)"));
    }
}
