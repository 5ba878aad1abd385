/*
 * Runs a lock-screen view that shows the clock, carrier name, SIM and battery warnings, one recent
 * notification, a music panel and alarm, calendar and timer alerts, and unlocks when the user
 * drags down through the unlock area far enough. Work is split across two handlers: NonUIHandler,
 * on its own HandlerThread, runs the startup sequence, formats the time, decodes the wallpaper and
 * sends music next/previous commands, then posts UI_MSG_* codes to mUiHandler, which is the only
 * place the views are changed. Broadcast receivers and the LSState callbacks turn system events
 * into those messages. Shared flags (mIsAlarmRinging, mIsCalendarReminder, mIsTimeIsUp,
 * mIsSimCheckView, mIsBatteryInfo, mIsMusicPlaying) decide, in updateStatusViewByPriority, what
 * the reminder area shows. cleanUp must come last: it settles pending alerts at once, makes
 * mUiHandler drop later messages, then stops the thread, unbinds services, unregisters receivers
 * and recycles bitmaps.
 */
package com.htc.lockscreen;

import android.app.ActivityManagerNative;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.policy.impl.KeyguardScreenCallback;
import com.android.internal.policy.impl.KeyguardUpdateMonitor;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.android.internal.widget.LockPatternUtils;
import com.htc.dcs.DCSServiceComponent;
import com.htc.service.music.IHtcMediaPlaybackService;
import com.htc.util.media.ImageUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * Both constructors end in onConstruct. mContext, mResContext, mSymContext, mCallback and
 * mUpdateMonitor are inherited from LockScreeenClass: layouts and strings come from mResContext,
 * system services and broadcasts go through mSymContext. The LSState.StateListener methods
 * (onAlarmChange, onCalendarChange, onTimerChange, onNotifcationChange) are registered during
 * background init and only record state and post UI messages.
 */
public class HtcLockScreen extends LockScreeenClass implements LSState.StateListener {

    private static final String LOG_TAG = "HtcLockScreen";
    private static final boolean DEBUG = false;

    /************************** dimension **************************/

    final static public int HVGA = 2;
    public static final int QVGA = 1;
    public static final int WVGA = 3;
    public static final int WQVGA = 4;
    public static final int WSVGA = 5;

    /*************************HTC_Data*******************************/
    private static final boolean DEBUG_ITS = true;
    //for calendar
    private static final boolean CALENDAR_KEEP_ENABLE = true;

    /**
     * System property that names the time zone; getDateTimeFormat builds its Calendar in this zone
     * before formatting the clock and date strings.
     */
    private static final String TIMEZONE_PROPERTY = "persist.sys.timezone";

    /************************** final number **************************/

    //Notifcation Message
    public final static int MISSED_CALL = 0;
    public final static int VOICE_MAIL  = 1;
    public final static int UNREAD_MESSAGE = 2;
    public final static int UNREAD_MAIL = 3;
    public final static int SOCIAL_NETWORK = 4;
    public final static int UNKNOW = 0;

    /************************** final number **************************/
    public static final int UI_MSG_SET_CONTENT_VIEW = 1;
    public static final int UI_MSG_SET_TIME_VIEW = 2;
    public static final int UI_MSG_SET_LOCKSCREEN_READY = 3;
    public static final int UI_MSG_POST_SETUP_VIEW = 4;
    public static final int UI_MSG_POST_REFRESH_NOTICIATION_VIEW = 5;
    public static final int UI_MSG_POST_CHANGE_THEME = 6;
    public static final int UI_MSG_SET_WALLPAPER = 7;
    public static final int UI_MSG_SET_REFRESH_VIEW = 8;
    public static final int UI_MSG_SET_ALARM_RINGING = 9;
    public static final int UI_MSG_SET_LOCKSCREEN_READY_TO_SHOW = 10;
    public static final int UI_MSG_GOTO_UNLOCK_SCREEN = 11;
    public static final int UI_MSG_STOP_MUSIC = 12;
    public static final int UI_MSG_UPDATE_VIEW_POS_UP = 13;
    public static final int UI_MSG_UPDATE_VIEW_POS_DOWN = 14;
    public static final int UI_MSG_CLOSE_SCREEN_ANIM = 15;
    public static final int UI_MSG_RESUME_LOCKSCREEN = 16;
    public static final int UI_MSG_SETUP_MUSIC = 17;
    public static final int UI_MSG_INIT_MUSIC_PANEL = 18;
    public static final int UI_MSG_POST_REMOVE_NOTICIATION_VIEW = 19;
    public static final int UI_MSG_OPEN_SCREEN_ANIM = 20;
    public static final int UI_MSG_RECREATED_ME = 21;
    public static final int UI_MSG_SNOOZE_ALARM = 22;
    public static final int UI_MSG_DISMISS_ALARM = 23;
    public static final int UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT = 24;
    public static final int UI_MSG_SET_CALENDAR_REMINDER = 25;
    public static final int UI_MSG_DISMISS_CALENDAR = 26;
    public static final int UI_MSG_SNOOZE_CALENDAR = 27;
    public static final int UI_MSG_SET_TIMER_VIEW = 28;
    public static final int UI_MSG_TIMER_TIMES_UP = 29;
    public static final int UI_MSG_SNOOZE_CALENDAR_AFTER_TIME_OUT = 30;
    public static final int UI_MSG_MUSIC_SERVICE_DISCONNECTED = 31;
    public static final int UI_MSG_SNOOZE_CALENDAR_AUTOMATIC = 32;

    public static final int UI_MSG_REFRESH_DATE_TIME_DISPLAY = 33;
    public static final int UI_MSG_TIMER_TIMEOUT = 35;
    public static final int UI_MSG_SCROLLBACK = 36;

    /**
     * Private frame message of the call-declined animation; each frame reschedules it until
     * playPhoneAnimation stops.
     */
    private static final int UI_MSG_PHONE_SCREEN_ANIM = 100;

    /************************** Object **************************/
    private NonUIHandler mNonUIHandler;

    /************************** Others **************************/
    //new unlock ui
    ImageView mAlertEventIcon = null;
    Drawable mAlarmIconDrawable = null;
    Drawable mCalendarIconDrawable = null;

    Drawable mTimerIconDrawable = null;

    /**
     * Arrow images of the current alarm, calendar or timer layout; stopAlertEventArrowAnimation
     * clears their backgrounds and nulls both references.
     */
    private ImageView mAlertEventArrowImageR = null;
    private ImageView mAlertEventArrowImageL = null;

    /**
     * mAlarmAnimation is the AnimationDrawable background of the alarm icon. The two arrow
     * animations are shared by the unlock-hint arrows and the alert arrows: setArrowAnimation
     * loads them only while both are null, so whichever caller loads them first keeps them until
     * clearArrowAnimation nulls them.
     */
    AnimationDrawable mAlarmAnimation = null;
    AnimationDrawable mArrowRightAnimation;
    AnimationDrawable mArrowLeftAnimation;

    /**
     * Id and description of the ringing alarm, copied from onAlarmChange and echoed back in the
     * snooze or dismiss broadcast.
     */
    String mAlarmDescription = null;
    int mAlarmId;

    /**
     * Details of the active calendar reminder, set by onCalendarChange; mEventId is the event that
     * the snooze and dismiss broadcasts name.
     */
    String mEventWhere = null;
    String mEventDescription = null;
    long mEventId;

    private TextView mAmPm;
    private TextView mDate;
    private TextView mTime;
    private TextView mTimeShadow;

    /**
     * Static, so they are shared by every instance of this class. Seeded from mUpdateMonitor
     * during background init and updated by onRefreshBatteryInfo; the old level is compared with
     * the new one there to detect threshold crossings.
     */
    private static boolean mPluggedIn = false;
    private static int mBatteryLevel = 100;

    /************************** view **************************/
    private FrameLayout mLayout = null;

    private FrameLayout mUnlockArea = null;
    private LinearLayout mNotificationArea;
    private FrameLayout mMusicLayout = null;
    private RelativeLayout mDefaultLayout = null;
    private RelativeLayout mDeviceStatusViewLayout = null;
    private FrameLayout mWallpaperLayout = null;

    private ImageView mWallpaper = null;

    //bitmap
    private Bitmap mBmpWallpaper_Old = null;
    private Bitmap mBmpWallpaper_New = null;

    //unlock hint//
    private RelativeLayout mUnlockHint = null;
    private LinearLayout mScreenLockHint = null;
    private ImageView mArrowR = null;
    private ImageView mArrowL = null;
    private TextView mScreenLocked = null;
    private TextView mHintText = null;
    /**
     * Cover and title of the call-declined animation: the cover fades in when prepared, then fades
     * out while the title slides up.
     */
    private View m_callDelinedCover = null;
    private View m_callDelinedTitle = null;
    /**
     * Holds the single notification shown on screen. mNotificationTotal is only ever 0 or 1:
     * dumpNotificationData sets it to 1 and the removal message resets it to 0; number -1 marks
     * "nothing to show".
     */
    private NotificationInfo mNotifications;
    private int mNotificationTotal = 0;

    /************************** Constant **************************/
    static final String LOCKSCREEN_SYSTEM_ROOT_PATH = "/system/customize/resource/";
    static final String LOCKSCREEN_ROOT_PATH = "/data/misc/lockscreen";
    static final String LOCKSCREEN_SYSTEM_WALLPAPER_LANDSCAPE = "/system/customize/resource/htc_wallpaper_01_lockscreen.jpg";
    static final String LOCKSCREEN_SYSTEM_WALLPAPER_PORTRAIT = "/system/customize/resource/htc_wallpaper_01_lockscreen.jpg";

    static final String LOCKSCREEN_SYSTEM_DEFAULT_WALLPAPER_LANDSCAPE = "/system/customize/resource/htc_wallpaper_01_lockscreen.jpg";
    static final String LOCKSCREEN_SYSTEM_DEFAULT_WALLPAPER_PORTRAIT = "/system/customize/resource/htc_wallpaper_01_lockscreen.jpg";
    static final String LOCKSCREEN_DEFAULT_WALLPAPER_LANDSCAPE = "/data/misc/lockscreen/D_lock_screen_land";
    static final String LOCKSCREEN_DEFAULT_WALLPAPER_PORTRAIT = "/data/misc/lockscreen/D_lock_screen_port";

    static final String LOCKSCREEN_WALLPAPER_LANDSCAPE = "/data/misc/lockscreen/lock_screen_land";
    static final String LOCKSCREEN_WALLPAPER_PORTRAIT = "/data/misc/lockscreen/lock_screen_port";
    /**
     * Results of loadImage; loadWallpaper treats only IMAGE_UPDATED as success and moves to the
     * next path on IMAGE_NOT_FOUND.
     */
    private static final int IMAGE_UPDATED = 2;
    private static final int IMAGE_NOT_CHANGED = 1;
    private static final int IMAGE_NOT_FOUND = 0;


    /************************** final string **************************/
    static final String INTENT_ACTION_STOP_ALARM = "com.htc.intent.lockscreen.StopAlarmRinging";
    static final String INTENT_ACTION_CLEAR_CALENDAR_REMINDER = "com.htc.intent.lockscreen.ClearCalendarReminder";
    static final String INTENT_ACTION_CALENDAR_REMINDER = "com.htc.intent.action.calendar_reminder";
    static final String INTENT_ACTION_ALARM_TIME = "com.htc.intent.action.alarm_time";
    static final String INTENT_ACTION_WALLPAPER_CHANGED = "com.htc.launcher.lockscreen.WallpaperChanged";
    static final String ALARM_ID = "alarm_id";
    static final String EVENT_DESCRIPTION = "event_description";
    static final String ALARM_DESCRIPTION = "alarm_description";
    static final String ALARM_ACTION = "alarm_action";
    static final String CALENDAR_ACTION = "calendar_action";
    static final String EVENT_ID = "event_id";
    static final String EVENT_WHERE = "event_where";
    static final String TIMER_TIMES_UP = "times_up";
    static final String ACTION_TIMER_TIMEOUT = "com.htc.intent.action.timer_timeout";
    static final String ACTION_ALARM_TIMEOUT = "com.htc.intent.action.alarm_timeout";
    static final String ACTION_TIMER_TIME = "com.htc.intent.action.timer_time";

    /************************** system constant **************************/
    private static final int HTC_SCREENLOCKED_SCREEN_TIMEOUT = 15000;
    private static final int HTC_SCREENLOCKED_FADE_OUT_INT = 1;

    //new unlock feature
    static final int UNLOCK_SCREEN_FRAME_DURATION = 16;
    static final int UPDATE_VIEW_FRAME_DURATION = 2;
    private static final float MAX_ANIM_VEL = 100;
    private static final int UNLOCK_HINT_FADE_IN_TIME = 1500;
    private static final int MAXIMUM_FLING_VELOCITY = 150;

    //Unlock Screen flag
    private static boolean mIsInitFail = false;

    /**
     * Last plug value seen from ACTION_BATTERY_CHANGED, -1 when not on USB; the receiver compares
     * it with the new value so the wake lock is poked once per USB plug-in and once per unplug,
     * not on every battery broadcast.
     */
    private int mUsbplugged = -1;
    /**
     * Set by cleanUp just before uninit; from then on mUiHandler drops every message it
     * dispatches.
     */
    private boolean mDestroyLockScreenFlag = false;

    /************************** Common Component **************************/
    //Handler
    private Handler mUiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Checking the flag here, rather than in handleMessage, also drops posted Runnables,
            // so nothing queued before cleanUp can touch views that uninit has removed or bitmaps
            // it has recycled.
            if(!mDestroyLockScreenFlag) {
                super.dispatchMessage(msg);
            }
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case UI_MSG_SET_CONTENT_VIEW:
                if (mLayout != null) {
                    addView(mLayout);
                }
                break;

            case UI_MSG_SET_TIME_VIEW:
                mTime.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
                mTimeShadow.setGravity(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);

                break;

            case UI_MSG_SET_LOCKSCREEN_READY:
                // The ready flag must be set before startToShowHint, because showUnlockHit does
                // nothing while mIsLockScreenReady is false.
                mIsLockScreenReady = true;
                startToShowHint();
            break;

            case UI_MSG_POST_REFRESH_NOTICIATION_VIEW:
                refreshNotificationDisplay();
                updateHintViewByPriority();
            break;

            case UI_MSG_POST_SETUP_VIEW:
                // Lets the hint text wrap to two lines; the touch listener makes the wallpaper
                // layout consume every touch on it.
                mHintText.setMaxLines(2);

                mWallpaperLayout.setOnTouchListener(mWallpaperOnTouchListener);
            break;

            case UI_MSG_SET_REFRESH_VIEW:
                // Re-applies the carrier and battery state that the background init read from
                // mUpdateMonitor, now that views can be updated; showBatteryInfo is passed as
                // true.
                refreshCarrierInfo(mServiceStatus, mUpdateMonitor.getTelephonyPlmn(), mUpdateMonitor.getTelephonySpn());
                onRefreshBatteryInfo(true, mPluggedIn, mBatteryLevel);
                break;

            case UI_MSG_SET_ALARM_RINGING:
                // Clears any earlier alarm view before the new one is built, and nulls the
                // calendar and timer icon caches so only the alarm drawable stays cached. The
                // 10-minute wake lock keeps the screen on while the alarm rings.
                clearAlarmAnimation();
                stopAlertEventArrowAnimation();
                mIsAlarmRinging = true;
                mCalendarIconDrawable = null;
                mTimerIconDrawable = null;

                updateStatusViewByPriority();
                updateHintViewByPriority();

                mCallback.pokeWakelock(10*60*1000);
                break;

            case UI_MSG_SET_LOCKSCREEN_READY_TO_SHOW:

                // onConstruct paints the layout black; it turns transparent only now, once
                // wallpaper loading and the music panel setup are being started.
                mLayout.setBackgroundColor(Color.TRANSPARENT);// set to transparent
                // the app's own drawables and strings stand where HTC's framework ones were named by number
                mArc.setBackgroundResource(R.drawable.lockscreen_arc);
                mArcBottom.setBackgroundResource(R.drawable.lockscreen_arc_bottom);
                mArcTop.setBackgroundResource(R.drawable.lockscreen_arc_top);

                setupWallpaperView();
                setupMusicView();
                // mIsAUS comes from the sku string resource; that variant shows an extra unlock
                // hint when there is no SIM.
                if(mIsAUS) {
                    mECallHintText.setText(R.string.lockscreen_nosim_unlock_hint);
                    mECallHintText.setVisibility(View.VISIBLE);
                }
            break;

            case UI_MSG_GOTO_UNLOCK_SCREEN:
                goToUnlockScreen();
            break;

            case UI_MSG_STOP_MUSIC:
                stopMusic();
            break;

            case UI_MSG_UPDATE_VIEW_POS_DOWN:
                updateViewPosition(true);
            break;

            case UI_MSG_UPDATE_VIEW_POS_UP:
                updateViewPosition(false);
            break;

            case UI_MSG_CLOSE_SCREEN_ANIM:
                closeDrawer();
            break;

            case UI_MSG_SETUP_MUSIC:
                setupMusicControl();
            break;

