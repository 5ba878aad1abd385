/*
 * Drives a HostExample lock screen through Device's fake SIM, service, customization and settings
 * inputs and checks which notice texts become visible. Each test starts a host, changes one input,
 * lets the looper run for a fixed time, then searches the visible texts; a failed assertion prints
 * the whole list. Customizations a test sets are reset to null afterwards, so the next test starts
 * without them. Settings the lock screen does not observe are read back only after a screen off
 * and on, which afterScreenOffAndOn does.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.telephony.ServiceState;

import com.android.internal.widget.LockPatternUtils;
import com.htc.lockscreen.example.HostExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The notice card that the lock screen shows for the state of the SIM, the network and the owner. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private static final String LOCKSCREEN = "HtcLoccksreen";

    /**
     * Runs after every test, failing ones included, so a no-SIM or emergency-lock customization
     * set by one test does not carry over into the next.
     */
    @After
    public void clearCustomization() throws Exception {
        Device.customize(LOCKSCREEN, "show_no_sim_notification", null);
        Device.customize("System", "support_3lm", null);
    }

    /** Screen off and on again: the lock screen reads the settings it does not watch. */
    private static List<String> afterScreenOffAndOn(HostExample host) {
        Device.screenOffAndOn(host);
        return host.visibleTexts();
    }

    @Test
    public void noSimShowsTheNoSimNotice() throws Exception {
        // The flag is set before the host starts; the emergency-lock test keeps the same order for
        // its customization.
        Device.customize(LOCKSCREEN, "show_no_sim_notification", "true");
        HostExample host = HostExample.start(null);

        // Slot 0 reports an absent SIM; the last argument is null here because there is no lock
        // reason, unlike the "PIN" of the locked case below.
        Device.sim(host.context, 0, "ABSENT", null);
        Device.idle(300);

        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("No SIM card"));
    }

    @Test
    public void simLockedShowsTheSimLockNotice() throws Exception {
        HostExample host = HostExample.start(null);

        Device.sim(host.context, 0, "LOCKED", "PIN");
        Device.idle(300);

        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("SIM card is locked"));
    }

    @Test
    public void noServiceShowsTheNoSignalNoticeAndEmergencyCallsOnly() throws Exception {
        HostExample host = HostExample.start(null);

        // One service change for slot 0 is expected to produce both texts checked below, the
        // notice and the emergency-calls line.
        Device.service(host.context, 0, ServiceState.STATE_OUT_OF_SERVICE, true);
        Device.idle(300);

        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Limited service"));
        assertTrue(texts.toString(), texts.contains("Emergency calls only"));
    }

    @Test
    public void emergencyLockShowsItsNotice() throws Exception {
        Device.customize("System", "support_3lm", "true");
        HostExample host = HostExample.start(null);

        // Written after the host has started, so the test depends on the screen off and on below,
        // not on an observer, to make the lock screen read it.
        Settings.Global.putString(host.context.getContentResolver(), "emergency_lock", "Call 555 0100");
        Device.idle(500);
        List<String> texts = afterScreenOffAndOn(host);

        assertTrue(texts.toString(), texts.contains("Emergency lock"));
        assertTrue(texts.toString(), texts.contains("Call 555 0100"));
    }

    @Test
    public void ownerInfoShowsOnTheLockScreen() throws Exception {
        HostExample host = HostExample.start(null);

        LockPatternUtils utils = new LockPatternUtils(host.context);
        // Owner info is stored and enabled for user 0 in two separate calls; both must come before
        // the screen cycle that makes the lock screen read them.
        utils.setOwnerInfo("Alice's phone", 0);
        utils.setOwnerInfoEnabled(true, 0);
        List<String> texts = afterScreenOffAndOn(host);

        assertTrue(texts.toString(), texts.contains("Alice's phone"));
    }
}
