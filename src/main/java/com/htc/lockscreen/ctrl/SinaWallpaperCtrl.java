/*
 * Runs a rotating lock-screen wallpaper slideshow. It reads enable and frequency settings through
 * a database helper, loads a list of wallpaper entries, and decodes bitmaps into previous, current
 * and next slots. Each shown image is written into the lock-screen wallpaper setting. Settings
 * queries, list loading and bitmap decoding run one at a time on a private background
 * HandlerThread (BGHandler). Lock-screen writes go to a second handler on the LSState non-UI
 * looper (LSBGHandler). Screen on, off, restart, pause and occlusion callbacks decide when the
 * next image is scheduled. Work that arrives while the screen task isn't started, or is occluded,
 * is parked in flags and replayed later. onStartCtrl must run first, because it creates the
 * handlers and helpers that every other path uses.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.WakeLockUtil;
import com.htc.lockscreen.wallpaper.WallpaperSetting;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperContent;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperDBHelper;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperReceiver;
import com.htc.lockscreen.wallpaper.sina.WallpaperLoader;

import java.util.ArrayList;
import java.util.List;

public class SinaWallpaperCtrl extends BaseCtrl {

    private static final String TAG = "SinaWpCtrl";
    private static final boolean DEBUG_PERFORMANCE = false;

    /*Messages for update the sense wallpaper*/
    private static final int WHAT_BG_CHECK_SETTINGS = 4001;
    private static final int WHAT_BG_UPDATE_WALLPAPER_INFO = 4002;
    private static final int WHAT_BG_DELETE_WALLPAPER_DB = 4003;
    private static final int WHAT_BG_DISABLE_SINA_WALLPAPER = 4004;
    private static final int WHAT_BG_LOAD_WALLPAPER = 4005;
    private static final int WHAT_BG_PRELOAD_WALLPAPER = 4006;
    private static final int WHAT_BG_UPDATE_FREQUENCY = 4007;
    private static final int WHAT_BG_SINA_APP_UPDATED = 4008;
    private static final int WHAT_BG_UPDATE_LOCKSCREEN_DB = 4009;
    private static final int WHAT_BG_CLEAR_CACHED_WALLPAPER = 4010;

    /**
     * Delays in milliseconds. The UI delay is used for the empty-state notification and for
     * settings checks while the screen is off. The wallpaper delay is the minimum wait before an
     * auto-advance after screen on.
     */
    private static final int DELAY_TIME_UPDATE_UI = 3000;
    private static final int DELAY_TIME_UPDATE_WALLPAPER = 4000;
    private static final int DELAY_TIME_UPDATE_LOCKSCREEN_DB = 3000;
    private static final int DELAY_TIME_CHECK_PRELOAD_WALLPAPER = 100;

    /*Action of loading wallpaper*/
    private static final int ACTION_SHOW_EMPTY = 0;
    /**
     * Codes carried in Message.arg1 of WHAT_BG_LOAD_WALLPAPER. The show actions rotate the slots
     * and push the image to the lock screen; the preload actions only fill an empty neighbouring
     * slot.
     */
    private static final int ACTION_SHOW_PREVIOUS = 1;
    private static final int ACTION_SHOW_NEXT = 2;
    private static final int ACTION_PRELOAD_PREVIOUS = 3;
    private static final int ACTION_PRELOAD_NEXT = 4;

    /**
     * Codes passed to sendAction: ACTION_SETTING_CHANGED after settings are first read or change,
     * and ACTION_WALLPAPER_CHANGED after the shown image changes or is cleared.
     */
    public static final int ACTION_SETTING_CHANGED = 5001;
    public static final int ACTION_WALLPAPER_CHANGED = 5002;
    /**
     * Tells checkWpSchedule which event called it. SCREEN_ON enforces a minimum delay. SCREEN_OFF,
     * or SCREEN_RESTART while the screen is off, triggers the immediate advance used when the
     * frequency is 0.
     */
    private enum CheckScheduleFrom {
        SCREEN_ON,
        SCREEN_OFF,
        SCREEN_RESTART,
        OTHER
    }

    private Context mSysContext;

    /**
     * mBGHandler owns a HandlerThread that onStartCtrl creates and onStopCtrl quits. mLSBGHandler
     * runs on LSState's looper, so onStopCtrl only drops the reference and never quits that
     * looper.
     */
    private BGHandler mBGHandler;
    private LSBGHandler mLSBGHandler;

    private SinaWallpaperDBHelper mDBHelper;
    private SinaWallpaperReceiver mSinaWpReceiver;
    private DWContentObserver mContentObserver;
    private WallpaperLoader mImageLoader;
    private WallpaperSetting mWallpaperSetting;

    private boolean mEnableSinaWp;
    /**
     * Interval that is added to elapsedRealtime timestamps, so it is in milliseconds. 0 means
     * advance on each screen-off. A negative value makes mIsAutoPlay false, which means manual
     * paging only.
     */
    private long mSinaWpFrequency;
    private boolean mIsAutoPlay;
    private boolean mIsChinaSense;

    /**
     * Each slot is a three-element list: [Bitmap, Integer index into mWpContents,
     * SinaWallpaperContent], built by loadWallpaper(boolean). Null means the slot is not loaded.
     * Emptied lists are detected by the size check in changeSinaWallpaper.
     */
    private List<Object>mPreviousWallpaper;
    private List<Object>mCurrentWallpaper;
    private List<Object>mNextWallpaper;
    /**
     * Index of the shown entry, or -1 when nothing is shown. With -1, a next load computes 0 and a
     * previous load computes -2, which wraps to the last entry.
     */
    private int mPosition;
    /**
     * Replaced by the query result in handleQueryingWallpapers and may become null there, which is
     * why readers check it for null.
     */
    private List<SinaWallpaperContent> mWpContents = new ArrayList<>();

    /**
     * elapsedRealtime of the last successful image change, or of setPlayStyle(true). It is the
     * base that checkWpSchedule and canAutoUpdateWallpaper add the frequency to.
     */
    private long mLastUpdateSinaWpTime;
    private boolean mScreenON;
    private boolean mScreenOccluded;

    private LSState mLSState;
    /**
     * mInitSettings makes the first settings read always notify. The two need flags record work
     * that was skipped while the screen task wasn't started or was occluded; onScreenRestart and
     * onOccludedChanged(false) replay it.
     */
    private boolean mInitSettings = false;
    private boolean mNeedUpdatingWallpaperInfo = false;
    private boolean mNeedCheckingSettings = false;

    private UserUnlockReceiver mUserUnlockReceiver;

    /**
     * Handles only the lock-screen write. arg1 == 1 asks it to release the slideshow wake lock
     * after writing.
     */
    private class LSBGHandler extends Handler {

        public LSBGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case WHAT_BG_UPDATE_LOCKSCREEN_DB: {
                        boolean releaseWakeLock = (msg.arg1 == 1);
                        handleUpdatingLockScreenDB((Bitmap)msg.obj, releaseWakeLock);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches every other WHAT_BG_ code on the private background thread, so settings queries,
     * list loads and bitmap decoding run one at a time and in order.
     */
    private class BGHandler extends Handler {

        public BGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case WHAT_BG_CHECK_SETTINGS: {
                        boolean force = (msg.arg1 == 1);
                        handleQueryingSettings(force);
                        break;
                    }
                    case WHAT_BG_UPDATE_WALLPAPER_INFO: {
                        handleQueryingWallpapers();
                        break;
                    }
                    case WHAT_BG_PRELOAD_WALLPAPER: {
                        handlePreloadingWallpaper();
                        break;
                    }
                    case WHAT_BG_LOAD_WALLPAPER: {
                        // arg2 marks a scheduled auto-advance. Such a message is dropped unless
                        // canAutoUpdateWallpaper still agrees when it is delivered. For example, a
                        // manual change after scheduling moves mLastUpdateSinaWpTime forward, so
                        // the interval has not elapsed yet. Non-auto loads (arg2 0) always run.
                        // obj carries the wake-lock release flag.
                        boolean autoUpdate = (msg.arg2 == 1);
                        if ((autoUpdate && canAutoUpdateWallpaper()) || !autoUpdate) {
                            handleloadingWallpaper(msg.arg1, (Boolean)msg.obj);
                        }
                        break;
                    }
                    case WHAT_BG_DELETE_WALLPAPER_DB: {
                        handleDeletingWallpaper((String)msg.obj);
                        break;
                    }
                    case WHAT_BG_DISABLE_SINA_WALLPAPER: {
                        handleDisablingWallpaper();
                        break;
                    }
                    case WHAT_BG_UPDATE_FREQUENCY: {
                        handleUpdatingFrequency((Boolean)msg.obj);
                        break;
                    }
                    case WHAT_BG_SINA_APP_UPDATED: {
                        handleSinaAppUpdated((String)msg.obj);
                        break;
                    }
                    case WHAT_BG_CLEAR_CACHED_WALLPAPER: {
                        handleClearingCachedWallpapers();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onStartCtrl() {
        // Nothing is set up, or later torn down, unless the China Sense feature is supported.
        mIsChinaSense = MyProjectSettings.isSupportChinaSenseFeature();
        if (mIsChinaSense) {
            mLSState = LSState.getInstance();
            if (mLSState != null) {
                mSysContext = mLSState.getSystemUIContext();
                // Reuses LSState's non-UI looper rather than creating a thread; created once and
                // kept across restarts.
                if (mLSBGHandler == null) {
                    mLSBGHandler = new LSBGHandler(mLSState.getNonUILooper());
                }
            }
            if (mBGHandler == null) {
                // The thread is started before getLooper so that the looper exists; background
                // priority keeps decoding from competing with UI work.
                HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
                if (thread != null) {
                    thread.start();
                    mBGHandler = new BGHandler(thread.getLooper());
                }
            }
            // Without a system context the DB helper, loader and receiver stay null.
            if (mSysContext != null) {
                mDBHelper = SinaWallpaperDBHelper.getInstance(mSysContext);
                mImageLoader = WallpaperLoader.getInstance(mSysContext);
                mSinaWpReceiver = new SinaWallpaperReceiver(mSysContext);
                PowerManager pm = (PowerManager)mSysContext.getSystemService(Context.POWER_SERVICE);
                // Seeds the screen state, because the on/off callbacks only report changes from
                // now on.
                mScreenON = (pm != null) ? pm.isScreenOn() : false;
            }
            if (mWallpaperSetting == null) {
                mWallpaperSetting = WallpaperSetting.getInstance();
            }

            // Observers and receivers are registered before the first settings check is queued.
            // Because mInitSettings is still false, that first check always sends
            // ACTION_SETTING_CHANGED.
            mScreenOccluded = getKeyguardOcculded();
            registerContentObserver();
            registerReceiver();
            checkSettings(false, 0);
        }
    }

    @Override
    public void onStopCtrl() {
        if (mIsChinaSense) {
            unregisterContentObserver();
            unregisterReceiver();
            // Queued messages are removed before the looper quits, and the list and slots are
            // cleared on the calling thread.
            removeAllMessages();
            clearSinaWpList();
            if (mBGHandler != null) {
                Looper looper = mBGHandler.getLooper();
                if (looper != null) {
                    looper.quit();
                }
                mBGHandler = null;
            }
            if (mLSBGHandler != null) {
                mLSBGHandler = null;
            }
        }
    }

    /**
     * With screen on, the next image is scheduled for the remaining interval. For example,
     * frequency 60000, last update 100000, now 130000 gives delay 30000; after SCREEN_ON a delay
     * of 2000 is raised to 4000. With screen off and the interval already passed, a wake lock is
     * taken and the image loads at once; LSBGHandler releases the lock after the lock-screen
     * write. A negative frequency schedules nothing, but neighbours are still preloaded when the
     * screen is on.
     */
    private void checkWpSchedule(CheckScheduleFrom from) {
        boolean ifTaskAlive = isScreenStart();
        if (mEnableSinaWp && ifTaskAlive) {
            if (mIsAutoPlay) {
                if (mSinaWpFrequency > 0) {
                    long curTime = SystemClock.elapsedRealtime();
                    long lastedTime = mLastUpdateSinaWpTime + mSinaWpFrequency;
                    if (mScreenON) {
                        long delayTime = 0;
                        if (curTime < lastedTime) {
                            delayTime = lastedTime - curTime;
                        }
                        if (from == CheckScheduleFrom.SCREEN_ON) {
                            if (delayTime < DELAY_TIME_UPDATE_WALLPAPER) {
                                delayTime = DELAY_TIME_UPDATE_WALLPAPER;
                            }
                        }
                        MyLog.i(TAG, "checkWpSchedule: " + delayTime);

                        showNextWallpaper(delayTime, true, false);
                    } else if (curTime > lastedTime) {
                        WakeLockUtil.SinaWallpaperWakeLock(mSysContext, true);
                        showNextWallpaper(0, false, true);
                    }
                } else if (mSinaWpFrequency == 0L) {
                    if (from == CheckScheduleFrom.SCREEN_OFF
                        || (!mScreenON && (from == CheckScheduleFrom.SCREEN_RESTART))) {
                        /*Auto play when frequency is 0*/
                        WakeLockUtil.SinaWallpaperWakeLock(mSysContext, true);
                        // Drops any queued lock-screen write, which the immediate load replaces
                        // with its own.
                        MyUtil.removeMessage(mLSBGHandler, WHAT_BG_UPDATE_LOCKSCREEN_DB);
                        showNextWallpaper(0, false, true);
                    }
                }
            }
            // Preloading depends only on the screen being on, not on auto-play, so manual paging
            // also finds its neighbours ready.
            if (mScreenON) {
                checkPreloadedWallpaper();
            }
        }
    }

    /**
     * Packs ACTION_SHOW_NEXT with the auto-advance flag in arg2 and the wake-lock release flag as
     * obj, then posts it after delayTime.
     */
    private void showNextWallpaper(long delayTime, boolean autoUpdate, boolean needReleaseWakeLock) {
        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = WHAT_BG_LOAD_WALLPAPER;
            msg.arg1 = ACTION_SHOW_NEXT;
            msg.arg2 = autoUpdate ? 1 : 0;
            msg.obj = needReleaseWakeLock;
            MyUtil.sendMessage(mBGHandler, msg, delayTime);
        }
    }

    /**
     * Any pending check is removed first, so repeated triggers collapse into one that uses the
     * latest delay. The force flag reaches handleQueryingSettings as its restart argument.
     */
    public void checkSettings(boolean force, long delay) {
        MyUtil.removeMessage(mBGHandler, WHAT_BG_CHECK_SETTINGS);
        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = WHAT_BG_CHECK_SETTINGS;
            msg.arg1 = force ? 1 : 0;
            MyUtil.sendMessage(mBGHandler, msg, delay);
        }
    }

    /**
     * Requeries the list only when enabled, started and not occluded. Otherwise the request is
     * parked in mNeedUpdatingWallpaperInfo for onScreenRestart or onOccludedChanged to replay.
     */
    public void updateWallpaperInfo() {
        boolean isEnable = isEnable();
        boolean ifTaskAlive = isScreenStart();
        if (isEnable && ifTaskAlive && !mScreenOccluded) {
            MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_WALLPAPER_INFO);
            MyUtil.sendMessage(mBGHandler, WHAT_BG_UPDATE_WALLPAPER_INFO);
        } else {
            mNeedUpdatingWallpaperInfo = true;
        }
    }

    /**
     * Not deduplicated: each call queues its own deletion.
     */
    public void deleteWallpaper(String sinaLinkId) {
        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = WHAT_BG_DELETE_WALLPAPER_DB;
            msg.obj = sinaLinkId;
            MyUtil.sendMessage(mBGHandler, msg);
        }
    }

    /**
     * Reads the entry at slot index 2 of the current slot; null when nothing is shown.
     */
    public SinaWallpaperContent getSinaWallpaperInfo() {
        return (mCurrentWallpaper != null) ?
            (SinaWallpaperContent)mCurrentWallpaper.get(2) : null;
    }

    public Bitmap getSinaWallpaper() {
        return (mCurrentWallpaper != null) ?
            (Bitmap)mCurrentWallpaper.get(0) : null;
    }

    /**
     * Loads immediately as a non-auto move. arg2 keeps its default of 0 from Message.obtain, and
     * no wake lock is released.
     */
    public void showPreviousWallpaper() {
        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = WHAT_BG_LOAD_WALLPAPER;
            msg.arg1 = ACTION_SHOW_PREVIOUS;
            msg.obj = false;
            MyUtil.sendMessage(mBGHandler, msg);
        }
    }

    public void showNextWallpaper() {
        /*Load immediately*/
        showNextWallpaper(0, false, false);
    }

    /**
     * True only for auto-play with a positive frequency, the screen on, and the interval elapsed.
     * For example, last update 100000 and frequency 60000 give true from 160000 on.
     */
    private boolean canAutoUpdateWallpaper() {
        boolean updateWp = false;
        if (mIsAutoPlay && (mSinaWpFrequency > 0) && mScreenON) {
            long curTime = SystemClock.elapsedRealtime();
            long lastedTime = mLastUpdateSinaWpTime + mSinaWpFrequency;
            updateWp = (curTime >= lastedTime);
        }
        return updateWp;
    }

    /**
     * Queued only while enabled; a pending duplicate is replaced.
     */
    public void disableSinaWallpaper() {
        if (mEnableSinaWp) {
            MyUtil.removeMessage(mBGHandler, WHAT_BG_DISABLE_SINA_WALLPAPER);
            MyUtil.sendMessage(mBGHandler, WHAT_BG_DISABLE_SINA_WALLPAPER);
        }
    }

    public boolean getPlayStyle() {
        return mIsAutoPlay;
    }

    /**
     * Re-registers the observer, which does nothing if it is already registered or the app is
     * absent, then queues a settings re-read. action is only logged.
     */
    public void handleSinaWallpaperAppUpdated(String action) {
        boolean isEnable = isEnable();
        MyLog.i(TAG, "sinaAppUpd: " + action + ", " + isEnable);
        if (isEnable) {
            registerContentObserver();
            MyUtil.removeMessage(mBGHandler, WHAT_BG_SINA_APP_UPDATED);
            MyUtil.sendMessage(mBGHandler, WHAT_BG_SINA_APP_UPDATED);
        }
    }

    @Override
    public void onScreenTurnedOn() {
        super.onScreenTurnedOn();
        // Set before checkWpSchedule, because that method branches on mScreenON.
        mScreenON = true;
        checkWpSchedule(CheckScheduleFrom.SCREEN_ON);

    }

    @Override
    public void onScreenTurnedOff(int why) {
        super.onScreenTurnedOff(why);
        mScreenON = false;
        // Cancels pending loads and preloads, including a delayed auto-advance, before
        // rescheduling for screen-off.
        MyUtil.removeMessage(mBGHandler, WHAT_BG_LOAD_WALLPAPER);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_PRELOAD_WALLPAPER);
        checkWpSchedule(CheckScheduleFrom.SCREEN_OFF);
    }

    @Override
    public void onScreenRestart() {
        super.onScreenRestart();
        // Replays deferred work. When a list requery is pending it replaces scheduling, because
        // the requery shows the first image and reschedules through changeSinaWallpaper.
        if (mNeedCheckingSettings) {
            checkSettings(false, 0);
        }
        if (mNeedUpdatingWallpaperInfo) {
            updateWallpaperInfo();
        } else {
            checkWpSchedule(CheckScheduleFrom.SCREEN_RESTART);
        }
    }

    @Override
    public void onScreenPause() {
        super.onScreenPause();
        // Cancels pending work, then frees the previous and next slots on the background thread.
        // The current slot is kept, so getSinaWallpaper still returns the shown image.
        MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_WALLPAPER_INFO);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_LOAD_WALLPAPER);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_PRELOAD_WALLPAPER);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_CLEAR_CACHED_WALLPAPER);
        MyUtil.sendMessage(mBGHandler, WHAT_BG_CLEAR_CACHED_WALLPAPER);
    }

    @Override
    public void onOccludedChanged(boolean occluded) {
        super.onOccludedChanged(occluded);
        // Acts only on a real change; becoming visible replays any settings check or requery that
        // was parked while occluded.
        if (mScreenOccluded != occluded) {
            mScreenOccluded = occluded;
            if (!occluded) {
                if (mNeedCheckingSettings) {
                    checkSettings(false, 0);
                }
                if (mNeedUpdatingWallpaperInfo) {
                    updateWallpaperInfo();
                }
            }
        }
    }

    private void registerContentObserver() {
        // Registers only when the app is installed and no observer exists yet. new Handler() binds
        // callbacks to the calling thread's looper. The registration also watches descendants of
        // the settings URI.
        if (hasInstalledSinaWallpaper() && mContentObserver == null) {
            ContentResolver resolver = (mSysContext != null) ?
                mSysContext.getContentResolver() : null;
            if (resolver != null) {
                mContentObserver = new DWContentObserver(new Handler());
                resolver.registerContentObserver(mDBHelper.mUriQuerySettings, true, mContentObserver);
                MyLog.i(TAG, "registerContentObserver");
            } else {
                MyLog.w(TAG, "registerContentObserver Fail: "  + resolver + ", " + mBGHandler);
            }
        }
    }

    /**
     * Safe to call repeatedly: the field is nulled after unregistering, so a second call does
     * nothing.
     */
    private void unregisterContentObserver() {
        ContentResolver resolver = (mSysContext != null) ?
            mSysContext.getContentResolver() : null;
        if (resolver != null) {
            if (mContentObserver != null) {
                resolver.unregisterContentObserver(mContentObserver);
                mContentObserver = null;
                MyLog.i(TAG, "unregisterContentObserver");
            }
        }
    }

    /**
     * The check counts as installed only if the package info and its settings activity both
     * resolve. Any failure means false.
     */
    public boolean hasInstalledSinaWallpaper() {
        final String sinaPackage = "com.prassein.sit.htc";
        boolean hasInstalled = true;
        try {
            mSysContext.getPackageManager().getPackageInfo(sinaPackage, 0);
            String settingsActivity = sinaPackage + ".activity.SettingsActivity";
            mSysContext.getPackageManager().getActivityInfo(
                    new ComponentName(sinaPackage, settingsActivity), 0);
        } catch (Exception e) {
            hasInstalled = false;
            MyLog.w(TAG, "hasInstalledSinaWallpaper e: " + e);
        }
        return hasInstalled;
    }

    public void startSinaSettings() {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context. CLEAR_TOP brings an existing settings screen to the front instead of stacking
        // another.
        Intent intent = new Intent();
        if (intent != null) {
            intent.setComponent(new ComponentName("com.prassein.sit.htc",
                    "com.prassein.sit.htc.activity.SettingsActivity"));
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (mSysContext != null) {
                mSysContext.startActivity(intent);
                // Asks ByPassCtrl, under the tag SinaSetting, to force no bypass next time.
                noByPassSinaSettings();
            }
        }
    }

    private void noByPassSinaSettings() {
        ByPassCtrl bpCtrl = (mLSState != null) ? mLSState.mByPassCtrl : null;
        if (bpCtrl != null) {
            bpCtrl.forceNoByPassNextTime("SinaSetting");
        }
    }

    /**
     * False whenever LSState or the status bar manager is unavailable.
     */
    private boolean getKeyguardOcculded() {
        HtcStatusBarKeyguardViewManager statusBarMgr =
            (mLSState != null) ? mLSState.getKeyguardStatusBarViewManager() : null;
        return (statusBarMgr != null) ? statusBarMgr.isOccluded() : false;
    }

    /**
     * Debounced: a pending preload is replaced, and the new one runs after 100 ms.
     */
    private void checkPreloadedWallpaper() {
        MyUtil.removeMessage(mBGHandler, WHAT_BG_PRELOAD_WALLPAPER);
        MyUtil.sendMessage(mBGHandler, WHAT_BG_PRELOAD_WALLPAPER, DELAY_TIME_CHECK_PRELOAD_WALLPAPER);
    }

    /**
     * Walks with wrap-around from the current position. For example, with 5 entries, mPosition 4
     * and next gives 5, which wraps to 0; mPosition 0 and previous gives -1, which wraps to 4. An
     * entry whose bitmap fails to load is removed from mWpContents. For next, the same index then
     * points at the following entry; for previous, the index steps back by one. The loop ends with
     * null once the list is empty.
     */
    private List<Object> loadWallpaper(boolean loadNext) {
        long before = System.currentTimeMillis();
        Bitmap image = null;
        SinaWallpaperContent wp = null;
        List<Object> wallpaper = null;
        int size = (mWpContents != null) ? mWpContents.size() : 0;
        int pos = loadNext ? (mPosition + 1) : (mPosition - 1);

        while (size >= 1) {
            if (pos < 0 || pos >= size) {
                pos = loadNext ? 0 : (size - 1);
            }
            try {
                wp = mWpContents.get(pos);
                image = loadWallpaper(pos);
            } catch (Exception e) {
                MyLog.w(TAG, "loadWp e: " + e);
            }
            if (image != null) {
                wallpaper = new ArrayList<Object>();
                wallpaper.add(0, image);
                wallpaper.add(1, pos);
                wallpaper.add(2, wp);
                dumpLoadWpTime(before, image, wp);
                return wallpaper;
            } else {
                mWpContents.remove(pos);
                size = (mWpContents != null) ? mWpContents.size() : 0;
                // For example, size 3 with entry 1 failing: after removal size is 2, and next
                // retries index 1, which is the old index 2.
                pos = loadNext ? pos : (pos - 1);
            }
        }
        dumpLoadWpTime(before, null, null);
        return wallpaper;
    }

    /**
     * Out-of-range positions and any loading exception give null, which the caller treats as a
     * broken entry.
     */
    private Bitmap loadWallpaper(int pos) {
        Bitmap image = null;
        int size = (mWpContents != null) ? mWpContents.size() : 0;
        if (pos >= 0 && pos < size) {
            try {
                SinaWallpaperContent wp = mWpContents.get(pos);
                Uri uri = wp.getUri();
                image = mImageLoader.loadBitmap(uri);
            } catch (Exception e) {
                MyLog.w(TAG, "loadWp e: " + e);
            }
        }
        return image;
    }

    private void dumpLoadWpTime(long before, Bitmap image, SinaWallpaperContent wp) {
    }

    /**
     * Fills only the missing neighbour slots; the preload actions never change the shown image.
     */
    private void handlePreloadingWallpaper() {
        MyUtil.removeMessage(mBGHandler, WHAT_BG_PRELOAD_WALLPAPER);
        handleloadingWallpaper(ACTION_PRELOAD_PREVIOUS, false);
        handleloadingWallpaper(ACTION_PRELOAD_NEXT, false);
    }

    /**
     * Removes the first entry with the given id. The loop breaks straight after removing, so
     * iteration does not continue over the modified list.
     */
    synchronized private void removeLocalWallpaperInfo(String id) {
        for (SinaWallpaperContent wp : mWpContents) {
            if (wp == null) {
                continue;
            }
            String wpId = wp.getId();
            if (wpId != null && wpId.equals(id)) {
                try {
                    mWpContents.remove(wp);
                } catch (Exception e) {
                    MyLog.w(TAG, "rmLocalWpInfo e: " + e);
                }
                break;
            }
        }
    }

    /**
     * Order matters. Slots holding the id are cleared and the entry leaves the list before
     * SHOW_NEXT runs, so the next image can't be the deleted one. Only then is the database row
     * removed.
     */
    private void handleDeletingWallpaper(String id) {
        deleteCachedWallpaper(id);
        removeLocalWallpaperInfo(id);
        handleloadingWallpaper(ACTION_SHOW_NEXT, false);
        if (mDBHelper != null) {
            mDBHelper.deleteWallpaper(id);
        }
        MyLog.i(TAG, "deleteWp: " + id);
    }

    private void deleteCachedWallpaper(String id) {
        if (mCurrentWallpaper != null && shouldDeleteCachedWallpaper(id, mCurrentWallpaper)) {
            clearCachedWallpaper(ClearCachedWp.CURRENT);
        }
        if (mPreviousWallpaper != null && shouldDeleteCachedWallpaper(id, mPreviousWallpaper)) {
            clearCachedWallpaper(ClearCachedWp.PREVIOUS);
        }
        if (mNextWallpaper != null && shouldDeleteCachedWallpaper(id, mNextWallpaper)) {
            clearCachedWallpaper(ClearCachedWp.NEXT);
        }
    }

    /**
     * Compares the id of the entry at slot index 2; a null entry or null id never matches.
     */
    private boolean shouldDeleteCachedWallpaper(String id, List<Object> wallpaper) {
        boolean shouldDelete = false;
        SinaWallpaperContent wp = (wallpaper != null) ?
            (SinaWallpaperContent)wallpaper.get(2) : null;
        if (wp != null) {
            String wpId = wp.getId();
            if (wpId != null && wpId.equals(id)) {
                shouldDelete = true;
            }
        }
        return shouldDelete;
    }

    private enum ClearCachedWp {
        PREVIOUS,
        CURRENT,
        NEXT
    }

    /**
     * Rotates the slots and empties the one pushed off the far side. For example, show next on [P,
     * C, N] clears P and gives [C, N, null]. Show previous gives [null, P, C] after clearing N.
     * ACTION_SHOW_EMPTY clears all three.
     */
    private void updateWallpaperCachedStatus(int action) {
        switch (action) {
            case ACTION_SHOW_PREVIOUS: {
                clearCachedWallpaper(ClearCachedWp.NEXT);
                mNextWallpaper = mCurrentWallpaper;
                mCurrentWallpaper = mPreviousWallpaper;
                mPreviousWallpaper = null;
                break;
            }
            case ACTION_SHOW_NEXT: {
                clearCachedWallpaper(ClearCachedWp.PREVIOUS);
                mPreviousWallpaper = mCurrentWallpaper;
                mCurrentWallpaper = mNextWallpaper;
                mNextWallpaper = null;
                break;
            }
            case ACTION_SHOW_EMPTY: {
                clearCachedWallpaper(ClearCachedWp.PREVIOUS);
                clearCachedWallpaper(ClearCachedWp.CURRENT);
                clearCachedWallpaper(ClearCachedWp.NEXT);
                break;
            }
            default:
                break;
        }
    }

    private void clearCachedWallpaper(ClearCachedWp clearWallpaper) {
        if (clearWallpaper == ClearCachedWp.PREVIOUS) {
            if (mPreviousWallpaper != null) {
                clearCachedBitmap(mPreviousWallpaper);
                mPreviousWallpaper = null;
            }
        } else if (clearWallpaper == ClearCachedWp.CURRENT) {
            if (mCurrentWallpaper != null) {
                clearCachedBitmap(mCurrentWallpaper);
                mCurrentWallpaper = null;
            }
        } else if (clearWallpaper == ClearCachedWp.NEXT) {
            if (mNextWallpaper != null) {
                clearCachedBitmap(mNextWallpaper);
                mNextWallpaper = null;
            }
        }
    }

    /**
     * Only empties the list. Any other holder of the same list sees it empty, which the size check
     * in changeSinaWallpaper relies on.
     */
    private void clearCachedBitmap(List<Object> wallpaper) {
        if (wallpaper != null) {
            wallpaper.clear();
        }
    }

    /**
     * Does nothing while disabled. Show actions load the target slot if it is empty and then
     * always call changeSinaWallpaper, which falls back to the empty state if loading failed.
     */
    private void handleloadingWallpaper(int action, boolean needReleaseWakeLock) {
        if (mEnableSinaWp) {
            boolean changeNeeded = false;
            switch (action) {
                case ACTION_SHOW_PREVIOUS: {
                    if (mPreviousWallpaper == null) {
                        mPreviousWallpaper = loadWallpaper(false);
                    }
                    changeNeeded = true;
                    break;
                }
                case ACTION_SHOW_NEXT: {
                    if (mNextWallpaper == null) {
                        mNextWallpaper = loadWallpaper(true);
                    }
                    changeNeeded = true;
                    break;
                }
                case ACTION_PRELOAD_PREVIOUS: {
                    if (mPreviousWallpaper == null) {
                        mPreviousWallpaper = loadWallpaper(false);
                    }
                    break;
                }
                case ACTION_PRELOAD_NEXT: {
                    if (mNextWallpaper == null) {
                        mNextWallpaper = loadWallpaper(true);
                    }
                    break;
                }
                default:
                    break;
            }
            if (changeNeeded) {
                changeSinaWallpaper(action, false, needReleaseWakeLock);
            }
        }
    }

    /**
     * delay lets the empty state be pushed after mEnableSinaWp is already false, as
     * handleQueryingSettings does when disabling. With no image, position becomes -1, all slots
     * clear, the UI is told after 3000 ms, and a null image is written at once. With an image, the
     * slots rotate, the UI is told at once, the image is written, the time is stamped and the next
     * change is scheduled.
     */
    private void changeSinaWallpaper(int action, boolean delay, boolean needReleaseWakeLock) {
        Bitmap wallpaper = null;
        SinaWallpaperContent wp = null;
        int nPos = -1;
        List<Object> oWallpaper = null;
        if (!mEnableSinaWp && !delay) {
            MyLog.w(TAG, "changeSinaWp Failed: " + mEnableSinaWp + ", " + delay);
        } else if (action == ACTION_SHOW_PREVIOUS || action == ACTION_SHOW_NEXT
                || action == ACTION_SHOW_EMPTY) {
            if (action == ACTION_SHOW_NEXT) {
                oWallpaper = mNextWallpaper;
            } else if (action == ACTION_SHOW_PREVIOUS) {
                oWallpaper = mPreviousWallpaper;
            } else if (action == ACTION_SHOW_EMPTY) {
                oWallpaper = null;
            }
            // Emptied slot lists have fewer than 3 elements and fall through to the empty-state
            // path.
            if (oWallpaper != null && oWallpaper.size() >= 3) {
                wallpaper = (Bitmap) oWallpaper.get(0);
                nPos = (Integer)oWallpaper.get(1);
                wp = (SinaWallpaperContent)oWallpaper.get(2);
            }
            String id = (wp != null) ? wp.getId() : "?";
            if (wallpaper == null) {
                mPosition = -1;
                updateWallpaperCachedStatus(ACTION_SHOW_EMPTY);
                updateSinaWallpaper(DELAY_TIME_UPDATE_UI);
                updateLockScreenDB(wallpaper, 0, needReleaseWakeLock);
            } else {
                mPosition = nPos;
                updateWallpaperCachedStatus(action);
                updateSinaWallpaper();
                updateLockScreenDB(wallpaper, needReleaseWakeLock);
                setSinaWpUpdatedTime();
                checkWpSchedule(CheckScheduleFrom.OTHER);
            }
        }
    }

    private void updateSinaWallpaper(int delayTime) {
        sendAction(ACTION_WALLPAPER_CHANGED, delayTime);
    }

    private void updateSinaWallpaper() {
        sendAction(ACTION_WALLPAPER_CHANGED);
    }

    /**
     * With the screen on, the write waits 3000 ms. With it off, it runs at once, since that path
     * usually holds a wake lock taken in checkWpSchedule.
     */
    private void updateLockScreenDB(Bitmap image, boolean needReleaseWakeLock) {
        updateLockScreenDB(image,
                mScreenON ? DELAY_TIME_UPDATE_LOCKSCREEN_DB : 0, needReleaseWakeLock);
    }

    /**
     * The image is saved as the lock screen wallpaper on the LSState thread (LSBGHandler) after
     * delayTime, which releases a held wake lock afterwards.
     */
    private void updateLockScreenDB(Bitmap image, int delayTime, boolean needReleaseWakeLock) {
        Message msg = Message.obtain();
        msg.what = WHAT_BG_UPDATE_LOCKSCREEN_DB;
        msg.obj = image;
        msg.arg1 = needReleaseWakeLock ? 1 : 0;
        MyUtil.sendMessage(mLSBGHandler, msg, delayTime);
    }

    /**
     * A bitmap becomes the lock-screen wallpaper with type custom; null switches the type back to
     * home. The wake lock is released only after the write.
     */
    private void handleUpdatingLockScreenDB(Bitmap image, boolean releaseWakeLock) {
        if (mWallpaperSetting != null) {
            if (image != null) {
                mWallpaperSetting.setLockScreenWallpaper(mSysContext, image, true);
                mWallpaperSetting.setWallpaperType(mSysContext, WallpaperSetting.WALLPAPER_TYPE_CUSTOM, true);
            } else {
                mWallpaperSetting.setWallpaperType(mSysContext, WallpaperSetting.WALLPAPER_TYPE_HOME, true);
            }
        }
        if (releaseWakeLock) {
            WakeLockUtil.SinaWallpaperWakeLock(mSysContext, false);
        }
    }

    /**
     * elapsedRealtime is immune to wall-clock changes, so scheduling survives time adjustments.
     */
    private void setSinaWpUpdatedTime() {
        mLastUpdateSinaWpTime = SystemClock.elapsedRealtime();
    }

    public boolean isSinaInfoVisible() {
        // Fallbacks when LSState is missing: the shortcut counts as visible, and the other two
        // states count as not showing.
        boolean ifShortcutVisible = (mLSState != null) ? mLSState.isShortcutVisible() : true;
        boolean ifBFShowing = (mLSState != null) ? mLSState.isBFContainerVisible() : false;
        boolean ifRemotePlaying = (mLSState != null) ? mLSState.isShowingMusicPlayer() : false;

        return isSinaWallpaperEnable() && ifShortcutVisible && !ifBFShowing && !ifRemotePlaying;
    }

    public boolean isSinaWallpaperEnable() {
        return mIsChinaSense && mEnableSinaWp;
    }

    /**
     * Keeps the current slot so the shown image stays available while paused.
     */
    private void handleClearingCachedWallpapers() {
        clearCachedWallpaper(ClearCachedWp.PREVIOUS);
        clearCachedWallpaper(ClearCachedWp.NEXT);
    }

    /**
     * Resets the position to -1 so the next show-next starts at index 0, and empties all three
     * slots.
     */
    private void clearSinaWpList() {
        mPosition = -1;
        if (mWpContents != null) {
            mWpContents.clear();
        }
        updateWallpaperCachedStatus(ACTION_SHOW_EMPTY);
    }

    /**
     * A negative frequency turns auto-play off. For example, going from 60000 to -1 counts as a
     * frequency change, so it notifies and reschedules, and only preloading happens. A null
     * settings row changes nothing, though the first call still notifies. Enabling triggers a list
     * query, which may be deferred. Disabling clears everything and pushes the empty state,
     * passing delay true because mEnableSinaWp is already false.
     */
    private void handleQueryingSettings(boolean restart) {
        mNeedCheckingSettings = false;
        MyUtil.removeMessage(mBGHandler, WHAT_BG_CHECK_SETTINGS);
        boolean enable = false;
        long frequency = 0;
        boolean autoPlay = false;
        SinaWallpaperDBHelper.DWSettings dwSettings = null;
        boolean needNotifySettingChanged = false;
        boolean enableChanged = false;
        boolean frequencyChanged = false;

        if (mDBHelper != null) {
            dwSettings = mDBHelper.querySettings();
        }
        if (dwSettings != null) {
            enable = dwSettings.isEnableDW();
            frequency = dwSettings.getFrequency();
            autoPlay = (frequency >= 0) ? true : false;
            if (mEnableSinaWp != enable) {
                mEnableSinaWp = enable;
                enableChanged = true;
            }
            if (mSinaWpFrequency != frequency || mIsAutoPlay != autoPlay) {
                mSinaWpFrequency = frequency;
                mIsAutoPlay = autoPlay;
                frequencyChanged = true;
            }
            MyLog.i(TAG, "querySettings: " + enable + ", "
                    + frequency + ", " + autoPlay + ", " + restart);
        }

        if (!mInitSettings || enableChanged || frequencyChanged) {
            mInitSettings = true;
            needNotifySettingChanged = true;
        }
        if (needNotifySettingChanged) {
            notifySinaSettingsChanged();
        }
        if (enableChanged) {
            if (mEnableSinaWp) {
                updateWallpaperInfo();
            } else {
                clearSinaWpList();
                /*Change sina wallpaper at first*/
                changeSinaWallpaper(ACTION_SHOW_EMPTY, true, false);
            }
        } else if (mEnableSinaWp && frequencyChanged) {
            checkWpSchedule(CheckScheduleFrom.OTHER);
        }
    }

    /**
     * The flag drops first, so loads queued behind this message find it disabled and do nothing.
     * The disabled state is then persisted and listeners are notified.
     */
    private void handleDisablingWallpaper() {
        MyLog.i(TAG, "disableWp");
        MyUtil.removeMessage(mBGHandler, WHAT_BG_DISABLE_SINA_WALLPAPER);
        mEnableSinaWp = false;
        clearSinaWpList();
        if (mDBHelper != null) {
            mDBHelper.disableWallpaper();
        }
        notifySinaSettingsChanged();
    }

    /**
     * Only persists the play style; the in-memory flag was already set by setPlayStyle.
     */
    private void handleUpdatingFrequency(boolean autoUpdate) {
        MyLog.i(TAG, "updFre: " + autoUpdate);
        if (mDBHelper != null) {
            mDBHelper.updateFrequency(autoUpdate);
        }
    }

    /**
     * pkgName is not used; the settings are simply re-read.
     */
    private void handleSinaAppUpdated(String pkgName) {
        MyUtil.removeMessage(mBGHandler, WHAT_BG_SINA_APP_UPDATED);
        handleQueryingSettings(true);
    }

    /**
     * Clears the parked flag and any duplicate request, then rebuilds from scratch. When enabled,
     * the new list's first entry is shown, because clearSinaWpList left mPosition at -1.
     */
    private void handleQueryingWallpapers() {
        MyLog.i(TAG, "queryWpInfo");
        mNeedUpdatingWallpaperInfo = false;
        MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_WALLPAPER_INFO);
        clearSinaWpList();
        if (mEnableSinaWp) {
            mWpContents = (mDBHelper != null) ? mDBHelper.queryWallpapers() : null;
            handleloadingWallpaper(ACTION_SHOW_NEXT, false);
        }
    }

    private class DWContentObserver extends ContentObserver {

        public DWContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean flag, Uri uri) {
            super.onChange(flag, uri);
            try {
                String strUri = (uri != null) ? uri.toString() : null;
                if (strUri != null
                        && (strUri.equals(mDBHelper.mUriQuerySettings.toString())
                            || strUri.equals(mDBHelper.mUriUpdateAutoLock.toString())
                            || strUri.equals(mDBHelper.mUriUpdateFrequency.toString()))) {
                    boolean ifTaskAlive = isScreenStart();
                    if (!mScreenOccluded && ifTaskAlive) {
                        long delay = mScreenON ? 500 : DELAY_TIME_UPDATE_UI;
                        checkSettings(false, delay);
                    } else {
                        mNeedCheckingSettings = true;
                    }
                }
            } catch (Exception e) {
                MyLog.i(TAG, "onChange: e: " + e);
            }
        }
    }

    private void registerReceiver() {
        if (mSinaWpReceiver != null) {
            mSinaWpReceiver.registerReceiver();
        }
        // Registered once. The broadcast is accepted only from senders holding the given
        // permission.
        if (mUserUnlockReceiver == null && mSysContext != null) {
            mUserUnlockReceiver = new UserUnlockReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
            mSysContext.registerReceiver(mUserUnlockReceiver, filter,
                    "com.htc.permission.APP_DEFAULT", null);
        }
    }

    private void unregisterReceiver() {
        if (mSinaWpReceiver != null) {
            mSinaWpReceiver.unregisterReceiver();
        }
        if (mUserUnlockReceiver != null && mSysContext != null) {
            mSysContext.unregisterReceiver(mUserUnlockReceiver);
            mUserUnlockReceiver = null;
        }
    }

    private void notifySinaSettingsChanged() {
        sendAction(ACTION_SETTING_CHANGED);
    }


    /**
     * The lock-screen write lives on mLSBGHandler; all other codes are on mBGHandler.
     */
    private void removeAllMessages() {
        MyUtil.removeMessage(mBGHandler, WHAT_BG_CHECK_SETTINGS);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_WALLPAPER_INFO);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_DELETE_WALLPAPER_DB);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_DISABLE_SINA_WALLPAPER);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_LOAD_WALLPAPER);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_PRELOAD_WALLPAPER);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_FREQUENCY);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_SINA_APP_UPDATED);
        MyUtil.removeMessage(mLSBGHandler, WHAT_BG_UPDATE_LOCKSCREEN_DB);
        MyUtil.removeMessage(mBGHandler, WHAT_BG_CLEAR_CACHED_WALLPAPER);
    }

    /**
     * The in-memory flag changes at once and is persisted on the background thread. Turning
     * auto-play on restarts the interval from now, so the first automatic change comes a full
     * period later.
     */
    public void setPlayStyle(boolean autoUpdate) {
        MyLog.i(TAG, "setPlayStyle: " + autoUpdate);
        mIsAutoPlay = autoUpdate;
        MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_FREQUENCY);
        Message msg = Message.obtain();
        if (msg != null) {
            msg.what = WHAT_BG_UPDATE_FREQUENCY;
            msg.obj = autoUpdate;
        }
        MyUtil.sendMessage(mBGHandler, msg);
        if (autoUpdate) {
            setSinaWpUpdatedTime();
        }
    }

    /**
     * Re-reads the settings each time the user unlocks.
     */
    private class UserUnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkSettings(false, 0);
        }
    }
}
