/*
 * Holds the lockscreen's shared constants: identifiers for broadcasts, intents, extras and
 * permissions, category and type label strings, and timing, alpha and scale values for animations
 * and unlock delays. Most are compile-time constants, but several timing and scale fields are
 * non-final statics, so other code can change them while the process runs. The only logic is field
 * initialization. The one derived value, sActivityDelayWithNaviNonSecure, is copied from
 * sUnlockRingDelay once, when the class loads.
 */
package com.htc.lockscreen;

public class Const {
    public static final String APP_ID = "com.htc.lockscreen";
    /**
     * Holds the same permission string as the send constant below; keep the two in step if either
     * changes.
     */
    public static final String REGISTER_RECEIVER_WITH_PERMISSION = "com.htc.permission.APP_DEFAULT";
    public static final String SEND_BROADCAST_WITH_PERMISSION = "com.htc.permission.APP_DEFAULT";
    /**
     * As a compile-time true, any block guarded by Const.DEBUG is compiled in and always runs.
     */
    public static final boolean DEBUG = true;
    /**
     * Tier values fall as the device class rises: 100 for low, 90 for middle, 80 for high.
     */
    public static final int LOW_END_DEVICE = 100;
    public static final int MIDDLE_END_DEVICE = 90;
    public static final int HIGH_END_DEVICE = 80;

    /**
     * These category strings and the TYPE_ strings below are plain text labels; changing a value
     * changes the exact text every reader of the constant gets.
     */
    public static final String CATEGORY_UNLOCK = "unlock";
    public static final String CATEGORY_WALLPAPER = "wallpaper";
    public static final String CATEGORY_FINGERPRINT = "fp_unlock";

    public static final String TYPE_UNLOCK_SWIPE_LEFT = "Swipe_Left";
    public static final String TYPE_UNLOCK_SWIPE_RIGHT = "Swipe_Right";
    public static final String TYPE_UNLOCK_SWIPE_UP = "Swipe_Up";
    public static final String TYPE_UNLOCK_SWIPE_WIDGETS = "Click_Widget";
    public static final String TYPE_UNLOCK_SWIPE_SPACE = "Swipe_Space";
    public static final String TYPE_UNLOCK_SWIPE_SHORTCUTS = "Swipe_Shortcuts";
    public static final String TYPE_FINGERPRINT_UNLOCK_SUCCESS = "FP_Success";
    public static final String TYPE_FINGERPRINT_UNLOCK_FAIL = "FP_Fail";
    public static final String TYPE_FINGERPRINT_UNLOCK_FAIL_MAX = "FP_Fail_Max";
    public static final String TYPE_FINGERPRINT_WAKEUP_NEAR = "FP_Psensor_Near";
    public static final String TYPE_FINGERPRINT_WAKEUP_TRIGGER = "FP_Wake_Up_Trigger";

    public static final String TYPE_HOME_WALLPAPER = "Home_wallpaper";
    public static final String TYPE_CUSTOM_WALLPAPER = "Custom_wallpaper";
    public static final String KEY_WALLPAPER_CHANGE = "wallpaper";

    /**
     * 12 * 1000 gives 12000 ms, or 12 seconds; MAX_USER_ACTIVITY_TIMEOUT holds the same 12000.
     */
    public static final int WAKE_LOCK_TIME = 12 * 1000;
    public static final int MAX_USER_ACTIVITY_TIMEOUT = 12*1000; // in ms
    public static final int DIGIT_PRESS_WAKE_MILLIS = 5000;

    public static final int UNLOCK_ANIMATION_OFFSET = 0;

