/*
 * Exercises the mediator's show, dismiss and enable paths. It sends the host's messages through
 * HostExample and reads IS_SHOWING back, together with the root view's visibility, the bouncer and
 * the status bar's disable flags. A null PIN gives an insecure keyguard and 1234 a secure one.
 */
package com.htc.lockscreen.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.StatusBarManager;
import android.content.Context;
import android.view.View;

import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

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

        // With no PIN set, DISMISS ends the keyguard at once and the root view becomes GONE.
        host.send(HostExample.DISMISS, null);

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertEquals(View.GONE, host.manager.getRootView().getVisibility());
    }

    @Test
    public void reEnablingShowsTheKeyguardOnlyIfDisablingHidIt() throws Exception {
        HostExample host = HostExample.start(null);
        // Disabling hides the showing keyguard, and re-enabling shows it again because the disable
        // was what hid it.
        host.mediator.setKeyguardEnabled(false);
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        host.mediator.setKeyguardEnabled(true);
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));

        // After DISMISS the keyguard is already gone, so the disable hides nothing and the
        // re-enable must not bring it back.
        host.send(HostExample.DISMISS, null);
        host.mediator.setKeyguardEnabled(false);
        host.mediator.setKeyguardEnabled(true);
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void dismissWithPinSetShowsPinViewAndKeepsKeyguard() throws Exception {
        HostExample host = HostExample.start("1234");
        assertEquals(true, host.send(HostExample.IS_SECURE, null));

        // On a secure device DISMISS shows the PIN bouncer instead, and the keyguard and its root
        // view stay showing.
        host.send(HostExample.DISMISS, null);

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertTrue(host.manager.isBouncerShowing());
        assertEquals(KeyguardSecurityModel.SecurityMode.PIN, host.manager.getSecurityMode());
        assertFalse(host.manager.getRootView().getVisibility() == View.GONE);
    }

    @Test
    public void statusBarCannotExpandOverASecureLockScreenOnly() throws Exception {
        HostExample host = HostExample.start("1234");
        // The shadow status bar records the flags the lock screen set: DISABLE_EXPAND while the
        // secure keyguard shows.
        ShadowStatusBarManager statusBar = Shadow.extract(host.context.getSystemService(Context.STATUS_BAR_SERVICE));
        assertEquals(StatusBarManager.DISABLE_EXPAND, statusBar.getDisableFlags());

        host.send(HostExample.DISMISS, null);
        // The right PIN in the bouncer unlocks, and the flags go back to DISABLE_NONE.
        host.keys("1234");

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertEquals(StatusBarManager.DISABLE_NONE, statusBar.getDisableFlags());
    }
}
