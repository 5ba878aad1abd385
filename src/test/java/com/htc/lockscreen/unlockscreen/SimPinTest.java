/*
 * Checks the single SIM PIN view. The right PIN makes slot 0 ready and dismisses, a wrong PIN
 * lowers the remaining-attempt text, and a too-short PIN is refused with a hint. A wrong PIN on
 * the last attempt moves to the PUK view with the bouncer still up. startWithSim sets the host.sim
 * spec, starts and dismisses, and requires the PIN view; tearDown clears the spec.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardSimPinView;
import com.htc.lockscreen.keyguard.KeyguardSimPukView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A SIM that waits for its PIN: the SIM PIN view from the start. */
@RunWith(RobolectricTestRunner.class)
public class SimPinTest {

    private HostExample startWithSim(String sim) throws Exception {
        System.setProperty("host.sim", sim);
        HostExample host = HostExample.start(null);
        host.send(HostExample.DISMISS, null);
        assertEquals(KeyguardSimPinView.class, Keys.shown(host).getClass());
        return host;
    }

    @After
    public void tearDown() {
        System.clearProperty("host.sim");
    }

    @Test
    public void rightPinUnlocksTheSimAndDismisses() throws Exception {
        HostExample host = startWithSim("pin=1234,puk=12345678");

        Keys.enter(host, "1234");

        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(0));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void wrongPinShowsOneAttemptFewerAndShortPinIsRefused() throws Exception {
        HostExample host = startWithSim("pin=1234,puk=12345678");
        // The spec gives no pinleft, and the view starts at three attempts; one wrong PIN brings
        // it to two.
        assertTrue(Keys.texts(host), Keys.texts(host).contains("3 attempts left"));

        Keys.enter(host, "9999");
        assertTrue(Keys.texts(host), Keys.texts(host).contains("2 attempts left"));

        // Two digits are refused with the need-PIN hint, and a following right PIN still unlocks
        // the SIM.
        Keys.enter(host, "12");
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.keyguard_need_sim_pin)));
        Keys.enter(host, "1234");
        assertEquals(TelephonyManager.SIM_STATE_READY, host.sims.getSimState(0));
    }

    @Test
    public void wrongPinOnTheLastAttemptLeadsToThePuk() throws Exception {
        // pinleft=1 leaves a single attempt, so one wrong PIN makes the SIM PUK-required.
        HostExample host = startWithSim("pin=1234,puk=12345678,pinleft=1");

        Keys.enter(host, "9999");

        assertEquals(TelephonyManager.SIM_STATE_PUK_REQUIRED, host.sims.getSimState(0));
        assertEquals(KeyguardSimPukView.class, Keys.shown(host).getClass());
        // After the switch the bouncer stays up and shows text rather than an empty view.
        assertTrue(host.manager.isBouncerShowing());
        assertFalse(Keys.texts(host).isEmpty());
    }
}
