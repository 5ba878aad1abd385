/*
 * Runs whole unlock flows through HostExample. The lock screen starts with PIN 1234, the host
 * sends its messages, and touchSensor feeds the sensor a match, a mismatch or a help event. The
 * tests cover unlocking from the lock screen and from the PIN view, the four-mismatch limit, the
 * footer hint, a per-finger quick-launch app, and HtcLockScreenIntentService waking the device.
 * Helpers record power calls through a proxy, send the screen-off messages, and start the intent
 * service as the package manager resolves it.
 */
package com.htc.lockscreen.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.widget.TextView;

import com.android.settings.fpquicklaunch.QuickLaunchServiceStandIn;
import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.service.HtcLockScreenIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Fingerprint unlock from the start, with what the fingerprint sensor is fed. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintUnlockTest {

    @Test
    public void matchedFingerUnlocksTheSecureLockScreen() throws Exception {
        HostExample host = HostExample.start("1234", 1);
        assertEquals(true, host.send(HostExample.IS_SECURE, null));

        // The match alone ends the keyguard: afterwards neither the keyguard nor the bouncer is
        // showing.
        assertTrue(host.touchSensor("match:1"));

        assertFalse(host.mediator.isShowing());
        assertFalse(host.manager.isBouncerShowing());
    }

    @Test
    public void matchedFingerUnlocksWhileThePinViewShows() throws Exception {
        HostExample host = HostExample.start("1234", 1);
        // On a secure device DISMISS brings up the PIN view first, so the match is checked while
        // the bouncer shows.
        host.send(HostExample.DISMISS, null);
        assertTrue(host.manager.isBouncerShowing());

        assertTrue(host.touchSensor("match:1"));

        assertFalse(host.mediator.isShowing());
    }

    /** The user entered the PIN since boot, so fingerprint may unlock; the keyguard then locks again. */
    private static HostExample startAfterThePinWasEntered() throws Exception {
        HostExample host = HostExample.start("1234", 1);
        host.send(HostExample.DISMISS, null);
        host.keys("1234");
        // DO_KEYGUARD_TIMEOUT with an empty Bundle locks again, and settle runs the posted work so
        // that isShowing reflects it.
        host.send(HostExample.DO_KEYGUARD_TIMEOUT, new Bundle());
        host.settle();
        assertTrue(host.mediator.isShowing());
        return host;
    }

    @Test
    public void fourMismatchesRequireThePassword() throws Exception {
        HostExample host = startAfterThePinWasEntered();
        // The footer's finger_message view holds the hints this test reads after each touch.
        TextView footerMessage = host.manager.getRootView().findViewById(R.id.finger_message);

        // A single mismatch only shows the noise hint and leaves the bouncer down.
        host.touchSensor("nomatch");
        assertEquals(host.context.getString(R.string.fingerprint_hint_error_noise), footerMessage.getText().toString());
        assertFalse(host.manager.isBouncerShowing());
        host.touchSensor("nomatch");
        host.touchSensor("nomatch");
        // The fourth mismatch reaches the limit: the footer asks for the password and the PIN
        // bouncer comes up.
        host.touchSensor("nomatch");

        assertEquals(host.context.getString(R.string.fingerprint_hint_need_password), footerMessage.getText().toString());
        assertTrue(host.manager.isBouncerShowing());
        assertEquals(KeyguardSecurityModel.SecurityMode.PIN, host.manager.getSecurityMode());
        // The enrolled finger no longer unlocks.
        host.touchSensor("match:1");
        assertTrue(host.mediator.isShowing());
    }

    @Test
    public void fingerThatCannotBeReadShowsTheHintInTheFooter() throws Exception {
        HostExample host = startAfterThePinWasEntered();
        TextView footerMessage = host.manager.getRootView().findViewById(R.id.finger_message);

        // A help event shows the same noise hint as a mismatch, but the keyguard stays showing.
        host.touchSensor("help");

        assertEquals(host.context.getString(R.string.fingerprint_hint_error_noise), footerMessage.getText().toString());
        assertTrue(host.mediator.isShowing());
    }

    @Test
    public void fingerWithAQuickLaunchAppStartsItAfterTheUnlock() throws Exception {
        QuickLaunchServiceStandIn settings = new QuickLaunchServiceStandIn(RuntimeEnvironment.getApplication());
        // Any bindService for the quick-launch action in that package is bound to this object, so
        // the lock screen reads the chosen apps from it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(QuickLaunchServiceStandIn.ACTION_BIND).setPackage(QuickLaunchServiceStandIn.PACKAGE),
                new ComponentName(QuickLaunchServiceStandIn.PACKAGE, "FpQuickLaunchService"), settings);
        HostExample host = HostExample.start("1234", 1, 2);
        // The user picks the app for finger 2 in Settings.
        Intent notes = new Intent(Intent.ACTION_MAIN).setClassName("com.example.notes", "com.example.notes.Main");
        settings.setApp(2, notes);
        // Runs pending work so that the app chosen for finger 2 is in place before the touch.
        host.settle();

        host.touchSensor("match:2");

        assertFalse(host.mediator.isShowing());
        // After the unlock, the next started activity is the chosen app, with its component and
        // its MAIN action kept.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(notes.getComponent(), started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    @Test
    public void intentServiceStartFingerprintWakesTheDeviceAndVerifies() throws Exception {
        HostExample host = HostExample.start("1234", 1);
        // Recording starts before sleep, so every power call the lock screen makes from here on is
        // captured.
        List<String> power = recordPowerCalls(host.context);
        goToSleep(host);
        assertFalse(host.fingerprint.isVerifying());

        // The system starts the service as its manifest declares it; finger_up does nothing.
        startIntentService(host, "finger_up");
        // finger_up neither wakes the device nor starts a verify.
        assertFalse(power.contains("wakeUp"));
        assertFalse(host.fingerprint.isVerifying());
        startIntentService(host, "start_fingerprint");

        // start_fingerprint calls IPowerManager.wakeUp and starts verifying, so the next match
        // unlocks.
        assertTrue(power.contains("wakeUp"));
        assertTrue(host.fingerprint.isVerifying());
        host.touchSensor("match:1");
        assertFalse(host.mediator.isShowing());
    }

    /**
     * Resolves the intent against the manifest, loads the service class it names, and runs that
     * class through create, startCommand and destroy. asSubclass throws if the class does not
     * extend HtcLockScreenIntentService.
     */
    private static void startIntentService(HostExample host, String extra) throws Exception {
        Intent intent = new Intent(HtcLockScreenIntentService.INTENT_ACTION_FINGERPRINT_SERVICE)
                .setPackage(host.context.getPackageName())
                .putExtra(HtcLockScreenIntentService.INTENT_EXTRA_FINGERPRINT, extra);
        ResolveInfo service = host.context.getPackageManager().resolveService(intent, 0);
        Class<? extends HtcLockScreenIntentService> type = Class.forName(service.serviceInfo.name)
                .asSubclass(HtcLockScreenIntentService.class);
        // One command with flags 0 and start id 1, then destroy; settle runs the work left
        // pending.
        Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
        host.settle();
    }

    /** The host's messages when the power key turns the screen off. */
    private static void goToSleep(HostExample host) {
        HashMap<String, Object> why = new HashMap<String, Object>();
        // param1 2 marks the power key, as in Device.screenOffAndOn.
        why.put("param1", 2);
        why.put("param2", false);
        // Sends the same messages as Device.screenOffAndOn up to the screen-off report, but does
        // not turn the screen on again.
        host.send(10039, why);
        host.send(10040, why);
        host.send(HostExample.SCREEN_TURNED_OFF, null);
        host.settle();
    }

    /** The power manager service's calls that the lock screen makes. */
    private static List<String> recordPowerCalls(Context context) {
        final List<String> calls = new ArrayList<String>();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Replaces the PowerManager's mService binder with a proxy, so each IPowerManager call is
        // recorded by its method name instead of reaching a service.
        ReflectionHelpers.setField(pm, "mService", Proxy.newProxyInstance(IPowerManager.class.getClassLoader(),
                new Class<?>[] { IPowerManager.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // Each call returns false for boolean, 0 for int and long, and null for any
                    // other type.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : type == long.class ? 0L : null;
                }));
        return calls;
    }
}
