/*
 * Checks the shortcut footer built from the launcher bar. Cells 0 and 3 show and cells 1 and 2 are
 * invisible; dragging the first one up ends the keyguard and starts the phone activity. A short
 * drag or a plain tap starts nothing unless touch exploration is on, in which case a tap alone
 * starts the app. nextStarted pops Robolectric's started-activity queue and returns null when it
 * is empty.
 */
package com.htc.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.htc.lockscreen.example.Finger;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.example.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's bar shows as shortcuts; dragging one up (or a tap, with touch exploration) starts its app. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutDragTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dragPhoneUpDismissesKeyguardAndStartsPhone() throws Exception {
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);
        assertEquals(View.VISIBLE, finger.shortcut(0).getVisibility());
        assertEquals(View.INVISIBLE, finger.shortcut(1).getVisibility());
        assertEquals(View.INVISIBLE, finger.shortcut(2).getVisibility());
        assertEquals(View.VISIBLE, finger.shortcut(3).getVisibility());

        finger.act("drag:0");

        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        assertEquals(Launcher.PHONE.getComponent(), nextStarted().getComponent());
    }

    @Test
    public void shortDragOrTapWithoutTouchExplorationStartsNothing() throws Exception {
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);

        // Ten pixels up is far short of a launching drag.
        finger.swipe(finger.shortcut(0), 0, -10);
        finger.tap(finger.shortcut(0));
        // The pause gives any delayed start time to run before the test asserts that nothing
        // started.
        finger.pause(1000);

        assertNull(nextStarted());
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void tapWithTouchExplorationStartsApp() throws Exception {
        AccessibilityManager am = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        // Both flags are set before start, so the lock screen sees them when it builds its
        // shortcuts.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);
        HostExample host = HostExample.start(null);
        Finger finger = new Finger(host);
        finger.pause(500);

        finger.tap(finger.shortcut(0));
        finger.pause(1000);

        assertEquals(Launcher.PHONE.getComponent(), nextStarted().getComponent());
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }
}
