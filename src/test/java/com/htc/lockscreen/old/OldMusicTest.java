/*
 * Posts a music notification to the old lock screen and drives its music panel by tapping the
 * play/pause, next and previous buttons, checking the track name shown and the state of the fake
 * playback service. musicPanel waits until the panel exists and shows a track, because the panel
 * is built only after the notification arrives. The tests keep reading the same TextView instance,
 * so the panel must update it in place rather than replace it.
 */
package com.htc.lockscreen.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.OldHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old lock screen's music panel drives the music app's playback service and shows its track. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OldMusicTest {

    private static TextView musicPanel(OldHostExample run) throws Exception {
        run.send(OldHostExample.notificationAdded("com.htc.music", 1, OldHostExample.musicPlaying()));
        // Both checks are needed: findViewById returns null until the panel exists, and the length
        // check waits for a track name to be filled in.
        run.await(() -> run.screen.findViewById(R.id.track_name) != null
                && ((TextView) run.screen.findViewById(R.id.track_name)).length() > 0);
        return run.screen.findViewById(R.id.track_name);
    }

    @Test
    public void playNextAndPreviousReachTheServiceAndShowTheTrack() throws Exception {
        OldHostExample run = OldHostExample.start();
        TextView track = musicPanel(run);
        assertEquals("01 Morning", track.getText().toString());

        run.tap(R.id.toggle_pause_button);
        assertTrue(run.playback.isPlaying());
        run.tap(R.id.next_button);
        assertEquals("02 Evening", track.getText().toString());
        run.tap(R.id.pre_button);
        assertEquals("01 Morning", track.getText().toString());
        run.tap(R.id.toggle_pause_button);
        assertEquals(false, run.playback.isPlaying());
    }

    @Test
    public void previousAfterThreeSecondsRestartsTheTrack() throws Exception {
        OldHostExample run = OldHostExample.start();
        TextView track = musicPanel(run);
        run.tap(R.id.toggle_pause_button);
        // Four seconds of play puts the position past three seconds, so the previous button below
        // restarts the current track, leaving the position under 3000 ms and playback running.
        run.idle(4000);

        run.tap(R.id.pre_button);

        assertEquals("01 Morning", track.getText().toString());
        assertTrue(run.playback.position() < 3000);
        assertTrue(run.playback.isPlaying());
    }
}
