/*
 * Checks that with the secure setting lockscreen.htc.types.bypasslockscreen at 1, a PIN-locked
 * keyguard shows its bouncer as soon as the screen comes back on after an unlock, and that without
 * the setting the bouncer stays hidden. settle lets the settings observer's read on the non-UI
 * looper and its report on the main looper run; unlockThenScreenOffAndOn replays the host messages
 * for unlocking and cycling the screen. The helpers are package-visible, and EasyAccessTest reuses
 * params.
 */
package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/** Bypass on (lockscreen.htc.types.bypasslockscreen): the lock screen goes straight to its security view. */
@RunWith(RobolectricTestRunner.class)
public class ByPassTest {
    /**
     * Builds the argument map a host message takes, with the values under param1, param2 and so on
     * in order; for example params(2, false) gives {param1=2, param2=false}.
     */
    static HashMap<String, Object> params(Object... values) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < values.length; i++) {
            map.put("param" + (i + 1), values[i]);
        }
        return map;
    }

    /** Lets the settings observer's background read and its report run. */
    static void settle() throws Exception {
        // Order matters: main-looper time passes first, then the non-UI looper runs the read, then
        // the main looper runs the report the read posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(LSState.getInstance().getNonUILooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unlocks, then the screen goes off (the lock screen comes back) and on again. */
    static void unlockThenScreenOffAndOn(HostExample host) throws Exception {
        host.send(10019, params(true));
        // Confirms the unlock took effect before the screen goes off.
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        host.send(10039, params(2));
        host.send(10040, params(2, false));
        host.send(HostExample.SCREEN_TURNED_OFF, null);
        host.send(10041, null);
        host.send(HostExample.SCREEN_TURNED_ON, null);
        // 600 ms lets the lock screen come back after the screen turns on before IS_SHOWING is
        // asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void bypassOnShowsTheSecurityViewWhenTheScreenComesOn() throws Exception {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "lockscreen.htc.types.bypasslockscreen", 1);
        // Starting with "1234" gives a secure keyguard, so there is a bouncer to show.
        HostExample host = HostExample.start("1234");
        settle();
        unlockThenScreenOffAndOn(host);
        assertTrue(host.manager.isBouncerShowing());
    }

    @Test
    public void bypassOffKeepsTheLockScreen() throws Exception {
        HostExample host = HostExample.start("1234");
        settle();
        unlockThenScreenOffAndOn(host);
        assertFalse(host.manager.isBouncerShowing());
    }
}
