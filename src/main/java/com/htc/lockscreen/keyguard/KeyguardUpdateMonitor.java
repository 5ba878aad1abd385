/*
 * Collects device state for the lock screen in one process-wide instance and passes each change to
 * the registered callbacks. State comes in two ways: the broadcast receiver registered in the
 * constructor turns system intents into handle* calls, and the host calls the overridden
 * HtcKeyguardUpdateMonitorCB methods for screen, sleep, trust, bouncer and strong-auth events.
 * Each handler writes its field first and then walks a copy of mCallbacks, so getters called from
 * a callback already see the new value. Many host events end in updateFingerprintListeningState,
 * which recomputes one listening flag. A new callback gets the cached state at once through
 * sendUpdates.
 */
package com.htc.lockscreen.keyguard;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.ServiceStateReflection;
import com.htc.lockscreen.wrapper.TelephonyIntentsReflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lock screen's one source of device state: battery, time, SIM and carrier, call and ringer
 * state it reads from the system's broadcasts, and the keyguard, screen, trust, boot and strong
 * authentication state the host reports through the messages HtcKeyguardUpdateMonitorCB
 * dispatches. Each change is passed on to every registered KeyguardUpdateMonitorCallback, the
 * host's own callbacks among them, on the thread that reported it.
 */
public class KeyguardUpdateMonitor extends HtcKeyguardUpdateMonitorCB {

    private static final String TAG = "KeyguardUpdateMonitor";

    /** After this long without entering the credential, fingerprint may no longer unlock. */
    static final long FINGERPRINT_UNLOCK_TIMEOUT_MS = 72 * 60 * 60 * 1000L;

    /** The slot whose SIM the single-SIM calls (getSimState(), onSimStateChanged(State)) follow. */
    private static final int DEFAULT_SLOT = 0;

    /**
     * The plain platform action names, filtered together with the reflected ones, so these intents
     * are heard even when reflection gives nothing.
     */
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private static final String ACTION_SPN_STRINGS_UPDATED = "android.provider.Telephony.SPN_STRINGS_UPDATED";
    private static final String ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE";

    /**
     * Guarded by the synchronized getInstance; set once and never cleared.
     */
    private static KeyguardUpdateMonitor sInstance;

    private final Context mContext;
    /**
     * Guarded by its own lock; every dispatch walks a copy made by callbacks().
     */
    private final ArrayList<KeyguardUpdateMonitorCallback> mCallbacks = new ArrayList<KeyguardUpdateMonitorCallback>();

    /**
     * null until the first battery broadcast; sendUpdates skips the battery until then.
     */
    private BatteryStatus mBatteryStatus;
    private int mRingMode;
    /**
     * One of TelephonyManager.CALL_STATE_*, set only from the phone-state broadcast.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    /* SIM state of the default slot, and per slot and per subscription. */
    private IccCardConstants.State mSimState = IccCardConstants.State.UNKNOWN;
    /**
     * Keyed by slot. mSubSimDatas holds only valid subscription ids, each with the slot it was
     * last reported in.
     */
    private final SparseArray<IccCardConstants.State> mSlotSimStates = new SparseArray<IccCardConstants.State>();
    private final HashMap<Integer, SimData> mSubSimDatas = new HashMap<Integer, SimData>();
    /**
     * Both stay null until the first carrier broadcast for the default slot; sendUpdates passes
     * them on even while null.
     */
    private CharSequence mTelephonyPlmn;
    private CharSequence mTelephonySpn;
    /**
     * Stays OUT_OF_SERVICE until updateServiceState runs, at construction or on a service-state
     * broadcast.
     */
    private int mServiceState = ServiceState.STATE_OUT_OF_SERVICE;
    private ServiceState mLastServiceState;
    /**
     * Filled by getSubscriptionInfo and reused until a forced reload.
     */
    private List<SubscriptionInfo> mSubscriptionInfo;

    private int mNetworkLockType;
    /**
     * Stored as given and handed back unchanged; no code here compares it with the clock.
     */
    private long mAvailableTimeStamp;

    private boolean mDeviceProvisioned;
    private boolean mBootCompleted;
    private boolean mKeyguardIsVisible;
    private boolean mBouncer;
    private boolean mScreenOn;
    private boolean mDeviceInteractive;
    private boolean mGoingToSleep;

    /**
     * Users never reported read as false in both maps.
     */
    private final SparseBooleanArray mUserHasTrust = new SparseBooleanArray();
    private final SparseBooleanArray mUserTrustIsManaged = new SparseBooleanArray();
    /**
     * Users with no entry read as 0 failed attempts.
     */
    private final SparseIntArray mFailedAttempts = new SparseIntArray();
    /** When each user last entered the credential (elapsed realtime). */
    private final SparseLongArray mStrongAuthTime = new SparseLongArray();

