/*
 * Checks unlocking with the device's own credential: a right PIN, wrong PINs counted by mDBCtrl
 * alongside a wipe warning, and a password. The host.wipe property is set before start and cleared
 * after each test. Keys does the typing and reads back the shown view and the visible texts.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardPINView;
import com.htc.lockscreen.keyguard.KeyguardPasswordView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's own PIN or password, checked through LockUtils. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCredentialTest {

    @After
    public void tearDown() {
        // Clearing it here keeps the wipe limit from reaching later tests in the same JVM.
        System.clearProperty("host.wipe");
    }

    @Test
    public void rightPinDismisses() throws Exception {
        HostExample host = HostExample.start("1234");
        host.send(HostExample.DISMISS, null);
        assertEquals(KeyguardPINView.class, Keys.shown(host).getClass());

        Keys.enter(host, "1234");

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void wrongPinIsCountedWithTheWipeWarning() throws Exception {
        System.setProperty("host.wipe", "10");
        HostExample host = HostExample.start("1234");
        host.send(HostExample.DISMISS, null);

        Keys.enter(host, "9999");
        Keys.enter(host, "9998");

        assertEquals(2, LSState.getInstance().mDBCtrl.getCurrentFailCount());
        String texts = Keys.texts(host);
        assertTrue(texts, texts.contains(host.context.getString(R.string.kg_wrong_pin)));
        // With a limit of 10 and two failures, the warning shows 8 attempts remaining.
        assertTrue(texts, texts.contains(host.context.getString(R.string.htc_lockscreen_exchange_remain_multiple, 8)));

        Keys.enter(host, "1234");
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        // A right entry resets the fail count to 0.
        assertEquals(0, LSState.getInstance().mDBCtrl.getCurrentFailCount());
    }

    @Test
    public void passwordWrongThenRight() throws Exception {
        HostExample host = HostExample.start(null);
        // The password is set after start, yet DISMISS then shows the password view, so the
        // credential type is read at dismiss time.
        new LockPatternUtils(host.context).setLockCredential(LockscreenCredential.createPassword("secret1"),
                LockscreenCredential.createNone(), 0);
        host.send(HostExample.DISMISS, null);
        assertEquals(KeyguardPasswordView.class, Keys.shown(host).getClass());

        Keys.typeAndDone(host, R.id.passwordEntry, "secret2");
        // A wrong password of normal length counts as one failure.
        assertEquals(1, LSState.getInstance().mDBCtrl.getCurrentFailCount());
        // Only entries shorter than three characters go uncounted.
        Keys.typeAndDone(host, R.id.passwordEntry, "abc");
        assertEquals(2, LSState.getInstance().mDBCtrl.getCurrentFailCount());
        Keys.typeAndDone(host, R.id.passwordEntry, "secret1");

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }
}