            case UI_MSG_INIT_MUSIC_PANEL:
                initMusicPanel();
                // Panel setup stays on the UI thread; binding both services happens on a throwaway
                // thread. bindDcsService and bindMusicService both synchronize on mLock, and the
                // music connection later posts UI_MSG_SETUP_MUSIC back here.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        bindDcsService();
                        bindMusicService();
                    }
                };
                thread.start();
            break;

            case UI_MSG_POST_REMOVE_NOTICIATION_VIEW:
                // Resets to "nothing shown" before rescanning LSState; if another missed call,
                // voicemail or message notification remains, getNotifications refills
                // mNotifications and it is displayed instead.
                mNotificationTotal = 0;
                mNotifications.number = -1;
                mNotificationArea.removeAllViews();
                mNotificationArea.setVisibility(View.GONE);
                if(getNotifications())//if there are still some Notifications in statusbar
                {
                    refreshNotificationDisplay();
                    updateHintViewByPriority();
                }
            break;

            case UI_MSG_OPEN_SCREEN_ANIM:
                openDrawer();
            break;

            case UI_MSG_RECREATED_ME:
                recreateAll();
            break;

            case UI_MSG_SNOOZE_ALARM:
                // arg1 carries the alarm id; snoozeAlarm broadcasts the snooze, then the view
                // falls back to whatever the next priority is.
                mIsAlarmRinging = false;
                clearAlarmAnimation();
                stopAlertEventArrowAnimation();
                snoozeAlarm(msg.arg1);
                updateStatusViewByPriority();
                updateHintViewByPriority();
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
            break;

            case UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT:
                // Sent when LSState reports the alarm no longer active, so only the UI is reset
                // and no broadcast is sent.
                mIsAlarmRinging = false;
                clearAlarmAnimation();
                stopAlertEventArrowAnimation();
                updateStatusViewByPriority();
                updateHintViewByPriority();
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
            break;

            case UI_MSG_DISMISS_ALARM:
                // arg1 carries the alarm id; dismissAlarm also clears m_bAlarmDismissing.
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
                mIsAlarmRinging = false;
                clearAlarmAnimation();
                stopAlertEventArrowAnimation();
                dismissAlarm(msg.arg1);
                updateStatusViewByPriority();
                updateHintViewByPriority();
            break;

            case UI_MSG_SET_CALENDAR_REMINDER:
                // The alarm and timer icon caches are dropped so only the calendar drawable stays
                // cached while the reminder shows.
                mIsCalendarReminder = true;
                mAlarmIconDrawable = null;
                mTimerIconDrawable = null;
                updateStatusViewByPriority();
                updateHintViewByPriority();
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
            break;

            case UI_MSG_DISMISS_CALENDAR:
                stopAlertEventArrowAnimation();
                clearAlertViewIcon();
                // Uses mEventId rather than msg.arg1; the arg1 set by handleCalendar is not read
                // here.
                dismissCalendarEvent(mEventId);
                updateStatusViewByPriority();
                updateHintViewByPriority();
            break;

            case UI_MSG_SNOOZE_CALENDAR:
                // snoozeCalendarEvent with "snooze" clears mIsCalendarReminder. arg1 == 1 (key
                // press, button, timer takeover) also tears down the reminder view; arg1 0, sent
                // by onCalendarChange while an alarm rings, only broadcasts so the alarm view
                // stays.
                snoozeCalendarEvent(mEventId, "snooze");
                if(msg.arg1 == 1) {
                    stopAlertEventArrowAnimation();
                    clearAlertViewIcon();
                    updateStatusViewByPriority();
                    updateHintViewByPriority();
                }
            break;

            case UI_MSG_SNOOZE_CALENDAR_AUTOMATIC:
                // the previous event's id: mEventId already holds the new event's
                snoozeCalendarEvent((Long) msg.obj, "snooze_automatic");
                // "snooze_automatic" leaves mIsCalendarReminder set, and onCalendarChange queues
                // UI_MSG_SET_CALENDAR_REMINDER right after this message, so the view is rebuilt
                // for the new event.
                stopAlertEventArrowAnimation();
                clearAlertViewIcon();
                updateStatusViewByPriority();
                updateHintViewByPriority();
            break;

            case UI_MSG_SNOOZE_CALENDAR_AFTER_TIME_OUT:
                // "screen_off_snooze" sets mIsCalendarSnoozed and keeps mIsCalendarReminder, so
                // the reminder is still shown at the next screen-on, while later screen-offs do
                // not snooze it again until onCalendarChange clears the flag.
                snoozeCalendarEvent(mEventId, "screen_off_snooze");
                stopAlertEventArrowAnimation();
                clearAlertViewIcon();
                updateStatusViewByPriority();
                updateHintViewByPriority();
            break;

            case UI_MSG_SET_TIMER_VIEW:
                // Other alert icon caches are dropped; the timer alert also keeps the screen on
                // for 10 minutes.
                mIsTimeIsUp = true;
                mCalendarIconDrawable = null;
                mAlarmIconDrawable = null;
                updateStatusViewByPriority();
                updateHintViewByPriority();
                mCallback.pokeWakelock(10 * 60 * 1000);
            break;

            case UI_MSG_TIMER_TIMES_UP:
                // The user acknowledged the timer (OK button, screen off or unlock); clearTimer
                // broadcasts the stop.
                mIsTimeIsUp = false;
                clearTimer();
                stopAlertEventArrowAnimation();
                clearAlertViewIcon();
                updateStatusViewByPriority();
                updateHintViewByPriority();
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
            break;

            case UI_MSG_TIMER_TIMEOUT:
                // Sent when LSState reports the timer inactive; the timer was stopped elsewhere,
                // so only the view is reset.
                mIsTimeIsUp = false;
                stopAlertEventArrowAnimation();
                clearAlertViewIcon();
                updateStatusViewByPriority();
                updateHintViewByPriority();
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
            break;

            case UI_MSG_MUSIC_SERVICE_DISCONNECTED:
                // The service went away: wallpaper back, panel hidden, reminder area re-evaluated
                // now that mIsMusicPlaying was cleared by unbindMusicService.
                mWallpaperLayout.setVisibility(View.VISIBLE);
                if(mMusicLayout != null) {
                    mMusicLayout.setVisibility(View.GONE);
                }
                updateStatusViewByPriority();
            break;

            case UI_MSG_REFRESH_DATE_TIME_DISPLAY:
                refreshTimeAndDateDisplay();
            break;

            case UI_MSG_SET_WALLPAPER:
                // the wallpaper that NON_UI_MSG_LOAD_WALLPAPER loaded
                if (mBmpWallpaper_New != null && mBmpWallpaper_New != mBmpWallpaper_Old) {
                    // The old bitmap is recycled only after the ImageView holds the new one, so
                    // the view is never left pointing at a recycled bitmap.
                    mWallpaper.setImageBitmap(mBmpWallpaper_New);
                    mWallpaper.setVisibility(View.VISIBLE);
                    if (mBmpWallpaper_Old != null) {
                        mBmpWallpaper_Old.recycle();
                    }
                    mBmpWallpaper_Old = mBmpWallpaper_New;
                }
            break;

            case UI_MSG_SCROLLBACK:
                // Puts both scrolled layouts back at their rest position.
                mUiHandler.removeMessages(UI_MSG_SCROLLBACK);
                mUnlockArea.scrollTo(0, 0);
                mDefaultLayout.scrollTo(0, 0);
            break;
            case UI_MSG_PHONE_SCREEN_ANIM:
                playPhoneAnimation();
            break;
            default:

            break;
            }
        }
    };

    //for boot flow
    private boolean m_bAlarmDismissing = false;
    private boolean m_bCalendarDismissing = false;

    /****************************** snooze issue **********************************/
    TextView mSimStatusHintText = null;

    /****************************** Calendar issue **********************************/
    private boolean mIsCalendarSnoozed = false;

    /****************************** time format *****************************/
    private boolean mIs24HourFormat = false;
    private String mTimeString = null;
    private String mAmPmString = null;
    private String mDateString = null;

    /**
     * Message arg1 equal to HTC_SCREENLOCKED_FADE_OUT_INT (1) hides the hint at once; the timed
     * messages are obtained without arg1, which stays 0, so they fade out. onPause sends arg1 1.
     */
    private Handler mShowUnlockHitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HTC_SCREENLOCKED_FADE_OUT_INT) {
                boolean bFadeout = (msg.arg1 != HTC_SCREENLOCKED_FADE_OUT_INT);
                stopHintAnime(bFadeout);
            }
        }
    };

    private Handler handler = new Handler();

    // the wallpaper layout consumes all touches
    private View.OnTouchListener mWallpaperOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Tracks one pointer per gesture: m_pointId is captured on the first ACTION_DOWN, m_bPress
     * ignores further DOWNs until UP or CANCEL, and m_bWaitNext is set once that pointer
     * disappears so the rest of the gesture is ignored.
     */
    private int m_pointId = -1;
    private int m_pointIndex = -1;
    private boolean m_bPress = false;
    private boolean m_bWaitNext = false;

    // SD card state
    private BroadcastReceiver mIntentMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Media checking and unmounting both keep the screen on. On unmount with music
            // playing, mIsFoceStopMusic makes stopMusic go ahead even though the lock screen is
            // visible.
            if (action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
                if (mIsMusicPlaying) {
                    mIsFoceStopMusic = true;
                    Message msg = Message.obtain();
                    msg.what = UI_MSG_STOP_MUSIC;
                    mUiHandler.removeMessages(UI_MSG_STOP_MUSIC);
                    mUiHandler.sendMessage(msg);
                }
            }
        }
    };

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                // Only a locale change rebuilds the screen; other configuration changes leave
                // mLocale equal and are ignored.
                Locale locale = mSymContext.getResources().getConfiguration().locale;
                if (!locale.equals(mLocale)) {
                    mLocale = locale;
                    Message msg = Message.obtain();
                    msg.what = UI_MSG_RECREATED_ME;
                    mUiHandler.removeMessages(UI_MSG_RECREATED_ME);
                    mUiHandler.sendMessage(msg);
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int usbplugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // 2: plugged into USB
                if (mUsbplugged != BatteryManager.BATTERY_PLUGGED_USB && usbplugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    Log.i(LOG_TAG, "get ACTION_BATTERY_CHANGED intent - BatteryManager.BATTERY_PLUGGED_USB");
                    pokeWakelockscreen();
                    mUsbplugged = usbplugged;
                } else if (usbplugged == 0 && mUsbplugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    Log.i(LOG_TAG, "get ACTION_BATTERY_CHANGED intent - usb plug out");
                    pokeWakelockscreen();
                    mUsbplugged = -1;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Alarm first, then calendar, then timer: only the first active alert is acted on
                // per screen-off.
                if (mIsAlarmRinging) {
                    Log.i(LOG_TAG, "HtcLockScreen:press power key/screen off to snooze alarm");
                    Message msg = Message.obtain();
                    msg.arg1 = mAlarmId;
                    msg.what = UI_MSG_SNOOZE_ALARM;
                    mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT);
                    mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM);
                    mUiHandler.sendMessage(msg);
                } else if (mIsCalendarReminder) {
                    if (!mIsCalendarSnoozed) {
                        Message msg = Message.obtain();
                        msg.what = UI_MSG_SNOOZE_CALENDAR_AFTER_TIME_OUT;
                        mUiHandler.removeMessages(UI_MSG_SNOOZE_CALENDAR_AFTER_TIME_OUT);
                        mUiHandler.sendMessage(msg);
                    }
                } else if (mIsTimeIsUp) {
                    Message msg = Message.obtain();
                    msg.what = UI_MSG_TIMER_TIMES_UP;
                    mUiHandler.sendMessage(msg);
                }
            } else if (action.equals(INTENT_ACTION_WALLPAPER_CHANGED)) {
                Log.i(LOG_TAG, "get INTENT_ACTION_WALLPAPER_CHANGED");
                // Decoding runs on the background thread; NonUIHandler posts UI_MSG_SET_WALLPAPER
                // only if a file loaded.
                Message msg = mNonUIHandler.obtainMessage();
                msg.what = NonUIHandler.NON_UI_MSG_LOAD_WALLPAPER;
                mNonUIHandler.sendMessage(msg);
            }
        }
    };

    /******************************Constructor and Uninit**********************************/

    public HtcLockScreen(Context SymContext, Configuration DefaultPlugConfig, LockPatternUtils LockUtils, KeyguardUpdateMonitor UpdateMonitor, KeyguardScreenCallback m_callback, Context ResourceContext) {
        super(SymContext, DefaultPlugConfig, LockUtils, UpdateMonitor, m_callback, ResourceContext);
        onConstruct();
    }

    public HtcLockScreen(Context SymContext, LockPatternUtils LockUtils, KeyguardUpdateMonitor UpdateMonitor, KeyguardScreenCallback m_callback, Context c) {
        super(SymContext, LockUtils, UpdateMonitor, m_callback, c);
        onConstruct();
    }

    /**
     * Order matters: views are found before the background thread starts, because its init sends
     * UI messages that use them. If inflation throws, the method returns before any view lookup or
     * thread start.
     */
    public void onConstruct() {
        if (DEBUG||DEBUG_ITS) Log.i(LOG_TAG, "HtcLockScreen:constructor start!");

        m_bLockScreen = true;

        // Inflate layout based on current configuration
        try {
            mLayout = (FrameLayout) LayoutInflater.from(mResContext).inflate(R.layout.htc_keyguard_screen_lock, null, true);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Resources Not Found, inflate layout fail: " + e);
            e.printStackTrace();
            return;
        }

        if (mLayout != null) {
            addView(mLayout);
            // Stays black until UI_MSG_SET_LOCKSCREEN_READY_TO_SHOW makes it transparent.
            mLayout.setBackgroundColor(Color.BLACK);// set to black

        } else {
            Log.e(LOG_TAG, "HtcLockScreen:constructor layout not found!");
        }
        findAllViewById();

        if (DEBUG||DEBUG_ITS) Log.i(LOG_TAG, "HtcLockScreen:constructor view init ok!");

        mNonUIThread = new HandlerThread("HtcLockScreenNonUIThread");
        mNonUIThread.start();
        mHandlerLooper = mNonUIThread.getLooper();
        mNonUIHandler = new NonUIHandler(mHandlerLooper);

        Message msg = mNonUIHandler.obtainMessage();
        msg.what = NonUIHandler.NON_UI_MSG_LOCKSCREEN_INIT;
        // All heavy setup (file system, system services, receivers, notification scan) runs in
        // initLockscreenInNonUIThread on the new thread.
        mNonUIHandler.sendMessage(msg);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Focus is kept on this view so onKeyDown receives hardware keys; descendants are blocked
        // from taking it.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Priority of the constructing thread; removeMusicControlPanel and clearAlarmAnimation
        // restore it after the music panel or alert arrows raised it to
        // THREAD_PRIORITY_FOREGROUND.
        mMyPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
    }


    /**
     * Runs on the background thread. It reads device state, then posts the UI steps in order: time
     * view, setup view, ready-to-show, ready, refresh, and after a one-second pause the first
     * notification. Each mStopThreadFlag check lets stopThread abandon setup between steps.
     */
    public void initLockscreenInNonUIThread() {
        Message msg = null;

        //create lockscreen wallpaper root directory, return if already exist
        File lockscreenRoot = new File(LOCKSCREEN_ROOT_PATH);
        // Creates the wallpaper directory on first run with mode 0777; -1 is passed for the owner
        // and group arguments.
        if(!lockscreenRoot.exists()) {
            lockscreenRoot.mkdirs();
            FileUtils.setPermissions(LOCKSCREEN_ROOT_PATH, 0777, -1, -1);
        }

        if (mStopThreadFlag) return;

        // Snapshot of battery, SIM, service and locale; later callbacks keep these fields current.
        mBatteryLevel = mUpdateMonitor.getBatteryLevel();
        mPluggedIn = mUpdateMonitor.isDevicePluggedIn();
        mSimState = mUpdateMonitor.getSimState();
        mServiceStatus = mUpdateMonitor.getNetowrkServiceStatus();
        mLocale = mSymContext.getResources().getConfiguration().locale;
        mIsAUS = mResContext.getString(R.string.sku).equalsIgnoreCase("Asia_AUS");
        TelephonyManager telephonyManager = (TelephonyManager) mSymContext.getSystemService(Context.TELEPHONY_SERVICE);
        // On CDMA phones the SIM checks are skipped: isSimMissed and refreshViewsWhetherSimOk both
        // require !mIsCDMA.
        mIsCDMA = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;

        Log.d(LOG_TAG, "create lock screen - mCreatedInKeyboardOpen=" + mCreatedInKeyboardOpen + ",mCreatedInPortrait=" + mCreatedInPortrait);

        mScreenHeight = (int) mContext.getResources().getDimension(R.dimen.screen_height);
        mScreenWidth = (int) mContext.getResources().getDimension(R.dimen.screen_width);

        mTopEdge = (int) mContext.getResources().getDimension(R.dimen.lockscreen_topedge_marginTop);
        //so far, we have 5 kinds of resolution, QVGA, HVGA, WVGA, WQVGA, WSVGA
        mScreenType = mScreenHeight == 320 ? QVGA : mScreenHeight == 480 ? HVGA : mScreenHeight == 800 ? WVGA :
            mScreenHeight == 400 ? WQVGA : mScreenHeight == 1024 ? WSVGA : UNKNOW;
        final ViewConfiguration configuration = ViewConfiguration.get(mSymContext);
        int touchSlop = configuration.getScaledTouchSlop();
        // Stored squared so ACTION_MOVE compares dx² + dy² against it without a square root; e.g.
        // a slop of 16 px gives 256.
        mTouchSlopSquare = touchSlop * touchSlop;

        if (mStopThreadFlag) return;
        if (mStopThreadFlag) return;

        mNotificationManager = (NotificationManager) (mSymContext
                .getSystemService(Context.NOTIFICATION_SERVICE));

        mNotifications = new NotificationInfo();
        // number -1 keeps refreshNotificationDisplay from drawing anything until
        // dumpNotificationData fills the record.
        mNotifications.number = -1;


        if (mStopThreadFlag) return;
        // sendUIMessage ignores the msg it is handed and obtains a fresh Message each time, so
        // passing the same null variable is fine.
        sendUIMessage(msg, UI_MSG_SET_TIME_VIEW);

        if (mStopThreadFlag) return;

        //setup view
        sendUIMessage(msg, UI_MSG_POST_SETUP_VIEW);
        if (mStopThreadFlag) return;
        sendUIMessage(msg, UI_MSG_SET_LOCKSCREEN_READY_TO_SHOW);
        // Runs on this thread and queues UI_MSG_REFRESH_DATE_TIME_DISPLAY, so the clock text is
        // set after the ready-to-show message.
        getDateTimeFormat();

        if (mStopThreadFlag) return;
        sendUIMessage(msg, UI_MSG_SET_LOCKSCREEN_READY);

        if (mStopThreadFlag) return;
        //Setup the receiver

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NOTIFICATION_ADD");
        filter.addAction("android.intent.action.NOTIFICATION_REMOVE");
        filter.addAction("android.intent.action.NOTIFICATION_UPDATE");
        filter.addAction(INTENT_ACTION_WALLPAPER_CHANGED);

        // add for multi language
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        //screen OFF
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if(isChina()){
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }

        // Android 14 and later want receivers of other apps' broadcasts marked exported
        mSymContext.registerReceiver(mIntentReceiver, filter, Context.RECEIVER_EXPORTED);
        //register SD card

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter1.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter1.addAction(Intent.ACTION_MEDIA_CHECKING);
        // Media broadcasts carry a file: data URI, and an IntentFilter with a data scheme is
        // needed to match them.
        filter1.addDataScheme("file");
        mSymContext.registerReceiver(mIntentMediaReceiver, filter1, Context.RECEIVER_EXPORTED);

        mIsRegisterReceiver = true;
        // From here LSState delivers alarm, calendar, timer and notification changes to the
        // StateListener methods of this class.
        LSState.getInstance().register(mSymContext);
        LSState.getInstance().setCallBack(this);
        if (mStopThreadFlag) return;
        sendUIMessage(msg, UI_MSG_SET_REFRESH_VIEW);
        if (mStopThreadFlag) return;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Scans LSState's notification list on this thread; the UI refresh is posted only when a
        // qualifying notification was found.
        if (getNotifications()) {
            sendUIMessage(msg, UI_MSG_POST_REFRESH_NOTICIATION_VIEW);
        }
    }

    /**
     * Holds the same lock stopThread takes while setting mStopThreadFlag, so no UI message is
     * queued once stopping has begun. removeMessages first keeps at most one pending message of
     * each code.
     */
    private void sendUIMessage(Message msg, int uiMessage) {
        synchronized (this) {
            if (!mStopThreadFlag) {
                msg = Message.obtain();
                msg.what = uiMessage;
                mUiHandler.removeMessages(uiMessage);
                mUiHandler.sendMessage(msg);
            }
        }
    }

    private void findAllViewById()
    {
        mTime = (TextView) mLayout.findViewById(R.id.time);
        mTimeShadow =(TextView) mLayout.findViewById(R.id.time_shadow);
        mAmPm = (TextView) mLayout.findViewById(R.id.ampm);
        mDate = (TextView) mLayout.findViewById(R.id.date);

        mMusicLayout = (FrameLayout) mLayout.findViewById(R.id.music_layout);

        mDefaultLayout = (RelativeLayout) mLayout.findViewById(R.id.default_layout);

        mDeviceStatusViewLayout = (RelativeLayout) mLayout.findViewById(R.id.reminder_layout);

        mNotificationArea = (LinearLayout) mLayout.findViewById(R.id.notifications);

        mWallpaperLayout = (FrameLayout) mLayout.findViewById(R.id.wallpaper_layout);
        mWallpaper = (ImageView) mLayout.findViewById(R.id.wallpaper);
        // The wallpaper ImageView stays hidden until UI_MSG_SET_WALLPAPER gives it a bitmap.
        mWallpaperLayout.setBackgroundResource(R.color.transparent);
        mWallpaper.setVisibility(View.GONE);

        m_callDelinedCover = mLayout.findViewById(R.id.call_decline_cover);
        m_callDelinedTitle = mLayout.findViewById(R.id.call_delined_title);

        mUnlockArea = (FrameLayout) mLayout.findViewById(R.id.unlock_area);
        mUnlockHint = (RelativeLayout) mLayout.findViewById(R.id.unlock_hit);
        mScreenLockHint = (LinearLayout) mLayout.findViewById(R.id.screen_lock_hint);
        mArrowR = (ImageView) mLayout.findViewById(R.id.arrow_right);
        mArrowL = (ImageView) mLayout.findViewById(R.id.arrow_left);
        mScreenLocked = (TextView) mLayout.findViewById(R.id.screen_locked_text);
        mHintText = (TextView) mLayout.findViewById(R.id.unlock_hint_text);
        mECallHintText = (TextView) mLayout.findViewById(R.id.e_call_hint_text);

        mArc = (ImageView) mLayout.findViewById(R.id.arc);
        mArcTopArea = (RelativeLayout) mLayout.findViewById(R.id.arc_top_area);
        mArcTop = (ImageView) mLayout.findViewById(R.id.arc_top);
        mOperatorPlmn = (TextView) mLayout.findViewById(R.id.operator_name);
        mOperatorSpn = (TextView) mLayout.findViewById(R.id.operator_spn);
        mArcBottom = (ImageView) mLayout.findViewById(R.id.arc_bottom);

        if (mHintText == null) Log.e(LOG_TAG, " what's wrong");
    }

    /**
     * Loads the two arrow animations only when neither is loaded. On failure, including
     * OutOfMemoryError, the fields may stay null, and callers check for null before start().
     */
    private void setArrowAnimation(ImageView arrowL, ImageView arrowR){
        if (mArrowRightAnimation == null && mArrowLeftAnimation == null) {
            try {
                arrowR.setBackgroundResource(R.anim.arrow_animation);
                mArrowRightAnimation = (AnimationDrawable) arrowR.getBackground();

                arrowL.setBackgroundResource(R.anim.arrow_animation);
                mArrowLeftAnimation = (AnimationDrawable) arrowL.getBackground();
            }catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, " setArrowAnimation fail");
            }catch (Exception e) {
                Log.e(LOG_TAG, " setArrowAnimation fail");
            }
        }
    }

    /**
     * Nulls both shared animation fields so the next setArrowAnimation reloads them; when either
     * view is null nothing is cleared.
     */
    private void clearArrowAnimation(ImageView arrowL, ImageView arrowR){
        if(arrowR !=null && arrowL != null){
            try{
                arrowR.clearAnimation();
                arrowR.setBackgroundDrawable(null);
                mArrowRightAnimation = null;
                arrowL.clearAnimation();
                arrowL.setBackgroundDrawable(null);
                mArrowLeftAnimation = null;
            }catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, " clear setArrowAnimation fail");
            }catch (Exception e) {
                Log.e(LOG_TAG, " clear setArrowAnimation fail");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignored until the system is ready. Any non-DPAD key snoozes a ringing alarm, or a
        // calendar reminder with arg1 1 so its view is also removed. Returns false so the key is
        // still passed on.
        if(ActivityManagerNative.isSystemReady()){
            Message msg = Message.obtain();
            // if press arrow key to go out Lockscreen, may cause some issue for PHONE app

            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                    && keyCode != KeyEvent.KEYCODE_DPAD_UP
                    && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                    && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)  {
                if (mIsAlarmRinging) {
                    if (DEBUG||DEBUG_ITS) Log.i(LOG_TAG, "Press any key to snooze alarm. keyCode:" + keyCode);
                    mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
                    msg.arg1 = mAlarmId;
                    msg.what = UI_MSG_SNOOZE_ALARM;
                    mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM);
                    mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT);
                    mUiHandler.sendMessage(msg);
                } else if (mIsCalendarReminder) {
                    Log.i(LOG_TAG, "Press any key to snooze calendar. keyCode:" + keyCode);
                    msg.arg1 = 1;
                    msg.what = UI_MSG_SNOOZE_CALENDAR;
                    mUiHandler.sendMessage(msg);
                }
            }
        }
        return false;
    }

    private void goToUnlockScreen() {
        goToUnlockScreen(true);
    }

    /**
     * Unlock gesture path: with bDoDismiss, a ringing alarm is marked for dismissal, or a calendar
     * reminder when no alarm rang; handleAllAlert then queues dismiss or snooze messages. Example:
     * alarm and calendar both active gives alarm dismissed, calendar snoozed. The keyboard path
     * passes false, so every alert is snoozed.
     */
    private void goToUnlockScreen(boolean bDoDismiss) {
        // press unlock
        stopPhoneAnimation();
        if (bDoDismiss) {
            boolean bDismissOne = false;
            // handle alarm
            if (mIsAlarmRinging) {
                m_bAlarmDismissing = true;
                bDismissOne = true;
            }
            // handle calendar
            if (mIsCalendarReminder) {
                Message.obtain();
                if (!bDismissOne) {
                    m_bCalendarDismissing = true;
                }
            }
        }
        handleAllAlert(false);
        // go to unlock screen
        if (stuckOnLockScreenBecauseSimMissing()) {// don't allow an e-call from
            // lock screen
            mCallback.takeEmergencyCallAction();
        } else {
            mCallback.goToUnlockScreen();
        }
    }

    /**
     * bRightNow true (from cleanUp) sends the broadcasts synchronously, because mUiHandler drops
     * everything once mDestroyLockScreenFlag is set; false queues messages that also update the
     * views.
     */
    private void handleAllAlert(boolean bRightNow) {
        Log.i(LOG_TAG, "handleAllAlert");
        if (mIsAlarmRinging) {
            handleAlarm(bRightNow);
        }
        if (mIsCalendarReminder) {
            handleCalendar(bRightNow);
        }
        if (mIsTimeIsUp) {
            handleTimer(bRightNow);
        }
    }

    private void handleAlarm(boolean bRightNow) {
        if (mIsAlarmRinging) {
            // Pending alarm messages are removed first so the same alarm is not snoozed or
            // dismissed twice.
            mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM);
            mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT);
            mUiHandler.removeMessages(UI_MSG_DISMISS_ALARM);
            if (bRightNow) {
                if (m_bAlarmDismissing) {
                    dismissAlarm(mAlarmId);
                } else {
                    snoozeAlarm(mAlarmId);
                }
            } else {
                Message msg = Message.obtain();
                msg.arg1 = mAlarmId;
                if (m_bAlarmDismissing) {
                    msg.what = UI_MSG_DISMISS_ALARM;
                    mUiHandler.sendMessage(msg);
                } else {
                    msg.what = UI_MSG_SNOOZE_ALARM;
                    mUiHandler.sendMessage(msg);
                }
            }

        }
    }

    private void handleCalendar(boolean bRightNow) {
        if (mIsCalendarReminder) {
            mUiHandler.removeMessages(UI_MSG_SNOOZE_CALENDAR);
            mUiHandler.removeMessages(UI_MSG_DISMISS_CALENDAR);
            if (bRightNow) {
                if (m_bCalendarDismissing) {
                    dismissCalendarEvent(mEventId);
                } else {
                    snoozeCalendarEvent(mEventId, "snooze");
                }
            } else {
                Message msg = Message.obtain();
                if (m_bCalendarDismissing) {
                    msg.arg1 = 1;
                    msg.what = UI_MSG_DISMISS_CALENDAR;
                } else {
                    // The snooze message leaves arg1 at 0, so UI_MSG_SNOOZE_CALENDAR only
                    // broadcasts and clears mIsCalendarReminder without rebuilding the reminder
                    // view.
                    msg.what = UI_MSG_SNOOZE_CALENDAR;
                }
                mUiHandler.sendMessage(msg);
            }
        }
    }

    private void handleTimer(boolean bRightNow) {
        if (mIsTimeIsUp) {
            // A pending acknowledge is replaced so clearTimer's broadcast goes out once.
            mUiHandler.removeMessages(UI_MSG_TIMER_TIMES_UP);

            if (bRightNow) {
                clearTimer();
            } else {
                Message msg = Message.obtain();
                msg.what = UI_MSG_TIMER_TIMES_UP;
                mUiHandler.sendMessage(msg);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // callbacks
    ///////////////////////////////////////////////////////////////////////////

    public void onRefreshCarrierInfo(int serviceStatus, CharSequence plmn, CharSequence spn) {
        Log.i(LOG_TAG, "onRefreshCarrierInfo");
        // When mIsInitFail is set the whole screen is rebuilt instead of refreshing the text.
        // Otherwise the new service status and SIM state are stored and the music panel hint is
        // updated, since it depends on whether the SIM is missing.
        if (mIsInitFail) {
            recreateAll();
            mIsInitFail = false;
        } else {
            mServiceStatus = serviceStatus;
            mSimState = mUpdateMonitor.getSimState();
            refreshCarrierInfo(serviceStatus, plmn, spn);

            mSpn = spn;
            // update music control view for sim locked issue and refresh when screen is off
            if (mMediaPanel != null) {
                mMediaPanel.refreshLayout();
                setMusicPanelHint();

            }
        }
    }

    /**
     * Trims the names, clears the operator fields, then fills them unless airplane mode is on. For
     * CDMA or a ready SIM: status 0 shows the PLMN, with the SPN on a second line whose area
     * padding is removed, or the SPN alone; 2 clears the text; 4 shows the search-network string;
     * 1 and any other value show out-of-service. SIM-problem views are then re-evaluated.
     */
    private void refreshCarrierInfo(int serviceStatus, CharSequence plmn, CharSequence spn) {
        if (DEBUG_ITS || DEBUG) Log.i(LOG_TAG, "-----refreshCarrierInfo plmn=" + plmn + ",spn=" + spn + ", service=" + serviceStatus);

        mServiceStatus = serviceStatus;

        //trim leading and trailing spaces of plmn and spn
        plmn = clearFrontEndSpace(plmn);
        spn = clearFrontEndSpace(spn);

        if (mOperatorPlmn != null && mOperatorSpn != null) {
            mOperatorPlmn.setText("");
            clearSpnName();
        }

        // flight mode on: should not display the operator
        if (Settings.System.getInt(mSymContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) > 0) {

            mIsAirPlaneMode = true;

        } else {
            mIsAirPlaneMode = false;
            if (mIsCDMA || mSimState == IccCardConstants.State.READY) {
                if (mOperatorPlmn != null && mOperatorSpn != null && mArcTopArea != null) {
                    if(serviceStatus == 0) {
                        if(plmn != null)
                        {
                            mOperatorPlmn.setText(plmn);

                            if(spn != null) {
                                mArcTopArea.setPadding(0, 0, 0, 0);
                                mOperatorSpn.setText(spn);
                            }
                        }
                        else if(spn != null) {
                            clearSpnName();
                            mOperatorPlmn.setText(spn);
                        }
                    } else if (serviceStatus == 2) {
                        clearSpnName();
                        mOperatorPlmn.setText("");

                    }else if (serviceStatus == 4) {
                        mOperatorPlmn.setText(R.string.lockscreen_search_network);
                    } else if (serviceStatus == 1) {
                        mOperatorPlmn.setText(R.string.lockscreen_carrier_out_of_service);
                    } else {
                        mOperatorPlmn.setText(R.string.lockscreen_carrier_out_of_service);
                    }
                }
            }
        }
        refreshViewsWhetherSimOk();
    }

    /**
     * Trims only the ' ' character at both ends. Example: "  Foo Bar " has its first non-space at
     * index 2 and last at 8, so subSequence(2, 9) gives "Foo Bar". Null, empty and all-space input
     * are returned unchanged.
     */
    private CharSequence clearFrontEndSpace(CharSequence cs) {
        if (cs == null)
            return cs;
        int csLength = cs.length();
        if (csLength <= 0)
            return cs;
        int startIndex = -1;
        for (int i = 0; i < csLength; i++) {
            if (' ' != cs.charAt(i)) {
                startIndex = i;
                break;
            }
        }
        if (startIndex < 0)
            return cs;
        int end = (csLength - 1);
        for (int i = end; i >= startIndex; i--) {
            if (' ' != cs.charAt(i)) {
                end = i + 1;
                break;
            }
        }
        if (startIndex > end)
            return cs;
        return cs.subSequence(startIndex, end);
    }

    private void clearSpnName(){
        // Used whenever the SPN line is empty: restores the top padding that the two-line layout
        // removed, 15 px on QVGA and 20 px otherwise.
        mArcTopArea.setPadding(0, mScreenType == QVGA ? 15 : 20, 0, 0);
        mOperatorSpn.setText("");
    }

    /**
     * Sets mIsSimCheckView for a GSM phone whose SIM is absent, locked, failed, expired, IMEI
     * locked, or ready with service status 2, and forces it false in airplane mode. The reminder
     * area is rebuilt only once the screen is ready and no alert is showing, so an alert view is
     * not replaced by a SIM view.
     */
    protected void refreshViewsWhetherSimOk() {
        // regain the control of "no sim/puk required" hint and unlock hint

        if (DEBUG_ITS)  Log.i(LOG_TAG, "-----refreshViewsWhetherSimOk -----: " + mSimState);

        mIsSimCheckView = false;

        //bottom txt
        if (!mIsCDMA && (mSimState == IccCardConstants.State.ABSENT
                || mSimState == IccCardConstants.State.PIN_REQUIRED
                || mSimState == IccCardConstants.State.NETWORK_LOCKED
                || mSimState == IccCardConstants.State.PUK_REQUIRED
                || mSimState == IccCardConstants.State.ICC_FAIL
                || mSimState == IccCardConstants.State.IMEI_LOCKED
                || mSimState == IccCardConstants.State.ICC_EXPIRED
                || (mSimState == IccCardConstants.State.READY && mServiceStatus == 2)
        )  ) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");//just clear operator name, not spn
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);
        }
        //the status view is only updated once the lock screen is ready
        if(!mIsLockScreenReady) return;
        if (!mIsAlarmRinging && !mIsCalendarReminder && !mIsTimeIsUp) updateStatusViewByPriority();
    }
    /**
     * check sim card whether is ready for customized reason
     */
    private boolean customizeSimCheckView(){
        return mIsSimCheckView;
    }
    /**
     * update device status view by priority
     */
    private void updateStatusViewByPriority(){
        if (DEBUG_ITS)  Log.i(LOG_TAG,  "updateStatusViewByPriority, mIsSimCheckView = " + mIsSimCheckView
                + ", mIsBatteryInfo = " + mIsBatteryInfo + ", mIsMusicPlaying = " + mIsMusicPlaying
                + ", mIsAirPlaneMode = " + mIsAirPlaneMode);
        boolean bSimCheckView = customizeSimCheckView();

        //for AlartEventViews,[snooze & cancel]
        if (mIsAlarmRinging) {
            removeMusicControlPanel();
            createAlarmRingingView(mAlarmDescription);
        } else if (mIsCalendarReminder) {
            removeMusicControlPanel();
            createAlertEventView(EVENT_DESCRIPTION, mEventDescription, mEventWhere);
        } else if (mIsTimeIsUp) {
            removeMusicControlPanel();
            createAlertEventView(TIMER_TIMES_UP, mResContext.getResources().getString(R.string.time_up), null);
        }

        //for the normal view
        else if (bSimCheckView && !isSimMissed()) {
            if (mIsAirPlaneMode && mSimState == IccCardConstants.State.ABSENT) {
                if (mIsMusicPlaying || mIsBatteryInfo) {
                    if (mIsBatteryInfo) {
                        removeMusicControlPanel();
                        createBatteryView();
                    } else {
                        if(mDeviceStatusViewLayout != null && mIsMusicPlaying)
                        {
                            mDeviceStatusViewLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    removeMusicControlPanel();
                    createSimStatusView(-1, R.drawable.icon_airplane_mode, R.string.lockscreen_airplane_mode_on, (mIsAUS?R.string.lockscreen_unlock_hint:-1));
                }

            } else {
                removeMusicControlPanel();
                updateSimStatusIcon();
            }
        } else if (mIsBatteryInfo) {
            removeMusicControlPanel();
            createBatteryView();
        }

        else if (mIsMusicPlaying) {
            // Music takes the area: the reminder layout is hidden, the panel shown, and the UI
            // thread raised to foreground priority once until removeMusicControlPanel restores it.
            if(mDeviceStatusViewLayout != null)
            {
                mDeviceStatusViewLayout.setVisibility(View.INVISIBLE);
            }
            if(!mIsThreadPriorityChanged) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                mIsThreadPriorityChanged = true;
            }
            if(mMusicLayout != null)
            {
                mMusicLayout.setVisibility(View.VISIBLE);
            }

        }

        else if (mIsAirPlaneMode) {
            removeMusicControlPanel();

            createSimStatusView(-1, R.drawable.icon_airplane_mode, R.string.lockscreen_airplane_mode_on, (mIsAUS?R.string.lockscreen_unlock_hint:-1));
        } else if (bSimCheckView && isSimMissed()) {

            removeMusicControlPanel();
            updateSimStatusIcon();
        }
        else {//clear all bottom viewbar

            clearAlertViewIcon();

            // Nothing to show: icon and views are dropped and the hint area recomputed so
            // notifications or the AUS hint can take the space.
            mDeviceStatusViewLayout.removeAllViews();
            mDeviceStatusViewLayout.setVisibility(View.GONE);
            mSimStatusHintText = null;
            removeMusicControlPanel();
            updateHintViewByPriority();
        }
    }

    /**
     * Only unplugged levels produce a view: 0 to 4 shows the empty-battery icon, 5 to 14 the low
     * one, e.g. 10 gives the low icon. A missing SIM adds its instruction as the hint.
     */
    private void createBatteryView() {
        int hint_id = -1;
        if (isSimMissed()) {
            hint_id = R.string.lockscreen_missing_sim_instructions;
        }

        if (mBatteryLevel <= 4 && !mPluggedIn) {
            createSimStatusView(R.string.lockscreen_reminder_battery_low, R.drawable.icon_battery_empty, R.string.lockscreen_low_battery, hint_id);
        } else if (mBatteryLevel <= 14 && !mPluggedIn) {
            createSimStatusView(R.string.lockscreen_reminder_battery_low, R.drawable.icon_battery_low, R.string.lockscreen_low_battery, hint_id);
        }
    }

    /*
     * restores the thread priority and hides the music control panel
     */
    private void removeMusicControlPanel() {
        // Restores the priority only if it was raised, so repeated calls have no further effect.
        if(mIsThreadPriorityChanged)
        {
            android.os.Process.setThreadPriority(mMyPriority);
            mIsThreadPriorityChanged = false;
        }
        if(mMusicLayout != null)
        {
            mMusicLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Maps the SIM state, and for a ready SIM the service status, to an icon, message and hint,
     * and clears the operator name for locked or failed cards. The AUS variant swaps several hints
     * for its unlock hint. States not listed leave the reminder area unchanged.
     */
    private void updateSimStatusIcon() {
        if (mSimState == IccCardConstants.State.ICC_EXPIRED) {

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);

            int hint_id = R.string.expired_usim_hint;
            if (isSBM()) {
                hint_id = R.string.expired_usim_hint_sbm;
            }
            createSimStatusView(-1, R.drawable.icon_no_signal, R.string.expired_usim, hint_id);
        } else if (mSimState == IccCardConstants.State.ABSENT
                || mSimState == IccCardConstants.State.UNKNOWN) {

            int hint_id = R.string.lockscreen_missing_sim_message;
            int hint_id_hint = (mIsAUS ? R.string.lockscreen_nosim_unlock_hint:R.string.lockscreen_missing_sim_instructions);
            if (isSBM()) {
                hint_id = R.string.lockscreen_missing_sim_message_sbm;
                hint_id_hint = R.string.lockscreen_missing_sim_instructions_sbm;
            }
            createSimStatusView(-1, R.drawable.icon_no_sim, hint_id, hint_id_hint);
        }
        else if (mSimState == IccCardConstants.State.PIN_REQUIRED) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);
            createSimStatusView(-1, R.drawable.icon_locked, R.string.lockscreen_sim_locked_message, mIsAUS?R.string.lockscreen_nosim_unlock_hint:R.string.lockscreen_sim_locked_instructions);
        } else if (mSimState == IccCardConstants.State.NETWORK_LOCKED) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);

            int lockMsgId = R.string.lockscreen_network_locked_message;
            int UnlockHintId = mIsAUS?R.string.lockscreen_nosim_unlock_hint:R.string.lockscreen_sim_fail_instructions;

            if (isSBM()) {
                lockMsgId = R.string.lockscreen_network_locked_message_sbm;
                UnlockHintId = R.string.lockscreen_sim_fail_instructions_sbm;
            }
            createSimStatusView(-1, R.drawable.icon_sim_locked, lockMsgId, UnlockHintId);
        } else if (mSimState == IccCardConstants.State.PUK_REQUIRED) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);
            createSimStatusView(-1, R.drawable.icon_sim_locked, R.string.lockscreen_sim_puk_locked_message,mIsAUS?R.string.lockscreen_nosim_unlock_hint:R.string.lockscreen_sim_puk_locked_instructions);
        } else if (mSimState == IccCardConstants.State.ICC_FAIL) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);
            createSimStatusView(-1, R.drawable.icon_icc_fail, R.string.lockscreen_sim_fail_message,mIsAUS?R.string.lockscreen_nosim_unlock_hint:R.string.lockscreen_sim_fail_instructions);
        } else if (mSimState == IccCardConstants.State.IMEI_LOCKED) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);
            createSimStatusView(-1, R.drawable.icon_sim_locked, R.string.lockscreen_imei_locked_message, mIsAUS?R.string.lockscreen_nosim_unlock_hint:R.string.lockscreen_sim_fail_instructions);
        } else if (mSimState == IccCardConstants.State.READY
                && mServiceStatus == 2){
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }
            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);
            createSimStatusView(-1, R.drawable.icon_no_signal, R.string.lockscreen_limited_service, R.string.lockscreen_emergency_calls_only);

        } else if (mSimState == IccCardConstants.State.READY && mServiceStatus == 1) {

            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);

            createSimStatusView(-1, R.drawable.icon_no_service, R.string.lockscreen_carrier_out_of_service, R.string.lockscreen_emergency_calls_only);
        } else if (mSimState == IccCardConstants.State.READY && mServiceStatus == 4) {
            if (mOperatorPlmn != null && mOperatorSpn != null) {
                clearSpnName();
                mOperatorPlmn.setText("");
            }

            mIsSimCheckView = (!mIsCDMA && !mIsAirPlaneMode);

            createSimStatusView(-1, R.drawable.icon_no_signal, R.string.lockscreen_search_network, -1);
        }
    }

    /**
     * update bottom position hint view , including device status view , plug operator hint
     */
    private void updateHintViewByPriority()
    {
        // if unlock hint animation happens, should not update other hints
        if(mHintFlag) {

            if(mIsAUS) mECallHintText.setVisibility(View.INVISIBLE);
            if(mSimStatusHintText != null && (mIsSimCheckView || mIsAirPlaneMode) ) {
                mSimStatusHintText.setVisibility(View.INVISIBLE);
            }
            if(mNotificationArea != null && mNotificationTotal > 0) {
                mNotificationArea.setVisibility(View.INVISIBLE);
            }
        } else {
            // first simviews, and then notifications if no sim problems
            if (!mIsSimCheckView && !mIsAirPlaneMode
                    && !mIsAlarmRinging && !mIsCalendarReminder && !mIsTimeIsUp) {
                if(mNotificationTotal > 0) {
                    if(mIsAUS) mECallHintText.setVisibility(View.INVISIBLE);
                    if(mNotificationArea != null) mNotificationArea.setVisibility(View.VISIBLE);
                } else {
                    if(mIsAUS) mECallHintText.setVisibility(View.VISIBLE);
                    if(mNotificationArea != null)  mNotificationArea.setVisibility(View.GONE);
                    if(mSimStatusHintText != null) mSimStatusHintText.setVisibility(View.GONE);
                }
            } else {
                if(mIsAUS) mECallHintText.setVisibility(View.INVISIBLE);
                if(mNotificationArea != null && mNotificationTotal > 0) mNotificationArea.setVisibility(View.INVISIBLE);
                if(mSimStatusHintText != null) mSimStatusHintText.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Stores the new level and plug state and sets mIsBatteryInfo for an unplugged level of 14 or
     * less, matching createBatteryView's ranges. The wake lock is poked, unless an alarm rings,
     * when the level drops across 5, 10 or 15: e.g. 15 to 14 pokes, 14 to 13 does not.
     */
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel) {
        Log.d(LOG_TAG, "onRefreshBatteryInfo showBatteryInfo:" + showBatteryInfo + "pluggedIn:" + pluggedIn + "batteryLevel:" + batteryLevel);
        Log.d(LOG_TAG, "onRefreshBatteryInfo currentData mPluggedIn:" + mPluggedIn + "mBatteryLevel:" + mBatteryLevel);
        boolean needToPokeWakeLock = false;

        //if plug in charger, poke the wake lock
        if(!isChina()) {
            // needToPokeWakeLock is true exactly when the plugged state differs from the stored
            // one.
            if(mPluggedIn == pluggedIn && (mPluggedIn == pluggedIn || pluggedIn || batteryLevel > 14)) {
                needToPokeWakeLock = false;
            } else {
                needToPokeWakeLock = true;
            }
        }
        //snooze support
        if(!mIsAlarmRinging
                && (mBatteryLevel >= 5 && batteryLevel <= 4
                        || mBatteryLevel >= 10 && batteryLevel <= 9
                        || mBatteryLevel >= 15 && batteryLevel <= 14
                        || needToPokeWakeLock)) {
            mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
        }
        mBatteryLevel = batteryLevel;
        mPluggedIn = pluggedIn;

        if (batteryLevel <= 14 && !pluggedIn) {
            mIsBatteryInfo = true;
        } else {
            mIsBatteryInfo = false;
        }

        //the status view is only updated once the lock screen is ready
        if(!mIsLockScreenReady) return;
        // Compared against the old fields before they are overwritten; the view is only rebuilt
        // once ready and with no alert showing.
        if (!mIsAlarmRinging && !mIsCalendarReminder && !mIsTimeIsUp) updateStatusViewByPriority();
    }

    /**
     * Stops both arrow animations and releases the alert arrow views; later alert layouts set new
     * ones.
     */
    private void stopAlertEventArrowAnimation() {
        if (mArrowRightAnimation != null) {
            mArrowRightAnimation.stop();
        }
        if (mArrowLeftAnimation != null) {
            mArrowLeftAnimation.stop();
        }
        clearArrowAnimation(mAlertEventArrowImageL,mAlertEventArrowImageR);
        mAlertEventArrowImageL = null;
        mAlertEventArrowImageR = null;
    }

    /**
     * Loads the shared arrow animations if needed and raises the UI thread to foreground priority,
     * which clearAlarmAnimation or removeMusicControlPanel later restores.
     */
    private void startAlertEventArrowAnimation() {
        setArrowAnimation(mAlertEventArrowImageL,mAlertEventArrowImageR);
        if ((mArrowRightAnimation != null)) {
            mArrowRightAnimation.start();
        }
        if (mArrowLeftAnimation != null) {
            mArrowLeftAnimation.start();
        }
        if(!mIsThreadPriorityChanged) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            mIsThreadPriorityChanged = true;
        }
    }

    /**
     * Restores the thread priority, stops the alarm icon animation and empties the reminder
     * layout, so a new alert view can be inflated into it.
     */
    private void clearAlarmAnimation() {
        if(mIsThreadPriorityChanged) {
            android.os.Process.setThreadPriority(mMyPriority);
            mIsThreadPriorityChanged = false;
        }
        if (mAlarmAnimation != null) {
            mAlarmAnimation.stop();
            mAlarmAnimation = null;

        }
        if (mAlertEventIcon != null) {
            mAlertEventIcon.clearAnimation();
            mAlertEventIcon.setBackgroundDrawable(null);
            mAlertEventIcon.setImageDrawable(null);
            mAlertEventIcon = null;
        }
        if (mDeviceStatusViewLayout != null) {
            mDeviceStatusViewLayout.setVisibility(View.GONE);
            mDeviceStatusViewLayout.removeAllViews();
        }
    }
    /**
     * The timer stop broadcast carries only the TIMER_TIMES_UP action, no id.
     */
    private void clearTimer() {
        Log.i(LOG_TAG, "clearTimer - send INTENT_ACTION_STOP_ALARM");
        mIsTimeIsUp = false;
        Intent i = new Intent(INTENT_ACTION_STOP_ALARM);
        i.putExtra(ALARM_ACTION, TIMER_TIMES_UP);
        mSymContext.sendBroadcast(i);
    }

    /**
     * Clears the ringing flag and broadcasts the snooze with the alarm id and description.
     */
    private void snoozeAlarm(int alarmId) {

        Log.i(LOG_TAG, "snoozeAlarm - send INTENT_ACTION_STOP_ALARM");
        mIsAlarmRinging = false;

        Intent i = new Intent(INTENT_ACTION_STOP_ALARM);
        i.putExtra(ALARM_ID, alarmId);
        i.putExtra(ALARM_DESCRIPTION, mAlarmDescription);
        i.putExtra(ALARM_ACTION, "snooze");
        mSymContext.sendBroadcast(i);
    }

    private void dismissAlarm(int alarmId) {

        Log.i(LOG_TAG, "dismissAlarm - send INTENT_ACTION_STOP_ALARM");
        m_bAlarmDismissing = false;
        mIsAlarmRinging = false;
        Intent i = new Intent(INTENT_ACTION_STOP_ALARM);
        i.putExtra(ALARM_ID, alarmId);
        i.putExtra(ALARM_DESCRIPTION, mAlarmDescription);
        i.putExtra(ALARM_ACTION, "dismiss");
        mSymContext.sendBroadcast(i);

    }

    /**
     * Inflates alarm_ring with attachToRoot true, which returns the root, so alarmLayout is
     * mDeviceStatusViewLayout itself and the lookups search inside it. If the icon drawable cannot
     * be allocated the method returns with the layout inflated but not animated.
     */
    private void createAlarmRingingView(String description) {
        Log.i(LOG_TAG, "createAlarmAndCalendarView ");
        if (mDeviceStatusViewLayout != null) {
            clearAlarmAnimation();
            if (mDeviceStatusViewLayout.getVisibility() != View.VISIBLE) {
                mDeviceStatusViewLayout.setVisibility(View.VISIBLE);
            }

            try {
                LayoutInflater inflater = LayoutInflater.from(mResContext);
                RelativeLayout alarmLayout = (RelativeLayout) inflater.inflate(
                        R.layout.alarm_ring, mDeviceStatusViewLayout, true);

                mAlertEventIcon = (ImageView) alarmLayout.findViewById(R.id.alarm);
                //obtain alarm icon drawable for display
                try {
                    if(mAlarmIconDrawable == null){
                        mAlarmIconDrawable = mResContext.getResources().getDrawable(R.anim.alarm_animation);
                    }
                    mAlertEventIcon.setBackgroundDrawable(mAlarmIconDrawable);
                } catch (OutOfMemoryError e) {
                    Log.e(LOG_TAG, " set alarm animation fail, not enough memory");
                    mAlertEventIcon.setBackgroundDrawable(null);
                    return;
                }

                TextView des = (TextView) alarmLayout.findViewById(R.id.alert_description);

                des.setText(description);

                // The cached drawable is expected to be an animation list; a different type throws
                // ClassCastException, caught by the outer handler.
                mAlarmAnimation = (AnimationDrawable) mAlertEventIcon.getBackground();

                TextView snoozeBtnText = (TextView) alarmLayout.findViewById(R.id.snooze_button_text);
                snoozeBtnText.setText(R.string.alarm_alert_snooze_text);

                ImageView snoozeBtn = (ImageView) alarmLayout.findViewById(R.id.snooze_button);
                // The snooze button mirrors the key-press path: wake lock, pending snoozes
                // removed, one UI_MSG_SNOOZE_ALARM with the alarm id.
                snoozeBtn.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(LOG_TAG, " press snoozeBtn to snooze alarm");
                        mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
                        Message msg = Message.obtain();
                        msg.arg1 = mAlarmId;
                        msg.what = UI_MSG_SNOOZE_ALARM;
                        mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM);
                        mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT);
                        mUiHandler.sendMessage(msg);
                    }
                });

                TextView snoozeHint = (TextView) alarmLayout.findViewById(R.id.snooze_button_hint);
                // Dismissal has no button: it happens through the unlock drag, which sets
                // m_bAlarmDismissing in goToUnlockScreen.
                snoozeHint.setText(R.string.drag_to_dismiss);


                mAlarmAnimation.start();

                mAlertEventArrowImageL = (ImageView) alarmLayout.findViewById(R.id.btn_arrow_left);
                mAlertEventArrowImageR = (ImageView) alarmLayout.findViewById(R.id.btn_arrow_right);
                startAlertEventArrowAnimation();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Resources Not Found, inflate layout fail: " + e);
            }
        }
    }

    /**
     * Drops the icon's drawables and empties the reminder layout; the cached icon drawables
     * themselves are kept.
     */
    private void clearAlertViewIcon(){
        if (mAlertEventIcon != null) {
            mAlertEventIcon.setBackgroundDrawable(null);
            mAlertEventIcon.setImageDrawable(null);
            mAlertEventIcon = null;
        }

        if (mDeviceStatusViewLayout != null) {
            mDeviceStatusViewLayout.removeAllViews();
            mDeviceStatusViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Action effects: "snooze" clears mIsCalendarReminder; "screen_off_snooze" keeps it and sets
     * mIsCalendarSnoozed; "snooze_automatic" only clears mIsCalendarSnoozed. Every action
     * broadcasts the event id and action string.
     */
    private void snoozeCalendarEvent(long event_id, String action) {
        Log.i(LOG_TAG, action + " - send INTENT_ACTION_CLEAR_CALENDAR_REMINDER");
        mIsCalendarSnoozed = false;
        if ("snooze".equals(action)) {
            mIsCalendarReminder = false;
        }
        if("screen_off_snooze".equals(action)){
            mIsCalendarSnoozed = true;
        }
        Intent i = new Intent(INTENT_ACTION_CLEAR_CALENDAR_REMINDER);
        i.putExtra(EVENT_ID, event_id);
        i.putExtra(CALENDAR_ACTION, action);
        mSymContext.sendBroadcast(i);
    }

    /**
     * Clears both the dismiss mark and the reminder flag before broadcasting, so a later
     * handleCalendar finds nothing to do.
     */
    private void dismissCalendarEvent(long event_id) {
        Log.i(LOG_TAG, "dismissCalendar - send INTENT_ACTION_CLEAR_CALENDAR_REMINDER");
        m_bCalendarDismissing = false;
        mIsCalendarReminder = false;
        final Intent i = new Intent(INTENT_ACTION_CLEAR_CALENDAR_REMINDER);
        i.putExtra(EVENT_ID, event_id);
        i.putExtra(CALENDAR_ACTION, "dismiss");
        mSymContext.sendBroadcast(i);
    }

    /**
     * Calendar reminders and timers share the calendar_reminder layout; action EVENT_DESCRIPTION
     * selects the calendar branch, anything else the timer branch. As with the alarm view,
     * inflation attaches to the reminder layout and returns it.
     */
    private void createAlertEventView(String action, String description1, String description2){
        if (mDeviceStatusViewLayout != null) {
            clearAlertViewIcon();

            if (mDeviceStatusViewLayout.getVisibility() != View.VISIBLE) {
                mDeviceStatusViewLayout.setVisibility(View.VISIBLE);
            }

            try {
                LayoutInflater inflater = LayoutInflater.from(mResContext);
                RelativeLayout reminderLayout = (RelativeLayout) inflater.inflate(
                        R.layout.calendar_reminder, mDeviceStatusViewLayout, true);
                mAlertEventIcon = (ImageView) reminderLayout.findViewById(R.id.calendar_icon);

                //for timer and calendar share the same view
                TextView timerDesp = (TextView) reminderLayout.findViewById(R.id.timer_description);
                TextView des = (TextView) reminderLayout.findViewById(R.id.calendar_description1);
                TextView des2 = (TextView) reminderLayout.findViewById(R.id.calendar_description2);

                if(action.equals(EVENT_DESCRIPTION)) {
                    des.setText(description1);
                    des2.setText(description2);

                    TextView snoozeBtnText = (TextView) reminderLayout.findViewById(R.id.snooze_button_text);
                    ImageView snoozeBtn = (ImageView) reminderLayout.findViewById(R.id.snooze_button);

                    {
                        try{
                            if(mCalendarIconDrawable == null) {
                                mCalendarIconDrawable = mResContext.getResources().getDrawable(R.drawable.notifications_icon_calendar);
                            }
                            mAlertEventIcon.setBackgroundDrawable(mCalendarIconDrawable);
                        } catch (OutOfMemoryError e){
                            Log.e(LOG_TAG, " set calendar icon fail, not enough memory");
                            mAlertEventIcon.setBackgroundDrawable(null);
                            return;
                        }
                        // The calendar icon gets today's month and day drawn over it as a separate
                        // image bitmap.
                        setDateToCalendarIcon();
                    }

                    snoozeBtnText.setText(R.string.alarm_alert_snooze_text);

                    snoozeBtn.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Message msg = Message.obtain();
                            // arg1 1 makes the snooze handler also remove the reminder view.
                            msg.arg1 = 1;
                            msg.what = UI_MSG_SNOOZE_CALENDAR;
                            mUiHandler.sendMessage(msg);
                        }
                    });

                    TextView snoozeHint = (TextView) reminderLayout.findViewById(R.id.snooze_button_hint);
                    snoozeHint.setText(R.string.drag_to_dismiss);

                    mAlertEventArrowImageL = (ImageView) reminderLayout.findViewById(R.id.btn_arrow_left);
                    mAlertEventArrowImageR = (ImageView) reminderLayout.findViewById(R.id.btn_arrow_right);
                    startAlertEventArrowAnimation();
                }
                else{//for timer
                    timerDesp.setText(description1);

                    TextView snoozeBtnText = (TextView) reminderLayout.findViewById(R.id.snooze_button_text);
                    ImageView snoozeBtn = (ImageView) reminderLayout.findViewById(R.id.snooze_button);

                    {
                        try {
                            if(mTimerIconDrawable == null){
                                mTimerIconDrawable = mResContext.getResources().getDrawable(R.drawable.icon_timer);
                            }
                            mAlertEventIcon.setBackgroundDrawable(mTimerIconDrawable);
                        } catch (OutOfMemoryError e){
                            Log.i(LOG_TAG, "createAlertEventView6 ");
                            Log.e(LOG_TAG, " set timer icon fail, not enough memory");
                            mAlertEventIcon.setBackgroundDrawable(null);
                            return;
                        }
                    }

                    // The timer's button acknowledges instead of snoozing: it posts
                    // UI_MSG_TIMER_TIMES_UP, which broadcasts the stop.
                    snoozeBtnText.setText(R.string.ok);

                    snoozeBtn.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
                            Message msg = Message.obtain();
                            msg.what = UI_MSG_TIMER_TIMES_UP;
                            mUiHandler.sendMessage(msg);
                        }
                    });

                    TextView snoozeHint = (TextView) reminderLayout.findViewById(R.id.snooze_button_hint);
                    snoozeHint.setText(R.string.drag_to_dismiss);

                    mAlertEventArrowImageL = (ImageView) reminderLayout.findViewById(R.id.btn_arrow_left);
                    mAlertEventArrowImageR = (ImageView) reminderLayout.findViewById(R.id.btn_arrow_right);
                    startAlertEventArrowAnimation();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Resources Not Found, inflate layout fail: " + e);
            }

        }
    }

    /**
     * Builds a w×h ARGB bitmap from integer resources, detaching and recycling the previous one
     * first. The canvas is rotated 22° about its origin before drawing: the uppercase medium month
     * name in white, then the day in bold black at one of two positions, e.g. day 5 uses
     * alert_icon_date_x/y and day 25 the _00_ pair.
     */
    private void setDateToCalendarIcon() {
        int w = mContext.getResources().getInteger(R.integer.alert_width);
        int h = mContext.getResources().getInteger(R.integer.alert_height);

        try{
            if(mDateBmp != null) {
                mAlertEventIcon.setImageBitmap(null);
                mDateBmp.recycle();
                mDateBmp = null;
            }
            mDateBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e){
            Log.e(LOG_TAG, " set calendar icon fail");
            mDateBmp = null;
            // Without the bitmap the icon keeps its background but shows no date.
            return;
        }
        Canvas mDateCanvas = new Canvas(mDateBmp);

        //rotate canvas to fit the tilted calendar icon
        mDateCanvas.rotate(22.0f, 0, 0);
        Paint mDatePaint = new Paint();
        mDatePaint.setAntiAlias(true);
        mDatePaint.setFakeBoldText(true);

        Time mTimeToday = new Time();
        mTimeToday.set(System.currentTimeMillis());

        mDateCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mAlertEventIcon.setImageBitmap(mDateBmp);
        //draw month
        mDatePaint.setARGB(0xff, 0xff, 0xff, 0xff);
        float testSize = mContext.getResources().getInteger(R.integer.alert_icon_month_size);
        mDatePaint.setTextSize(testSize);

        String month = DateUtils.getMonthString(mTimeToday.month, DateUtils.LENGTH_MEDIUM);
        month = month.toUpperCase();
        float x = mContext.getResources().getInteger(R.integer.alert_icon_month_x);
        float y = mContext.getResources().getInteger(R.integer.alert_icon_month_y);
        mDateCanvas.drawText(month,0,month.length(), x, y, mDatePaint);
        //draw date
        testSize = mContext.getResources().getInteger(R.integer.alert_icon_date_size);
        mDatePaint.setARGB(0xff, 0x00, 0x00, 0x00);
        mDatePaint.setTextSize(testSize);
        mDatePaint.setFakeBoldText(false);
        mDatePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDatePaint.setTypeface(Typeface.DEFAULT_BOLD);

        String today = Integer.toString(mTimeToday.monthDay);
        if (today.length() == 1) {
            x = mContext.getResources().getInteger(R.integer.alert_icon_date_x);
            y = mContext.getResources().getInteger(R.integer.alert_icon_date_y);
            mDateCanvas.drawText(today,0,today.length(), x, y, mDatePaint);
        } else {
            x = mContext.getResources().getInteger(R.integer.alert_icon_date_00_x);
            y = mContext.getResources().getInteger(R.integer.alert_icon_date_00_y);
            mDateCanvas.drawText(today,0,today.length(), x, y, mDatePaint);
        }
    }

    /**
     * Replaces the reminder layout's children with sim_status_view; hint_id -1 leaves
     * mSimStatusHintText null, so no hint line is shown. updateHintViewByPriority then applies the
     * visibility rules to the new hint.
     */
    private void createSimStatusView(int title_id, int icon_id, int text_id, int hint_id) {
        if (mDeviceStatusViewLayout != null) {
            //Music view is in the lockscreen, so don't remove it firstly.

            if (mDeviceStatusViewLayout.getVisibility() != View.VISIBLE) {
                mDeviceStatusViewLayout.setVisibility(View.VISIBLE);
            }

            mSimStatusHintText = null;
            mDeviceStatusViewLayout.removeAllViews();

            try {
                LayoutInflater inflater = LayoutInflater.from(mResContext);
                RelativeLayout simStatusLayout = (RelativeLayout) inflater.inflate(
                        R.layout.sim_status_view, mDeviceStatusViewLayout, true);

                ImageView icon = (ImageView) simStatusLayout.findViewById(R.id.sim_icon);
                icon.setImageResource(icon_id);

                TextView text = (TextView) simStatusLayout.findViewById(R.id.sim_description1);
                text.setText(text_id);

                if (hint_id != -1) {
                    mSimStatusHintText = (TextView) simStatusLayout.findViewById(R.id.sim_hint_text);
                    mSimStatusHintText.setText(hint_id);
                    mSimStatusHintText.setVisibility(View.VISIBLE);
                }
                updateHintViewByPriority();
            } catch (Exception e) {
                Log.e(LOG_TAG, "createSimStatusView~ Resources Not Found, inflate layout fail: " + e);
            }
        }
    }

    public void onTimeChanged() {
        // Ignored until the screen is ready and after stopThread; formatting happens on the
        // background thread.
        if (!mStopThreadFlag&& mIsLockScreenReady) {
            Message msg = mNonUIHandler.obtainMessage();
            msg.what = NonUIHandler.NON_UI_MSG_ON_TIME_CHANGED;
            mNonUIHandler.sendMessage(msg);
        }

    }

    /**
     * Runs on the background thread. 24-hour mode uses the system time format and no AM/PM;
     * otherwise "h:mm" plus the am or pm string, e.g. 14:05 gives "2:05" and pm. The date uses the
     * system date-format setting, or "MM/dd/yy" when unset; the result is posted for display.
     */
    private void getDateTimeFormat() {
        final TimeZone tz = TimeZone.getTimeZone(SystemProperties.get(TIMEZONE_PROPERTY));
        final Calendar mCalendar = Calendar.getInstance(tz);
        mIs24HourFormat = DateFormat.is24HourFormat(mSymContext);
        if (mIs24HourFormat) {
            mTimeString = DateFormat.getTimeFormat(mSymContext).format(mCalendar.getTime());
            mAmPmString = "";
        } else {
            mTimeString = DateFormat.format("h:mm", mCalendar).toString();
            mAmPmString = (mCalendar.getTime().getHours()>=12 ? mResContext.getString(R.string.pm) :mResContext.getString(R.string.am));
        }
        final String format = Settings.System.getString(mSymContext.getContentResolver(), Settings.System.DATE_FORMAT);
        if(format != null) {
            mDateString = DateFormat.format(format, mCalendar).toString();
        } else {
            mDateString = DateFormat.format("MM/dd/yy", mCalendar).toString();
        }
        Message msg = Message.obtain();
        msg.what = UI_MSG_REFRESH_DATE_TIME_DISPLAY;
        mUiHandler.sendMessage(msg);
    }

    private void refreshTimeAndDateDisplay() {

        // Skipped if any of the four clock views was not found.
        if (mTime != null && mAmPm != null && mDate != null && mTimeShadow != null) {
            mTime.setText(mTimeString);
            mTimeShadow.setText(mTimeString);
            mAmPm.setText(mAmPmString);
            mDate.setText(mDateString);
        }
    }

    /**
     * Rebuilds the notification row from mNotifications once ready. Text uses the first line, the
     * date in brackets, then the second line: "line1\nline2" with date "9:30" gives "line1 (9:30)
     * line2"; further lines are dropped, and null text shows only "(9:30)".
     */
    private void refreshNotificationDisplay() {

        if (mNotifications != null && mNotificationArea != null && mIsLockScreenReady)
        {
            mNotificationArea.removeAllViews();
            mNotificationArea.setVisibility(View.GONE);

            // The row stays hidden here; updateHintViewByPriority decides whether to show it.
            if(mNotificationTotal > 0 && mNotifications.number >= 0) {
                try {
                    LinearLayout inflated = (LinearLayout) LayoutInflater
                            .from(mResContext).inflate(R.layout.notification_view, null, true);
                    ImageView icon = (ImageView) inflated.findViewById(R.id.notification_icon);
                    icon.setImageResource(mNotifications.iconId);

                    TextView title = (TextView) inflated.findViewById(R.id.notification_description1);
                    title.setText(mNotifications.title);
                    TextView text = (TextView) inflated.findViewById(R.id.notification_description2);
                    if(mNotifications.text == null) {
                        text.setText("(" + mNotifications.date + ")");
                    } else {
                        String s;
                        String[] tmp = mNotifications.text.split("\n");
                        if(tmp.length > 1) {
                            s = tmp[0] + " (" + mNotifications.date + ") " + tmp[1];
                        } else {
                            s = tmp[0] + " (" + mNotifications.date + ")";
                        }
                        text.setText(s);
                    }
                    mNotificationArea.addView(inflated);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Resources Not Found, inflate layout fail: " + e);
                }
            }
        }
    }

    public void onRingerModeChanged(int state) {
        Log.i(LOG_TAG, "-----onRingerModeChanged ringState="+state);
    }

    public void onSimStateChanged(IccCardConstants.State simState) {
        Log.i(LOG_TAG, "-----onSimStateChanged simState=" + simState);
        // Re-reads service status, PLMN and SPN from the monitor so the operator text matches the
        // new SIM state; when the unlock hint is visible its text is reset too, with PUK_REQUIRED
        // getting its own string.
        mSimState = simState;
        //should refresh the operator text when sim state change, especially when pin is first created
        if (mUnlockHint != null) {

            refreshCarrierInfo(mUpdateMonitor.getNetowrkServiceStatus(), mUpdateMonitor.getTelephonyPlmn(), mUpdateMonitor.getTelephonySpn());

            //if the unlock hint is already shown, the hint text should be changed as well
            if (mUnlockHint.getVisibility() == View.VISIBLE) {
                if(Settings.System.getInt(mSymContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) > 0) {
                    mHintText.setText(R.string.lockscreen_unlock_hint);
                } else if (mSimState == IccCardConstants.State.ABSENT || mSimState == IccCardConstants.State.ICC_EXPIRED) {
                    mHintText.setText(R.string.lockscreen_unlock_hint);
                } else if (mSimState == IccCardConstants.State.PUK_REQUIRED){
                    mHintText.setText(R.string.lockscreen_puk_required_unlock_hint);
                }else{
                    mHintText.setText(R.string.lockscreen_unlock_hint);
                }
            }
        }
    }

    public void onDeviceLockChange( boolean bDeviceLocked ) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // transient state
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onOrientationChange(boolean inPortrait) {
        Log.i(LOG_TAG, "onOrientationChange: inPortrait=" + inPortrait + ", mCreatedInPortrait=" + mCreatedInPortrait);
        // Any orientation change rebuilds the screen through the inherited recreateMe.
        recreateMe();
    }

    @Override
    public void onKeyboardChange(boolean isKeyboardOpen) {
        Log.i(LOG_TAG, "onKeyboardChange = "+ isKeyboardOpen);
        // Opening the keyboard leaves the lock screen only when keyguard bypass is enabled,
        // passing false so every alert is snoozed rather than dismissed.
        if (mUpdateMonitor.isKeyguardBypassEnabled()) {
            if (isKeyboardOpen) {
                goToUnlockScreen( false );
            }
        }
    }

    /**
     * Airplane mode never blocks. Otherwise blocked when the keyguard.no_require_sim property is
     * empty and the SIM is absent or expired (plus network-locked or failed under isSBM). Example:
     * property unset, SIM absent, airplane off gives true.
     */
    private boolean stuckOnLockScreenBecauseSimMissing() {
        if(mIsAirPlaneMode) return false; //still can go unlock screen
        final boolean bNeedSim = TextUtils.isEmpty(SystemProperties.get("keyguard.no_require_sim"));
        final IccCardConstants.State simState = mUpdateMonitor.getSimState();
        boolean bSimProblem = (simState == IccCardConstants.State.ABSENT || simState == IccCardConstants.State.ICC_EXPIRED);
        if (isSBM()) {
            bSimProblem = (bSimProblem || simState == IccCardConstants.State.NETWORK_LOCKED || simState == IccCardConstants.State.ICC_FAIL);
        }
        return (bNeedSim && bSimProblem);
    }

    /**
     * Runs once per showing, guarded by mHintFlag and the ready flag. The hint fades in over 1.5
     * s, its text follows airplane and SIM state, the clock and operator are hidden while it
     * shows, and a fade-out message is scheduled 5 s later; a touch while it shows pushes that to
     * 10 s.
     */
    private void showUnlockHit() {
        if(!mHintFlag && mUnlockHint != null && mIsLockScreenReady) {
            mHintFlag = true;

            Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            in.setDuration(UNLOCK_HINT_FADE_IN_TIME);
            mUnlockHint.clearAnimation();
            mUnlockHint.setAnimation(in);

            if(mUnlockHint != null && mUnlockHint.getVisibility() != View.VISIBLE)
            {
                if(Settings.System.getInt(mSymContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) > 0) {
                    mHintText.setText(R.string.lockscreen_unlock_hint);
                } else if (mSimState == IccCardConstants.State.ABSENT) {
                    mHintText.setText(R.string.lockscreen_unlock_hint);
                } else if (mSimState == IccCardConstants.State.PUK_REQUIRED){
                    mHintText.setText(R.string.lockscreen_puk_required_unlock_hint);
                } else {
                    mHintText.setText(R.string.lockscreen_unlock_hint);
                }

                mScreenLocked.setText(R.string.lockscreen_screen_locked);

                mUnlockHint.setVisibility(View.VISIBLE);
                mScreenLockHint.setVisibility(View.VISIBLE);
                mOperatorPlmn.setVisibility(View.INVISIBLE);
                mOperatorSpn.setVisibility(View.INVISIBLE);
                mAmPm.setVisibility(View.INVISIBLE);
                mTime.setVisibility(View.INVISIBLE);
                mTimeShadow.setVisibility(View.INVISIBLE);
                mDate.setVisibility(View.INVISIBLE);
                updateHintViewByPriority();
            }
            // schedule the hint fade out
            if(mShowUnlockHitHandler != null){
                mShowUnlockHitHandler.removeMessages(HTC_SCREENLOCKED_FADE_OUT_INT);
                mShowUnlockHitHandler.sendMessageDelayed(
                        mShowUnlockHitHandler.obtainMessage( HTC_SCREENLOCKED_FADE_OUT_INT ),
                        5000
                );
            }
        }
    }

    /**
     * Clears mHintFlag first so updateHintViewByPriority at the end puts SIM, notification and AUS
     * hints back, and restores the clock and operator views hidden by showUnlockHit.
     */
    private void stopHintAnime(boolean bFadeOut) {
        mHintFlag = false;
        if (mArrowRightAnimation != null) {
            mArrowRightAnimation.stop();
        }
        if (mArrowLeftAnimation != null) {
            mArrowLeftAnimation.stop();
        }
        clearArrowAnimation(mArrowL, mArrowR);

        mUnlockHint.clearAnimation();

        // do not run animation if we do not need to fade out
        if (bFadeOut) {
            Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            out.setFillAfter(true);
            mUnlockHint.startAnimation(out);
        }

        mUnlockHint.setVisibility(View.INVISIBLE);
        mScreenLockHint.setVisibility(View.INVISIBLE);

        mOperatorPlmn.setVisibility(View.VISIBLE);
        mOperatorSpn.setVisibility(View.VISIBLE);
        mAmPm.setVisibility(View.VISIBLE);
        mDate.setVisibility(View.VISIBLE);
        mTime.setVisibility(View.VISIBLE);
        mTimeShadow.setVisibility(View.VISIBLE);
        updateHintViewByPriority();
    }

    /**
     * The panel is created once and given both handlers; it stays hidden until setupMusicControl
     * finds a connected service.
     */
    private void setupMusicView() {
        if(mMediaPanel == null) {
            mMediaPanel = new MusicPanel(getContext(), this);
            mMediaPanel.setUiHandler();
            mMediaPanel.setNonUiHandler(mNonUIHandler);
        }

        mMusicLayout.removeAllViews();
        mMusicLayout.addView(mMediaPanel);
        mMusicLayout.setBackgroundResource(R.drawable.music_bg);
        mMusicLayout.setVisibility(View.GONE);

    }

    /**
     * Only queues the decode; UI_MSG_SET_WALLPAPER shows the result.
     */
    private void setupWallpaperView() {
        if(mMusicLayout != null) {
            mMusicLayout.setVisibility(View.GONE);
        }
        Message msg = mNonUIHandler.obtainMessage();
        msg.what = NonUIHandler.NON_UI_MSG_LOAD_WALLPAPER;
        mNonUIHandler.sendMessage(msg);
    }

    /**
     * Tracks the drag to unlock while letting children still get events: every return is false.
     * Nothing happens during the unlock animation, while paused, or before the system is ready.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!mIsPlayingUnlockAnimation && !mIsLockScreenOnPause && ActivityManagerNative.isSystemReady()) {

            int action = ev.getAction();
            if(action == MotionEvent.ACTION_DOWN && !m_bPress) {
                m_pointIndex = 0;
                m_pointId = ev.getPointerId(m_pointIndex);
                m_bPress = true;
                m_bWaitNext = false;

            }else if(action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                // A gesture whose pointer was lost is closed out here: the drawer animates shut
                // from mLayoutDistance at MAX_ANIM_VEL, and the drag state is reset.
                m_bPress = false;
                if(m_bWaitNext) {
                    Message msg;
                    long now = SystemClock.uptimeMillis();
                    mAnimLastTime = now;
                    mCurUpdateViewTime = now + UNLOCK_SCREEN_FRAME_DURATION;
                    mAnimDistance = mLayoutDistance;
                    mAnimVel = MAX_ANIM_VEL;

                    disableGC(true);

                    msg = Message.obtain();
                    msg.what = UI_MSG_CLOSE_SCREEN_ANIM;
                    mUiHandler.sendMessageAtTime(msg, mCurUpdateViewTime);


                    mLastY = 0;
                    mInitY = 0;
                    mStartY = 0;
                    mLastDistance = 0;
                    mLayoutDistance = 0;
                    mLastLayoutDistance = 0;

                    mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_UP);
                    mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_DOWN);
                }
            }

            if(!m_bWaitNext) {
                // Looks up the tracked pointer's index in this event; if it is gone, m_bWaitNext
                // skips the rest of the gesture.
                m_pointIndex = ev.findPointerIndex(m_pointId);
                if(m_pointIndex < 0 || m_pointIndex >= ev.getPointerCount()) {
                    //the tracked pointer is gone, wait for the next gesture
                    m_bWaitNext = true;
                }else {
                    float y = ev.getY(m_pointIndex);
                    float x = ev.getX(m_pointIndex);
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }

                    mVelocityTracker.addMovement(ev);
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(LOG_TAG, "touch ACTION_DOWN");

                        //if touch event happend ,holder pause drawer anim.
                        stopPhoneAnimation();

                        mHasTouchDownEvent = true;
                        mEventCount = 0;
                        mDeltaDistance = 0.0f;
                        mLastDistance = 0;
                        mDistance = 0;
                        mAnimDistance = 0;
                        mLastLayoutDistance = 0;

                        mAlwaysInTapRegion = true;

                        // Copy of the down event; ACTION_MOVE measures tap-region distance from
                        // it.
                        mCurrentDownEvent = MotionEvent.obtain(ev);

                        mLastConutY = ((int) ev.getY(m_pointIndex));
                        mStartUnlockY = ((int) ev.getY(m_pointIndex));
                        mStartY = mLastConutY;
                        mInitY = mLastY = mStartY;

                        mRealStartY = mStartY;
                        // The touch top of the unlock area sits 45 px below its view top, except
                        // on QVGA; a press below that line starts inside the arc.
                        if(mScreenType == QVGA)
                        {
                            mUnlockAreaTop = mUnlockArea.getTop();
                        }
                        else
                        {
                            mUnlockAreaTop = mUnlockArea.getTop()+45;
                        }

                        if (mInitY > mUnlockAreaTop) {
                            mIsTouchThroughArc = true;

                        }else {
                            mIsTouchThroughArc = false;
                        }

                        // A touch while the hint shows restarts its fade-out at 10 s; otherwise
                        // the hint appears, unless music or an alert is showing.
                        if(mHintFlag) {
                            mShowUnlockHitHandler.removeMessages(HTC_SCREENLOCKED_FADE_OUT_INT);
                            mShowUnlockHitHandler.sendMessageDelayed(
                                    mShowUnlockHitHandler.obtainMessage( HTC_SCREENLOCKED_FADE_OUT_INT ),
                                    10000
                            );
                        } else {
                            if(!mIsMusicPlaying && !mIsAlarmRinging && !mIsCalendarReminder && !mIsTimeIsUp)
                            {
                                startToShowHint();
                            }
                        }

                        bringToFront();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(LOG_TAG, "touch ACTION_UP");
                        mHasTouchDownEvent = false;

                        float mInitialVelocity;

                        boolean negative;
                        // Compute the horizontal velocity and ...

                        mVelocityTracker.computeCurrentVelocity(1000);
                        float yVel = mVelocityTracker.getYVelocity();
                        if (yVel < 0) {
                            negative = true;
                        } else {
                            negative = false;
                        }
                        float xVel = mVelocityTracker.getXVelocity();
                        if (xVel < 0) {
                            xVel = -xVel;
                        }
                        if (xVel > MAXIMUM_FLING_VELOCITY) {
                            xVel = MAXIMUM_FLING_VELOCITY;
                        }
                        mInitialVelocity = (float) Math.hypot(yVel, xVel);
                        if (negative) {
                            mInitialVelocity = -mInitialVelocity;
                        }
                        if (mInitialVelocity < mContext.getResources().getInteger(R.integer.initial_velocity)) {
                            mInitialVelocity = mContext.getResources().getInteger(R.integer.initial_velocity);
                        }

                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }

                        mAlwaysInTapRegion = true;

                        // Exec animation to open or close the drawer
                        if (mDefaultLayout != null) {
                            int mUnlockPointHeight=0;
                            int mUnlockAreaHeight=0;
                            int mMinUnlockDistance = (int) mContext.getResources().getDimension(R.dimen.lockscreen_unlock_gap);
                            int unlockAreaBottom = (int) ev.getY(m_pointIndex);
                            if (mScreenType == WVGA) {
                                mUnlockPointHeight=mScreenHeight-138;
                                mUnlockAreaHeight=mScreenHeight-118;
                            }
                            else {
                                    mUnlockPointHeight=mScreenHeight-65;
                                    mUnlockAreaHeight=mScreenHeight-45;
                            }

                            // check distance to decide if unlock screen or not
                            boolean isUnlockable = false;

                            // Unlock if the press began at or above the start limit and ended at
                            // or below the release line, e.g. WVGA start 600, end 700. Otherwise
                            // unlock if it began above the unlock area, ended inside it, and
                            // travelled more than lockscreen_unlock_gap.
                            isUnlockable = (mStartUnlockY <= mUnlockPointHeight) && (unlockAreaBottom >= mUnlockAreaHeight);

                            // also unlock if user has dragged from above the unlock area far enough into it
                            isUnlockable = isUnlockable || (mRealStartY < mUnlockAreaTop && unlockAreaBottom - mRealStartY > mMinUnlockDistance && unlockAreaBottom > mUnlockAreaTop);

                            if ( isUnlockable )  {
                                {
                                    Message msg;
                                    long now = SystemClock.uptimeMillis();
                                    mAnimLastTime = now;
                                    mCurUpdateViewTime = now + UNLOCK_SCREEN_FRAME_DURATION;
                                    mAnimDistance = mLayoutDistance;
                                    mAnimVel = mInitialVelocity;

                                    disableGC(true);

                                    msg = Message.obtain();
                                    msg.what = UI_MSG_OPEN_SCREEN_ANIM;
                                    mUiHandler.sendMessageAtTime(msg, mCurUpdateViewTime);
                                    // The opening frames run on mUiHandler; showUnlockScreen is
                                    // skipped when the SIM blocks unlocking.
                                    showUnlockScreen(true, false);
                                }
                                Log.d(LOG_TAG, "unlock animationn done");
                            } else if (mDistance > 0){// Dragging down.
                                {
                                    Message msg;
                                    long now = SystemClock.uptimeMillis();
                                    mAnimLastTime = now;
                                    mCurUpdateViewTime = now + UNLOCK_SCREEN_FRAME_DURATION;
                                    mAnimDistance = mLayoutDistance;
                                    mAnimVel = mInitialVelocity + 100;

                                    disableGC(true);

                                    msg = Message.obtain();
                                    msg.what = UI_MSG_CLOSE_SCREEN_ANIM;
                                    mUiHandler.sendMessageAtTime(msg, mCurUpdateViewTime);
                                }
                                Log.d(LOG_TAG, "up animationn done");
                            } else {
                                mUnlockArea.scrollTo(0, 0);
                                mDefaultLayout.scrollTo(0, 0);
                                Log.d(LOG_TAG, "do not match unlock conditions");
                            }
                        }

                        mLastY = 0;
                        mInitY = 0;
                        mStartY = 0;
                        mLastDistance = 0;
                        mLayoutDistance = 0;
                        mLastLayoutDistance = 0;

                        mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_UP);
                        mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_DOWN);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!mHasTouchDownEvent)
                            return false;

                        mEventCount++;

                        if (mAlwaysInTapRegion) {
                            final int deltaX = (int) (x - mCurrentDownEvent.getX());
                            final int deltaY = (int) (y - mCurrentDownEvent.getY());

                            int distance = (deltaX * deltaX) + (deltaY * deltaY);
                            if (distance > mTouchSlopSquare) {
                                mAlwaysInTapRegion = false;
                            }
                        }

                        mLastY = ((int) ev.getY(m_pointIndex));

                        // About every 20th move event, if the finger is more than 12 px from the
                        // last reference point, the wake lock is poked, except while an alarm
                        // rings.
                        if(mEventCount % 20 == 0 && Math.abs(mLastY - mLastConutY) > 12)
                        {
                            mLastConutY = mStartY;

                            if(!mIsAlarmRinging)
                            {
                                mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
                            }
                        }

                        boolean mIsTouchInArc = mLastY > mUnlockAreaTop;

                        // On first entry into the arc the origin is reset to this point. Moves
                        // within 6 px of it are ignored. Otherwise each step adds to mDistance:
                        // from mStartY 500 to 520, dis is 20 and scrollTo(0, -20) moves the area
                        // down 20 px; negative totals keep it at 0.
                        if (mIsTouchInArc) {
                            if (!mIsTouchThroughArc) {
                                mStartY = mLastY;
                                mInitY = mLastY ;
                                mIsTouchThroughArc = true;
                            }
                            else {
                                if (Math.abs(mInitY - mLastY) < 6) {
                                    mStartY = mLastY;
                                    return false;
                                } else {
                                    int dis = mLastY - mStartY;
                                    mStartY = mLastY;
                                    mDistance += dis;

                                    if (mUnlockArea != null && dis != 0) {
                                        mUnlockArea.scrollTo(0, (mDistance < 0) ? 0 : (0 - mDistance));
                                    }

                                    mLastDistance = mDistance;
                                }
                            }
                        } else {
                            // Leaving the arc upward cancels the drag: distances reset and both
                            // layouts snap back.
                            if (mIsTouchThroughArc) {
                                mDistance = 0;
                                mLayoutDistance = 0;
                                mLastLayoutDistance = 0;
                                mIsTouchThroughArc = false;

                                mUnlockArea.scrollTo(0, 0);
                                mDefaultLayout.scrollTo(0, 0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel resets every drag and unlock field and drops pending
                        // layout-position messages.
                        Log.i(LOG_TAG, "MotionEvent.CANCEL");
                        mUnlockArea.scrollTo(0, 0);
                        mDefaultLayout.scrollTo(0, 0);

                        mVelocityTracker.recycle();
                        mVelocityTracker = null;

                        mLastY = 0;
                        mInitY = 0;
                        mStartY = 0;
                        mLastDistance = 0;
                        mLayoutDistance = 0;
                        mLastLayoutDistance = 0;
                        mDeltaDistance = 0.0f;
                        mStartUnlockY = 0;
                        mUnlockAreaTop = 0;
                        mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_UP);
                        mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_DOWN);

                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the arrow animations for the unlock hint, then shows the hint, which checks readiness
     * itself.
     */
    private void startToShowHint() {
        setArrowAnimation(mArrowL, mArrowR);
        if ((mArrowRightAnimation != null)) {
            mArrowRightAnimation.start();
        }
        if (mArrowLeftAnimation != null) {
            mArrowLeftAnimation.start();
        }

        showUnlockHit();
    }

    /**
     * Keeps the newest missed call, voicemail or message notification: each one whose time is at
     * least the best so far replaces it, so on ties the later one wins. A music notification
     * triggers panel setup instead. Returns true when a qualifying notification was seen, even if
     * dumpNotificationData ignored it for a zero count.
     */
    boolean getNotifications()
    {
        boolean ret = false;
        final List<LSState.MyNotification> ntfList = LSState.getInstance().getNotifications();
        long when = 0;
        for(LSState.MyNotification ntf : ntfList) {
            if(ntf != null) {
                final String pkgName = ntf.mPackageName;
                final int id = ntf.mId;
                final Notification notification = ntf.mNotifcation;
                //Music
                int icon = -1;
                if(notification != null) icon = notification.icon;
                if(pkgName.compareTo(Const.MUSIC_PACKNAME) == 0 && id == Const.MUSIC_ID && icon > 0)
                {
                    if(!m_bMusicNTF) {
                        Log.v(LOG_TAG, "getNotifications music");
                        sendInitMusicPanelMsg();
                    }
                } else if(pkgName.compareTo(Const.PHONE_PACKNAME) == 0) {
                    //missed call
                    if(id == Const.MISSEDCALL_ID) {
                        if(notification.when >= when) {
                            when = notification.when;
                            dumpNotificationData(notification, MISSED_CALL,R.drawable.notificiation_missedcall);
                            ret = true;
                        }
                    } else if(id == Const.VOICEMAIL_ID) {//voicemail
                        if(notification.when >= when) {
                            when = notification.when;
                            dumpNotificationData(notification, VOICE_MAIL,R.drawable.notificiation_voicemail);
                            ret = true;

                        }
                    }
                } else if(pkgName.compareTo(Const.MMS_PACKNAME) == 0
                        || pkgName.compareTo("com.android.im") == 0) {//message
                    if(notification.when >= when) {
                        when = notification.when;
                        dumpNotificationData(notification, UNREAD_MESSAGE,R.drawable.notificiation_message);
                        ret = true;
                    }
                }

            }
        }

        return ret;
    }

    /**
     * Accepts a notification with a nonzero number, or any voicemail, and copies its title and
     * text from the lockscreen_title and lockscreen_text extras. The date is the time of day for
     * today, else "MM/dd/yyyy"; when is 0 leaves the previous date.
     */
    private void dumpNotificationData(Notification notification, int index, int iconID)
    {
        if(mNotifications != null && (notification.number != 0 || index == VOICE_MAIL) )
        {
            mNotificationTotal = 1;
            mNotifications.number = notification.number;
            mNotifications.iconId = iconID;
            mNotifications.title = notification.extras.getString("lockscreen_title");
            mNotifications.text = notification.extras.getString("lockscreen_text");

            if(notification.when != 0) {
                final Date date = new Date(notification.when);
                mNotifications.date = DateUtils.isToday(notification.when) ? DateFormat.getTimeFormat(mSymContext).format(date) : DateFormat.format("MM/dd/yyyy", date).toString();
            }
        }
    }

    /**
     * Marks the music notification as seen. While the call-declined animation runs the panel setup
     * waits 5 s; stopPhoneEndAnimation sends it again when that animation ends.
     */
    private void sendInitMusicPanelMsg()
    {
        m_bMusicNTF = true;
        Message msg = Message.obtain();
        msg.what = UI_MSG_INIT_MUSIC_PANEL;
        mUiHandler.removeMessages(UI_MSG_INIT_MUSIC_PANEL);

        if(m_CDAnimeState != CallDelinedAnimeState.END) // make sure CD anime is end,then handle music panel
        {
            Log.i(LOG_TAG, "sendInitMusicPanelMsg delay");
            mUiHandler.sendMessageDelayed(msg,5 * 1000);
        }else {
            mUiHandler.sendMessageAtFrontOfQueue(msg);
        }

    }

    /**
     * Order: stop the background thread and UI messages first, then remove views, release the
     * music panel and services, unregister receivers and LSState, and recycle bitmaps last, when
     * nothing will draw them.
     */
    private void uninit() {
        Log.i(LOG_TAG, "HtcLockScreen:Uninit ");

        stopThread();
        removeAllViews();

        if (mMediaPanel != null){
            mMediaPanel.uninit();
            mMediaPanel.unregisterStatusListener();

        }
        unbindDcsService();
        unbindMusicService();
        if (mIsRegisterReceiver) {
            mSymContext.unregisterReceiver(mIntentReceiver);
            mSymContext.unregisterReceiver(mIntentMediaReceiver);
            mIsRegisterReceiver = false;
        }
        LSState.getInstance().clearCallBack();

        if (mNotifications != null) {
            mNotifications = null;
        }
        if (mBmpWallpaper_Old != null) {
            mBmpWallpaper_Old.recycle();
            mBmpWallpaper_Old = null;
        }
        if (mBmpWallpaper_New != null) {
            mBmpWallpaper_New.recycle();
            mBmpWallpaper_New = null;
        }

        if (mDateBmp != null) {
            mDateBmp.recycle();
            mDateBmp = null;
        }
        m_callFadeoutAnim = null;
        m_callTextAnim = null;
        m_callFadeinAnim = null;

        System.gc();
    }

    public boolean needsInput() {
        return false;
    }

    /**
     * m_bMusicNTF is set when a music notification is seen and cleared by unbindMusicService;
     * isMusicServiceConnected is set in MusicServiceConn.onServiceConnected. stopMusic and
     * setupMusicControl need both.
     */
    private boolean m_bMusicNTF = false;
    private boolean isMusicServiceConnected = false;

    private void stopMusic() {
        // Leaves the music running while the screen's grandparent view is visible, unless the SD
        // card was unmounted or a call is ringing.
        if (((((View) getParent().getParent()).getVisibility() == View.VISIBLE) && !mIsFoceStopMusic) && (m_callState != TelephonyManager.CALL_STATE_RINGING) ){
            return;
        }
        if (m_bMusicNTF && isMusicServiceConnected) {

            if (mService == null) {
                return;
            }
            Log.i(LOG_TAG, "HtcLockScreen:stopMusic");
            unbindMusicService();
            unbindDcsService();
            mWallpaperLayout.setVisibility(View.VISIBLE);
            if(mMusicLayout != null)
            {
                mMusicLayout.setVisibility(View.GONE);
            }
            updateStatusViewByPriority();
            mIsFoceStopMusic = false;
        }
    }


    /**
     * Sets the stop flag under the same lock as sendUIMessage, quits the background looper, and
     * drops queued init, time, wallpaper and most UI messages along with the pending hint
     * fade-out.
     */
    private void stopThread() {
        synchronized (this) {
            mStopThreadFlag = true;
        }
        mIsLockScreenReady = false;
        mNonUIHandler.removeMessages(NonUIHandler.NON_UI_MSG_LOCKSCREEN_INIT);
        mNonUIHandler.removeMessages(NonUIHandler.NON_UI_MSG_ON_TIME_CHANGED);
        mNonUIHandler.removeMessages(NonUIHandler.NON_UI_MSG_LOAD_WALLPAPER);
        if (mHandlerLooper != null){
            mHandlerLooper.quit();
        }

        mUiHandler.removeMessages(UI_MSG_SET_CONTENT_VIEW);
        mUiHandler.removeMessages(UI_MSG_SET_TIME_VIEW);
        mUiHandler.removeMessages(UI_MSG_SET_LOCKSCREEN_READY);
        mUiHandler.removeMessages(UI_MSG_POST_SETUP_VIEW);
        mUiHandler.removeMessages(UI_MSG_POST_REFRESH_NOTICIATION_VIEW);
        mUiHandler.removeMessages(UI_MSG_SET_LOCKSCREEN_READY_TO_SHOW);
        mUiHandler.removeMessages(UI_MSG_GOTO_UNLOCK_SCREEN);
        mUiHandler.removeMessages(UI_MSG_STOP_MUSIC);
        mUiHandler.removeMessages(UI_MSG_SET_REFRESH_VIEW);
        mUiHandler.removeMessages(UI_MSG_INIT_MUSIC_PANEL);
        mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_UP);
        mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_DOWN);
        mUiHandler.removeMessages(UI_MSG_RECREATED_ME);
        mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM);
        mUiHandler.removeMessages(UI_MSG_DISMISS_ALARM);
        mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT);
        mUiHandler.removeMessages(UI_MSG_SET_CALENDAR_REMINDER);
        mUiHandler.removeMessages(UI_MSG_DISMISS_CALENDAR);
        mUiHandler.removeMessages(UI_MSG_SNOOZE_CALENDAR);
        mUiHandler.removeMessages(UI_MSG_SET_TIMER_VIEW);
        mUiHandler.removeMessages(UI_MSG_TIMER_TIMES_UP);
        mUiHandler.removeMessages(UI_MSG_SNOOZE_CALENDAR_AFTER_TIME_OUT);
        mUiHandler.removeMessages(UI_MSG_SNOOZE_CALENDAR_AUTOMATIC);
        mUiHandler.removeMessages(UI_MSG_MUSIC_SERVICE_DISCONNECTED);
        mUiHandler.removeMessages(UI_MSG_REFRESH_DATE_TIME_DISPLAY);
        mUiHandler.removeMessages(UI_MSG_TIMER_TIMEOUT);
        mShowUnlockHitHandler.removeMessages(HTC_SCREENLOCKED_FADE_OUT_INT);
    }

    boolean isShowing()
    {
        return ((View) getParent().getParent()).getVisibility() == View.VISIBLE;
    }

    /**
     * Called on the UI thread after the music service connects: attaches the DCS component if
     * already bound, then shows the panel, refreshes track info and re-evaluates the reminder
     * area.
     */
    private void setupMusicControl() {
        if (m_bMusicNTF && isMusicServiceConnected) {
            if(DCSComponentConnection != null)
            {
                DCSServiceComponent dcsUtilityComponent = DCSComponentConnection.getDCSServiceComponent();
                if(dcsUtilityComponent != null)
                {
                    mMediaPanel.setUtilityComponent(dcsUtilityComponent);
                }
                else
                {
                    Log.w(LOG_TAG, "setupMusicView(), but dcsUtilityComponent == null");
                }
            }
            else
            {
                Log.w(LOG_TAG, "setupMusicView(), but DCSComponentConnection == null");
            }

            if (mService != null) {
                mIsMusicPlaying = true;
                mMusicLayout.setVisibility(View.VISIBLE);
                mMediaPanel.updateTrackInfo();
                mMediaPanel.onResume();
                updateStatusViewByPriority();
            } else {
                Log.w(LOG_TAG, "isMusicServiceBinded && isMusicServiceConnected but mService is null");
            }
        }
    }

    /**
     * Stores the component once bound and hands it to the music panel; setupMusicControl reads it
     * again in case the panel was set up after the bind.
     */
    private class DCSServiceConnection implements ServiceConnection {
        private DCSServiceComponent DCSUtilityComponent = null;

        public DCSServiceConnection() {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            DCSServiceComponent dcsUtilityComponent = DCSServiceComponent.Stub.asInterface(binder);
            DCSUtilityComponent = dcsUtilityComponent;

            if (mMediaPanel != null) {
                mMediaPanel.setUtilityComponent(dcsUtilityComponent);
            }

            if (dcsUtilityComponent == null) {
                Log.w(LOG_TAG, "DCSUtilityComponent is null !!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DCSUtilityComponent = null;
        }

        public DCSServiceComponent getDCSServiceComponent()
        {
            return DCSUtilityComponent;
        }
    }

    private class MusicServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected (ComponentName className, IBinder service) {
            mService = IHtcMediaPlaybackService.Stub.asInterface(service);
            isMusicServiceConnected = true;
            try {

                if(mService != null  ) {
                    if (mService.getPath().startsWith("htcfm://")) {
                        return ; // htcfm is running; return without initializing unnecessary stuff
                    }
                    mIsMusicPlaying = true;
                } else {
                    mIsMusicPlaying = false;
                }

            } catch (RemoteException e) {
                mIsMusicPlaying = false;

                e.printStackTrace();
            } catch (NullPointerException e) {
                mIsMusicPlaying = false;
                Log.e(LOG_TAG, "bind music Service fail - can not get IHtcMediaPlaybackService");

            }catch (Exception e) {
                mIsMusicPlaying = false;

                e.printStackTrace();
            }
            if(mMediaPanel != null && mService != null) {
                Log.v(LOG_TAG, "onServiceConnected, setup music");
                mMediaPanel.setService(mService);
                Message msg = Message.obtain();
                msg.what = UI_MSG_SETUP_MUSIC;
                mUiHandler.removeMessages(UI_MSG_SETUP_MUSIC);
                mUiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onServiceDisconnected (ComponentName className) {
            // Unbinds both services, which clears the music flags, then lets the UI restore the
            // wallpaper and hide the panel.
            if (mService != null) {
                Log.i(LOG_TAG, "music service is disconnection, Service not null");
                unbindMusicService();
                unbindDcsService();

                Message msg = Message.obtain();
                msg.what = UI_MSG_MUSIC_SERVICE_DISCONNECTED;
                mUiHandler.removeMessages(UI_MSG_MUSIC_SERVICE_DISCONNECTED);
                mUiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Decodes the file at full size (MAX_VALUE bounds) into mBmpWallpaper_New. A missing file, a
     * decode failure, an OutOfMemoryError or a null result gives IMAGE_NOT_FOUND.
     */
    private int loadImage(String photoPath) {
        int ret = IMAGE_NOT_FOUND;
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            photoFile.lastModified();
            try{
                mBmpWallpaper_New = ImageUtil.loadBitmap(photoPath, Integer.MAX_VALUE, Integer.MAX_VALUE);
                ret = IMAGE_UPDATED;
            } catch(NoSuchElementException nse){
                ret = IMAGE_NOT_FOUND;
            } catch (OutOfMemoryError e) {
                //if png file is too large , maybe can't load it successfull
                ret = IMAGE_NOT_FOUND;
            }

            if(mBmpWallpaper_New == null) ret = IMAGE_NOT_FOUND;
        }
        return ret;
    }
    /**
     * Falls through the four paths until one loads: e.g. with no user file but a default copy, the
     * second call returns IMAGE_UPDATED and the method returns true.
     */
    private boolean loadWallpaper(){
        int ret;

        ret = loadImage(LOCKSCREEN_WALLPAPER_PORTRAIT);
        if(ret == IMAGE_NOT_FOUND)
        {
            //try to load the default wallpaper
            ret = loadImage(LOCKSCREEN_DEFAULT_WALLPAPER_PORTRAIT);
        }

        if(ret == IMAGE_NOT_FOUND)
        {
            ret = loadImage(LOCKSCREEN_SYSTEM_WALLPAPER_PORTRAIT);
        }

        if(ret == IMAGE_NOT_FOUND)
        {
            ret = loadImage(LOCKSCREEN_SYSTEM_DEFAULT_WALLPAPER_PORTRAIT);
        }

        return ret == IMAGE_UPDATED;
    }


    /********************************************************************
     ****************************KeyguardView********************************
     ********************************************************************/
    /**
     * we need recycle resource when do not need it
     */
    @Override
    public void cleanUp() {
        //save calendar event&alarm
        super.cleanUp();
        handleAllAlert(true);
        mDestroyLockScreenFlag = true;
        uninit();
    }
    /**
     * Binds at most one connection; flags 0 binds only if the service already runs, without
     * creating it. A failed bind or unresolved intent clears the connection so a later call
     * retries.
     */
    private boolean bindMusicService() {
        synchronized (mLock) {
            boolean rc = false;
            if(mMediaPlaybackServiceConnection == null) {
                Intent i = new Intent(IHtcMediaPlaybackService.class.getName());

                mMediaPlaybackServiceConnection = new MusicServiceConn();
                i = explicitServiceIntent(i);
                rc = (i != null && mSymContext.bindService(i, mMediaPlaybackServiceConnection, 0));

                Log.i(LOG_TAG, "lockScreen bind MediaPlaybackService: " + rc);
                if (!rc) {
                    mMediaPlaybackServiceConnection = null;
                }
            }
            return rc;
        }
    }

    /**
     * Initialises the panel once; isInitialConstant reports whether that was done.
     */
    private void initMusicPanel() {
        if(mMediaPanel != null && !mMediaPanel.isInitialConstant()) {
            mMediaPanel.initialConstantAndPanel();
            setMusicPanelHint();
        }
    }

    private void setMusicPanelHint() {
        if (mMediaPanel != null) {
            if(isSimMissed()) {
                mMediaPanel.setHintText(R.string.lockscreen_missing_sim_instructions);
            } else {
                mMediaPanel.setHintText(-1);
            }
        }
    }

    /**
     * Missing means a GSM phone outside airplane mode whose SIM is absent or of unknown state.
     */
    private boolean isSimMissed() {
        return (!mIsCDMA && !mIsAirPlaneMode
                && (mSimState == IccCardConstants.State.ABSENT || mSimState == IccCardConstants.State.UNKNOWN));
    }

    /**
     * Resets all music state and removes a pending panel-init message, so a later music
     * notification starts setup again.
     */
    private void unbindMusicService() {

        synchronized (mLock) {
            if(mMediaPlaybackServiceConnection != null) {
                try{
                    mSymContext.unbindService(mMediaPlaybackServiceConnection);
                }catch (Exception e)
                {
                    Log.e(LOG_TAG, "unbindMusicService exception:"+e.getMessage());
                }
                mMediaPlaybackServiceConnection = null;
            }
            m_bMusicNTF = false;
            isMusicServiceConnected = false;
            mIsMusicPlaying = false;
            mUiHandler.removeMessages(UI_MSG_INIT_MUSIC_PANEL);
        }
    }

    /**
     * use effect time as input parameter then use effective time to calculate estimated speed
     */
    void incrementDeltaY(){// Y value increment.
        long now = SystemClock.uptimeMillis();
        float t = (now - mAnimLastTime)/1000.0f;
        if(mScreenType == WVGA)
        {
            //defence too quick close/open drawer
            t = t/8.0f;
        }
        else
        {
            t = t/2.0f;
        }
        if (t > 0.016) t = 0.016f;

        float y = mDeltaDistance;
        float v = mAnimVel;
        float a = mContext.getResources().getInteger(R.integer.animation_accelerate);

        mDeltaDistance = v * t + y + 0.5f * a * t * t;
        mAnimVel = a * t + v;
        mAnimLastTime = now;
    }

    /**
     * Each frame adds the growing delta to mDistance and scrolls the unlock area. While mDistance
     * ≤ 0 the next frame is scheduled 16 ms later; once positive, one UI_MSG_GOTO_UNLOCK_SCREEN is
     * posted and the frames stop. A pause stops it at once.
     */
    private void openDrawer()
    {
        if(mIsLockScreenOnPause) {
            disableGC(false);
            return;
        }
        if((mDefaultLayout == null) || (mUnlockArea ==null)) {
            return;
        }

        mIsPlayingUnlockAnimation = true;

        incrementDeltaY();

        mDistance = (int) (mDistance + mDeltaDistance);
        mUnlockArea.scrollTo(0, 0 - mDistance);

        int screenHi =mScreenHeight;
        if (mAnimDistance <= (screenHi - mTopEdge)) {
        }

        if (mDistance <= 0) {
            mCurUpdateViewTime += UNLOCK_SCREEN_FRAME_DURATION;
            Message msg = Message.obtain();
            msg.what = UI_MSG_OPEN_SCREEN_ANIM;
            mUiHandler.sendMessageAtTime(msg, mCurUpdateViewTime);
        }else {
            Log.i(LOG_TAG, "Drag down to unlock screen");
            Message msg = Message.obtain();
            msg.what = UI_MSG_GOTO_UNLOCK_SCREEN;
            mUiHandler.removeMessages(UI_MSG_GOTO_UNLOCK_SCREEN);
            mUiHandler.sendMessage(msg);

            mUiHandler.removeMessages(UI_MSG_OPEN_SCREEN_ANIM);
            disableGC(false);
        }
    }

    /**
     * Each frame subtracts the delta from mDistance until it is 0 or below; the scroll stays
     * clamped so the area never moves up past rest.
     */
    private void closeDrawer() {
        if((mDefaultLayout == null) || (mUnlockArea ==null) || mIsLockScreenOnPause) {
            return;
        }

        incrementDeltaY();
        mDistance = (int) (mDistance - mDeltaDistance);

        mUnlockArea.scrollTo(0, (mDistance <= 0) ? 0 : (0 - mDistance));

        if ((mAnimDistance > 0)) {
        }

        if (mDistance > 0) {
            mCurUpdateViewTime += UNLOCK_SCREEN_FRAME_DURATION;

            Message msg = Message.obtain();
            msg.what = UI_MSG_CLOSE_SCREEN_ANIM;
            mUiHandler.sendMessageAtTime(msg, mCurUpdateViewTime);
        }else {
            disableGC(false);
        }
    }

    /**
     * Moves mLastLayoutDistance one animation_regulation_pixel step toward mLayoutDistance,
     * scrolls the default layout by it while both distances are non-negative, and queues the next
     * step at the front of the queue while the target is still off.
     */
    private void updateViewPosition(boolean down) {
        if(mDefaultLayout != null) {
            float d = mLayoutDistance - mLastLayoutDistance;
            if (d > 0) {
                mLastLayoutDistance += mContext.getResources().getInteger(R.integer.animation_regulation_pixel);
            } else if (d < 0) {
                mLastLayoutDistance -= mContext.getResources().getInteger(R.integer.animation_regulation_pixel);
            }

            mDefaultLayout.scrollTo(0, (mDistance >= 0 && mLastLayoutDistance >= 0) ? (0 - mLastLayoutDistance) : 0);

            Message msg = Message.obtain();

            if (down && mLayoutDistance > mLastLayoutDistance) {
                msg.what = UI_MSG_UPDATE_VIEW_POS_DOWN;
                mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_UP);
                mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_DOWN);
                mUiHandler.sendMessageAtFrontOfQueue(msg);
            } else if (mLayoutDistance < mLastLayoutDistance) {
                msg.what = UI_MSG_UPDATE_VIEW_POS_UP;
                mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_DOWN);
                mUiHandler.removeMessages(UI_MSG_UPDATE_VIEW_POS_UP);
                mUiHandler.sendMessageAtFrontOfQueue(msg);
            }
        }

    }

    /**
     * Android 5 and later bind a service by an explicit intent only (an implicit one throws): the
     * intent made explicit for the service it resolves to, or null when no service answers it.
     */
    private Intent explicitServiceIntent(Intent intent) {
        ResolveInfo info = mSymContext.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            return null;
        }
        return new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is started if needed; mBound records success and
     * a failed bind clears the connection.
     */
    protected void bindDcsService(){
        synchronized(mLock){
            if (DCSComponentConnection == null)
            {
                Intent in = new Intent("com.htc.dcs.DCSServiceComponent");
                DCSComponentConnection = new DCSServiceConnection();
                in.addCategory("DCSUtilityService");
                in = explicitServiceIntent(in);
                mBound = in != null && mSymContext.bindService(in, DCSComponentConnection, Context.BIND_AUTO_CREATE);
                if (!mBound) {
                    DCSComponentConnection = null;
                }
            }
        }
    }

    /**
     * Unbinds only if bound; exceptions from unbindService are logged, and the state is reset
     * either way.
     */
    protected void unbindDcsService(){
        synchronized(mLock){
            if (mBound)
            {
                try{
                    mSymContext.unbindService(DCSComponentConnection);
                }catch (Exception e)
                {
                    Log.w(LOG_TAG, "unbindDcsService exception:"+e.getMessage());
                }
                DCSComponentConnection = null;
                mBound = false;
            }
        }

    }

    public void onUpdateScreen(boolean portraitMode, View mainView, View plugView) {}

    public void onWakeWhenReady(int keyCode) {
    }

    /**
     * If the monitor flagged a declined call, the call-declined animation is prepared; otherwise
     * it is marked ended and the area put back at rest. The reminder area and clock are refreshed.
     */
    public void onScreenRestart() {
        Log.d(LOG_TAG, "onScreenRestart");
        m_bLockScreen = true;
        mUiHandler.removeMessages(UI_MSG_SCROLLBACK);
        //handle call decline animation
        if(mUpdateMonitor.isShowCallDeclinedAnimation()) {
            Log.i(LOG_TAG, "onScreenRestart isShowCallDeclinedAnimation:" + mUpdateMonitor.isShowCallDeclinedAnimation());
            mUpdateMonitor.setShowCallDeclinedAnimation(false);
            preparePhoneAnimation();
        } else {
            m_CDAnimeState = CallDelinedAnimeState.END;
            mUnlockArea.scrollTo(0, 0);
        }

        mDefaultLayout.scrollTo(0, 0);

        updateStatusViewByPriority();
        if(mIsAUS) {
            updateHintViewByPriority();
        }

        //refresh the date and time
        Message msg = mNonUIHandler.obtainMessage();
        msg.what = NonUIHandler.NON_UI_MSG_ON_TIME_CHANGED;
        mNonUIHandler.sendMessage(msg);
    }

    /**
     * Starts the call-declined animation when flagged or already prepared; otherwise the area
     * returns to rest.
     */
    public void onResume() {
        Log.i(LOG_TAG, "HtcLockScreen:onResume ");
        if (mMediaPanel != null) mMediaPanel.onResume();

        m_bLockScreen = true;
        mIsLockScreenOnPause = false;
        mUiHandler.removeMessages(UI_MSG_SCROLLBACK);
        // handle call decline animation
        if(!mUpdateMonitor.isShowCallDeclinedAnimation()
                && m_CDAnimeState != CallDelinedAnimeState.PREPARED) {
            m_CDAnimeState = CallDelinedAnimeState.END;
            mUnlockArea.scrollTo(0, 0);
        } else {
            Log.i(LOG_TAG, "HtcLockScreen:onResume isShowCallDeclinedAnimation:"+mUpdateMonitor.isShowCallDeclinedAnimation());
            mUpdateMonitor.setShowCallDeclinedAnimation(false);
            startPlayPhoneAnimation();
        }
        mUnlockArea.setVisibility(View.VISIBLE);
        mDefaultLayout.scrollTo(0, 0);

    }


    /**
     * Hides the hint at once (arg1 1) and resets drag state. mStartUnlockY is set to the screen
     * height, which is below every start limit, so a release without a fresh press cannot satisfy
     * the first unlock condition.
     */
    public void onPause() {
        Log.i(LOG_TAG, "HtcLockScreen:onPause");
        stopPhoneAnimation();
        stopPhoneEndAnimation();
        // handle call decline animation
        mUpdateMonitor.setShowCallDeclinedAnimation(false);
        if(mShowUnlockHitHandler != null && mHintFlag) {

            mShowUnlockHitHandler.removeMessages(HTC_SCREENLOCKED_FADE_OUT_INT);
            mShowUnlockHitHandler.sendMessage(
                    mShowUnlockHitHandler.obtainMessage( HTC_SCREENLOCKED_FADE_OUT_INT, 1, 0)
            );
        }
        stopAlertEventArrowAnimation();

        mDeltaDistance = 0.0f;
        mDistance = 0;
        mAnimDistance = 0;
        mStartUnlockY = mScreenHeight;
        mUnlockAreaTop = 0;

        mIsPlayingUnlockAnimation = false;
        mIsLockScreenOnPause = true;
        if (mMediaPanel != null) mMediaPanel.onPause();

    }

    /**
     * Stops music only when the service reports it is not playing, frees alert icons and the date
     * bitmap, and clears the reminder state both in LSState and in the three alert flags.
     */
    public void onScreenPause() {
        Log.d(LOG_TAG, "onScreenPause");
        m_bLockScreen = false;
        // handle call decline animation
        mUpdateMonitor.setShowCallDeclinedAnimation(false);
        if (mService != null && m_bMusicNTF && isMusicServiceConnected){
            try {
                if (!mService.isPlaying()){
                    stopMusic();
                }
            }
            catch (RemoteException e)
            {
                Log.d(LOG_TAG, "call media play back service caused exception!!");
                e.printStackTrace();
            }
            catch (Exception e2)
            {
                Log.d(LOG_TAG, "call media play back service caused exception!!");
                e2.printStackTrace();
            }
        }

        //recycle memory
        clearAlertViewIcon();
        mAlarmIconDrawable = null;
        mCalendarIconDrawable = null;
        mTimerIconDrawable = null;
        if (mDateBmp != null) {
            if (mAlertEventIcon != null) {
                mAlertEventIcon.setImageBitmap(null);
            }
            mDateBmp.recycle();
            mDateBmp = null;
        }

        LSState.getInstance();
        LSState.getInstance().clearReminderState();

        mIsAlarmRinging = false;
        mIsCalendarReminder =false;
        mIsTimeIsUp = false;
    }

    public void pokeWakelockscreen() {
        mCallback.pokeWakelock(HTC_SCREENLOCKED_SCREEN_TIMEOUT);
    }

    /********************************************************************
     **************************** End ********************************
     ********************************************************************/

    private enum CallDelinedAnimeState {
        PREPARED,
        STARTED,
        ENDING,
        END
    }

    private CallDelinedAnimeState m_CDAnimeState = CallDelinedAnimeState.END;

    /**
     * m_start, m_startV and m_addIncreaseV come from dimension resources once; m_scrollY is the
     * current offset and m_increaseY the per-frame step, which grows by m_addIncreaseV each frame.
     */
    private int m_start = 0;
    private int m_startV = 0;
    private int m_addIncreaseV = 0;
    private int m_scrollY = 0;
    private int m_increaseY = 0;

    private Animation m_callFadeoutAnim = null;
    private Animation m_callTextAnim = null;
    private Animation m_callFadeinAnim = null;

    // call declined animation
    private void preparePhoneAnimation() {
        Log.i(LOG_TAG, "preparePhoneAnimation");
        m_CDAnimeState = CallDelinedAnimeState.PREPARED;
        if(m_start == 0) {
            initPhoneAnimeParam();
        }
        initAnimation();
        m_callDelinedCover.startAnimation(m_callFadeinAnim);
        mUiHandler.removeMessages(UI_MSG_PHONE_SCREEN_ANIM);

        m_increaseY = m_startV;
        setUnlockAreaScrollY(m_start);
    }
    /**
     * Prepares first if needed, then runs the first frame now and the second 100 ms later.
     */
    private void startPlayPhoneAnimation() {
        Log.i(LOG_TAG, "startPlayPhoneAnimation");
        if(m_CDAnimeState != CallDelinedAnimeState.PREPARED) {
            preparePhoneAnimation();
        }

        m_CDAnimeState = CallDelinedAnimeState.STARTED;
        mUiHandler.removeMessages(UI_MSG_PHONE_SCREEN_ANIM);

        disableGC(true);
        setUnlockAreaScrollY(m_start);
        playPhoneAnimation(100);
    }
    private void initPhoneAnimeParam() {
        m_start = (int)mContext.getResources().getDimension(R.dimen.lockscreen_phoneanime_start_y);
        m_startV = (int)mContext.getResources().getDimension(R.dimen.lockscreen_phoneanime_start_v);
        m_addIncreaseV = (int)mContext.getResources().getDimension(R.dimen.lockscreen_phoneanime_increase_v);

        Log.i(LOG_TAG, "initPhoneAnimeParam m_start:" + m_start + " m_startV:" + m_startV + " m_addIncreaseV:" + m_addIncreaseV);
    }
    private void setUnlockAreaScrollY(int scrollY) {
        m_scrollY = scrollY;
        mUnlockArea.scrollTo(0,m_scrollY);
    }

    /**
     * Any offset outside [m_start, 0) snaps to 0. Example: m_start -300, step 40 growing by 10
     * gives -260, -210, -150, -80, then 0, which ends the animation.
     */
    private void moveScrollY(int scrollY) {
        m_scrollY += scrollY;
        if(m_scrollY >= 0 || m_scrollY < m_start) {
            m_scrollY = 0;
        }
        mUnlockArea.scrollTo(0,m_scrollY);
    }

    private void playPhoneAnimation() {
        playPhoneAnimation(UNLOCK_SCREEN_FRAME_DURATION);
    }

    /**
     * Schedules another frame while the offset stays inside [m_start, 0); otherwise
     * stopPhoneAnimation starts the ending fade.
     */
    private void playPhoneAnimation(int nextTime) {
        moveScrollY(m_increaseY);
        m_increaseY += m_addIncreaseV;

        // success
        if(m_scrollY < 0 && m_scrollY >= m_start) {
            long now = SystemClock.uptimeMillis();
            long sendTime = now + nextTime;

            Message msg = Message.obtain();
            msg.what = UI_MSG_PHONE_SCREEN_ANIM;

            mUiHandler.sendMessageAtTime(msg, sendTime);
        } else { // fail, just end it.
            stopPhoneAnimation();
        }
    }

    /**
     * Stops the frames, starts the ending fade if not already ending or ended, and releases the GC
     * hold.
     */
    private void stopPhoneAnimation() {
        Log.i(LOG_TAG, "stopPhoneAnimation");
        if(mUiHandler != null) {
            mUiHandler.removeMessages(UI_MSG_PHONE_SCREEN_ANIM);
        }

        callDelinedEndAnimation();

        disableGC(false);
    }


    private synchronized void updateThreadPriority(boolean changed, boolean update) {
        if(update) {
            mIsThreadPriorityChanged = changed;
        }

        if (mIsThreadPriorityChanged) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        }
    }

    private int mMyPriority;
    private boolean mIsThreadPriorityChanged = false;

    /**
     * On focus gain starts a flagged call-declined animation or returns the area to rest; on loss
     * the unlock area is hidden and the unlock animation marked as not playing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        if(mUiHandler == null || mUpdateMonitor == null || mUnlockArea == null || mDefaultLayout == null){
            Log.e(LOG_TAG,"onWindowFocusChanged null point error ");
            return;
        }
        if(hasWindowFocus) {
            mUiHandler.removeMessages(UI_MSG_SCROLLBACK);
            if(mUpdateMonitor.isShowCallDeclinedAnimation()) {
                mUpdateMonitor.setShowCallDeclinedAnimation(false);
                if(m_CDAnimeState == CallDelinedAnimeState.END) {
                    startPlayPhoneAnimation();
                }
            } else {
                if(m_CDAnimeState == CallDelinedAnimeState.END) {
                    mUnlockArea.scrollTo(0, 0);
                }
            }

            mUnlockArea.setVisibility(View.VISIBLE);
            mDefaultLayout.scrollTo(0, 0);

        } else {

            mUnlockArea.setVisibility(View.GONE);
            mIsPlayingUnlockAnimation = false;

        }
    }
    private boolean isSBM() {
        return false;
    }

    /**
     * Skipped when the SIM blocks unlocking; goToUnlockScreen then takes the emergency-call path.
     */
    private void showUnlockScreen(boolean show, boolean userActivity) {
        // don't allow to go to unlock screen while stuck on the lock screen because of the SIM
        if(!stuckOnLockScreenBecauseSimMissing()) {
            mCallback.showUnlockScreen(show, userActivity);
        }
    }

    //just for music
    public void handleMusicMessage(int message) {
        if (mNonUIHandler != null)
        {
            mNonUIHandler.removeMessages(NonUIHandler.NON_UI_MSG_MUSIC_NEXT);
            mNonUIHandler.removeMessages(NonUIHandler.NON_UI_MSG_MUSIC_PRE);
            mNonUIHandler.sendEmptyMessage(message);
        }
        return;
    }

    /**
     * Runs once per cycle: a second call while ending or ended returns. The cover fades out over
     * 1.5 s after 0.5 s while the title slides up; the fade's end calls stopPhoneEndAnimation.
     */
    public void callDelinedEndAnimation() {
        if((m_CDAnimeState == CallDelinedAnimeState.ENDING)
                || (m_CDAnimeState == CallDelinedAnimeState.END)) {
            return;
        }

        m_CDAnimeState = CallDelinedAnimeState.ENDING;
        initAnimation();
        m_callDelinedCover.startAnimation(m_callFadeoutAnim);
        m_callDelinedTitle.startAnimation(m_callTextAnim);
    }

    /**
     * Creates each animation once and reuses it; uninit nulls them.
     */
    private void initAnimation(){
        if(m_callFadeinAnim == null) {
            m_callFadeinAnim = new AlphaAnimation(0.0f, 1.0f);
            m_callFadeinAnim.setDuration(500);
            m_callFadeinAnim.setFillAfter(true);
        }

        if(m_callFadeoutAnim == null) {
            m_callFadeoutAnim = new AlphaAnimation(1.0f, 0.0f);
            m_callFadeoutAnim.setDuration(1500);
            m_callFadeoutAnim.setStartOffset(500);
            m_callFadeoutAnim.setFillAfter(true);
            m_callFadeoutAnim.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    stopPhoneEndAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

        if(m_callTextAnim == null) {
            int startY = 0;
            int endY = -(int)mContext.getResources().getDimension(R.dimen.lockscreen_phoneanime_title_height);

            m_callTextAnim = new TranslateAnimation(0,0, startY,endY);
            m_callTextAnim.setDuration(1000);
            m_callTextAnim.setStartOffset(500);
            m_callTextAnim.setFillAfter((true));
        }
    }

    /**
     * Finishes the call-declined cycle and, if a music notification was seen meanwhile, resends
     * the panel setup that was held back.
     */
    private void stopPhoneEndAnimation(){
        if(m_callDelinedCover == null || m_callDelinedTitle == null) return;

        m_callDelinedCover.setVisibility(View.INVISIBLE);
        m_callDelinedCover.clearAnimation();
        m_callDelinedTitle.clearAnimation();

        m_CDAnimeState = CallDelinedAnimeState.END;

        if(m_bMusicNTF) sendInitMusicPanelMsg();//music need wait CD animation end

        Log.i(LOG_TAG, "stopPhoneEndAnimation");
    }

    @Override
    public void onPhoneStateChanged(int newState) {
        // A ringing call stops the music once the screen is ready.
        m_callState = newState;

        // stop the music when a call is ringing
        if(mIsLockScreenReady && m_callState == TelephonyManager.CALL_STATE_RINGING) {
            Message msg = Message.obtain();
            msg.what = UI_MSG_STOP_MUSIC;
            mUiHandler.removeMessages(UI_MSG_STOP_MUSIC);
            mUiHandler.sendMessage(msg);

        }
    }

    @Override
    public void onAlarmChange(LSState.ReminderState reminderState) {
        // Ignored while m_bLockScreen is false (after onScreenPause). The alarm view is posted 500
        // ms later; an inactive report while ringing resets the UI without broadcasting.
        if (reminderState.mIsActive && m_bLockScreen) {

            mIsAlarmRinging = true;
            Message msg = Message.obtain();
            mAlarmId = (int)reminderState.mId;
            mAlarmDescription = reminderState.mDescript;
            msg.what = UI_MSG_SET_ALARM_RINGING;
            mUiHandler.removeMessages(UI_MSG_SET_ALARM_RINGING);
            mUiHandler.sendMessageDelayed(msg, 500);
        } else {
            if (!reminderState.mIsActive && mIsAlarmRinging) {
                final Message msg = Message.obtain();
                msg.arg1 = mAlarmId;
                msg.what = UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT;
                mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM);
                mUiHandler.removeMessages(UI_MSG_SNOOZE_ALARM_AFTER_TIME_OUT);
                mUiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onCalendarChange(LSState.ReminderState reminderState) {
        // While an alarm rings the new event is recorded and snoozed without its view. Otherwise a
        // different active event is snoozed automatically first, then the new one is recorded and
        // shown.
        if(reminderState.mIsActive) {
            mIsCalendarSnoozed = false;
            if(mIsAlarmRinging) {
                mEventId = reminderState.mId;
                final Message msg = Message.obtain();
                msg.arg1 = 0;
                msg.what = UI_MSG_SNOOZE_CALENDAR;
                mUiHandler.sendMessage(msg);
            } else {
                long event_id = reminderState.mId;
                if (mIsCalendarReminder && (mEventId != event_id)) {
                    //automatic snooze of the previous calendar event
                    Message msg = Message.obtain();
                    msg.obj = mEventId;
                    msg.what = UI_MSG_SNOOZE_CALENDAR_AUTOMATIC;
                    mUiHandler.sendMessage(msg);
                }
                final Message msg = Message.obtain();
                mEventId = event_id;
                mEventWhere = reminderState.mWhere;
                mEventDescription = reminderState.mDescript;
                msg.what = UI_MSG_SET_CALENDAR_REMINDER;
                mUiHandler.removeMessages(UI_MSG_SET_CALENDAR_REMINDER);
                mUiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onNotifcationChange(boolean bexist, String pkg, int id, Notification notification) {
        // A removed music notification stops the music. A removed missed call, voicemail or
        // message clears the row only if it matches the kind shown, judged by the stored icon.
        if(!bexist) {

            if(pkg.compareTo(Const.MUSIC_PACKNAME) == 0 && id == Const.MUSIC_ID) {//music need handle if move away from lockscreeen
                Log.v(LOG_TAG, "get INTENT_ACTION_NOTIFICATION_REMOVE, stop music");
                final Message msg = Message.obtain();
                msg.what = UI_MSG_STOP_MUSIC;
                mUiHandler.removeMessages(UI_MSG_STOP_MUSIC);
                mUiHandler.sendMessage(msg);
            } else if((pkg.compareTo(Const.PHONE_PACKNAME) == 0
                    && (id == Const.MISSEDCALL_ID || id == Const.PHONE_ID)
                    && mNotifications.iconId == R.drawable.notificiation_missedcall
            ) || (pkg.compareTo(Const.PHONE_PACKNAME) == 0
                    && id == Const.VOICEMAIL_ID
                    && mNotifications.iconId == R.drawable.notificiation_voicemail
            ) || (pkg.compareTo(Const.MMS_PACKNAME) == 0
                    && mNotifications.iconId == R.drawable.notificiation_message)
            ) {
                final Message msg = Message.obtain();
                msg.what = UI_MSG_POST_REMOVE_NOTICIATION_VIEW;
                mUiHandler.removeMessages(UI_MSG_POST_REMOVE_NOTICIATION_VIEW);
                mUiHandler.sendMessage(msg);
            }
        } else {
            // An added phone or message notification replaces the shown one directly, without
            // comparing times, and is redrawn once ready.
            int icon = -1;
            if(notification != null) icon = notification.icon;
            if(pkg.compareTo(Const.MUSIC_PACKNAME) == 0 && id == Const.MUSIC_ID && icon > 0) {
                if(!m_bMusicNTF) {
                    Log.v(LOG_TAG, "get ACTION_NOTIFICATION_ADD, init music");
                    sendInitMusicPanelMsg();
                }
            } else if(pkg.compareTo(Const.PHONE_PACKNAME) == 0) {
                if((id == Const.MISSEDCALL_ID || id == Const.PHONE_ID)) {
                    dumpNotificationData(notification, MISSED_CALL, R.drawable.notificiation_missedcall);
                    if(mIsLockScreenReady) {
                        final Message msg = Message.obtain();
                        msg.what = UI_MSG_POST_REFRESH_NOTICIATION_VIEW;
                        mUiHandler.removeMessages(UI_MSG_POST_REFRESH_NOTICIATION_VIEW);
                        mUiHandler.sendMessage(msg);
                    }
                } else if(id == Const.VOICEMAIL_ID) {//voicemail
                    dumpNotificationData(notification, VOICE_MAIL,R.drawable.notificiation_voicemail);
                    if(mIsLockScreenReady) {
                        final Message msg = Message.obtain();
                        msg.what = UI_MSG_POST_REFRESH_NOTICIATION_VIEW;
                        mUiHandler.removeMessages(UI_MSG_POST_REFRESH_NOTICIATION_VIEW);
                        mUiHandler.sendMessage(msg);
                    }
                }
            } else if(pkg.compareTo(Const.MMS_PACKNAME) == 0) {
                dumpNotificationData(notification, UNREAD_MESSAGE,R.drawable.notificiation_message);
                if(mIsLockScreenReady) {
                    final Message msg = Message.obtain();
                    msg.what = UI_MSG_POST_REFRESH_NOTICIATION_VIEW;
                    mUiHandler.removeMessages(UI_MSG_POST_REFRESH_NOTICIATION_VIEW);
                    mUiHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onTimerChange(LSState.ReminderState reminderState) {
        LSState.getInstance();
        // An active timer outranks a calendar reminder, which is snoozed with its view removed;
        // while an alarm rings only the flag is set and no timer view is built.
        if (reminderState.mIsActive && m_bLockScreen) {
            mIsTimeIsUp = true;

            if (!mIsAlarmRinging) {
                if (mIsCalendarReminder) {
                    Message msg = Message.obtain();
                    msg.arg1 = 1;
                    msg.what = UI_MSG_SNOOZE_CALENDAR;
                    mUiHandler.sendMessage(msg);
                }

                final Message msg = Message.obtain();
                msg.what = UI_MSG_SET_TIMER_VIEW;
                mUiHandler.removeMessages(UI_MSG_SET_TIMER_VIEW);
                mUiHandler.sendMessage(msg);
            }
        } else {
            if (!reminderState.mIsActive && mIsTimeIsUp) {
                final Message msg = Message.obtain();
                msg.what = UI_MSG_TIMER_TIMEOUT;
                mUiHandler.removeMessages(UI_MSG_TIMER_TIMEOUT);
                mUiHandler.sendMessage(msg);
            }
        }
    }

    private static boolean isChina() {
        return false;
    }

    /********************************* non-UI handler ******************************************/

    public final class NonUIHandler extends Handler {

        public static final int NON_UI_MSG_LOCKSCREEN_INIT = 1;
        public static final int NON_UI_MSG_ON_TIME_CHANGED = 2;
        public static final int NON_UI_MSG_LOAD_WALLPAPER = 3;

        //for music view
        public static final int NON_UI_MSG_MUSIC_NEXT = 4;
        public static final int NON_UI_MSG_MUSIC_PRE = 5;

        NonUIHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NonUIHandler.NON_UI_MSG_LOCKSCREEN_INIT:
                initLockscreenInNonUIThread();
                break;

            case NonUIHandler.NON_UI_MSG_ON_TIME_CHANGED:
                getDateTimeFormat();
                break;

            case NonUIHandler.NON_UI_MSG_LOAD_WALLPAPER:
                //if change wallpaper, re-setupWallpaper, must run in non-ui thread to avoid OOM
                boolean wallpaperChanged = loadWallpaper();
                //UI will not be refreshed while there is no change, so the message should not be sent in this case
                if(wallpaperChanged && mIsLockScreenReady) {
                    Message m = Message.obtain();
                    m.what = UI_MSG_SET_WALLPAPER;
                    mUiHandler.removeMessages(UI_MSG_SET_WALLPAPER);

                    //delay change wallpaper
                    mUiHandler.sendMessageDelayed(m, 250);

                }
                break;

            case NonUIHandler.NON_UI_MSG_MUSIC_NEXT:
                try {
                    if (mService != null) {
                        mService.next();
                    }
                } catch (RemoteException ex) {
                    Log.e(LOG_TAG, "When click at Next Button, MediaPlaybackService throw RemoteException:" + ex.toString());
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "When click at Next Button, MediaPlaybackService throw Exception:" + ex.toString());
                    ex.printStackTrace();
                }
                break;

            case NonUIHandler.NON_UI_MSG_MUSIC_PRE:
                try {
                    if (mService != null) {
                        if (mService.isPlaying()) {
                            // Less than 3000 ms into the track goes to the previous track; later
                            // restarts the current one, resuming play only if it was playing.
                            if (mService.position() < 3000) {
                                mService.prev();
                            } else {
                                mService.seek(0);
                                mService.play();
                            }
                        } else {
                            if (mService.position() < 3000) {
                                mService.prev();
                            } else {
                                mService.seek(0);
                            }
                        }
                    }
                } catch (RemoteException ex) {
                    Log.e(LOG_TAG, "When click at Previous Button, MediaPlaybackService throw RemoteException:" + ex.toString());
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "When click at Previous Button, MediaPlaybackService throw Exception:" + ex.toString());
                    ex.printStackTrace();
                }
                break;

            default:
                throw new IllegalStateException("unhandled message: " + msg.what);
            }
        }
    }

    //new unlock ui
    private boolean mAlwaysInTapRegion;
    private MotionEvent mCurrentDownEvent;
    private VelocityTracker mVelocityTracker;

    private int mLastY = 0;
    private int mStartUnlockY = 0;
    private int mUnlockAreaTop = 0; //top of the unlock area
    private int mInitY = 0;

    private int mScreenHeight;
    private int mScreenWidth;
    private int mTopEdge;
    private int mRealStartY = 0;//start Y to make unlock happen

    private int mLastConutY;
    private int mStartY = 0;
    private int mDistance = 0;
    private int mLastDistance = 0;
    private int mLayoutDistance = 0;
    private int mLastLayoutDistance = 0;
    private int mEventCount;

    /**
     * Animation timing: mCurUpdateViewTime is the uptime of the next frame, advanced by 16 ms each
     * frame; mAnimVel and mDeltaDistance are updated by incrementDeltaY.
     */
    private long mCurUpdateViewTime = 0;
    private int mAnimDistance = 0;// closing position given
    private float mAnimVel = 2.0f;
    private float mDeltaDistance = 0.0f;
    private long mAnimLastTime;

    private int mTouchSlopSquare;
    private boolean mIsPlayingUnlockAnimation = false;

    /**
     * Set when the UI handles UI_MSG_SET_LOCKSCREEN_READY and cleared by stopThread; gates status
     * updates, notifications, the hint and wallpaper swaps.
     */
    private boolean mIsLockScreenReady = false;

    private int mServiceStatus;
    private IccCardConstants.State mSimState;
    private boolean mIsRegisterReceiver = false;
    private boolean mIsLockScreenOnPause = false;
    private boolean mHasTouchDownEvent = false;

    //ui
    private HandlerThread mNonUIThread;
    private int mScreenType; //screen type that identify QVGA/HVGA/WVGA/WQVGA/WSVGA

    /**
     * True while the unlock hint is shown; updateHintViewByPriority hides other hints then.
     */
    private boolean mHintFlag =  false;

    /**
     * Written under the instance lock by stopThread and read between init steps and in
     * sendUIMessage.
     */
    private boolean mStopThreadFlag = false;

    /**
     * Set on restart and resume, cleared by onScreenPause; alarm and timer callbacks are ignored
     * while it is false.
     */
    private boolean m_bLockScreen = false;

    private Looper mHandlerLooper;
    private boolean mIsAirPlaneMode = false;
    private boolean mIsCDMA = false;
    private boolean mIsAUS = false;
    private boolean mIsTouchThroughArc = false;

    /*************************Animation************************/
    Animation mUnlockAreaAnimation;
    Animation mWallpaperAnimation;
    Bitmap mDateBmp;

    /*************************status********************/
    /**
     * identify if an alarm is ringing or not
     */
    private boolean mIsAlarmRinging = false;
    /**
     * identify if calendar comes or not, and it will be false when calendar comes and if there is any other calendar reminders
     */
    private boolean mIsCalendarReminder = false;
    /**
     * identify a timer is times up or not, and it will be false when timer is times up and if there is another timer times up
     */
    private boolean mIsTimeIsUp = false;
    /**
     * identify if sim missing/pin/puk required or not
     */
    private boolean mIsSimCheckView = false;
    /**
     * identify if battery info is in critical or not
     */
    private boolean mIsBatteryInfo = false;
    /**
     * identify if the music is playing or not
     */
    private boolean mIsMusicPlaying = false;
    /**
     * identify if the music is forced to stop or not when the sdcard is unmounted
     */
    private boolean mIsFoceStopMusic = false;

    private Locale mLocale;

    /*************************Music**************************/

    private MusicPanel mMediaPanel;

    private TextView mECallHintText = null;

    private ImageView mArc = null;
    private ImageView mArcBottom = null;
    private ImageView mArcTop = null;

    private RelativeLayout mArcTopArea = null;

    private TextView mOperatorPlmn = null;
    private TextView mOperatorSpn = null;
    /**
     * Guards binding and unbinding of the music and DCS services, which happen on a worker thread
     * and the UI thread.
     */
    private Object mLock = new Object();
    private IHtcMediaPlaybackService mService;
    private ServiceConnection mMediaPlaybackServiceConnection = null;

    private NotificationManager mNotificationManager;

    CharSequence mSpn = null;

    /**
     * Single displayed notification; filled by dumpNotificationData and drawn by
     * refreshNotificationDisplay.
     */
    class NotificationInfo
    {
        String date;
        int iconId;
        int number;
        String text;
        String title;
    }

    /**
     * Non-null only while a DCS bind succeeded; mBound mirrors that for unbindDcsService.
     */
    private DCSServiceConnection DCSComponentConnection = null;
    private boolean mBound = false;

}
