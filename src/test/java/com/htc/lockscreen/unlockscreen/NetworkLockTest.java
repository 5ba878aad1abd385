/*
 * Checks the network-lock unlock views, both for a single SIM and for a slot picked from the
 * dual-SIM list. It covers 8-digit codes, failure counts kept per slot by LSState's dual-SIM
 * controller, pending lock kinds taken one after another, and the timed input block after repeated
 * failures. start sets the SIM spec, starts the host, dismisses, and requires the network view.
 * The dual-SIM case reuses DualSimTest.startDual, which is why tearDown clears that property as
 * well.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A SIM under the carrier's network (subsidy) lock: its unlock PIN has 8 digits. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLockTest {

    @After
    public void tearDown() {
        System.clearProperty("host.sim");
        System.clearProperty(DualSimTest.DUAL_SIM);
    }

    private HostExample start(String sim) throws Exception {
        System.setProperty("host.sim", sim);
        HostExample host = HostExample.start(null);
        host.send(HostExample.DISMISS, null);
        assertEquals(HtcNetWorkUnlockView.class, Keys.shown(host).getClass());
        return host;
    }

    @Test
    public void rightPinUnlocksAndClearsTheFailures() throws Exception {
        // nck gives slot 0's network unlock code.
        HostExample host = start("nck=12345678");
        Keys.enter(host, "11111111");
        // A wrong 8-digit code counts as one failure on slot 0. The right code later brings the
        // count back to 0.
        assertEquals(1, LSState.getInstance().mDualSIMCtrl.getFailedUnlockAttempts(0));

        Keys.enter(host, "12345678");

        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(0));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertEquals(0, LSState.getInstance().mDualSIMCtrl.getFailedUnlockAttempts(0));
    }

    @Test
    public void eachPendingLockTypeTakesItsTurn() throws Exception {
        // With locks=3, the first right code only moves on to the subset label. The second right
        // code dismisses the lock screen.
        HostExample host = start("nck=12345678,locks=3");
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.htc_lockscreen_label_ndp)));

        Keys.enter(host, "12345678");
        assertEquals(HtcNetWorkUnlockView.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.htc_lockscreen_label_ndp_nwk_subset)));

        Keys.enter(host, "12345678");
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void shortPinIsRefusedAndTheFourthFailureLocksInputFor30Seconds() throws Exception {
        HostExample host = start("nck=12345678");
        // A 4-digit entry is refused before it counts, so the failure count stays 0.
        Keys.enter(host, "1234");
        assertEquals(0, LSState.getInstance().mDualSIMCtrl.getFailedUnlockAttempts(0));

        // Four wrong 8-digit codes disable the entry and show a 30 second wait.
        for (int i = 0; i < 4; i++) {
            Keys.enter(host, "11111111");
        }
        View entry = Keys.shown(host).findViewById(R.id.simPinEntry);
        assertFalse(entry.isEnabled());
        assertTrue(Keys.texts(host), Keys.texts(host).contains("Try again in 30 seconds."));

        // 31 seconds of looper time outlasts the 30 second block. The next failure then shows a 60
        // second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(entry.isEnabled());
        Keys.enter(host, "11111111");
        assertTrue(Keys.texts(host), Keys.texts(host).contains("Try again in 60 seconds."));
    }

    @Test
    public void aSimWithPinAndNetworkLockAsksForTheNetworkPinAfterItsPin() throws Exception {
        // A spec with both pin and nck shows the PIN view first and the network view after the
        // right PIN.
        System.setProperty("host.sim", "pin=1234,nck=12345678");
        HostExample host = HostExample.start(null);
        host.send(HostExample.DISMISS, null);

        Keys.enter(host, "1234");
        assertEquals(HtcNetWorkUnlockView.class, Keys.shown(host).getClass());
        Keys.enter(host, "12345678");

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void dualSimSlotIsUnlockedFromTheList() throws Exception {
        // Slot 0 is PIN-locked and slot 1 network-locked, so SIM 2's list entry shows the network
        // message.
        HostExample host = DualSimTest.startDual("pin=1111,puk=11111111;nck=12345678");
        assertTrue(Keys.texts(host).contains("SIM 2|" + host.context.getString(R.string.keyguard_network_locked_message)));

        Keys.click(host, Keys.shown(host).findViewById(R.id.dual_icc_unlock_slot2));
        assertEquals(HtcDualNetWorkUnlockView.class, Keys.shown(host).getClass());
        Keys.enter(host, "11111111");
        // The failure is counted against index 1, the slot that was picked.
        assertEquals(1, LSState.getInstance().mDualSIMCtrl.getFailedUnlockAttempts(1));
        Keys.enter(host, "12345678");

        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(1));
        // Unlocking slot 1 returns to the list, because slot 0 is still PIN-locked.
        assertEquals(DualIccUnlockScreen.class, Keys.shown(host).getClass());
        assertEquals(0, LSState.getInstance().mDualSIMCtrl.getFailedUnlockAttempts(1));
    }
}
