package com.htc.lockscreen.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host starts the lock screen through KeyguardViewMediator and dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class KeyguardViewMediatorTest {

    @Test
    public void startShowsTheKeyguard() throws Exception {
        HostExample host = HostExample.start(null);

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertEquals(View.VISIBLE, host.manager.getRootView().getVisibility());
    }

    @Test
    public void dismissOnNonSecureDeviceEndsKeyguardAndHidesIt() throws Exception {
        HostExample host = HostExample.start(null);
        assertEquals(false, host.send(HostExample.IS_SECURE, null));

        host.send(HostExample.DISMISS, null);

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertEquals(View.GONE, host.manager.getRootView().getVisibility());
    }

    @Test
    public void dismissWithPinSetShowsPinViewAndKeepsKeyguard() throws Exception {
        HostExample host = HostExample.start("1234");
        assertEquals(true, host.send(HostExample.IS_SECURE, null));

        host.send(HostExample.DISMISS, null);

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertTrue(host.manager.isBouncerShowing());
        assertEquals(KeyguardSecurityModel.SecurityMode.PIN, host.manager.getSecurityMode());
        assertFalse(host.manager.getRootView().getVisibility() == View.GONE);
    }
}