    public static final int MAINCONTAIN_START_DELAY_FADE_IN = 330;
    public static final int MAINCONTAIN_START_DELAY_FADE_OUT = 0;
    public static final int MAINCONTAIN_START_DELAY_TRANSLATE = 0;
    public static final int MAINCONTAIN_START_DELAY_TRANSLATE_AFTER_OUT = 180;
    public static final int MAINCONTAIN_START_DELAY_FADE_IN_AFTER_OUT = 330;
    public static final int MAINCONTAIN_START_DELAY_FADE_IN_AFTER_FINISHED_MH = 330;
    public static final int MAINCONTAIN_START_DELAY_TRANSLATE_AFTER_FINISHED_FADEOUT = 330;
    public static final int MAINCONTAIN_START_DELAY_UNLOCK_ANIM = 100;
    /**
     * Unlike the finals above, these three are mutable statics that other code may change at
     * runtime, so read them when needed instead of caching them; the duration bounds here are 180
     * and 270.
     */
    public static long UNLOCK_ANIMATION_SPEED = 4;
    public static int UNLOCK_ANIMATION_MAX_DURATION = 270;
    public static int UNLOCK_ANIMATION_MIN_DURATION = 180;

    /**
     * Panel fades run between a midpoint of 0.5 and full 1.0 or 0.0, unlike the main-container
     * fades below, which span the whole 0 to 1 range.
     */
    public static final float PANEL_FADE_IN_START = 0.5f;
    public static final float PANEL_FADE_IN_END = 1.0f;
    public static final float PANEL_FADE_OUT_START = 0.5f;
    public static final float PANEL_FADE_OUT_END = 0.0f;

    /**
     * Translate, fade-in and fade-out all take 330, the same value as the 330 start delays above.
     */
    public static final int MAINCONTAIN_DURATION_TRANSLATE = 330;
    public static final int MAINCONTAIN_DURATION_FADE_IN = 330;
    public static final int MAINCONTAIN_DURATION_FADE_OUT = 330;

    public static final float MAINCONTAIN_FADE_IN_START = 0.0f;
    public static final float MAINCONTAIN_FADE_IN_END = 1.0f;
    public static final float MAINCONTAIN_FADE_OUT_START = 1.0f;
    public static final float MAINCONTAIN_FADE_OUT_END = 0.0f;

    /**
     * Fade in 500, show 1040, fade out 400: 1940 in total if they run one after another.
     */
    public static final int UNLOCK_HINT_FADEIN_TIME = 500;
    public static final int UNLOCK_HINT_FADEOUT_TIME = 400;
    public static final int UNLOCK_HINT_SHOW_TIME = 1040;
    public static final int UNLOCK_HINT_ARROW_DURATION = 720;
    public static final float UNLOCK_HINT_FADEIN_ALPHA = 1.0f;
    public static final float UNLOCK_HINT_FADEOUT_ALPHA = 0.0f;
    public static final int WIDGET_DROP_DOWM_HINT_DURATION = 2000;

    public static final float UNLOCK_MASTHEAD_FADEIN_ALPHA = 1.0f;
    public static final float UNLOCK_MASTHEAD_FADEOUT_ALPHA = 0.0f;
    public static final int MASTHEAD_CLICK_ANIME_TIME = 1000;
    public static final int MASTHEAD_DRAGBACK_ANIME_TIME = 500;

    public static final int sBackupSIMUnlockdelay = 500;
    /**
     * Non-final, like the delays that follow, so other code can retune them while running.
     */
    public static int sUnlockRingDelay = 370;
    public static int sUnlockDelayForLaunchAp = 3000;
    public static int sDismissKeyguardTimeout = 5000;
    public static int sUnlockDropDelay = 700;
    public static int sUnlockDelayWait = 3000;
    
    public static int sUnlockDelayCamera = 3000;
    public static int sUnlockDelayCameraWithSecurity = 5000;
    public static int sDelaySecurityTimeout = 3000;
    /**
     * Copied once from sUnlockRingDelay, which is 370, when Const loads; later changes to
     * sUnlockRingDelay do not reach this field.
     */
    public static int sActivityDelayWithNaviNonSecure = sUnlockRingDelay;
    public static int sActivityDelayWithNaviIsSecure = 700;
    public static int sActivityDelayForCommonCamera = 100;
    /**
     * A rate of 0.9 shrinks size by a tenth, and 1.0 leaves it unchanged.
     */
    public static float FULLHD_LARGE_SHORTCUT_SCALE_RATE = 0.9f;
    public static float COMMON_SHORTCUT_SCALE_RATE = 1.0f;

