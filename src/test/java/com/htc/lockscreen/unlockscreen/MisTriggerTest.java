/*
 * Checks that with a wipe limit set, the fifth wrong PIN replaces the PIN view with a
 * shape-drawing view. Drawing the stored shape returns to the PIN view, while a wrong stroke
 * disables the drawing area for a short time. protectedAfterFiveWrongPins builds that state and
 * checks the hint against the raw gesture store. draw feeds one synthetic stroke to the overlay,
 * then advances the main looper so that work posted after the stroke can run. tearDown clears the
 * wipe property for later tests.
 */
package com.htc.lockscreen.unlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardPINView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Mis-trigger protection: with a device admin's wipe limit, every fifth wrong PIN asks for the
 * shape (a Z, drawn in one stroke) before the PIN may be tried again.
 */
@RunWith(RobolectricTestRunner.class)
public class MisTriggerTest {

    @After
    public void tearDown() {
        System.clearProperty("host.wipe");
    }

    private HostExample protectedAfterFiveWrongPins() throws Exception {
        System.setProperty("host.wipe", "10");
        HostExample host = HostExample.start("1234");
        host.send(HostExample.DISMISS, null);
        // Wrong PINs one to four keep the PIN view; only the fifth swaps it.
        for (int i = 0; i < 4; i++) {
            Keys.enter(host, "9999");
            assertEquals(KeyguardPINView.class, Keys.shown(host).getClass());
        }
        Keys.enter(host, "9999");
        assertEquals(HtcMistriggerUnlockView.class, Keys.shown(host).getClass());
        // The hint is formatted with 5, the number of wrong PINs entered so far.
        String hint = host.context.getString(R.string.keyguard_mistrigger_attempt_amount_hint, 5);
        assertTrue(Keys.texts(host).contains(hint));
        // the hint names the shape that the view's gesture store holds
        GestureLibrary store = GestureLibraries.fromRawResource(host.context, R.raw.gestures);
        assertTrue(store.load());
        for (String shape : store.getGestureEntries()) {
            assertTrue(hint.contains(shape));
        }
        return host;
    }

    /** Draws one stroke along the corners (x, y pairs, in pixels) on the shape area. */
    private static void draw(HostExample host, GestureOverlayView overlay, float... xy) {
        // All events share one down time, as a single gesture needs. Event times grow by 10 ms per
        // move.
        long time = SystemClock.uptimeMillis();
        final long down = time;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Each segment between consecutive corners is split into 8 moves. For example, from
        // (45,38) to (255,46), step 4 gives x = 45 + 210*4/8 = 150 and y = 38 + 8*4/8 = 42.
        for (int i = 2; i < xy.length; i += 2) {
            for (int step = 1; step <= 8; step++) {
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * step / 8;
                float y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 8;
                time += 10;
                overlay.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        // The stroke is lifted at the last corner, 10 ms after the final move.
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        // Advancing the main looper's clock by 500 ms lets delayed work posted by the overlay run
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        host.settle();
    }

    @Test
    public void rightShapeGoesBackToThePin() throws Exception {
        HostExample host = protectedAfterFiveWrongPins();
        GestureOverlayView overlay = Keys.shown(host).findViewById(R.id.gestures_overlay);

        // Top-left, top-right, bottom-left, bottom-right: the three strokes of a Z drawn as one.
        draw(host, overlay, 45, 38, 255, 46, 42, 252, 262, 264);

        assertEquals(KeyguardPINView.class, Keys.shown(host).getClass());
    }

    @Test
    public void wrongShapeBlocksInputBriefly() throws Exception {
        HostExample host = protectedAfterFiveWrongPins();
        GestureOverlayView overlay = Keys.shown(host).findViewById(R.id.gestures_overlay);

        // A closed diamond through the four edge midpoints, which must not match the stored shape.
        draw(host, overlay, 150, 40, 260, 150, 150, 260, 40, 150, 150, 40);

        assertEquals(HtcMistriggerUnlockView.class, Keys.shown(host).getClass());
        assertTrue(Keys.texts(host).contains(host.context.getString(R.string.lockscreen_pattern_wrong)));
        // The overlay is off right after the miss and back on within 2 seconds of looper time.
        assertFalse(overlay.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(overlay.isEnabled());
    }
}
