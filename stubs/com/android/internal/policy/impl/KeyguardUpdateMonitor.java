/*
 * Stand-in for the old host's keyguard update monitor (com.android.internal.policy.impl
 * .KeyguardUpdateMonitor), which Android 15 no longer has. It keeps what the device reports
 * through the system's broadcasts (battery, time, SIM state, service state and operator names,
 * ringer mode, phone state) and calls its registered callbacks back on the main thread. The
 * service state is given as the old host gave it: 0 in service, 1 out of service, 2 emergency
 * calls only, 3 radio off, 4 searching.
 */
package com.android.internal.policy.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.htc.lockscreen.wrapper.IccCardConstants;

import java.util.ArrayList;

/**
 * Seeds the SIM state, service status and operator names from TelephonyManager, and the battery
 * fields from the sticky battery intent that registerReceiver returns. Later broadcasts update
 * those fields and notify copies of the callback lists, so a callback can unregister while it is
 * being called. Battery callbacks fire only when the level changes or the plugged state flips, and
 * they show the battery when it is plugged in or below 20 percent. A call that goes from ringing
 * to idle raises the declined flag, which stays set until setShowCallDeclinedAnimation clears it.
 */
public class KeyguardUpdateMonitor {

    /** What a screen hears of the device's state. */
    public interface InfoCallback {
        void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn, int batteryLevel);

        void onTimeChanged();

        void onRefreshCarrierInfo(int serviceStatus, CharSequence plmn, CharSequence spn);

        void onRingerModeChanged(int state);