    /**
     * Password and pattern share both the 330 duration and the 3.8 decelerate factor.
     */
    public static final int PASSWORD_ANIMATION_DURATION = 330;
    public static final int PATTERN_ANIMATION_DURATION = 330;
    public static final float PASSWORD_ANIMATION_DECELERATE_FACTOR = 3.8f;
    public static final float PATTERN_ANIMATION_DECELERATE_FACTOR = 3.8f;
    public static final int PRODUCTIVITY_MAX_COUNT = 4;
    public static final String KEYGUARD_KEY_TRANPARENT = "transparent";
    /**
     * Used as a key: LockScreenCommandService reads an int under it from the caller's extras and
     * copies it onto the reminder broadcast under the same key.
     */
    public static final String KEYGUARD_KEY_ACTION = "htc_lockscreen_action";
    public static final String MMS_PACKNAME = "com.android.mms";
    public static final String PHONE_PACKNAME = "com.android.phone";
    public static final String TAG_PACKNAME = "com.android.settings";
    public static final String MAIL_PACKNAME = "com.htc.android.mail";
    public static final String VVM_PACKNAME = "com.htc.vvm";
    public static final String VVM2_PACKNAME = "com.htc.vvm.sync";
    public static final String MUSIC_PACKNAME = "com.htc.music";
    public static final String ACTION_UNLOCK = "swipe";
    public static final String HANDLE_TYPE = "handle_type";
    /**
     * Snooze is 1 and dismiss is 2; VOLUMEKEY_SNOOZE and VOLUMEKEY_DISMISS reuse the same numbers.
     */
    public static final int HANDLE_TYPE_SNOOZE = 1;
    public static final int HANDLE_TYPE_DISMISS = 2;
    /**
     * This is the four-letter text "null", not a null reference, so a real null will never equal
     * it.
     */
    public static final String NULL_VALUE = "null";
    /**
     * Both arrays hold four names; the references are final, but their elements can still be
     * overwritten.
     */
    public static final String[] LABEL_SWIPE = {"type","count","package","index"};
    public static final String[] LABEL_SHORTCUT = {"Shortcut1","Shortcut2","Shortcut3","Shortcut4"};
    
    public static final long SHORTCUT_FADE_DUARTION = 100l;
    public static final int FADE_KEYGUARD_START_DELAY = 100; //100ms
    public static final int FADE_KEYGUARD_DURATION = 300; //300ms
    public static final int DEFAULT_DURATION_DROP = 400; // 400ms
    public static final int DEFAULT_DURATION_FADE = 300; // 300ms
    public static final int DEFAULT_DURATION_FADE_INCOMINGCALL = 100; //100ms
    /**
     * At 32 per frame, a 300 fade such as DEFAULT_DURATION_FADE spans a little over nine frames.
     */
    public static final int DEFAULT_FADE_TIME_PER_FRAME = 32; //32ms
    public static final float DEFAULT_FADE_IN_START = 0.0f;
    public static final float DEFAULT_FADE_IN_END = 1.0f;
    public static final float DEFAULT_FADE_OUT_START = 1.0f;
    public static final float DEFAULT_FADE_OUT_END = 0.0f;
    public static final int DEFAULT_DURATION_SPHERE_DROP = 400; // 400ms
    