    /**
     * Starts out requiring strong authentication after boot, until the host or a successful
     * credential changes it.
     */
    private final KeyguardUpdateMonitor_L50.StrongAuthTracker mStrongAuthTracker =
            new KeyguardUpdateMonitor_L50.StrongAuthTracker(
                    KeyguardUpdateMonitor_L50.StrongAuthTracker.STRONG_AUTH_REQUIRED_AFTER_BOOT);
    /**
     * Set only by setUnlockingWithFingerprintAllowedWrapper; it is one of three conditions in
     * isUnlockingWithFingerprintAllowed.
     */
    private boolean mUnlockingWithFingerprintAllowed = true;
    /**
     * The last listening value sent to the callbacks; callbacks hear only when it flips.
     */
    private boolean mFingerprintRunning;

    /**
     * The monitor of the process, made with the first context given (the host's, normally). With
     * no monitor made yet and no context, the answer is null.
     */
    public static synchronized KeyguardUpdateMonitor getInstance(Context context) {
        // A later call with another context still returns the first monitor. The method is
        // synchronized, so two threads can't each build one and register two receivers.
        if (sInstance == null && context != null) {
            sInstance = new KeyguardUpdateMonitor(context);
        }
        return sInstance;
    }

    protected KeyguardUpdateMonitor(Context context) {
        mContext = context;

        // The current user is read only when the superclass holds none yet, shown by a negative
        // value.
        if (getCurrentUser() < 0) {
            setCurrentUser(readCurrentUser());
        }

        mDeviceProvisioned = isDeviceProvisionedInSettings();
        // The observer is registered only while the device is not yet provisioned.
        if (!mDeviceProvisioned) {
            watchForDeviceProvisioning();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With no power service both flags start false; the screen flag starts equal to the
        // interactive one.
        mDeviceInteractive = pm != null && pm.isInteractive();
        mScreenOn = mDeviceInteractive;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no audio service the ringer starts out as normal.
        mRingMode = am != null ? am.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the SIM state stays UNKNOWN and slot 0 gets no entry, which
        // getSimstateBySolt also reports as UNKNOWN.
        if (tm != null) {
            mSimState = IccCardConstants.transformTelephonyManagerSimState(tm.getSimState());
            mSlotSimStates.put(DEFAULT_SLOT, mSimState);
            // Reading the service state may throw, for example for lack of permission; then it is
            // only logged and stays OUT_OF_SERVICE until a broadcast arrives.
            try {
                ServiceState serviceState = tm.getServiceState();
                if (serviceState != null) {
                    updateServiceState(serviceState);
                }
            } catch (RuntimeException e) {
                MyLog.w(TAG, "read service state e: " + e);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(ACTION_SIM_STATE_CHANGED);
        // The reflected names may be empty or equal to a literal one, so they are added only when
        // set and not already present.
        addActionIfSet(filter, TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED);
        filter.addAction(ACTION_SPN_STRINGS_UPDATED);
        filter.addAction(TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED);
        addActionIfSet(filter, TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION);
        filter.addAction(ACTION_SERVICE_STATE);
        filter.addAction(Intent.ACTION_USER_INFO_CHANGED);
        filter.addAction(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        // Exported, so broadcasts from the system and other apps reach the receiver.
        context.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private static void addActionIfSet(IntentFilter filter, String action) {
        // Skips null or empty names and names already in the filter.
        if (!TextUtils.isEmpty(action) && !filter.hasAction(action)) {
            filter.addAction(action);
        }
    }

    private static int readCurrentUser() {
        try {
            // If the platform call throws, this process's own user is used instead.
            return ActivityManager.getCurrentUser();
        } catch (Throwable t) {
            MyLog.w(TAG, "getCurrentUser e: " + t);
            return UserHandle.myUserId();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                handleTimeUpdate();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras read as unknown status and health, level 0 and not plugged.
                handleBatteryUpdate(new BatteryStatus(
                        intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN),
                        intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)));
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                // A missing extra gives -1, which handleRingerModeChange drops.
                handleRingerModeChange(intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1));
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                handlePhoneStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            } else if (ACTION_SIM_STATE_CHANGED.equals(action)
                    || action.equals(TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED)) {
                KeyguardUpdateMonitor_L50.SimArgs args = KeyguardUpdateMonitor_L50.SimArgs.fromIntent(intent);
                MyLog.v(TAG, "ACTION_SIM_STATE_CHANGED " + args);
                handleSimStateChange(args.subId, args.slotId, args.simState);
            } else if (ACTION_SPN_STRINGS_UPDATED.equals(action)
                    || TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED.equals(action)
                    || action.equals(TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION)) {
                int slotId = KeyguardUpdateMonitor_L50.getSlotId(intent);
                // Only slot 0, or an intent without a slot (negative), updates the carrier texts;
                // reports for other slots are ignored.
                if (slotId <= DEFAULT_SLOT) {
                    handleCarrierInfoUpdate(KeyguardUpdateMonitor_L50.getTelephonyPlmnFrom(intent),
                            KeyguardUpdateMonitor_L50.getTelephonySpnFrom(intent));
                }
            } else if (ACTION_SERVICE_STATE.equals(action)) {
                int slotId = KeyguardUpdateMonitor_L50.getSlotId(intent);
                // Same slot rule; an intent without extras has no service state to rebuild.
                if (slotId <= DEFAULT_SLOT && intent.getExtras() != null) {
                    ServiceState serviceState = ServiceStateReflection.newFromBundle(intent.getExtras());
                    if (serviceState != null) {
                        updateServiceState(serviceState);
                        dispatchRefreshCarrierInfo();
                    }
                }
            } else if (Intent.ACTION_USER_INFO_CHANGED.equals(action)) {
                // Falls back to the user that sent the broadcast when the intent names none.
                int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, getSendingUserId());
                for (KeyguardUpdateMonitorCallback cb : callbacks()) {
                    cb.onUserInfoChanged(userId);
                }
            } else if (DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED.equals(action)) {
                for (KeyguardUpdateMonitorCallback cb : callbacks()) {
                    cb.onDevicePolicyManagerStateChanged();
                }
            }
        }
    };

