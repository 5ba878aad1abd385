/*
 * Exercises alerts on the old lock screen through OldHostExample: intents are sent in, buttons are
 * tapped or a drag is made, and the intents the lock screen sends back are collected with sent.
 * Alarm and timer answers come on ACTION_STOP_ALARM and calendar answers on ACTION_CLEAR_CALENDAR,
 * checked by their action string and id extras. sent returns every answer so far in the order
 * sent, so later answers are read at higher indexes. The tests cover snoozing by button and by
 * screen off, dismissing by drag, automatic snoozing by a newer reminder, and snoozing a reminder
 * that arrives during an alarm.
 */
package com.htc.lockscreen.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.internal.policy.impl.LockPatternKeyguardView;
import com.htc.lockscreen.R;
import com.htc.lockscreen.example.OldHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** An alarm, a timer and a calendar reminder show on the old lock screen and are answered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OldAlertsTest {

    /**
     * Starts the old host and idles six seconds, the same wait OldStatusTest needs for the unlock
     * hint to give way to the clock, so each test begins on a settled screen.
     */
    private static OldHostExample started() throws Exception {
        OldHostExample run = OldHostExample.start();
        run.idle(6000);
        return run;
    }

    @Test
    public void alarmSnoozesByButtonAndByScreenOff() throws Exception {
        OldHostExample run = started();
        // Alarm id 7; the answer sent back must echo it as alarm_id.
        run.send(OldHostExample.alarm(7, "Wake up"));
        assertTrue(run.visibleTexts().containsAll(Arrays.asList("Wake up", "Snooze", "Drag down to dismiss")));

        run.tap(R.id.snooze_button);
        // Exactly one answer is expected from the button, and the alarm text must be gone
        // afterwards.
        List<Intent> answers = run.sent(OldHostExample.ACTION_STOP_ALARM);
        assertEquals(1, answers.size());
        assertEquals("snooze", answers.get(0).getStringExtra("alarm_action"));
        assertEquals(7, answers.get(0).getIntExtra("alarm_id", 0));
        assertFalse(run.visibleTexts().contains("Wake up"));

        run.send(OldHostExample.alarm(8, "Again"));
        // A screen off while an alarm is shown counts as a snooze, so the second answer, at index
        // 1, carries "snooze" and id 8.
        run.send(new Intent(Intent.ACTION_SCREEN_OFF));
        answers = run.sent(OldHostExample.ACTION_STOP_ALARM);
        assertEquals(2, answers.size());
        assertEquals("snooze", answers.get(1).getStringExtra("alarm_action"));
        assertEquals(8, answers.get(1).getIntExtra("alarm_id", 0));
    }

    @Test
    public void anAlarmFromASenderWithoutThePermissionIsNotShown() throws Exception {
        OldHostExample run = started();
        // Gets the package's own mutable PackageInfo so its requested permissions can be edited in
        // place.
        PackageInfo sender = shadowOf(run.context.getPackageManager()).getInternalMutablePackageInfo(run.context.getPackageName());
        // Blanks the APP_DEFAULT entry so the package no longer asks for that permission; the
        // entry must be present, since indexOf would give -1 and the array store would throw.
        sender.requestedPermissions[Arrays.asList(sender.requestedPermissions).indexOf("com.htc.permission.APP_DEFAULT")] = null;
        // Broadcast straight on the context and then idled for a second, long enough for the alarm
        // to have shown had it been accepted.
        run.context.sendBroadcast(OldHostExample.alarm(7, "Wake up"));
        run.idle(1000);

        assertFalse(run.visibleTexts().contains("Wake up"));
    }

    @Test
    public void alarmIsDismissedByDraggingToTheUnlockScreen() throws Exception {
        OldHostExample run = started();
        run.send(OldHostExample.alarm(7, "Wake up"));

        // The same drag OldUnlockTest uses to reach the unlock screen; with an alarm up it also
        // answers "dismiss".
        run.drag(500, 750);

        List<Intent> answers = run.sent(OldHostExample.ACTION_STOP_ALARM);
        assertEquals(1, answers.size());
        assertEquals("dismiss", answers.get(0).getStringExtra("alarm_action"));
        assertEquals(LockPatternKeyguardView.Mode.UnlockScreen, run.host.getMode());
    }

    @Test
    public void timerShowsAndItsOkAnswers() throws Exception {
        OldHostExample run = started();
        run.send(new Intent(OldHostExample.ACTION_TIMER));
        assertTrue(run.visibleTexts().containsAll(Arrays.asList("Time's up", "OK")));

        // The timer reuses snooze_button as its OK button, and its answer carries "times_up"
        // instead of "snooze".
        run.tap(R.id.snooze_button);

        List<Intent> answers = run.sent(OldHostExample.ACTION_STOP_ALARM);
        assertEquals(1, answers.size());
        assertEquals("times_up", answers.get(0).getStringExtra("alarm_action"));
        assertFalse(run.visibleTexts().contains("Time's up"));
    }

    @Test
    public void calendarReminderIsSnoozedThenDismissed() throws Exception {
        OldHostExample run = started();
        // Event id 42 with a title and a location; event_id is read as a long, hence 42L.
        run.send(OldHostExample.calendar(42, "Team meeting", "Room 5"));
        assertTrue(run.visibleTexts().containsAll(Arrays.asList("Team meeting", "Room 5", "Snooze")));

        run.tap(R.id.snooze_button);
        assertFalse(run.visibleTexts().contains("Team meeting"));
        // A second reminder, with no location, which the drag below dismisses.
        run.send(OldHostExample.calendar(43, "Lunch", null));
        run.drag(500, 750);

        // Two answers in order: the button's snooze of 42, then the drag's dismiss of 43.
        List<Intent> answers = run.sent(OldHostExample.ACTION_CLEAR_CALENDAR);
        assertEquals(2, answers.size());
        assertEquals(42L, answers.get(0).getLongExtra("event_id", 0));
        assertEquals("snooze", answers.get(0).getStringExtra("calendar_action"));
        assertEquals(43L, answers.get(1).getLongExtra("event_id", 0));
        assertEquals("dismiss", answers.get(1).getStringExtra("calendar_action"));
    }

    @Test
    public void aNewReminderSnoozesThePreviousOneNotItself() throws Exception {
        OldHostExample run = started();
        run.send(OldHostExample.calendar(42, "Team meeting", "Room 5"));
        // Only the first reminder is answered, with "snooze_automatic", while the newer one stays
        // on screen with no answer yet.
        run.send(OldHostExample.calendar(43, "Lunch", "Canteen"));

        List<Intent> answers = run.sent(OldHostExample.ACTION_CLEAR_CALENDAR);
        assertEquals(1, answers.size());
        assertEquals(42L, answers.get(0).getLongExtra("event_id", 0));
        assertEquals("snooze_automatic", answers.get(0).getStringExtra("calendar_action"));
        List<String> texts = run.visibleTexts();
        assertTrue(texts.contains("Lunch"));
        assertFalse(texts.contains("Team meeting"));
    }

    @Test
    public void aReminderDuringAnAlarmIsSnoozed() throws Exception {
        OldHostExample run = started();
        run.send(OldHostExample.alarm(7, "Wake up"));
        // With an alarm shown, the reminder gets a plain "snooze" answer at once rather than
        // "snooze_automatic".
        run.send(OldHostExample.calendar(42, "Team meeting", "Room 5"));

        List<Intent> answers = run.sent(OldHostExample.ACTION_CLEAR_CALENDAR);
        assertEquals(1, answers.size());
        assertEquals(42L, answers.get(0).getLongExtra("event_id", 0));
        assertEquals("snooze", answers.get(0).getStringExtra("calendar_action"));
    }
}