    /**
     * The action codes step by 100 and are distinct, so one int can carry any of them.
     */
    public static final int KEYGUARD_ACTION_TRANSPARENT = 100;
    public static final int KEYGUARD_ACTION_GOTO_LOCK_SCREEN = 200;
    public static final int KEYGUARD_ACTION_GOTO_UNLOCK_SCREEN = 300;
    public static final int KEYGUARD_ACTION_FORCE_DISMISS = 400;
    public static final int KEYGUARD_DELAY_SCREEN_TURN_ON_FOR_HTCSPEAKER = 250;
    /**
     * 0 is the default, and 16 and 32 are single bits that do not overlap.
     */
    public static final int KEYGUARD_EXIT_BEHIND_DEFAULT_ENTER_ANIMATION = 0;
    public static final int KEYGUARD_EXIT_BEHIND_LEFT_ENTER_ANIMATION = 16;
    public static final int KEYGUARD_EXIT_BEHIND_RIGHT_ENTER_ANIMATION = 32;
    public static final String ACTION_LS_RESTORE = "com.htc.lockscreen.LS_RESTORE";
    /**
     * Ordinals follow this order, so inserting a value shifts the ordinals of every later mode.
     */
    public static enum ViewMode{NORMAL_MODE, OOBERUN_MODE, KID_MODE, DEVICELOCK_MODE, RESTORE_MODE, EMERGENCY_MODE}
    /*volume Key shortcut type*/
    public static final int VOLUMEKEY_SNOOZE = 1;
    public static final int VOLUMEKEY_DISMISS = 2;
    /**
     * Same string as the PERMISSION that LockScreenCommandService checks before it runs a keyguard
     * action.
     */
    public static final String HSP_PERMISSION_NAME = "com.htc.sense.permission.APP_HSP";
    /**
     * Extra flag marking a widget edit request.
     * @see #ACTION_LAUNCH_HTC_KEYGUARD_APPWIDGET_EDIT
     */
    public static final String EXTRA_HTC_APPWIDGET_EDIT = "com.htc.launcher.widget_edit";

    /**
     * To let Keyguard know what is the app widget source.
     */
    public static final String EXTRA_HTC_APPWIDGET_PROVIDER_INFO = "com.htc.keyguard.widget.provider.info";

    /**
     * Launch the lockscreen's widget pick page.
     * @see {@link #EXTRA_HTC_APPWIDGET_EDIT}
     */
    public static final String ACTION_LAUNCH_HTC_KEYGUARD_APPWIDGET_PICK = "com.htc.intent.action.HTC_KEYGUARD_APPWIDGET_PICK";

    /**
     * Launch the lockscreen's widget edit page.
     * @see {@link #EXTRA_HTC_APPWIDGET_EDIT}
     */
    public static final String ACTION_LAUNCH_HTC_KEYGUARD_APPWIDGET_EDIT = "com.htc.intent.action.HTC_KEYGUARD_APPWIDGET_EDIT";

    private static final String DB_KEY_UNLOCK_SHORTCUT_DELAY = "unlock_shortcut_delay";
    public static final String ACTION_ALARM_TIMEOUT_VOLUMEKEY = "com.htc.intent.action.alarm_timeout.volumekey.";

    /**
     * These ids are distinct numbers; keep them unique when adding more.
     */
    public static final int MISSEDCALL_ID=6001;
    public static final int PHONE_ID=1001;
    public static final int VOICEMAIL_ID=5;
    public static final int MUSIC_ID=1;
    public static final int BLETAG_ID=800;

    public static final String INTENT_ACTION_START_HTC_SPEAKER_LAUNCHER = "com.htc.HTCSpeaker.HtcSpeakLauncher_QuickCall";
    public static final String INTENT_ACTION_STOP_HTC_SPEAKER_LAUNCHER = "com.htc.intent.action.Stop_HtcSpeakLauncher";
    /* IccStatusReceiver Intent value start */    
    /**
     * The value to represent ICC_Expired
     */
    public static final String INTENT_VALUE_ICC_EXPIRED = "ICC_EXPIRED"; 
    /**
     * The value to represent ICC_FAIL
     */
    public static final String INTENT_VALUE_ICC_FAIL = "ICC_FAIL";
    /**
     * The value to represent detail information of Intent value
     */
    public static final String INTENT_VALUE_ICC_DETAIL_STATUS = "IccStatusInfo";
    public static final String INTENT_VALUE_IMEI_LOCKED = "IMEI_LOCK";
    
}
