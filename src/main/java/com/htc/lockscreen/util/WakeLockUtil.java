package com.htc.lockscreen.util;

import android.content.Context;
import android.os.PowerManager;

import com.htc.lockscreen.Const;
import com.htc.lockscreen.debug.MyLog;

import java.util.HashMap;

/**
 * The lock screen's wake locks, one per purpose, each taken with acquire == true and let go with
 * acquire == false. A lock is not reference counted (taking it twice and letting go once lets go)
 * and each is taken with a time limit, so one that is never let go (the unlock and UI locks, which
 * the unlock path only takes) ends by itself.
 */
public class WakeLockUtil {
    private static final String TAG = "WakeLockUtil";

    private static final String LOCK_UNLOCK = "HtcLockScreen:unlock";
    private static final String LOCK_UI = "HtcLockScreen:ui";
    private static final String LOCK_VIEW_MODE = "HtcLockScreen:viewMode";
    private static final String LOCK_APP_UPDATE = "HtcLockScreen:appUpdate";
    private static final String LOCK_SINA_WALLPAPER = "HtcLockScreen:sinaWallpaper";

    private static final HashMap<String, PowerManager.WakeLock> sLocks =
            new HashMap<String, PowerManager.WakeLock>();

    /** Keeps the screen on while an unlock starts a shortcut's activity. */
    public static void UnlockWakeLock(Context context, boolean acquire) {
        setWakeLock(context, LOCK_UNLOCK, screenLevel(), Const.sDismissKeyguardTimeout, acquire);
    }

    /** Keeps the screen on while a delayed unlock is pending. */
    public static void UIWakeLock(Context context, boolean acquire) {
        setWakeLock(context, LOCK_UI, screenLevel(), Const.sDismissKeyguardTimeout, acquire);
    }

    /** Keeps the device awake until the screen is woken for a new view (e.g. the camera). */
    public static void viewModeWakeLock(Context context, boolean acquire) {
        setWakeLock(context, LOCK_VIEW_MODE, PowerManager.PARTIAL_WAKE_LOCK, Const.WAKE_LOCK_TIME,
                acquire);
    }

    /** Keeps the device awake until the process restart after an app update has run. */
    public static void appUpdateWakeLock(Context context, boolean acquire) {
        setWakeLock(context, LOCK_APP_UPDATE, PowerManager.PARTIAL_WAKE_LOCK, Const.WAKE_LOCK_TIME,
                acquire);
    }

    /** Keeps the device awake while the next Sina wallpaper is loaded and applied. */
    public static void SinaWallpaperWakeLock(Context context, boolean acquire) {
        setWakeLock(context, LOCK_SINA_WALLPAPER, PowerManager.PARTIAL_WAKE_LOCK,
                Const.WAKE_LOCK_TIME, acquire);
    }

    /** Whether the wake lock of this name is held now. */
    public static boolean isHeld(String name) {
        synchronized (sLocks) {
            PowerManager.WakeLock lock = sLocks.get(name);
            return lock != null && lock.isHeld();
        }
    }

    @SuppressWarnings("deprecation")
    private static int screenLevel() {
        return PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
    }

    private static void setWakeLock(Context context, String name, int levelAndFlags, long timeout,
            boolean acquire) {
        synchronized (sLocks) {
            PowerManager.WakeLock lock = sLocks.get(name);
            if (lock == null) {
                if (!acquire || context == null) {
                    return;
                }
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    MyLog.w(TAG, "no PowerManager for " + name);
                    return;
                }
                lock = pm.newWakeLock(levelAndFlags, name);
                lock.setReferenceCounted(false);
                sLocks.put(name, lock);
            }
            try {
                if (acquire) {
                    lock.acquire(timeout);
                    MyLog.d(TAG, "acquire " + name + " " + timeout + "ms");
                } else if (lock.isHeld()) {
                    lock.release();
                    MyLog.d(TAG, "release " + name);
                }
            } catch (Exception e) {
                MyLog.w(TAG, name + " e: " + e);
            }
        }
    }
}
