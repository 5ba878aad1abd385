/*
 * Checks the remote device lock, which is set through the host.devicelock property before start
 * and cleared after each test. With no screen PIN, the lock alone makes the keyguard secure. A
 * wrong PIN shows the invalid input message and keeps the device unlock screen, while the right
 * one ends the keyguard and leaves KEY_DEVICE_LOCK at 0 in Settings.Secure. When there is also a
 * screen PIN, the right lock PIN leads on to the PIN view.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DeviceLockCtrl;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardPINView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device management server locked the phone with a PIN (remote device lock). */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockTest {

    @After
    public void tearDown() {
        System.clearProperty("host.devicelock");
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOneLiftsTheLock() throws Exception {
        System.setProperty("host.devicelock", "4321");
        HostExample host = HostExample.start(null);
        // Secure only because of the device lock, since start was given no PIN.
        assertEquals(true, host.send(HostExample.IS_SECURE, null));
        host.send(HostExample.DISMISS, null);
        assertEquals(HtcDeviceUnlockScreen.class, Keys.shown(host).getClass());

        Keys.typeAndDone(host, R.id.passwordEntry, "1111");
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.htc_lockscreen_exchange_invalid_input)));
        assertEquals(HtcDeviceUnlockScreen.class, Keys.shown(host).getClass());

        Keys.typeAndDone(host, R.id.passwordEntry, "4321");
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        // The default of 0 means a missing key also passes.
        assertEquals(0, Settings.Secure.getInt(host.context.getContentResolver(), DeviceLockCtrl.KEY_DEVICE_LOCK, 0));
    }

    @Test
    public void withAScreenPinTheRightLockPinGoesOnToThePinView() throws Exception {
        System.setProperty("host.devicelock", "8080");
        HostExample host = HostExample.start("2580");
        host.send(HostExample.DISMISS, null);

        // The device lock is asked for first, ahead of the screen PIN.
        Keys.typeAndDone(host, R.id.passwordEntry, "8080");
        assertEquals(KeyguardPINView.class, Keys.shown(host).getClass());
        Keys.enter(host, "2580");
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }
}
