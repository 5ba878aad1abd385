/*
 * Sends easy-access broadcasts to a HostExample lock screen and checks the result through the
 * keyguard's showing state, the bouncer, started activities and power manager calls recorded
 * through a proxy. Gestures arrive as one EASY_ACCESS intent with an int action: in these tests 1
 * ends a non-secure keyguard or brings up the bouncer of a secure one, 2 and 3 start the home
 * activity with action 0 or 1, and 5 and 6 wake the screen. The camera-key and pending-intent
 * broadcasts check when an app starts compared with when the screen comes on. After a car mode
 * change, gesture 3 unlocks and starts nothing.
 */
package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.Looper;
import android.os.PowerManager;

import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.util.WakeLockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screen-off gestures of com.htc.intent.action.EASY_ACCESS, from the start. */
@RunWith(RobolectricTestRunner.class)
public class EasyAccessTest {
    /**
     * Required permission for the gesture and camera-key broadcasts this test sends.
     */
    private static final String PERMISSION = "com.htc.permission.APP_DEFAULT";

    private static void send(HostExample host, Intent intent) {
        host.context.sendBroadcast(intent, PERMISSION);
        // Sending only queues the broadcast; idling the main looper delivers it before the test
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void gesture(HostExample host, int action) {
        send(host, new Intent("com.htc.intent.action.EASY_ACCESS").putExtra("easy_access_action", action));
    }

    /** The power manager's service calls (wakeUp, goToSleep) that the lock screen makes. */
    private static List<String> recordPowerCalls(Context context) {
        // Shared with the proxy below; each call on the power service appends its method name in
        // call order.
        final List<String> calls = new ArrayList<String>();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Swaps the PowerManager's service field for a dynamic proxy, so wakeUp and goToSleep
        // reach the recorder instead of the platform.
        ReflectionHelpers.setField(pm, "mService", Proxy.newProxyInstance(IPowerManager.class.getClassLoader(),
                new Class<?>[] { IPowerManager.class }, (proxy, method, args) -> {
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // Returns a zero of the matching primitive type, because a proxy that returns
                    // null for a primitive return type throws NullPointerException on unboxing;
                    // object and void returns get null.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0
                            : type == long.class ? 0L : type == float.class ? 0f : null;
                }));
        return calls;
    }

    @Test
    public void upEndsANonSecureKeyguard() throws Exception {
        HostExample host = HostExample.start(null);
        gesture(host, 1);
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void upShowsTheSecurityViewOfASecureKeyguard() throws Exception {
        HostExample host = HostExample.start("1234");
        gesture(host, 1);
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertTrue(host.manager.isBouncerShowing());
    }

    @Test
    public void otherGesturesStartWhatTheyName() throws Exception {
        // HTC's launcher is home: right opens its BlinkFeed, left its widget home.
        Application app = RuntimeEnvironment.getApplication();
        // Registered with a MAIN, HOME and DEFAULT filter, the form a home intent resolves
        // against.
        ComponentName launcher = new ComponentName("com.htc.launcher", "com.htc.launcher.Launcher");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        HostExample host = HostExample.start(null);
        ShadowApplication started = shadowOf(app);
        // Installed after start and before the gestures, so only calls the gestures cause are
        // recorded; the list is cleared before each check.
        List<String> power = recordPowerCalls(host.context);

        gesture(host, 2);
        Intent blinkFeed = started.getNextStartedActivity();
        assertTrue(blinkFeed.hasCategory(Intent.CATEGORY_HOME));
        // Gesture 2 sends action 0 to home and also takes the keyguard away.
        assertEquals(0, blinkFeed.getIntExtra("action", -1));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));

        // A keyguard timeout locks again, so the next gesture starts from a shown lock screen; the
        // empty Bundle stands for no options.
        host.send(HostExample.DO_KEYGUARD_TIMEOUT, new Bundle());
        gesture(host, 3);
        assertEquals(1, started.getNextStartedActivity().getIntExtra("action", -1));

        // Double tap and down wake the screen (the voice app needs the speaker app's engine).
        host.send(HostExample.DO_KEYGUARD_TIMEOUT, new Bundle());
        power.clear();
        gesture(host, 5);
        assertTrue(power.contains("wakeUp"));
        power.clear();
        gesture(host, 6);
        assertTrue(power.contains("wakeUp"));

        // The camera key over the lock screen: with the screen on the camera starts at once; with
        // the screen off it starts once the screen is on.
        send(host, new Intent("com.htc.intent.lockscreen.action.camera_key"));
        // With the screen on, the camera key starts this activity at once.
        assertEquals("com.htc.camera.CameraEntry", started.getNextStartedActivity().getComponent().getClassName());
        host.send(HostExample.DO_KEYGUARD_TIMEOUT, new Bundle());
        // The same host messages ByPassTest sends before the screen goes off.
        host.send(10039, ByPassTest.params(2));
        host.send(10040, ByPassTest.params(2, false));
        host.send(HostExample.SCREEN_TURNED_OFF, null);
        // Clears earlier starts so the null check below sees only what the camera key did while
        // the screen was off.
        started.clearNextStartedActivities();
        send(host, new Intent("com.htc.intent.lockscreen.action.camera_key"));
        assertNull(started.getNextStartedActivity());
        host.send(HostExample.SCREEN_TURNED_ON, null);
        // The deferred camera start happens when SCREEN_TURNED_ON arrives.
        assertEquals("com.htc.camera.CameraEntry", started.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void easyAccessBroadcastSendsItsPendingIntentAfterTheUnlockItAsks() throws Exception {
        HostExample host = HostExample.start(null);
        ShadowApplication started = shadowOf((Application) host.context);
        List<String> power = recordPowerCalls(host.context);
        Intent app = new Intent().setClassName("com.example.app", "com.example.app.Main");
        // The broadcast carries this activity PendingIntent, which the lock screen sends to start
        // the target app.
        PendingIntent pending = PendingIntent.getActivity(host.context, 0, app, PendingIntent.FLAG_IMMUTABLE);
        Intent broadcast = new Intent("com.htc.intent.lockscreen.action.easyaccess")
                .putExtra("extra_activity_pending_intent", pending).putExtra("extra_turnon_screen", true);

        // No unlock: the app starts over the lock screen, the screen comes on after the delay.
        host.context.sendBroadcast(broadcast, "com.htc.sense.permission.APP_HSP");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.app.Main", started.getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertFalse(power.contains("wakeUp"));
        // 100 ms of main-looper time is enough for the delayed wake-up to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(power.contains("wakeUp"));

        // Unlock, bypassing the lock screen: the screen waits for the keyguard to go.
        power.clear();
        // Copies the first broadcast and adds the unlock and bypass flags; the wake-up then waits
        // for the keyguard to go instead of for the delay.
        host.context.sendBroadcast(new Intent(broadcast).putExtra("extra_unlock", true)
                .putExtra("extra_bypass_keyguard", true), "com.htc.sense.permission.APP_HSP");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.app.Main", started.getNextStartedActivity().getComponent().getClassName());
        assertFalse(power.contains("wakeUp"));
        // The app's window takes the keyguard away (the host's keyguardDone).
        host.send(10019, ByPassTest.params(true));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertTrue(power.contains("wakeUp"));
        // Waking cancels the delayed turn-on, so it lets the view-mode wake lock go too.
        assertFalse(WakeLockUtil.isHeld("HtcLockScreen:viewMode"));
    }

    @Test
    public void inTheCarEveryGestureUnlocksUpward() throws Exception {
        HostExample host = HostExample.start(null);
        // After this mode change, gesture 3, which otherwise starts the home activity, takes the
        // keyguard away instead.
        send(host, new Intent("com.htc.AutoMotive.Service.ModeChange").putExtra("AutoMotive_Current_Mode", 0));
        ShadowApplication started = shadowOf((Application) host.context);
        // Clears earlier starts so the null check below sees only what gesture 3 did.
        started.clearNextStartedActivities();

        gesture(host, 3);
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertNull(started.getNextStartedActivity());
    }
}
