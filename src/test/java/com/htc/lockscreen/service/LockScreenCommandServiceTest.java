/*
 * Binds the command service, grants or denies the app permission, and sends keyguard actions with
 * optional command bundles. It runs the main looper so the resulting local broadcasts are handled,
 * then checks whether the keyguard and its bouncer show. Whether the host was started with a PIN
 * decides between dismissal and the unlock screen.
 */
package com.htc.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.htc.lockscreen.Const;
import com.htc.lockscreen.ILockScreenCommandService;
import com.htc.lockscreen.LockScreenCommandService;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HSP apps bind LockScreenCommandService; its commands reach the lock screen as local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenCommandServiceTest {
    /**
     * Package-private so the reminder service test can grant the same permission.
     */
    static final String APP_HSP = "com.htc.sense.permission.APP_HSP";

    /**
     * With remote true the binder is wrapped by Components.remote, so asInterface returns a proxy
     * and arguments are parceled. With false, asInterface hands back the stub itself and calls run
     * directly.
     */
    private static ILockScreenCommandService bind(boolean remote) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenCommandService.class);
        return ILockScreenCommandService.Stub.asInterface(remote
                ? Components.remote(Components.bind(LockScreenCommandService.class, intent))
                : Components.bind(LockScreenCommandService.class, intent));
    }

    /**
     * A reminder command's extras: only the action key, holding one of the Const keyguard actions.
     */
    private static Bundle command(int action) {
        Bundle extras = new Bundle();
        extras.putInt(Const.KEYGUARD_KEY_ACTION, action);
        return extras;
    }

    /**
     * Grants or denies on the application's shadow, which decides the service's permission check
     * in these tests.
     */
    private static void permit(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(APP_HSP);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(APP_HSP);
        }
    }

    @Test
    public void forceDismissFromPermittedCallerDismissesNonSecureKeyguard() throws Exception {
        HostExample host = HostExample.start(null);
        permit(true);

        bind(true).doKeyguardAction(LockScreenCommandService.ACTION_FORCE_DISMISS, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void callerWithoutPermissionGetsSecurityExceptionAndKeyguardStays() throws Exception {
        HostExample host = HostExample.start(null);
        permit(false);

        try {
            // The local binding is used so the SecurityException the service throws reaches this
            // try block without crossing a transaction.
            bind(false).doKeyguardAction(LockScreenCommandService.ACTION_FORCE_DISMISS, null);
            fail("no SecurityException");
        } catch (SecurityException expected) {
        }
        // Running the looper afterwards shows nothing was queued that would hide the keyguard.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void reminderCommand300ShowsUnlockScreenAnd200TheLockScreen() throws Exception {
        HostExample host = HostExample.start("1234");
        permit(true);
        ILockScreenCommandService service = bind(true);

        service.doKeyguardAction(LockScreenCommandService.ACTION_REMINDER_COMMAND,
                command(Const.KEYGUARD_ACTION_GOTO_UNLOCK_SCREEN));
        shadowOf(Looper.getMainLooper()).idle();
        // With a PIN set, the unlock-screen command brings up the bouncer. The lock-screen command
        // then takes it down, yet the keyguard keeps showing.
        assertTrue(host.manager.isBouncerShowing());

        service.doKeyguardAction(LockScreenCommandService.ACTION_REMINDER_COMMAND,
                command(Const.KEYGUARD_ACTION_GOTO_LOCK_SCREEN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.manager.isBouncerShowing());
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    /** A secure keyguard is not forced away: the unlock screen asks for the credential. */
    @Test
    public void forceDismissOnSecureDeviceShowsUnlockScreenAndReminderWithoutExtrasDoesNothing()
            throws Exception {
        HostExample host = HostExample.start("1234");
        permit(true);
        ILockScreenCommandService service = bind(true);

        // With no extras there is no action key, and the bouncer stays down.
        service.doKeyguardAction(LockScreenCommandService.ACTION_REMINDER_COMMAND, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.manager.isBouncerShowing());

        service.doKeyguardAction(LockScreenCommandService.ACTION_FORCE_DISMISS, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertTrue(host.manager.isBouncerShowing());
    }
}
