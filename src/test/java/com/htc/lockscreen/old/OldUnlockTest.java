/*
 * Checks the outcome of a drag on the old lock screen through the host's mode and the next started
 * activity. A drag from 500 to 750 reaches the unlock area and switches the host to UnlockScreen
 * without starting any activity, while a drag ending at 450 leaves it in LockScreen. With an
 * absent SIM the same long drag keeps the lock screen and starts the emergency dialer instead.
 */
package com.htc.lockscreen.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.internal.policy.impl.LockPatternKeyguardView;
import com.htc.lockscreen.example.OldHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dragging down through the old lock screen's unlock area asks the host for the unlock screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OldUnlockTest {

    @Test
    public void dragDownThroughTheUnlockAreaGoesToTheUnlockScreen() throws Exception {
        OldHostExample run = OldHostExample.start();

        run.drag(500, 750);

        assertEquals(LockPatternKeyguardView.Mode.UnlockScreen, run.host.getMode());
        // No started activity shows that the unlock happened only through the host's mode change.
        assertNull(shadowOf(run.context).getNextStartedActivity());
    }

    @Test
    public void dragThatEndsAboveTheUnlockAreaKeepsTheLockScreen() throws Exception {
        OldHostExample run = OldHostExample.start();

        run.drag(300, 450);

        assertEquals(LockPatternKeyguardView.Mode.LockScreen, run.host.getMode());
        // Checked as well as the mode, so the test fails if the unlock screen was shown without
        // the mode changing.
        assertFalse(run.host.isUnlockScreenShown());
    }

    @Test
    public void withoutSimTheDragStartsTheEmergencyDialerInstead() throws Exception {
        OldHostExample run = OldHostExample.start();
        run.send(OldHostExample.simState("ABSENT", null));

        run.drag(500, 750);

        assertEquals(LockPatternKeyguardView.Mode.LockScreen, run.host.getMode());
        Intent started = shadowOf(run.context).getNextStartedActivity();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", started.getAction());
    }
}
