/*
 * Drives the lock screen with the dual-SIM property set and both slots given a SIM spec, checking
 * the slot list, each slot's PIN or PUK view, and when the lock screen goes away. Each test starts
 * through startDual, which sets the two system properties and starts the host with no password. It
 * then sends DISMISS, so a security view is up for the first assertion. Keys clicks and types on
 * whatever security view is shown and waits for the resulting work before each assertion. tearDown
 * clears both properties.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.TelephonyIntents;
import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dual-SIM phone (carrier customization) with both SIMs locked: the list of both slots. */
@RunWith(RobolectricTestRunner.class)
public class DualSimTest {
    /**
     * NetworkLockTest uses this name too, both to start dual-SIM hosts through startDual and to
     * clear the property in its own tearDown.
     */
    static final String DUAL_SIM = "htc.customization.System.support_dual_sim";

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so without clearing them a later test in the
        // same run would start with this SIM spec and dual-SIM mode.
        System.clearProperty("host.sim");
        System.clearProperty(DUAL_SIM);
    }

    /**
     * The spec holds one part per slot, separated by ';'. The first part is slot 0 and the second
     * is slot 1, as the getSimState(0) and getSimState(1) checks in the tests show. It is static
     * so NetworkLockTest can reuse it.
     */
    static HostExample startDual(String sim) throws Exception {
        System.setProperty(DUAL_SIM, "true");
        System.setProperty("host.sim", sim);
        HostExample host = HostExample.start(null);
        host.send(HostExample.DISMISS, null);
        return host;
    }

    @Test
    public void lockedSlotOpensItsPinViewAndContinueSkipsTheOther() throws Exception {
        // Both slots start PIN-locked with their default attempt counts.
        HostExample host = startDual("pin=1111,puk=11111111;pin=2222,puk=22222222");
        assertEquals(DualIccUnlockScreen.class, Keys.shown(host).getClass());
        String pinLocked = host.context.getString(R.string.icc_pin_locked);
        // Keys.texts joins the visible texts with '|', so this reads each slot's label and state
        // in slot order.
        assertTrue(Keys.texts(host), Keys.texts(host).contains("SIM 1|" + pinLocked + "|SIM 2|" + pinLocked));
        // The second command-bar button is disabled while both slots are locked. Once SIM 1 is
        // unlocked the test clicks it to leave with SIM 2 still locked.
        assertFalse(Keys.shown(host).findViewById(R.id.cmd_bar_btn_2).isEnabled());

        Keys.click(host, Keys.shown(host).findViewById(R.id.dual_icc_unlock_slot1));
        assertEquals(HtcDualSimPinView.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.keyguard_password_enter_sim1_pin_code)));
        // The right PIN for slot 0 returns to the list rather than dismissing, because slot 1 is
        // still locked.
        Keys.enter(host, "1111");

        assertEquals(DualIccUnlockScreen.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host), Keys.texts(host).contains("SIM 1|" + host.context.getString(R.string.icc_available)));
        Keys.click(host, Keys.shown(host).findViewById(R.id.cmd_bar_btn_2));

        // Continue dismisses the lock screen even though slot 1 remains PIN-required, as the next
        // two checks confirm.
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(0));
        assertEquals(TelephonyManager.SIM_STATE_PIN_REQUIRED, host.sims.getSimState(1));
    }

    @Test
    public void theListOfTwoLockedCardsStaysOnBackAndOnASimChangeWithoutASlot() throws Exception {
        HostExample host = startDual("pin=1111,puk=11111111;pin=2222,puk=22222222");
        // Back on the list neither hides the lock screen nor leaves the list.
        Keys.shown(host).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.settle();
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertEquals(DualIccUnlockScreen.class, Keys.shown(host).getClass());

        // A SIM-state broadcast that names no slot must not take down the list or change slot 0's
        // state.
        host.context.sendBroadcast(new Intent(TelephonyIntents.ACTION_SIM_STATE_CHANGED).putExtra("ss", "READY"));
        host.settle();
        assertEquals(DualIccUnlockScreen.class, Keys.shown(host).getClass());
        assertEquals(TelephonyManager.SIM_STATE_PIN_REQUIRED, host.sims.getSimState(0));
    }

    @Test
    public void pukLockedSlotTakesItsPukAndANewPin() throws Exception {
        // pinleft=0 on the second part makes slot 1 PUK-locked from the start.
        HostExample host = startDual("pin=1111,puk=11111111;pin=2222,puk=22222222,pinleft=0");
        assertTrue(Keys.texts(host).contains("SIM 2|" + host.context.getString(R.string.icc_puk_locked)));

        Keys.click(host, Keys.shown(host).findViewById(R.id.dual_icc_unlock_slot2));
        assertEquals(HtcDualSimPukView.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.keyguard_password_enter_sim2_puk_code)));
        // The PUK, then the new PIN, then its confirmation, each ended by pressing OK.
        Keys.enter(host, "22222222");
        Keys.enter(host, "3333");
        Keys.enter(host, "3333");

        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(1));
        assertEquals(DualIccUnlockScreen.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host).contains("SIM 2|" + host.context.getString(R.string.icc_available)));
    }

    @Test
    public void onlyTheSecondCardLockedAsksForItsPin() throws Exception {
        // With slot 0 ready, the prompt for SIM 2's PIN is shown without a pick from the list. The
        // right PIN makes slot 1 ready and dismisses the lock screen.
        HostExample host = startDual("ready;pin=4321");
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.keyguard_password_enter_sim2_pin_code)));

        Keys.enter(host, "4321");
        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(1));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void theLastWrongPinOfOneCardGoesToThatCardsPuk() throws Exception {
        HostExample host = startDual("pin=1111,puk=11111111;pin=2222,puk=22222222");
        Keys.click(host, Keys.shown(host).findViewById(R.id.dual_icc_unlock_slot1));
        // With the default attempt count, three wrong PINs on SIM 1 switch the view to SIM 1's PUK
        // view, not SIM 2's.
        for (int i = 0; i < 3; i++) {
            Keys.enter(host, "0000");
        }

        assertEquals(HtcDualSimPukView.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.keyguard_password_enter_sim1_puk_code)));
    }
}
