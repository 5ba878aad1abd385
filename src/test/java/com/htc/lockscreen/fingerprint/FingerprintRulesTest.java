/*
 * Tests three rules of fingerprint unlock. MyHtcFingerprintManager retries against a service that
 * has come back, failed matches are stored in Settings.Secure across lock-screen starts while help
 * events are not counted, and the promote tip is offered only once. The first test registers
 * HtcFingerprintServiceStandIn with ShadowServiceManager and switches its availability. The others
 * run the whole lock screen through HostExample and drive the sensor with touchSensor.
 */
package com.htc.lockscreen.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.provider.Settings;

import com.htc.lib3.fingerprintapi.HtcFingerprintManager;
import com.htc.lib3.fingerprintapi.IFingerprintService;
import com.htc.lockscreen.ctrl.FingerprintCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.MyHtcFingerprintManager;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.ui.FingerprintQucikTip;
import com.htc.service.fingerprint.HtcFingerprintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;

/** The rules fingerprint unlock rests on: reconnecting, the failure limit, the promote tip. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintRulesTest {

    @Test
    public void managerRetryAfterTheServiceCameBackGivesTheRetrysResult() {
        final Context app = RuntimeEnvironment.getApplication();
        String name = HtcFingerprintServiceStandIn.SERVICE_NAME;
        HtcFingerprintServiceStandIn sensor = new HtcFingerprintServiceStandIn(app);
        sensor.enroll(1, null);
        ShadowServiceManager.addBinderService(name, IFingerprintService.class, sensor);
        // The service is down while the first HtcFingerprintManager is built and used, and up
        // again when MyHtcFingerprintManager builds the second one.
        final int[] built = { 0 };
        // Each call to getApplicationContext counts as one manager being built. The first call
        // leaves the service unavailable and every later call makes it available, so a retry finds
        // it back.
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                ShadowServiceManager.setServiceAvailability(name, ++built[0] >= 2);
                return app;
            }
        };

        MyHtcFingerprintManager verifier = new MyHtcFingerprintManager(context, event -> { });
        // verify still returns FP_RESULT_OK and leaves the sensor verifying, so the result
        // returned is the retry's.
        assertEquals(HtcFingerprintManager.FP_RESULT_OK, verifier.verify());
        assertTrue(sensor.isVerifying());

        // Resetting the counter makes the next manager meet a down service again, so cancel is
        // also checked through the retry.
        built[0] = 0;
        assertTrue(new MyHtcFingerprintManager(context, event -> { }).cancel());
        assertFalse(sensor.isVerifying());
    }

    @Test
    public void failuresAreCountedAcrossStartsButHelpIsNot() throws Exception {
        HostExample host = HostExample.start("1234", 1);
        host.touchSensor("nomatch");
        host.touchSensor("nomatch");
        host.touchSensor("nomatch");
        host.touchSensor("help");
        // Advances the main looper by 200 ms so work posted with a delay has run before the state
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        host.settle();
        // Three mismatches do not yet bring up the bouncer, and the help event leaves the stored
        // count at 3.
        assertFalse(host.manager.isBouncerShowing());
        assertEquals(3, Settings.Secure.getInt(host.context.getContentResolver(),
                "htc_lockscreen_fingerprint_failcount", 0));

        // The lock screen starts again (a new process): the stored count still holds.
        host = HostExample.start("1234", 1);
        // The fresh start reads the stored 3, so this mismatch is the fourth and the bouncer comes
        // up.
        host.touchSensor("nomatch");
        assertTrue(host.manager.isBouncerShowing());
    }

    @Test
    public void promoteTipIsOfferedOnceOnADeviceWithASensorButNoFinger() throws Exception {
        // The setup wizard is marked as run before the start, so the promote check is made after
        // setup.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "setup_wizard_has_run", 1);
        HostExample host = HostExample.start("1234");
        host.settle();
        FingerprintCtrl fingerprint = LSState.getInstance().mFingerprintCtrl;
        assertTrue(fingerprint.needToShowPromote());

        // Completing the promote starts the FingerprintQucikTip activity and clears the offer.
        fingerprint.promoteCompleted();
        host.settle();
        assertEquals(FingerprintQucikTip.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(fingerprint.needToShowPromote());

        // A fresh start still finds the offer cleared, so the once-only state outlives the lock
        // screen's process.
        HostExample.start("1234").settle();
        assertFalse(LSState.getInstance().mFingerprintCtrl.needToShowPromote());
    }
}