    /**
     * The state of the battery as the last battery broadcast gave it.
     */
    public static class BatteryStatus {
        public final int status;
        public final int level;
        public final int plugged;
        public final int health;

        public BatteryStatus(int status, int level, int plugged, int health) {
            this.status = status;
            this.level = level;
            this.plugged = plugged;
            this.health = health;
        }

        /** Plugged into AC, USB or a wireless charger. */
        public boolean isPluggedIn() {
            // Any other plugged value, including 0 for battery power, reads as not plugged in.
            return plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }

        /** Full, or at 100 percent. */
        public boolean isCharged() {
            // Level 100 counts as charged even while the status still says charging.
            return status == BatteryManager.BATTERY_STATUS_FULL || level >= 100;
        }

        /** Below the level at which the system warns of a low battery (15 percent). */
        public boolean isBatteryLow() {
            // Level 14 is low, 15 is not.
            return level < 15;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BatteryStatus)) {
                return false;
            }
            BatteryStatus other = (BatteryStatus) o;
            return status == other.status && level == other.level && plugged == other.plugged
                    && health == other.health;
        }

        @Override
        public int hashCode() {
            // Built from the same four fields equals compares, so equal statuses hash alike.
            return ((status * 31 + level) * 31 + plugged) * 31 + health;
        }

        @Override
        public String toString() {
            return "BatteryStatus{status=" + status + " level=" + level + " plugged=" + plugged
                    + " health=" + health + "}";
        }
    }

    /**
     * Changed in place by handleSimStateChange, so one entry follows a subscription across
     * reports.
     */
    private static class SimData {
        IccCardConstants.State simState;
        int slotId;
        int subId;

        SimData(IccCardConstants.State state, int slot, int id) {
            simState = state;
            slotId = slot;
            subId = id;
        }
    }

    /* ---------------- callbacks ---------------- */

    /**
     * Adds the callback, once, and tells it at once the state known so far: battery, time,
     * ringer, call, carrier texts and SIM states.
     */
    @Override
    public void registerCallback(KeyguardUpdateMonitorCallback callback) {
        // A null callback is ignored, and a duplicate is logged and gets no second round of
        // updates.
        if (callback == null) {
            return;
        }
        synchronized (mCallbacks) {
            if (mCallbacks.contains(callback)) {
                MyLog.d(TAG, "registerCallback: callback already registered " + callback);
                return;
            }
            mCallbacks.add(callback);
        }
        // Runs outside the lock and on the caller's thread, so the new callback is told the cached
        // state at once.
        sendUpdates(callback);
    }

    @Override
    public void removeCallback(KeyguardUpdateMonitorCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /** A copy of the registered callbacks, so a callback may add or remove while being told. */
    private ArrayList<KeyguardUpdateMonitorCallback> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<KeyguardUpdateMonitorCallback>(mCallbacks);
        }
    }

    private void sendUpdates(KeyguardUpdateMonitorCallback callback) {
        if (mBatteryStatus != null) {
            callback.onRefreshBatteryInfo(mBatteryStatus);
        }
        callback.onTimeChanged();
        callback.onRingerModeChanged(mRingMode);
        callback.onPhoneStateChanged(mPhoneState);
        callback.onRefreshCarrierInfo(mTelephonyPlmn, mTelephonySpn);
        callback.onClockVisibilityChanged();
        // Walks a copy of the per-subscription records, then sends the single-SIM state of the
        // default slot last.
        for (SimData data : new ArrayList<SimData>(mSubSimDatas.values())) {
            callback.onSimStateChanged(data.subId, data.slotId, data.simState);
        }
        callback.onSimStateChanged(mSimState);
    }

    /* ---------------- broadcasts ---------------- */

    private void handleTimeUpdate() {
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onTimeChanged();
        }
    }

    private void handleBatteryUpdate(BatteryStatus status) {
        // equals(null) is false, so the first status always goes through; later identical
        // broadcasts are dropped.
        if (status.equals(mBatteryStatus)) {
            return;
        }
        mBatteryStatus = status;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onRefreshBatteryInfo(status);
        }
    }

    private void handleRingerModeChange(int mode) {
        // Negative modes, such as a missing extra, and unchanged modes are not dispatched.
        if (mode < 0 || mode == mRingMode) {
            return;
        }
        mRingMode = mode;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onRingerModeChanged(mode);
        }
    }

    private void handlePhoneStateChanged(String state) {
        // Any other or missing state string returns without changing the state or telling anyone.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mPhoneState = TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mPhoneState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            mPhoneState = TelephonyManager.CALL_STATE_RINGING;
        } else {
            return;
        }
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onPhoneStateChanged(mPhoneState);
        }
    }

    private void handleCarrierInfoUpdate(CharSequence plmn, CharSequence spn) {
        // No change check: every carrier broadcast is dispatched, even when the texts are the
        // same.
        mTelephonyPlmn = plmn;
        mTelephonySpn = spn;
        MyLog.si(TAG, "carrier info plmn:" + plmn + " spn:" + spn);
        dispatchRefreshCarrierInfo();
    }

    private void dispatchRefreshCarrierInfo() {
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onRefreshCarrierInfo(mTelephonyPlmn, mTelephonySpn);
        }
    }

    /** Keeps the registration state; emergency-only service counts as STATE_EMERGENCY_ONLY. */
    private void updateServiceState(ServiceState serviceState) {
        mLastServiceState = serviceState;
        // A negative combined state means reflection gave none, so the plain voice state is used.
        // Not in service but emergency-only becomes STATE_EMERGENCY_ONLY; for example,
        // OUT_OF_SERVICE with emergency calls possible is stored as EMERGENCY_ONLY.
        int state = ServiceStateReflection.getCombinedRegState(serviceState);
        if (state < 0) {
            state = serviceState.getState();
        }
        if (state != ServiceState.STATE_IN_SERVICE && serviceState.isEmergencyOnly()) {
            state = ServiceState.STATE_EMERGENCY_ONLY;
        }
        mServiceState = state;
    }

    /**
     * Records the state of the SIM in the slot and of the subscription, and tells the callbacks
     * when it changed. A report without a slot counts for the default slot.
     */
    private void handleSimStateChange(int subId, int slotId, IccCardConstants.State state) {
        // A null state is ignored, and nothing is recorded.
        if (state == null) {
            return;
        }
        boolean changed = false;
        // A new subscription always counts as a change; a known one counts only when its state or
        // slot differs.
        if (SubscriptionManager.isValidSubscriptionId(subId)) {
            SimData data = mSubSimDatas.get(subId);
            if (data == null) {
                mSubSimDatas.put(subId, new SimData(state, slotId, subId));
                changed = true;
            } else {
                changed = data.simState != state || data.slotId != slotId;
                data.simState = state;
                data.slotId = slotId;
            }
        }
        // A negative slot is treated as slot 0. For example, sub 3 with slot -1 and PIN_REQUIRED
        // keeps slot -1 in its record but updates slot 0 and the default state.
        int slot = slotId < 0 ? DEFAULT_SLOT : slotId;
        // A slot with no entry reads null, so its first report always counts as a change.
        if (mSlotSimStates.get(slot) != state) {
            mSlotSimStates.put(slot, state);
            changed = true;
        }
        boolean defaultChanged = false;
        // The single-SIM state follows slot 0 only.
        if (slot == DEFAULT_SLOT && mSimState != state) {
            mSimState = state;
            defaultChanged = true;
        }
        if (!changed && !defaultChanged) {
            return;
        }
        // A callback may get both forms for one report; the per-slot form passes subId as given,
        // which may be invalid.
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            if (changed) {
                cb.onSimStateChanged(subId, slot, state);
            }
            if (defaultChanged) {
                cb.onSimStateChanged(state);
            }
        }
    }

    private boolean isDeviceProvisionedInSettings() {
        return Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    private void watchForDeviceProvisioning() {
        // The observer runs on the main looper and removes itself once provisioning is seen, so
        // onDeviceProvisioned fires only once.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (!mDeviceProvisioned && isDeviceProvisionedInSettings()) {
                    mDeviceProvisioned = true;
                    mContext.getContentResolver().unregisterContentObserver(this);
                    for (KeyguardUpdateMonitorCallback cb : callbacks()) {
                        cb.onDeviceProvisioned();
                    }
                }
            }
        };
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), false, observer);
    }

    /* ---------------- what the host reports ---------------- */

    @Override
    public void onTrustChanged(boolean trusted, int userId, int flags) {
        // onTrustChanged is sent on every report; onTrustGrantedWithFlags only when trust is
        // granted with non-zero flags.
        mUserHasTrust.put(userId, trusted);
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onTrustChanged(userId);
            if (trusted && flags != 0) {
                cb.onTrustGrantedWithFlags(flags, userId);
            }
        }
    }

    @Override
    public void onTrustManagedChanged(boolean managed, int userId) {
        mUserTrustIsManaged.put(userId, managed);
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onTrustManagedChanged(userId);
        }
    }

    /** Trust counts only while no SIM asks for its PIN or PUK. */
    @Override
    public boolean getUserHasTrust(int userId) {
        // A SIM asking for its PIN or PUK overrides trust, even for a trusted user.
        return !isSimPinSecure() && mUserHasTrust.get(userId);
    }

    @Override
    public boolean getUserTrustIsManaged(int userId) {
        return mUserTrustIsManaged.get(userId) && !isSimPinSecure();
    }

    /** Trust, or a fingerprint that ctrl.FingerprintCtrl verified on this lock screen. */
    @Override
    public boolean getUserCanSkipBouncer(int userId) {
        com.htc.lockscreen.ctrl.LSState state = com.htc.lockscreen.ctrl.LSState.getInstance();
        // With no LSState instance only trust counts.
        return getUserHasTrust(userId)
                || (state != null && state.mFingerprintCtrl.isFingerprintVerifyPassed(userId));
    }

    @Override
    public void onKeyguardVisibilityChanged(boolean showing) {
        MyLog.d(TAG, "onKeyguardVisibilityChanged(" + showing + ")");
        // The raw form is sent on every report; the plain form only when visibility actually
        // changed.
        boolean changed = mKeyguardIsVisible != showing;
        mKeyguardIsVisible = showing;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onKeyguardVisibilityChangedRaw(showing);
            if (changed) {
                cb.onKeyguardVisibilityChanged(showing);
            }
        }
        // Visibility is one input of the fingerprint listening state, so it is recomputed after
        // each change.
        updateFingerprintListeningState();
    }

    @Override
    public void sendKeyguardBouncerChanged(boolean showing) {
        mBouncer = showing;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onKeyguardBouncerChanged(showing);
        }
        updateFingerprintListeningState();
    }

    @Override
    public void reportEmergencyCallAction(boolean bypassHandler) {
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onEmergencyCallAction();
        }
    }

    @Override
    public boolean hasBootCompleted() {
        return mBootCompleted;
    }

    @Override
    public void dispatchBootCompleted() {
        // Only the first call counts; later calls tell no one.
        if (mBootCompleted) {
            return;
        }
        mBootCompleted = true;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onBootCompleted();
        }
    }

    @Override
    public void dispatchSetBackground(Bitmap bmp) {
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onSetBackground(bmp);
        }
    }

    /**
     * The drawable is passed on as a bitmap: a bitmap drawable's own bitmap, any other drawable
     * drawn at its size (the screen's when it has none), null as null.
     */
    @Override
    public void dispatchSetBackground(Drawable drawable) {
        dispatchSetBackground(toBitmap(drawable));
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable that holds a bitmap is passed on without being redrawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain color, is drawn at screen size, for
        // example 1080 by 1920. Math.max keeps each side at least 1, because createBitmap rejects
        // a size of 0.
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            width = Math.max(1, dm.widthPixels);
            height = Math.max(1, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean isScreenOn() {
        return mScreenOn;
    }

    @Override
    public void dispatchScreenTurnedOn() {
        // The screen flag is separate from the interactive one; neither screen call changes the
        // fingerprint state.
        mScreenOn = true;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onScreenTurnedOn();
        }
    }

    @Override
    public void dispatchScreenTurnedOff() {
        mScreenOn = false;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onScreenTurnedOff();
        }
    }

    @Override
    public boolean isDeviceInteractive() {
        return mDeviceInteractive;
    }

    @Override
    public boolean isGoingToSleep() {
        return mGoingToSleep;
    }

    @Override
    public void dispatchStartedWakingUp() {
        // mGoingToSleep is left as it is here; only dispatchFinishedGoingToSleep clears it.
        mDeviceInteractive = true;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onStartedWakingUp();
        }
        updateFingerprintListeningState();
    }

    @Override
    public void dispatchStartedGoingToSleep(int why) {
        // Interactive stays true until sleep finishes, and mGoingToSleep keeps fingerprint
        // listening through the transition.
        mGoingToSleep = true;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onStartedGoingToSleep(why);
        }
        updateFingerprintListeningState();
    }

    @Override
    public void dispatchFinishedGoingToSleep(int why) {
        mGoingToSleep = false;
        // Both flags become false, so the recomputation below stops fingerprint listening.
        mDeviceInteractive = false;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onFinishedGoingToSleep(why);
        }
        updateFingerprintListeningState();
    }

    @Override
    public boolean isDeviceProvisioned() {
        return mDeviceProvisioned;
    }

    /** Locked while the keyguard asks for the credential (KeyguardManager's view). */
    @Override
    public boolean isDeviceLocked() {
        // Asked from the system each time; nothing is cached, and with no keyguard service it
        // reads as unlocked.
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isDeviceLocked();
    }

    /** Face unlock is not part of this lock screen, so no user has it running. */
    @Override
    public boolean isFaceUnlockRunning(int userId) {
        return false;
    }

    /* ---------------- failed attempts ---------------- */

    @Override
    public int getFailedUnlockAttempts(int userId) {
        return mFailedAttempts.get(userId, 0);
    }

    @Override
    public void clearFailedUnlockAttempts() {
        // Only the current user's count is cleared; other users keep theirs.
        mFailedAttempts.delete(getCurrentUser());
    }

    /** One more failed attempt of the given user. */
    @Override
    public void reportFailedUnlockAttempt(int userId) {
        // Adds one with no upper cap, starting from 0 for a user with no entry.
        mFailedAttempts.put(userId, getFailedUnlockAttempts(userId) + 1);
    }

    /** Time stamp until which the SIM's network lock takes no attempt. */
    @Override
    public void reportAvailableTimeStamp(long time) {
        mAvailableTimeStamp = time;
    }

    @Override
    public long getAvailableTimeStamp() {
        return mAvailableTimeStamp;
    }

    /** The subsidy lock types the network lock view read from the modem (a bit mask). */
    @Override
    public void updateNetworkLockType(int state) {
        mNetworkLockType = state;
    }

    @Override
    public int getNetworkLockType() {
        return mNetworkLockType;
    }

    /* ---------------- SIM ---------------- */

    @Override
    public IccCardConstants.State getSimState() {
        return mSimState;
    }

    @Override
    public IccCardConstants.State getSimState(int subId) {
        SimData data = mSubSimDatas.get(subId);
        // A subscription never reported reads as UNKNOWN.
        return data != null ? data.simState : IccCardConstants.State.UNKNOWN;
    }

    /** The SIM state of a slot ("Solt" as the callers spell it). */
    @Override
    public IccCardConstants.State getSimstateBySolt(int slotId) {
        IccCardConstants.State state = mSlotSimStates.get(slotId);
        return state != null ? state : IccCardConstants.State.UNKNOWN;
    }

    /** The user entered the default slot's PIN or PUK right: its SIM is ready now. */
    @Override
    public void reportSimUnlocked() {
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        // Takes the subscription recorded in slot 0, the last one found if there are several. If
        // none is found, the id stays invalid and only the slot 0 and default states become READY.
        for (SimData data : mSubSimDatas.values()) {
            if (data.slotId == DEFAULT_SLOT) {
                subId = data.subId;
            }
        }
        handleSimStateChange(subId, DEFAULT_SLOT, IccCardConstants.State.READY);
    }

    /** The user entered the PIN or PUK of this subscription right: its SIM is ready now. */
    @Override
    public void reportSimUnlocked(int subId) {
        SimData data = mSubSimDatas.get(subId);
        // Uses the cached slot when known, otherwise asks SubscriptionManager; a negative slot is
        // then counted as slot 0.
        int slotId = data != null ? data.slotId : SubscriptionManager.getSlotIndex(subId);
        handleSimStateChange(subId, slotId, IccCardConstants.State.READY);
    }

    /** The SIM of the slot was pulled out. */
    @Override
    public void reportSimAbsent(int slotId, int subId) {
        // The state change is dispatched first, then the hot-swap callback.
        handleSimStateChange(subId, slotId, IccCardConstants.State.ABSENT);
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onSimHotSwapAbsent(slotId, subId);
        }
    }

    /** Forgets the SIM states heard so far and reads the default slot's again. */
    @Override
    public void resetSimStateToDefault() {
        // No callback is told; records rebuild as new SIM broadcasts arrive.
        mSubSimDatas.clear();
        mSlotSimStates.clear();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mSimState = tm != null ? IccCardConstants.transformTelephonyManagerSimState(tm.getSimState())
                : IccCardConstants.State.UNKNOWN;
        mSlotSimStates.put(DEFAULT_SLOT, mSimState);
    }

    private ArrayList<IccCardConstants.State> allSimStates() {
        ArrayList<IccCardConstants.State> states = new ArrayList<IccCardConstants.State>();
        // Every record is collected, old subscription entries included, so a locked state in any
        // of them counts.
        states.add(mSimState);
        for (int i = 0; i < mSlotSimStates.size(); i++) {
            states.add(mSlotSimStates.valueAt(i));
        }
        for (SimData data : mSubSimDatas.values()) {
            states.add(data.simState);
        }
        return states;
    }

    /** Some SIM asks for its PIN or PUK, or is disabled for good. */
    @Override
    public boolean isSimPinSecure() {
        for (IccCardConstants.State state : allSimStates()) {
            if (state == IccCardConstants.State.PIN_REQUIRED
                    || state == IccCardConstants.State.PUK_REQUIRED
                    || state == IccCardConstants.State.PERM_DISABLED) {
                return true;
            }
        }
        return false;
    }

    /** Some SIM is locked: PIN, PUK, network lock, or disabled for good. */
    @Override
    public boolean isSimLocked() {
        for (IccCardConstants.State state : allSimStates()) {
            if (state == IccCardConstants.State.PIN_REQUIRED
                    || state == IccCardConstants.State.PUK_REQUIRED
                    || state == IccCardConstants.State.NETWORK_LOCKED
                    || state == IccCardConstants.State.PERM_DISABLED) {
                return true;
            }
        }
        return false;
    }

    /** A SIM PIN guards a device that can make calls. */
    @Override
    public boolean isSimPinVoiceSecure() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Also needs a voice-capable device; with no telephony service the answer is false.
        return isSimPinSecure() && tm != null && tm.isVoiceCapable();
    }

    /**
     * Whether the network lock of the SIM gets its own unlock screen: only on projects that show
     * it.
     */
    public static boolean isShowNetworkLockedUI(IccCardConstants.State simState) {
        // Static, so it needs no monitor instance.
        return simState == IccCardConstants.State.NETWORK_LOCKED
                && MyProjectSettings.isShowNetworkLockUIProject();
    }

    /**
     * The subscription in the lowest slot whose SIM is in the given state, or
     * INVALID_SUBSCRIPTION_ID.
     */
    @Override
    public int getNextSubIdForState(IccCardConstants.State state) {
        int resultId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        // Picks the lowest slot, keeping the first record found on ties. For example, sub 5 in
        // slot 1 and sub 2 in slot 0, both PUK_REQUIRED, give 2; a record with slot -1 would beat
        // both.
        int bestSlotId = Integer.MAX_VALUE;
        for (SimData data : mSubSimDatas.values()) {
            if (data.simState == state && data.slotId < bestSlotId) {
                resultId = data.subId;
                bestSlotId = data.slotId;
            }
        }
        return resultId;
    }

    @Override
    public List<SubscriptionInfo> getSubscriptionInfo(boolean forceReload) {
        List<SubscriptionInfo> sil = mSubscriptionInfo;
        // A missing cache or a forced reload asks SubscriptionManager. A failure caches an empty
        // list, so later unforced calls don't ask again.
        if (sil == null || forceReload) {
            sil = null;
            SubscriptionManager sm = (SubscriptionManager) mContext.getSystemService(
                    Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (sm != null) {
                try {
                    sil = sm.getActiveSubscriptionInfoList();
                } catch (SecurityException e) {
                    MyLog.w(TAG, "getSubscriptionInfo e: " + e);
                }
            }
            mSubscriptionInfo = sil != null ? sil : new ArrayList<SubscriptionInfo>();
        }
        return mSubscriptionInfo;
    }

    @Override
    public SubscriptionInfo getSubscriptionInfoForSubId(int subId) {
        // Uses the cache without forcing a reload, so a subscription added since the last load is
        // not found.
        for (SubscriptionInfo info : getSubscriptionInfo(false)) {
            if (info.getSubscriptionId() == subId) {
                return info;
            }
        }
        return null;
    }

    @Override
    public CharSequence getTelephonyPlmn() {
        return mTelephonyPlmn;
    }

    @Override
    public CharSequence getTelephonySpn() {
        return mTelephonySpn;
    }

    /** ServiceState.STATE_* of the default slot's network registration. */
    @Override
    public int getServiceState() {
        return mServiceState;
    }

    /** The modem was turned away by the network and is searching for one to register with. */
    @Override
    public boolean isRejectCauseSearch() {
        // Read into a local once, so a concurrent update doesn't change the list mid-loop.
        ServiceState serviceState = mLastServiceState;
        if (serviceState == null) {
            return false;
        }
        // Only the circuit-switched domain's registration state is checked.
        for (NetworkRegistrationInfo info : serviceState.getNetworkRegistrationInfoList()) {
            if (info.getDomain() == NetworkRegistrationInfo.DOMAIN_CS
                    && info.getRegistrationState()
                            == NetworkRegistrationInfo.REGISTRATION_STATE_NOT_REGISTERED_SEARCHING) {
                return true;
            }
        }
        return false;
    }

    /* ---------------- strong authentication and fingerprint ---------------- */

    @Override
    public KeyguardUpdateMonitor_L50.StrongAuthTracker getStrongAuthTracker() {
        return mStrongAuthTracker;
    }

    /**
     * The host hands over the strong authentication state: its flags for the current user as an
     * Integer, or its own tracker to ask from now on.
     */
    @Override
    public void setStrongAuthForUser(Object paramsObj) {
        // An Integer is taken as the current user's flags, and any other non-null object becomes
        // the host tracker. A null argument changes nothing but still notifies the callbacks.
        int userId = getCurrentUser();
        if (paramsObj instanceof Integer) {
            mStrongAuthTracker.setStrongAuthForUser((Integer) paramsObj, userId);
        } else if (paramsObj != null) {
            mStrongAuthTracker.setHostTracker(paramsObj);
        }
        onStrongAuthRequiredChanged(userId);
    }

    @Override
    public void onStrongAuthRequiredChanged(int userId) {
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onStrongAuthStateChanged(userId);
        }
        updateFingerprintListeningState();
    }

    /** The current user entered the credential: strong authentication is done for now. */
    @Override
    public void reportSuccessfulStrongAuthUnlockAttempt() {
        int userId = getCurrentUser();
        // Elapsed realtime starts again at boot and is not persisted, so after a restart no time
        // is recorded and the check below reports a timeout.
        mStrongAuthTime.put(userId, SystemClock.elapsedRealtime());
        mStrongAuthTracker.setStrongAuthForUser(
                KeyguardUpdateMonitor_L50.StrongAuthTracker.STRONG_AUTH_NOT_REQUIRED, userId);
        onStrongAuthRequiredChanged(userId);
    }

    /** The user has not entered the credential for FINGERPRINT_UNLOCK_TIMEOUT_MS, or ever. */
    @Override
    public boolean hasFingerprintUnlockTimedOut(int userId) {
        long time = mStrongAuthTime.get(userId, -1L);
        // -1 means never entered. For example, an entry at 1,000,000 ms is timed out at
        // 260,200,001 ms, since the difference 259,200,001 exceeds the limit.
        return time < 0 || SystemClock.elapsedRealtime() - time > FINGERPRINT_UNLOCK_TIMEOUT_MS;
    }

    @Override
    public boolean hasStrongAuthlunlockTimeOut() {
        return hasFingerprintUnlockTimedOut(getCurrentUser());
    }

    @Override
    public void setUnlockingWithFingerprintAllowedWrapper(boolean started) {
        // The flag is stored and the listening state recomputed; it is not part of shouldListen.
        mUnlockingWithFingerprintAllowed = started;
        updateFingerprintListeningState();
    }

    @Override
    public boolean isUnlockingWithFingerprintAllowed() {
        int userId = getCurrentUser();
        // All three must hold: the host's flag, the tracker's view for the current user, and a
        // credential entered within the timeout.
        return mUnlockingWithFingerprintAllowed
                && mStrongAuthTracker.isUnlockingWithFingerprintAllowed(userId)
                && !hasFingerprintUnlockTimedOut(userId);
    }

    /** A sensor is there, the user enrolled a finger, and no policy turns fingerprint off. */
    @Override
    public boolean isUnlockWithFingerprintPossible(int userId) {
        try {
            FingerprintManager fpm = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            // Any RuntimeException from the fingerprint service, such as a missing permission, is
            // logged and counts as not possible.
            if (fpm == null || !fpm.isHardwareDetected() || !fpm.hasEnrolledFingerprints(userId)) {
                return false;
            }
        } catch (RuntimeException e) {
            MyLog.w(TAG, "isUnlockWithFingerprintPossible e: " + e);
            return false;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin asks for the features disabled by all admins together; with no policy
        // service fingerprint is allowed.
        return dpm == null || (dpm.getKeyguardDisabledFeatures(null, userId)
                & DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT) == 0;
    }

    @Override
    public boolean isFingerprintDetectionRunning() {
        return mFingerprintRunning;
    }

    /**
     * Fingerprint is listened for while the keyguard or its bouncer shows on an interactive (or
     * falling asleep) device and the current user can unlock with a finger.
     */
    @Override
    public void updateFingerprintListeningState() {
        // For example, a visible keyguard on a device that is going to sleep, for a user with an
        // enrolled finger, listens; once sleep finishes both interactive flags are false and it
        // stops.
        boolean shouldListen = (mKeyguardIsVisible || mBouncer) && (mDeviceInteractive || mGoingToSleep)
                && isUnlockWithFingerprintPossible(getCurrentUser());
        // Callbacks are told only when the value flips, so repeated recomputations stay silent.
        if (shouldListen != mFingerprintRunning) {
            mFingerprintRunning = shouldListen;
            for (KeyguardUpdateMonitorCallback cb : callbacks()) {
                cb.onFingerprintRunningStateChanged(shouldListen);
            }
        }
    }

    /** The fingerprint recognition is not held here; only the listening state is brought up to date. */
    @Override
    public void clearFingerprintRecognized() {
        updateFingerprintListeningState();
    }

    @Override
    public void sendKeyguardReset() {
        // A keyguard reset only recomputes the fingerprint listening state; no callback is told of
        // the reset itself.
        updateFingerprintListeningState();
    }
}
