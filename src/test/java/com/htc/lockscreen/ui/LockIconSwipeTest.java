/*
 * Checks an upward swipe on the lock icon's touch area against R.dimen.lockscreen_unlock_distance.
 * A full swipe unlocks a device with no credential and brings up the security view on one with PIN
 * 1234. A swipe of half the distance changes nothing. A swipe held past the distance while the
 * mediator reports going to sleep does not unlock; that event goes through host.send with a code
 * and a param map.
 */
package com.htc.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.Finger;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The user swipes the lock icon up, as far as the unlock distance or not. */
@RunWith(RobolectricTestRunner.class)
public class LockIconSwipeTest {

    @Test
    public void swipeUpOnNonSecureDeviceEndsKeyguardAndHidesIt() throws Exception {
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);

        finger.act("swipe");

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        // Besides reporting that it is not showing, the keyguard's root view goes GONE.
        assertEquals(View.GONE, host.manager.getRootView().getVisibility());
    }

    @Test
    public void swipeUpOnSecureDeviceShowsSecurityView() throws Exception {
        HostExample host = HostExample.start("1234");
        Finger finger = new Finger(host);
        finger.pause(500);

        finger.act("swipe");

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertTrue(host.manager.isBouncerShowing());
    }

    @Test
    public void swipeShorterThanUnlockDistanceKeepsKeyguard() throws Exception {
        HostExample host = HostExample.start(null);
        View lockIcon = host.manager.getRootView().findViewById(R.id.touch_space);
        int distance = lockIcon.getResources().getDimensionPixelSize(R.dimen.lockscreen_unlock_distance);

        Finger finger = new Finger(host);
        finger.pause(500);

        // A negative y moves the finger up by half the unlock distance; with 200 px, the finger
        // ends 100 px above where it started.
        finger.swipe(lockIcon, 0, -distance / 2);
        finger.pause(1000);

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
        assertFalse(host.manager.isBouncerShowing());
    }

    @Test
    public void goingToSleepEndsAHeldSwipeWithoutUnlock() throws Exception {
        HostExample host = HostExample.start(null);
        View lockIcon = host.manager.getRootView().findViewById(R.id.touch_space);
        int distance = lockIcon.getResources().getDimensionPixelSize(R.dimen.lockscreen_unlock_distance);
        Finger finger = new Finger(host);
        finger.pause(500);

        float[] at = Finger.centreOf(lockIcon);
        finger.down(at[0], at[1]);
        // Ten moves, each a fifth of the distance higher, end at twice the unlock distance; with
        // 200 px the steps are 40 px and the last move is 400 px above the start.
        for (int i = 1; i <= 10; i++) {
            finger.move(at[0], at[1] - 2 * distance * i / 10);
        }
        // The sleep event arrives while the finger is still down, before it lifts at the far end.
        host.send(FINISHED_GOING_TO_SLEEP, sleepReason());
        finger.up(at[0], at[1] - 2 * distance);
        finger.pause(1000);

        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    /** HtcKeyguardViewMediatorCallback's onFinishedGoingToSleep (param1 why, param2 strong auth). */
    private static final int FINISHED_GOING_TO_SLEEP = 10040;

    private static HashMap<String, Object> sleepReason() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("param1", 2);
        map.put("param2", false);
        return map;
    }
}
