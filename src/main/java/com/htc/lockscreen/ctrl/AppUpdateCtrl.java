/*
 * Reacts to update events from HtcKeyguardAppUpdateMonitor, which exists only between onStartCtrl
 * and onStopCtrl. onAppUpdated marks a pending restart and, after 1 second, starts a notification
 * service with action 200. restartProcess, only while the screen is off, requests a wake lock and
 * kills the own process 3 seconds later; turning the screen on releases that wake lock and cancels
 * a pending kill. Each runnable clears mRestartProcess when it acts, so a single update leads to
 * at most one of them. The remaining handlers forward events, to the container view manager or
 * through sendAction.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.WakeLockUtil;

public class AppUpdateCtrl extends BaseCtrl implements HtcKeyguardAppUpdateMonitor.Listener {

    private static final String TAG                            = "AppUpdateCtrl";

    private HtcKeyguardAppUpdateMonitor mAppUpdateMonitor;

    Context mSysContext;
    boolean mRestartProcess = false;
    boolean mScreenOn = true;
    /**
     * Created without a looper argument, so it binds to the creating thread's looper and both
     * runnables run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Rechecks both conditions at run time, since the screen may have come on during the delay.
     */
    private Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            if(!mScreenOn && mRestartProcess) {
                MyLog.i(TAG, "onAU do reboot");
                mRestartProcess = false;
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }
    };
    private Runnable mNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if(mRestartProcess) {
                MyLog.i(TAG, "onAU do notification");
                mRestartProcess = false;
                Intent intent = new Intent("com.htc.lockscreen.notification");
                intent.setPackage("com.htc.lockscreen");
                intent.putExtra("action", 200);
                try {
                    mSysContext.startService(intent);
                } catch (Exception e) {
                    MyLog.i(TAG, "startService can't start");
                }
            }
        }
    };
    /**
     * Cancels both pending runnables before posting, so only the latest scheduled action runs.
     * Returns whether a notification was scheduled.
     */
    private boolean addRebootNoti() {
        if(mRestartProcess) {
            if(mHandler != null) {
                mHandler.removeCallbacks(mRestartRunnable);
                mHandler.removeCallbacks(mNotificationRunnable);
                mHandler.postDelayed(mNotificationRunnable, 1000);
            }
            return true;
        }
        return false;
    }
    private boolean restartProcess() {
        if(!mScreenOn && mRestartProcess) {
            // The app-update wake lock is requested here and released in onScreenTurnedOn with the
            // false argument.
            WakeLockUtil.appUpdateWakeLock(mSysContext, true);
            if(mHandler != null) {
                mHandler.removeCallbacks(mRestartRunnable);
                mHandler.removeCallbacks(mNotificationRunnable);
                mHandler.postDelayed(mRestartRunnable, 3000);
            }
            return true;
        }
        return false;
    }

    @Override
    public void init(Context ctx, Context lsContext, LockUtils lsUtil) {
        // Only the system context is kept; the other arguments are not used.
        mSysContext = ctx;
    }

    @Override
    public void onStartCtrl() {
        // The null check stops a repeated start from creating a second monitor.
        if(mAppUpdateMonitor == null) {
            mAppUpdateMonitor = new HtcKeyguardAppUpdateMonitor(mSysContext, this);
            mAppUpdateMonitor.startMonitor();
        }
    }

    @Override
    public void onStopCtrl() {
        if(mAppUpdateMonitor != null) {
            mAppUpdateMonitor.stopMonitor();
            // Cleared so the next onStartCtrl builds a fresh monitor.
            mAppUpdateMonitor = null;
        }
    }

    @Override
    public void onAppUpdated(Context ctx) {
        mRestartProcess = true;
        MyLog.i(TAG, "onAU");
        addRebootNoti();
    }
    
    @Override
    public void onScreenTurnedOff(int why) {
        super.onScreenTurnedOff(why);
        mScreenOn = false;
    }

    @Override
    public void onScreenTurnedOn() {
        super.onScreenTurnedOn();
        mScreenOn = true;
        WakeLockUtil.appUpdateWakeLock(mSysContext, false);
        if(mHandler != null) {
            // Only the kill is cancelled; a pending notification still runs.
            mHandler.removeCallbacks(mRestartRunnable);
        }
    }
    
    @Override
    public void onPrismAppUpdated(Context ctx) {
        // Any missing link in this chain drops the event without logging.
        LSState state = LSState.getInstance();
        if(state != null) {
            HtcStatusBarKeyguardViewManager manager = state.getKeyguardStatusBarViewManager();
            if(manager != null) {
                HtcBFContainerViewManager bsm = manager.getHtcBFContainerViewManager();
                if (bsm != null) {
                    MyLog.i(TAG, "onPrismAppUpdated");
                    bsm.onPrismAppUpdated(ctx);
                }
            }
        }
    }
    public static final int ACTION_SINA_WALLPAPER_APP_UPDATED = 5001;
    @Override
    public void onSinaWallpaperAppUpdated(String action){
       // Forwards the action string with code 5001 to whatever handles sendAction.
       sendAction(ACTION_SINA_WALLPAPER_APP_UPDATED, action);
    }

}
