/*
 * Watches a fixed set of device settings for the current user and caches their values for
 * lock-screen code to read through simple getters. startMonitorDB registers one ContentObserver
 * per key in the Global, System or Secure table and marks each key dirty. Every later change marks
 * its key dirty and schedules querySetting 200 ms later on a handler bound to the non-UI looper.
 * querySetting takes the dirty keys under the object lock, rereads each one, updates the matching
 * field and calls sendAction for some keys. onStartCtrl must run first because it sets mLsState,
 * mSysContext and mHandler; a user switch unregisters and re-registers every observer.
 */
package com.htc.lockscreen.ctrl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.SettingUtil;
import com.htc.lockscreen.wrapper.ContentResolverReflection;
import com.htc.lockscreen.wrapper.SettingsReflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingObserver extends BaseCtrl {
    public static final int ACTION_POWER_SAVING_CHANGED = 100;
    public static final int ACTION_SLOT_ENABLE_CHANGED = 200;
    private static final String BYPASS_LOCKSCREEN = "lockscreen.htc.types.bypasslockscreen";
    private static final String EMERGENCY_LOCK_TEXT = "emergency_lock";
    private static final String FP_INSTANT_ACCESS = "fp_instant_access";
    private static final String FP_POWER_KEY = "fp_power_key";
    private static final String HTC_DOUBLE_TAP_ACTION = "HTC_DOUBLE_TAP_ACTION";
    private static final String HTC_EASY_ACCESS_ACTION = "HTC_EASY_ACCESS_ACTION";
    private static final String HTC_POWER_SAVING = "htc_extreme_power_saver_state";
    private static final String HTC_QUICK_CALL_ACTION = "HTC_QUICK_CALL_ACTION";
    private static final String HTC_SIMPLE_PIN = "htc_lockscreen_security_china_simple_pin";
    private static final String LOG_PREFIX = "SettingObserver";
    private static final String MUSIC_BYPASS = "htc_music_bypass_enabled";
    private static final String SLOT_1_CHECKED_KEY = "slot1_is_checked";
    private static final String SLOT_2_CHECKED_KEY = "slot2_is_checked";
    private static final String[] GLOBAL_SETTING = new String[]{EMERGENCY_LOCK_TEXT, HTC_EASY_ACCESS_ACTION, HTC_POWER_SAVING};
    private static final String[] SYSTEM_SETTING = new String[]{SLOT_1_CHECKED_KEY, SLOT_2_CHECKED_KEY};
    /**
     * Message codes passed to sendAction for the boot-ready bypass case and for each
     * emergency-text read.
     */
    public static int WHAT_ON_BYPASS_LOCKSCREEN_UPDATE_WHEN_BOOT_READY = 100000;
    public static int WHAT_ON_EMERGENCY_LOCK = 100001;
    private static final int WHAT_ON_QUERY = 10001;
    /**
     * Keys changed since the last query pass, each at most once; null when nothing is pending;
     * guarded by this object's lock.
     */
    private List<String> mDirtyList;
    private Handler mHandler;
    private boolean mIsByPassLockscreen = false;
    private boolean mIsEnableEasyAccess = false;
    private boolean mIsEnableQuickCall = false;
    private boolean mIsMusicByPass = false;
    private boolean mSimplePIN = false;
    /**
     * -1 means the project default has not been read yet; afterwards it holds 0 or 1.
     */
    private int mIsDefaultEasyAccessOn = -1;
    private boolean mDoubleTapTurnOffScreen = false;
    private boolean mFpPowerKey = true;
    private boolean mFPInstantAccess = true;
    private boolean mIsPowerSaving = false;
    private boolean mIsSlot1Enable = true;
    private boolean mIsSlot2Enable = true;
    private LSState mLsState;
    /**
     * Emergency-lock text from the Global table; inEmergencyMode treats any non-null value as
     * emergency mode.
     */
    private String mMessage = null;
    /**
     * One observer per key, so each key is registered once, and stopMonitor can unregister them
     * all.
     */
    private Map<String, ContentObserver> mObservers = new HashMap();
    private int mQuickCallDefaultValue = -1;
    private Context mSysContext;
    private Handler mUIHandler;
    /**
     * Set only at construction and cleared after the first bypass read, so at most one boot-ready
     * bypass action is ever sent per instance.
     */
    private boolean mUpdateByPassLockscreenWhenBootRady = true;

    /**
     * Observer tied to one setting key, so a change notification can say which value to reread.
     */
    private class MyObserver extends ContentObserver {
        private String mKey = null;

        public MyObserver(Handler handler, String key) {
            super(handler);
            this.mKey = key;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MyLog.i(SettingObserver.LOG_PREFIX, "onChange");
            SettingObserver.this.addDirty(this.mKey);
            // Removing and resending restarts the 200 ms delay, so the query runs 200 ms after the
            // last change of a burst; changes at 0, 100 and 250 ms give one query at 450 ms.
            MyUtil.removeMessage(SettingObserver.this.mHandler, WHAT_ON_QUERY);
            MyUtil.sendMessage(SettingObserver.this.mHandler, WHAT_ON_QUERY, 200);
        }
    }

    /**
     * Runs querySetting on the looper passed in by onStartCtrl, off the UI thread.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ON_QUERY:
                    SettingObserver.this.querySetting();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Null keys are ignored, and a key changed several times is read once per pass; the list is
     * recreated here because querySetting sets it to null.
     */
    private void addDirty(String key) {
        if (key != null) {
            synchronized (this) {
                if (this.mDirtyList == null) {
                    this.mDirtyList = new ArrayList();
                }
                if (!this.mDirtyList.contains(key)) {
                    this.mDirtyList.add(key);
                }
            }
        }
    }

    /**
     * The key picks the table: keys in GLOBAL_SETTING use Global URIs, keys in SYSTEM_SETTING use
     * System, all others use Secure, so "slot1_is_checked" goes to System and "fp_instant_access"
     * to Secure. Registration is for the user LockPatternUtils reports as current, without
     * descendant URIs.
     */
    private void addObserver(String key) {
        synchronized (this) {
            if (this.mObservers.containsKey(key)) {
                return;
            }
            ContentObserver cObserver = new MyObserver(this.mUIHandler, key);
            boolean isGlobalSetting = false;
            for (int i = 0; i < GLOBAL_SETTING.length; i++) {
                if (GLOBAL_SETTING[i].equals(key)) {
                    isGlobalSetting = true;
                    break;
                }
            }
            if (isGlobalSetting) {
                ContentResolverReflection.registerContentObserver(this.mSysContext, Settings.Global.getUriFor(key), false, cObserver, this.mLsState.getLockPatternUtils().getCurrentUser());
            } else {
                boolean isSystemSetting = false;
                for (int j = 0; j < SYSTEM_SETTING.length; j++) {
                    if (SYSTEM_SETTING[j].equals(key)) {
                        isSystemSetting = true;
                        break;
                    }
                }
                if (isSystemSetting) {
                    ContentResolverReflection.registerContentObserver(this.mSysContext, Settings.System.getUriFor(key), false, cObserver, this.mLsState.getLockPatternUtils().getCurrentUser());
                } else {
                    ContentResolverReflection.registerContentObserver(this.mSysContext, Settings.Secure.getUriFor(key), false, cObserver, this.mLsState.getLockPatternUtils().getCurrentUser());
                }
            }
            this.mObservers.put(key, cObserver);
            // Marking the new key dirty makes the next query read its starting value.
            addDirty(key);
        }
    }

    /**
     * Swaps the dirty list out under the lock, so observers can queue new keys while this pass
     * reads the settings, and cancels a pending query because this pass already covers every
     * queued key.
     */
    private void querySetting() {
        List<String> list;
        synchronized (this) {
            list = this.mDirtyList;
            this.mDirtyList = null;
            MyUtil.removeMessage(this.mHandler, WHAT_ON_QUERY);
        }
        if (list != null) {
            try {
                Iterator<String> it = list.iterator();
                // shared by all keys of this pass, so a boot-ready bypass action carries over
                int action = 0;
                while (it.hasNext()) {
                    String key = it.next();
                    if (EMERGENCY_LOCK_TEXT.equals(key)) {
                        // Read on every pass for this key, and the emergency action is sent
                        // whether or not the text changed.
                        this.mMessage = SettingsReflection.Global.getStringForUser(this.mSysContext.getContentResolver(), EMERGENCY_LOCK_TEXT);
                        MyLog.si(LOG_PREFIX, "querySetting Message:" + this.mMessage);
                        sendAction(WHAT_ON_EMERGENCY_LOCK);
                    } else if (HTC_EASY_ACCESS_ACTION.equals(key)) {
                        boolean enableEasyAccess;
                        ContentResolver contentResolver = this.mSysContext.getContentResolver();
                        // Only a stored 1 counts as enabled, so 2 gives false; the project default
                        // applies when the key is absent.
                        if (Settings.Global.getInt(contentResolver, HTC_EASY_ACCESS_ACTION, readEasyAccessDefaultValue()) == 1) {
                            enableEasyAccess = true;
                        } else {
                            enableEasyAccess = false;
                        }
                        this.mIsEnableEasyAccess = enableEasyAccess;
                    } else if (HTC_QUICK_CALL_ACTION.equals(key)) {
                        boolean enableQuickCall;
                        // Secure value for the user; when absent the project default decides, and
                        // again only 1 enables.
                        if (SettingsReflection.Secure.getIntForUser(this.mSysContext.getContentResolver(), HTC_QUICK_CALL_ACTION, readQuickCallDefaultValue()) == 1) {
                            enableQuickCall = true;
                        } else {
                            enableQuickCall = false;
                        }
                        this.mIsEnableQuickCall = enableQuickCall;
                        MyLog.i(LOG_PREFIX, "mIsEnableQuickCall:" + this.mIsEnableQuickCall);
                        // action is 0 here unless the bypass key came earlier in the same pass and
                        // set the boot-ready code.
                        sendAction(action);
                    } else if (BYPASS_LOCKSCREEN.equals(key)) {
                        this.mIsByPassLockscreen = SettingUtil.Secure.getBoolean(this.mSysContext.getContentResolver(), BYPASS_LOCKSCREEN, false);
                        if (this.mUpdateByPassLockscreenWhenBootRady && this.mIsByPassLockscreen) {
                            action = WHAT_ON_BYPASS_LOCKSCREEN_UPDATE_WHEN_BOOT_READY;
                        }
                        sendAction(action);
                        this.mUpdateByPassLockscreenWhenBootRady = false;
                        MyLog.i(LOG_PREFIX, "querySetting IsNoLS:" + this.mIsByPassLockscreen);
                    } else if (MUSIC_BYPASS.equals(key)) {
                        this.mIsMusicByPass = SettingUtil.Secure.getBoolean(this.mSysContext.getContentResolver(), MUSIC_BYPASS, false);
                    } else if (HTC_POWER_SAVING.equals(key)) {
                        boolean isPowerSaving = this.mIsPowerSaving;
                        // Absent setting defaults to 0, and only 1 means power saving.
                        this.mIsPowerSaving = Settings.Global.getInt(this.mSysContext.getContentResolver(), HTC_POWER_SAVING, 0) == 1;
                        MyLog.i(LOG_PREFIX, "HTC_POWER_SAVING:" + this.mIsPowerSaving);
                        // Notifies only on a real transition, so the initial read of a false value
                        // sends nothing. It sends ACTION_POWER_SAVING_CHANGED.
                        if (isPowerSaving != this.mIsPowerSaving) {
                            sendAction(ACTION_POWER_SAVING_CHANGED);
                        }
                    } else if (SLOT_1_CHECKED_KEY.equals(key)) {
                        // Absent setting counts as enabled, and the field starts true, so a first
                        // read of true sends nothing while a first read of false sends
                        // ACTION_SLOT_ENABLE_CHANGED once.
                        boolean isSlot1Enable = SettingUtil.System.getBoolean(this.mSysContext.getContentResolver(), SLOT_1_CHECKED_KEY, true);
                        if (this.mIsSlot1Enable != isSlot1Enable) {
                            this.mIsSlot1Enable = isSlot1Enable;
                            sendAction(ACTION_SLOT_ENABLE_CHANGED);
                        }
                    } else if (SLOT_2_CHECKED_KEY.equals(key)) {
                        boolean isSlot2Enable = SettingUtil.System.getBoolean(this.mSysContext.getContentResolver(), SLOT_2_CHECKED_KEY, true);
                        if (this.mIsSlot2Enable != isSlot2Enable) {
                            this.mIsSlot2Enable = isSlot2Enable;
                            sendAction(ACTION_SLOT_ENABLE_CHANGED);
                        }
                    } else if (HTC_DOUBLE_TAP_ACTION.equals(key)) {
                        boolean turnOffScreen;
                        // Defaults to 1 when absent, so the double-tap turn-off is on unless the
                        // setting holds another value.
                        if (SettingsReflection.Secure.getIntForUser(this.mSysContext.getContentResolver(), HTC_DOUBLE_TAP_ACTION, 1) == 1) {
                            turnOffScreen = true;
                        } else {
                            turnOffScreen = false;
                        }
                        this.mDoubleTapTurnOffScreen = turnOffScreen;
                    } else if (FP_INSTANT_ACCESS.equals(key)) {
                        boolean instantAccess;
                        // Any nonzero value enables here, unlike the 1-only checks above; 2 gives
                        // true, and absent reads as 1.
                        if (SettingsReflection.Secure.getIntForUser(this.mSysContext.getContentResolver(), FP_INSTANT_ACCESS, 1) != 0) {
                            instantAccess = true;
                        } else {
                            instantAccess = false;
                        }
                        this.mFPInstantAccess = instantAccess;
                        MyLog.i(LOG_PREFIX, "FP_INSTANT_ACCESS: " + this.mFPInstantAccess);
                    } else if (FP_POWER_KEY.equals(key)) {
                        boolean powerKey;
                        if (SettingsReflection.Secure.getIntForUser(this.mSysContext.getContentResolver(), FP_POWER_KEY, 1) != 0) {
                            powerKey = true;
                        } else {
                            powerKey = false;
                        }
                        this.mFpPowerKey = powerKey;
                        MyLog.i(LOG_PREFIX, "FP_POWER_KEY: " + this.mFpPowerKey);
                    } else if (HTC_SIMPLE_PIN.equals(key)) {
                        boolean simplePin;
                        // Defaults to 0, so simple PIN is off unless the value is exactly 1.
                        if (SettingsReflection.Secure.getIntForUser(this.mSysContext.getContentResolver(), HTC_SIMPLE_PIN, 0) == 1) {
                            simplePin = true;
                        } else {
                            simplePin = false;
                        }
                        this.mSimplePIN = simplePin;
                    } else {
                        MyLog.w(LOG_PREFIX, "querySetting unknown:" + key);
                    }
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "querySetting e: " + e);
            }
        }
    }

    /**
     * Reads the project default once and caches it as 1 or 0; later calls return the cached value
     * without asking again.
     */
    private int readEasyAccessDefaultValue() {
        if (this.mIsDefaultEasyAccessOn == -1) {
            if (MyProjectSettings.readEasyAccessDefaultValue()) {
                this.mIsDefaultEasyAccessOn = 1;
            } else {
                this.mIsDefaultEasyAccessOn = 0;
            }
        }
        MyLog.i(LOG_PREFIX, "mIsDefaultEasyAccessOn = " + this.mIsDefaultEasyAccessOn);
        return this.mIsDefaultEasyAccessOn;
    }

    /**
     * Same single read and caching as the easy-access default, for quick call.
     */
    private int readQuickCallDefaultValue() {
        if (this.mQuickCallDefaultValue == -1) {
            if (MyProjectSettings.readHtcQuickCallDefaultValue()) {
                this.mQuickCallDefaultValue = 1;
            } else {
                this.mQuickCallDefaultValue = 0;
            }
        }
        MyLog.i(LOG_PREFIX, "mQuickCallDefaultValue = " + this.mQuickCallDefaultValue);
        return this.mQuickCallDefaultValue;
    }

    /**
     * Keys for emergency lock and the easy-access pair are registered only when the project
     * supports them; addObserver skips keys already registered, so repeating this call adds
     * nothing new.
     */
    private void startMonitorDB() {
        MyLog.d(LOG_PREFIX, "startMonitor");
        if (MyProjectSettings.isSupport3LM()) {
            addObserver(EMERGENCY_LOCK_TEXT);
        }
        if (MyProjectSettings.isSupportEasyAccess(this.mSysContext, "com.htc.sense.easyaccessservice")) {
            addObserver(HTC_EASY_ACCESS_ACTION);
            addObserver(HTC_QUICK_CALL_ACTION);
        }
        addObserver(BYPASS_LOCKSCREEN);
        addObserver(MUSIC_BYPASS);
        addObserver(HTC_POWER_SAVING);
        addObserver(SLOT_1_CHECKED_KEY);
        addObserver(SLOT_2_CHECKED_KEY);
        addObserver(HTC_DOUBLE_TAP_ACTION);
        addObserver(FP_INSTANT_ACCESS);
        addObserver(HTC_SIMPLE_PIN);
        // One query 200 ms later reads every key that addObserver just marked dirty.
        MyUtil.removeMessage(this.mHandler, WHAT_ON_QUERY);
        MyUtil.sendMessage(this.mHandler, WHAT_ON_QUERY, 200);
    }

    /**
     * Unregisters through the system context's resolver, then empties the map so the next
     * startMonitorDB registers every key again; the map is cleared even when no resolver is
     * available.
     */
    private void stopMonitor() {
        synchronized (this) {
            Set<String> keys = this.mObservers.keySet();
            if (keys != null) {
                Iterator<String> it = keys.iterator();
                ContentResolver cResolver = this.mSysContext.getContentResolver();
                if (cResolver != null) {
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key != null) {
                            ContentObserver cObserver = this.mObservers.get(key);
                            if (cObserver != null) {
                                cResolver.unregisterContentObserver(cObserver);
                            }
                        }
                    }
                }
            }
            this.mObservers.clear();
        }
    }

    public String getMessage() {
        return this.mMessage;
    }

    public boolean inEmergencyMode() {
        return this.mMessage != null;
    }

    public boolean isByPassLockscreen() {
        return this.mIsByPassLockscreen;
    }

    public boolean isDoubleTapTurnOffScreen() {
        return this.mDoubleTapTurnOffScreen;
    }

    public boolean isEnableEasyAccess() {
        return this.mIsEnableEasyAccess;
    }

    public boolean isEnableQuickCall() {
        return this.mIsEnableQuickCall;
    }

    public boolean isFPInstantAccess() {
        return this.mFPInstantAccess;
    }

    public boolean isFpPowerKey() {
        return false;
    }

    public boolean isMusicByPass() {
        return this.mIsMusicByPass;
    }

    public boolean isPowerSaving() {
        return this.mIsPowerSaving;
    }

    public boolean isSimplePIN() {
        return this.mSimplePIN;
    }

    public boolean isSlot1Enable() {
        return this.mIsSlot1Enable;
    }

    public boolean isSlot2Enable() {
        return this.mIsSlot2Enable;
    }

    @Override
    public void onScreenPause() {
        super.onScreenPause();
    }

    @Override
    public void onScreenRestart() {
        super.onScreenRestart();
    }

    /**
     * Order matters: LSState provides the context and looper, and the handler must exist before
     * startMonitorDB schedules its first query.
     */
    @Override
    public void onStartCtrl() {
        this.mLsState = LSState.getInstance();
        this.mSysContext = this.mLsState.getSystemUIContext();
        this.mHandler = new MyHandler(this.mLsState.getNonUILooper());
        startMonitorDB();
    }

    @Override
    public void onStopCtrl() {
        stopMonitor();
    }

    /**
     * Re-registering makes the observers follow the user who is now current and queues a fresh
     * read of every key.
     */
    @Override
    public void onUserSwitching(int userId) {
        super.onUserSwitching(userId);
        stopMonitor();
        startMonitorDB();
    }
}
