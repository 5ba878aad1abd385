/*
 * Checks the footer's carrier label by sending the telephony broadcasts through Device. One SIM
 * shows its network and provider names joined by a space. Two SIMs show each slot's network name
 * joined by an ideographic space, U+3000. The two-SIM start sets the dual-SIM customization key,
 * which the @After method clears, and the phone type of each subscription.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The carrier label in the footer: the network and provider names of one SIM, or of two. */
@RunWith(RobolectricTestRunner.class)
public class CarrierLabelTest {

    @After
    public void singleSim() throws Exception {
        // Clears dual-SIM support after each test so the next one starts with one SIM;
        // Device.customize also makes MyProjectSettings read its keys again.
        Device.customize("System", "support_dual_sim", null);
    }

    @Test
    public void oneSimShowsItsNetworkAndProviderName() throws Exception {
        HostExample host = HostExample.start(null);

        Device.service(host.context, 0, ServiceState.STATE_IN_SERVICE, false);
        // Both names are given, so the expected label is "Vodafone Lyca".
        Device.carrier(host.context, 0, "Vodafone", "Lyca");
        Device.idle(300);

        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Vodafone Lyca"));
    }

    /** Two SIMs, as the start puts them in (subscription N + 1 in slot N); slot 1 is a CDMA phone, slot 2 a GSM one. */
    private static HostExample startWithTwoSims() throws Exception {
        Device.customize("System", "support_dual_sim", "true");
        // The property is set only around the start and is cleared right after it.
        System.setProperty("host.sim", "ready;ready");
        HostExample host = HostExample.start(null);
        System.clearProperty("host.sim");
        TelephonyManager tm = (TelephonyManager) host.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Phone types are set for subscriptions 1 and 2, which slots 0 and 1 hold.
        shadowOf(tm).setCurrentPhoneType(1, TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(tm).setCurrentPhoneType(2, TelephonyManager.PHONE_TYPE_GSM);
        return host;
    }

    @Test
    public void twoSimsShowBothNetworkNames() throws Exception {
        HostExample host = startWithTwoSims();
        String[] names = {"Orange", "Telcel"};

        for (int slot = 0; slot < 2; slot++) {
            Device.sim(host.context, slot, "READY", null);
            Device.service(host.context, slot, ServiceState.STATE_IN_SERVICE, false);
            // With no SPN, each slot's label is its network name alone.
            Device.carrier(host.context, slot, names[slot], null);
        }
        Device.idle(300);

        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Orange\u3000Telcel"));
    }

    /** The phone type of each slot is that of the subscription in it. */
    @Test
    public void slotPhoneTypesFollowTheirSubscriptions() throws Exception {
        startWithTwoSims();
        DualSIMCtrl dual = LSState.getInstance().mDualSIMCtrl;

        // PHONE_1 reports CDMA from subscription 1 and PHONE_2 reports GSM from subscription 2, as
        // set at the start.
        assertEquals(DualSIMCtrl.PHONE_TYPE_CDMA, dual.getPhoneType(DualSIMCtrl.PHONE_1));
        assertEquals(DualSIMCtrl.PHONE_TYPE_GSM, dual.getPhoneType(DualSIMCtrl.PHONE_2));
    }
}