        /** newState is one of TelephonyManager.EXTRA_STATE_*. */
        void onPhoneStateChanged(String newState);
    }

    /** What a screen hears of the SIM card. */
    public interface SimStateCallback {
        void onSimStateChanged(IccCardConstants.State simState);
    }

    public static final int SERVICE_IN_SERVICE = 0;
    public static final int SERVICE_OUT_OF_SERVICE = 1;
    public static final int SERVICE_EMERGENCY_ONLY = 2;
    public static final int SERVICE_POWER_OFF = 3;
    public static final int SERVICE_SEARCHING = 4;

    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /** Below this level the battery is shown on the lock screen (as when plugged in). */
    private static final int LOW_BATTERY_THRESHOLD = 20;

    private final ArrayList<InfoCallback> mInfoCallbacks = new ArrayList<InfoCallback>();
    private final ArrayList<SimStateCallback> mSimStateCallbacks = new ArrayList<SimStateCallback>();

    private final boolean mKeyguardBypassEnabled;
    private int mBatteryLevel = 100;
    private int mBatteryPlugged = 0;
    private IccCardConstants.State mSimState;
    private int mServiceStatus;
    private CharSequence mTelephonyPlmn;
    private CharSequence mTelephonySpn;
    private String mPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
    private boolean mShowCallDeclinedAnimation = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                for (InfoCallback cb : infoCallbacks()) {
                    cb.onTimeChanged();
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                handleBattery(intent);
            } else if (ACTION_SIM_STATE_CHANGED.equals(action)) {
                mSimState = simStateFrom(intent);
                for (SimStateCallback cb : simStateCallbacks()) {
                    cb.onSimStateChanged(mSimState);
                }
            } else if (TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED.equals(action)) {
                mTelephonyPlmn = intent.getBooleanExtra(TelephonyManager.EXTRA_SHOW_PLMN, false)
                        ? intent.getStringExtra(TelephonyManager.EXTRA_PLMN) : null;
                mTelephonySpn = intent.getBooleanExtra(TelephonyManager.EXTRA_SHOW_SPN, false)
                        ? intent.getStringExtra(TelephonyManager.EXTRA_SPN) : null;
                refreshCarrierInfo();
            } else if (Intent.ACTION_SERVICE_STATE.equals(action)) {
                ServiceState state = intent.getExtras() != null
                        ? ServiceState.newFromBundle(intent.getExtras()) : null;
                if (state != null) {
                    mServiceStatus = serviceStatusOf(state);
                    refreshCarrierInfo();
                }
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                for (InfoCallback cb : infoCallbacks()) {
                    cb.onRingerModeChanged(mode);
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                handlePhoneState(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            }
        }
    };

    public KeyguardUpdateMonitor(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mSimState = IccCardConstants.transformTelephonyManagerSimState(telephony.getSimState());
        ServiceState state = telephony.getServiceState();
        mServiceStatus = state != null ? serviceStatusOf(state) : SERVICE_OUT_OF_SERVICE;
        mTelephonyPlmn = emptyToNull(telephony.getNetworkOperatorName());
        mTelephonySpn = emptyToNull(telephony.getSimOperatorName());
        Resources system = Resources.getSystem();
        int bypass = system.getIdentifier("config_bypass_keyguard_if_slider_open", "bool", "android");
        mKeyguardBypassEnabled = bypass != 0 && system.getBoolean(bypass);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ACTION_SIM_STATE_CHANGED);
        filter.addAction(TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED);
        filter.addAction(Intent.ACTION_SERVICE_STATE);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        Intent battery = context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        if (battery != null && Intent.ACTION_BATTERY_CHANGED.equals(battery.getAction())) {
            mBatteryLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, mBatteryLevel);
            mBatteryPlugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
    }

    private static CharSequence emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    private static int serviceStatusOf(ServiceState state) {
        switch (state.getState()) {
            case ServiceState.STATE_IN_SERVICE:
                return SERVICE_IN_SERVICE;
            case ServiceState.STATE_EMERGENCY_ONLY:
                return SERVICE_EMERGENCY_ONLY;
            case ServiceState.STATE_POWER_OFF:
                return SERVICE_POWER_OFF;
            default:
                if (state.isEmergencyOnly()) {
                    return SERVICE_EMERGENCY_ONLY;
                }
                return state.isSearching() ? SERVICE_SEARCHING : SERVICE_OUT_OF_SERVICE;
        }
    }

    /** The SIM state of a SIM_STATE_CHANGED broadcast ("ss", with "reason" for LOCKED/ABSENT). */
    private static IccCardConstants.State simStateFrom(Intent intent) {
        String state = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
        String reason = intent.getStringExtra(IccCardConstants.INTENT_KEY_LOCKED_REASON);
        if (IccCardConstants.INTENT_VALUE_ICC_ABSENT.equals(state)) {
            return IccCardConstants.INTENT_VALUE_ABSENT_ON_PERM_DISABLED.equals(reason)
                    ? IccCardConstants.State.PERM_DISABLED : IccCardConstants.State.ABSENT;
        } else if (IccCardConstants.INTENT_VALUE_ICC_READY.equals(state)
                || IccCardConstants.INTENT_VALUE_ICC_IMSI.equals(state)
                || IccCardConstants.INTENT_VALUE_ICC_LOADED.equals(state)) {
            return IccCardConstants.State.READY;
        } else if (IccCardConstants.INTENT_VALUE_ICC_LOCKED.equals(state)) {
            if (IccCardConstants.INTENT_VALUE_LOCKED_ON_PIN.equals(reason)) {
                return IccCardConstants.State.PIN_REQUIRED;
            } else if (IccCardConstants.INTENT_VALUE_LOCKED_ON_PUK.equals(reason)) {
                return IccCardConstants.State.PUK_REQUIRED;
            } else if (IccCardConstants.INTENT_VALUE_LOCKED_NETWORK.equals(reason)) {
                return IccCardConstants.State.NETWORK_LOCKED;
            }
            return IccCardConstants.State.UNKNOWN;
        }
        // the HTC states (ICC_FAIL, IMEI_LOCKED, ICC_EXPIRED, ...) travel by their names
        for (IccCardConstants.State s : IccCardConstants.State.values()) {
            if (s.name().equals(state)) {
                return s;
            }
        }
        return IccCardConstants.State.UNKNOWN;
    }

    private void handleBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, mBatteryLevel);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (level == mBatteryLevel && (plugged != 0) == (mBatteryPlugged != 0)) {
            return;
        }
        mBatteryLevel = level;
        mBatteryPlugged = plugged;
        boolean pluggedIn = isDevicePluggedIn();
        boolean show = pluggedIn || level < LOW_BATTERY_THRESHOLD;
        for (InfoCallback cb : infoCallbacks()) {
            cb.onRefreshBatteryInfo(show, pluggedIn, level);
        }
    }

    private void handlePhoneState(String state) {
        if (state == null) {
            return;
        }
        // a call that rang and ended without being answered was declined (or missed)
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(mPhoneState)
                && TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mShowCallDeclinedAnimation = true;
        }
        mPhoneState = state;
        for (InfoCallback cb : infoCallbacks()) {
            cb.onPhoneStateChanged(state);
        }
    }

    private void refreshCarrierInfo() {
        for (InfoCallback cb : infoCallbacks()) {
            cb.onRefreshCarrierInfo(mServiceStatus, mTelephonyPlmn, mTelephonySpn);
        }
    }

    private ArrayList<InfoCallback> infoCallbacks() {
        return new ArrayList<InfoCallback>(mInfoCallbacks);
    }

    private ArrayList<SimStateCallback> simStateCallbacks() {
        return new ArrayList<SimStateCallback>(mSimStateCallbacks);
    }

    public void registerInfoCallback(InfoCallback callback) {
        if (!mInfoCallbacks.contains(callback)) {
            mInfoCallbacks.add(callback);
        }
    }

    public void registerSimStateCallback(SimStateCallback callback) {
        if (!mSimStateCallbacks.contains(callback)) {
            mSimStateCallbacks.add(callback);
        }
    }

    /** Drops the object from both callback lists. */
    public void removeCallback(Object observer) {
        mInfoCallbacks.remove(observer);
        mSimStateCallbacks.remove(observer);
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isDevicePluggedIn() {
        return mBatteryPlugged == BatteryManager.BATTERY_PLUGGED_AC
                || mBatteryPlugged == BatteryManager.BATTERY_PLUGGED_USB
                || mBatteryPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    public IccCardConstants.State getSimState() {
        return mSimState;
    }

    /** The service state, as SERVICE_* gives it (the old host's name, typo included). */
    public int getNetowrkServiceStatus() {
        return mServiceStatus;
    }

    public CharSequence getTelephonyPlmn() {
        return mTelephonyPlmn;
    }

    public CharSequence getTelephonySpn() {
        return mTelephonySpn;
    }

    /** Whether opening the keyboard slider skips the lock screen (the framework's setting). */
    public boolean isKeyguardBypassEnabled() {
        return mKeyguardBypassEnabled;
    }

    /** True after a call rang and ended unanswered, until a screen has shown it. */
    public boolean isShowCallDeclinedAnimation() {
        return mShowCallDeclinedAnimation;
    }

    public void setShowCallDeclinedAnimation(boolean show) {
        mShowCallDeclinedAnimation = show;
    }
}
