/*
 * Checks the SIM PUK view's three steps: the PUK, a new PIN, and its confirmation, each entered
 * with OK. start uses pinleft=0 so the SIM is PUK-locked, and requires the PUK view. shows checks
 * that a string resource appears among the visible texts. The tests cover success, each invalid
 * entry sending the user back to a step, and a wrong PUK that is only tried at the end and costs
 * an attempt.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardSimPukView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A SIM blocked after too many wrong PINs: the SIM PUK view takes the PUK and a new PIN. */
@RunWith(RobolectricTestRunner.class)
public class SimPukTest {

    @After
    public void tearDown() {
        System.clearProperty("host.sim");
    }

    private HostExample start() throws Exception {
        System.setProperty("host.sim", "pin=1234,puk=12345678,pinleft=0");
        HostExample host = HostExample.start(null);
        host.send(HostExample.DISMISS, null);
        assertEquals(KeyguardSimPukView.class, Keys.shown(host).getClass());
        return host;
    }

    private static boolean shows(HostExample host, int resId) {
        return Keys.texts(host).contains(host.context.getString(resId));
    }

    @Test
    public void pukWithANewPinUnlocksTheSim() throws Exception {
        HostExample host = start();

        Keys.enter(host, "12345678");
        assertTrue(shows(host, R.string.kg_puk_enter_pin_hint));
        Keys.enter(host, "4321");
        assertTrue(shows(host, R.string.kg_enter_confirm_pin_hint));
        Keys.enter(host, "4321");

        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(0));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void shortPukMismatchedPinAndWrongPukEachGoBackAStep() throws Exception {
        HostExample host = start();

        // Seven digits and nine digits are both refused as invalid PUKs, while eight digits move
        // on to the new PIN.
        Keys.enter(host, "1234567");
        assertTrue(shows(host, R.string.kg_invalid_sim_puk_hint));
        Keys.enter(host, "123456789");
        assertTrue(shows(host, R.string.kg_invalid_sim_puk_hint));
        Keys.enter(host, "12345678");
        // A 3-digit new PIN is refused; the 4-digit one that follows is accepted.
        Keys.enter(host, "123");
        assertTrue(shows(host, R.string.kg_invalid_sim_pin_hint));
        Keys.enter(host, "4321");
        // A confirmation that differs from the new PIN goes back to the new-PIN step. The PUK is
        // kept, so the next two entries finish the unlock.
        Keys.enter(host, "4322");
        // Back to the new PIN, the PUK kept.
        assertTrue(shows(host, R.string.kg_invalid_confirm_pin_hint));
        Keys.enter(host, "5555");
        Keys.enter(host, "5555");
        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(0));
    }

    @Test
    public void wrongPukCostsAnAttemptAndStartsAgainFromThePuk() throws Exception {
        HostExample host = start();

        // A wrong PUK is accepted through both PIN steps and only fails after the confirmation.
        // The SIM stays PUK-required, 9 attempts are shown, and the view asks for the PUK again.
        Keys.enter(host, "87654321");
        Keys.enter(host, "4321");
        Keys.enter(host, "4321");

        assertEquals(TelephonyManager.SIM_STATE_PUK_REQUIRED, host.sims.getSimState(0));
        assertTrue(Keys.texts(host), Keys.texts(host).contains("9 attempts left"));
        assertTrue(shows(host, R.string.kg_puk_enter_puk_hint));
    }
}
