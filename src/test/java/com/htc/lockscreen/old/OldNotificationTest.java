/*
 * Sends status-bar notification added and removed intents for the phone package and checks what
 * the old lock screen shows. The missed-call notification is keyed by package and id 6001, so a
 * removal with the same pair takes its text away again. A missed call whose count is zero is not
 * shown at all. Both tests idle six seconds first so the screen has settled.
 */
package com.htc.lockscreen.old;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.lockscreen.example.OldHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A notification added to or removed from the status bar shows on or goes from the old lock screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OldNotificationTest {

    @Test
    public void missedCallShowsAndGoes() throws Exception {
        OldHostExample run = OldHostExample.start();
        run.idle(6000);

        run.send(OldHostExample.notificationAdded("com.android.phone", 6001,
                OldHostExample.missedCall(2, "2 missed calls", "Alice")));
        assertTrue(run.visibleTexts().contains("2 missed calls"));

        run.send(OldHostExample.notificationRemoved("com.android.phone", 6001));
        assertFalse(run.visibleTexts().contains("2 missed calls"));
    }

    @Test
    public void missedCallWithNoCountIsNotShown() throws Exception {
        OldHostExample run = OldHostExample.start();
        run.idle(6000);

        run.send(OldHostExample.notificationAdded("com.android.phone", 6001,
                OldHostExample.missedCall(0, "Missed call", "Alice")));

        assertFalse(run.visibleTexts().contains("Missed call"));
    }
}
