package com.htc.lockscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * A user's finger on the window that the host example shows: each touch goes to the window's
 * decor view at a place on the screen, the way the input system hands it to the lock screen,
 * and the main looper runs for the time the finger takes.
 */
public class Finger {
    private static final long STEP_MS = 16;

    private final HostExample mHost;
    private long mDownTime;

    public Finger(HostExample host) {
        mHost = host;
    }

    /** The centre of a view, in window coordinates. */
    public static float[] centreOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new float[] { location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f };
    }

    /**
     * One of the user's touches on the lock screen, from the example's command line: "swipe" (the
     * lock icon up), "tap" or "doubletap" (the lock icon), "drag:CELL" (the shortcut in that cell
     * of the bar up); then a second passes. Tells the activity that was started, if any.
     */
    public String act(String action) {
        View root = mHost.manager.getRootView();
        View lockIcon = root.findViewById(R.id.touch_space);
        int distance = root.getResources().getDimensionPixelSize(R.dimen.lockscreen_unlock_distance);
        String[] parts = action.split(":");
        if (parts[0].equals("swipe")) {
            swipe(lockIcon, 0, -2 * distance);
        } else if (parts[0].equals("tap")) {
            tap(lockIcon);
        } else if (parts[0].equals("doubletap")) {
            doubleTap(lockIcon);
        } else if (parts[0].equals("drag")) {
            swipe(shortcut(Integer.parseInt(parts[1])), 0, -2 * distance);
        } else {
            throw new IllegalArgumentException("touch: " + action);
        }
        pause(1000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return started != null ? "started " + started : "no activity started";
    }

    /** The shortcut sphere in a cell (0 to 3) of the bar. */
    public View shortcut(int cell) {
        int[] ids = { R.id.shortcutpanel_shortcut_01, R.id.shortcutpanel_shortcut_02,
                R.id.shortcutpanel_shortcut_03, R.id.shortcutpanel_shortcut_04 };
        return mHost.manager.getRootView().findViewById(ids[cell]);
    }

    /** Puts the finger down on the view's centre, slides it by (dx, dy) in steps and lifts it. */
    public void swipe(View view, float dx, float dy) {
        float[] at = centreOf(view);
        down(at[0], at[1]);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            move(at[0] + dx * i / steps, at[1] + dy * i / steps);
        }
        up(at[0] + dx, at[1] + dy);
    }

    /** A short tap on the view's centre. */
    public void tap(View view) {
        float[] at = centreOf(view);
        down(at[0], at[1]);
        up(at[0], at[1]);
    }

    /** Two taps on the view's centre, the second soon after the first. */
    public void doubleTap(View view) {
        tap(view);
        pause(100);
        tap(view);
    }

    public void down(float x, float y) {
        mDownTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, x, y);
    }

    public void move(float x, float y) {
        pause(STEP_MS);
        send(MotionEvent.ACTION_MOVE, x, y);
    }

    public void up(float x, float y) {
        pause(STEP_MS);
        send(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Lets time pass: the main looper and the lock screen's background looper run what falls due,
     * and the main looper then takes what the background work handed back.
     */
    public void pause(long ms) {
        boolean paused = framesInTime();
        // in frame-long steps, so that what a frame starts (the next frame) comes in time too
        for (long left = ms; left > 0; left -= STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, left)));
        }
        shadowOf(LSState.getInstance().getNonUILooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(paused);
    }

    /**
     * While the finger acts, frames (animations, layout) come as time passes, not all at once when
     * the looper idles (Robolectric's default, which stays for the rest); returns that setting.
     */
    private static boolean framesInTime() {
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        return paused;
    }

    private void send(int action, float x, float y) {
        boolean paused = framesInTime();
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mHost.window.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(paused);
    }
}
