/*
 * Test helpers that drive Robolectric loopers. settle runs twelve rounds; each one moves the main
 * looper's clock on, drains every other live looper, then drains the main looper again.
 * assertBackground reads one pixel of the host's root background and compares it to a colour
 * through near.
 */
package com.htc.lockscreen.wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.htc.lockscreen.example.HostExample;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Runs what the lock screen's threads have queued, with the clock moved on past their delays. */
final class Waits {
    private Waits() {
    }

    static void settle() {
        // Twelve rounds of 500 ms move the clock 6 seconds, so anything posted with a longer delay
        // has not run when settle returns.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // A looper whose thread has ended is skipped rather than idled.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // Picks up what the background loopers posted back to the main thread during this
            // round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the lock screen's background is (about, after JPEG) the colour. */
    static void assertBackground(HostExample host, int color) {
        Drawable bg = host.manager.getRootView().getBackground();
        assertTrue("background: " + bg, bg instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) bg).getBitmap().getPixel(10, 10);
        assertTrue(Integer.toHexString(pixel), near(pixel, color));
    }

    static boolean near(int pixel, int color) {
        // Each channel must be less than 16 apart: green 0x00FF00 against pixel 0x0AF205 differs
        // by 10, 13 and 5, so it counts as near.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16
                && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }
}
