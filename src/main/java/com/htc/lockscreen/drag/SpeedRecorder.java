package com.htc.lockscreen.drag;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;

/**
 * Measures a finger's travel speed and holds the distances that decide an unlock: how far a
 * lock icon or shortcut must be dragged (unlock distance), how far a finger may wander before it
 * counts as a drag (touch slop) and how fast a short flick must be to count as a throw.
 * The distances are read once from the plug-in resources by init and shared by all recorders.
 */
public class SpeedRecorder {
    private static final String PREFIX = "SpeedRecorder";
    /** Fallbacks in dp, used until init has run. */
    private static final int DEFAULT_UNLOCK_DISTANCE_DP = 80;
    private static final int DEFAULT_TOUCH_SLOP_DP = 8;
    private static final int DEFAULT_FLING_SPEED_DP = 1000;
    private static final int UNITS_PER_SECOND = 1000;

    private static int sUnlockDistance = -1;
    private static int sTouchSlop = -1;
    private static int sFlingSpeed = -1;
    private static float sDensity = 1f;

    private VelocityTracker mVelocityTracker;
    private float mSpeedX = 0f;
    private float mSpeedY = 0f;

    public SpeedRecorder() {
    }

    /**
     * Reads the unlock distance and fling speed from the given context's resources and the touch
     * slop from its ViewConfiguration. Called again with a new context, it rereads them.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        if (res != null) {
            sDensity = res.getDisplayMetrics().density;
            try {
                sUnlockDistance = res.getDimensionPixelSize(R.dimen.lockscreen_unlock_distance);
                sFlingSpeed = res.getDimensionPixelSize(R.dimen.lockscreen_unlock_fling_speed);
            } catch (Resources.NotFoundException e) {
                MyLog.w(PREFIX, "init e: " + e);
            }
        }
        sTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static int dp(int value) {
        return (int) (value * sDensity + 0.5f);
    }

    /** Distance in px that a drag must cover to unlock. */
    public int getUnlockDistance() {
        return sUnlockDistance > 0 ? sUnlockDistance : dp(DEFAULT_UNLOCK_DISTANCE_DP);
    }

    /** Distance in px a finger may move before its touch becomes a drag. */
    public int getTouchSlop() {
        return sTouchSlop > 0 ? sTouchSlop : dp(DEFAULT_TOUCH_SLOP_DP);
    }

    /** Speed in px per second from which a release counts as a throw. */
    public int getFlingSpeed() {
        return sFlingSpeed > 0 ? sFlingSpeed : dp(DEFAULT_FLING_SPEED_DP);
    }

    /**
     * Adds one touch event. A down starts a new record; up and cancel close it, keeping the
     * speed measured at that moment.
     */
    public void addMovement(MotionEvent event) {
        if (event == null) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            clear();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        mVelocityTracker.computeCurrentVelocity(UNITS_PER_SECOND);
        mSpeedX = mVelocityTracker.getXVelocity();
        mSpeedY = mVelocityTracker.getYVelocity();
    }

    /** Horizontal speed in px per second, positive to the right. */
    public float getSpeedX() {
        return mSpeedX;
    }

    /** Vertical speed in px per second, positive downwards. */
    public float getSpeedY() {
        return mSpeedY;
    }

    public void clear() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mSpeedX = 0f;
        mSpeedY = 0f;
    }
}
