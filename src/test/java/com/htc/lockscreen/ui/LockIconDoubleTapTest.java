/*
 * Checks the double-tap-to-sleep gesture on the lock icon. A Robolectric shadow replaces the power
 * manager's goToSleep with a counter. The Before method installs the easy access package the
 * gestures depend on and resets the counter, which is static and outlives each test. The tests
 * cover a double tap with the setting left at its default, a double tap with the setting switched
 * off, and a second tap held too long.
 */
package com.htc.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.Finger;
import com.htc.lockscreen.example.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

/** A double tap on the lock icon asks the power manager to put the device to sleep. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockIconDoubleTapTest.SleepingPowerManager.class)
public class LockIconDoubleTapTest {

    /** Robolectric's power manager, which also notes a request to sleep. */
    @Implements(PowerManager.class)
    public static class SleepingPowerManager extends ShadowPowerManager {
        /**
         * Static because Robolectric creates the shadow instance itself; tests read the count
         * through the class.
         */
        static int sSleepRequests;

        @Implementation
        protected void goToSleep(long time) {
            // Only counts; the device is not put to sleep, so the keyguard keeps showing.
            sSleepRequests++;
        }
    }

    @Before
    public void installEasyAccess() {
        // HTC's easy access service, whose presence turns on the lock screen's gestures.
        PackageInfo easyAccess = new PackageInfo();
        easyAccess.packageName = "com.htc.sense.easyaccessservice";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(easyAccess);
        // Reset here because the static count would otherwise carry over between tests in the same
        // run.
        SleepingPowerManager.sSleepRequests = 0;
    }

    @Test
    public void doubleTapRequestsSleep() throws Exception {
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);

        finger.act("doubletap");

        assertEquals(1, SleepingPowerManager.sSleepRequests);
        // Asking for sleep does not end the keyguard.
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void doubleTapDoesNotSleepWhenTheSettingIsOff() throws Exception {
        // Written before start, so the lock screen finds the setting off when it comes up.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "HTC_DOUBLE_TAP_ACTION", 0);
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);

        finger.act("doubletap");

        assertEquals(0, SleepingPowerManager.sSleepRequests);
    }

    @Test
    public void secondTapHeldHalfASecondIsNoDoubleTap() throws Exception {
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);
        float[] at = Finger.centreOf(host.manager.getRootView().findViewById(R.id.touch_space));
        finger.tap(host.manager.getRootView().findViewById(R.id.touch_space));
        finger.pause(100);
        // After a 100 ms gap the second press is held for 600 ms, and that hold keeps the pair
        // from counting as a double tap.
        finger.down(at[0], at[1]);
        finger.pause(600);
        finger.up(at[0], at[1]);
        finger.pause(500);
        assertEquals(0, SleepingPowerManager.sSleepRequests);
    }
}
