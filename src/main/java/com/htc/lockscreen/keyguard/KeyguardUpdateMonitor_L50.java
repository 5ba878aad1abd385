package com.htc.lockscreen.keyguard;

import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.internal.widget.LockPatternUtils;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.StrongAuthTrackerReflection;
import com.htc.lockscreen.wrapper.TelephonyIntentsReflection;

/**
 * The parts of the update monitor that read the telephony broadcasts of the Lollipop (5.0)
 * platform, and the tracker of the strong authentication each user still owes.
 */
public final class KeyguardUpdateMonitor_L50 {

    private static final String TAG = "KeyguardUpdateMonitor_L50";

    /* Extras of the carrier text broadcast: HTC's, then the framework's current and older names. */
    private static final String EXTRA_SHOW_PLMN_LEGACY = "showPlmn";
    private static final String EXTRA_PLMN_LEGACY = "plmn";
    private static final String EXTRA_SHOW_SPN_LEGACY = "showSpn";
    private static final String EXTRA_SPN_LEGACY = "spn";

    private static final String SLOT_KEY_LEGACY = "slot";
    private static final String SUBSCRIPTION_KEY_LEGACY = "subscription";

    private KeyguardUpdateMonitor_L50() {
    }

    /**
     * The SIM state a SIM state changed broadcast carries, with the subscription and slot it is
     * for (INVALID_SUBSCRIPTION_ID and -1 when the broadcast does not say).
     */
    public static class SimArgs {
        public final IccCardConstants.State simState;
        public final int subId;
        public final int slotId;

        public SimArgs(IccCardConstants.State state) {
            this(state, SubscriptionManager.INVALID_SUBSCRIPTION_ID, -1);
        }

        public SimArgs(IccCardConstants.State state, int subId, int slotId) {
            simState = state;
            this.subId = subId;
            this.slotId = slotId;
        }

        /**
         * Reads the ICC state extra and, for ABSENT and LOCKED, the reason extra. IMSI and LOADED
         * count as READY. A state value named like one of IccCardConstants.State (the HTC states
         * such as ICC_FAIL) gives that state; anything else gives UNKNOWN.
         */
        public static SimArgs fromIntent(Intent intent) {
            String stateExtra = intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE);
            IccCardConstants.State state;
            if (IccCardConstants.INTENT_VALUE_ICC_ABSENT.equals(stateExtra)) {
                final String absentReason = intent.getStringExtra(IccCardConstants.INTENT_KEY_LOCKED_REASON);
                if (IccCardConstants.INTENT_VALUE_ABSENT_ON_PERM_DISABLED.equals(absentReason)) {
                    state = IccCardConstants.State.PERM_DISABLED;
                } else {
                    state = IccCardConstants.State.ABSENT;
                }
            } else if (IccCardConstants.INTENT_VALUE_ICC_READY.equals(stateExtra)
                    || IccCardConstants.INTENT_VALUE_ICC_IMSI.equals(stateExtra)
                    || IccCardConstants.INTENT_VALUE_ICC_LOADED.equals(stateExtra)) {
                state = IccCardConstants.State.READY;
            } else if (IccCardConstants.INTENT_VALUE_ICC_LOCKED.equals(stateExtra)) {
                final String lockedReason = intent.getStringExtra(IccCardConstants.INTENT_KEY_LOCKED_REASON);
                if (IccCardConstants.INTENT_VALUE_LOCKED_ON_PIN.equals(lockedReason)) {
                    state = IccCardConstants.State.PIN_REQUIRED;
                } else if (IccCardConstants.INTENT_VALUE_LOCKED_ON_PUK.equals(lockedReason)) {
                    state = IccCardConstants.State.PUK_REQUIRED;
                } else if (IccCardConstants.INTENT_VALUE_LOCKED_NETWORK.equals(lockedReason)) {
                    state = IccCardConstants.State.NETWORK_LOCKED;
                } else if (IccCardConstants.INTENT_VALUE_ABSENT_ON_PERM_DISABLED.equals(lockedReason)) {
                    state = IccCardConstants.State.PERM_DISABLED;
                } else {
                    state = IccCardConstants.State.UNKNOWN;
                }
            } else if (IccCardConstants.INTENT_VALUE_ICC_NOT_READY.equals(stateExtra)) {
                state = IccCardConstants.State.NOT_READY;
            } else if (IccCardConstants.INTENT_VALUE_ICC_CARD_IO_ERROR.equals(stateExtra)) {
                state = IccCardConstants.State.CARD_IO_ERROR;
            } else if (IccCardConstants.INTENT_VALUE_ICC_CARD_RESTRICTED.equals(stateExtra)) {
                state = IccCardConstants.State.CARD_RESTRICTED;
            } else {
                state = IccCardConstants.State.UNKNOWN;
                if (stateExtra != null) {
                    try {
                        state = IccCardConstants.State.valueOf(stateExtra);
                    } catch (IllegalArgumentException e) {
                        MyLog.w(TAG, "fromIntent unknown state: " + stateExtra);
                    }
                }
            }
            return new SimArgs(state, getSubId(intent), getSlotId(intent));
        }

        @Override
        public String toString() {
            return simState + " subId:" + subId + " slotId:" + slotId;
        }
    }

    /** The subscription a telephony broadcast is for, or INVALID_SUBSCRIPTION_ID. */
    static int getSubId(Intent intent) {
        final int invalid = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        String key = PhoneConstantsReflection.SUBSCRIPTION_KEY;
        if (!TextUtils.isEmpty(key) && intent.hasExtra(key)) {
            return intent.getIntExtra(key, invalid);
        }
        if (intent.hasExtra(SUBSCRIPTION_KEY_LEGACY)) {
            return intent.getIntExtra(SUBSCRIPTION_KEY_LEGACY, invalid);
        }
        return intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, invalid);
    }

    /** The SIM slot a telephony broadcast is for, or -1. */
    static int getSlotId(Intent intent) {
        String key = PhoneConstantsReflection.SLOT_KEY;
        if (!TextUtils.isEmpty(key) && intent.hasExtra(key)) {
            return intent.getIntExtra(key, -1);
        }
        if (intent.hasExtra(SLOT_KEY_LEGACY)) {
            return intent.getIntExtra(SLOT_KEY_LEGACY, -1);
        }
        return intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX, -1);
    }

    /**
     * The network name a carrier text broadcast asks to show, or null when it asks to show none.
     */
    public static CharSequence getTelephonyPlmnFrom(Intent intent) {
        if (getBooleanExtra(intent, false, TelephonyIntentsReflection.EXTRA_SHOW_PLMN,
                TelephonyManager.EXTRA_SHOW_PLMN, EXTRA_SHOW_PLMN_LEGACY)) {
            return getStringExtra(intent, TelephonyIntentsReflection.EXTRA_PLMN,
                    TelephonyManager.EXTRA_PLMN, EXTRA_PLMN_LEGACY);
        }
        return null;
    }

    /**
     * The service provider name a carrier text broadcast asks to show, or null when it asks to
     * show none.
     */
    public static CharSequence getTelephonySpnFrom(Intent intent) {
        if (getBooleanExtra(intent, false, TelephonyIntentsReflection.EXTRA_SHOW_SPN,
                TelephonyManager.EXTRA_SHOW_SPN, EXTRA_SHOW_SPN_LEGACY)) {
            return getStringExtra(intent, TelephonyIntentsReflection.EXTRA_SPN,
                    TelephonyManager.EXTRA_SPN, EXTRA_SPN_LEGACY);
        }
        return null;
    }

    /** The first of the given extras the intent holds; empty names are skipped. */
    private static String firstKey(Intent intent, String... keys) {
        for (String key : keys) {
            if (!TextUtils.isEmpty(key) && intent.hasExtra(key)) {
                return key;
            }
        }
        return null;
    }

    private static boolean getBooleanExtra(Intent intent, boolean def, String... keys) {
        String key = firstKey(intent, keys);
        return key != null ? intent.getBooleanExtra(key, def) : def;
    }

    private static String getStringExtra(Intent intent, String... keys) {
        String key = firstKey(intent, keys);
        return key != null ? intent.getStringExtra(key) : null;
    }

    /**
     * Which strong authentication (credential entry) each user still owes, as the flags of
     * LockPatternUtils.StrongAuthTracker. The flags come from the host's own tracker once the host
     * hands one over, else from what this tracker was told; a user it knows nothing of owes the
     * default flags (credential entry after boot).
     */
    public static class StrongAuthTracker {
        public static final int STRONG_AUTH_NOT_REQUIRED = LockPatternUtils.StrongAuthTracker.STRONG_AUTH_NOT_REQUIRED;
        public static final int STRONG_AUTH_REQUIRED_AFTER_BOOT = LockPatternUtils.StrongAuthTracker.STRONG_AUTH_REQUIRED_AFTER_BOOT;
        public static final int SOME_AUTH_REQUIRED_AFTER_USER_REQUEST = LockPatternUtils.StrongAuthTracker.SOME_AUTH_REQUIRED_AFTER_USER_REQUEST;

        /** The flags under which fingerprint may still unlock. */
        private static final int ALLOWING_FINGERPRINT = STRONG_AUTH_NOT_REQUIRED | SOME_AUTH_REQUIRED_AFTER_USER_REQUEST;

        private final SparseIntArray mStrongAuthForUser = new SparseIntArray();
        private final int mDefaultStrongAuthFlags;
        private Object mHostTracker;

        public StrongAuthTracker(int defaultStrongAuthFlags) {
            mDefaultStrongAuthFlags = defaultStrongAuthFlags;
        }

        /** Keeps the host's own tracker and asks it from now on. */
        public void setHostTracker(Object hostTracker) {
            mHostTracker = hostTracker;
        }

        public void setStrongAuthForUser(int flags, int userId) {
            mStrongAuthForUser.put(userId, flags);
        }

        public int getStrongAuthForUser(int userId) {
            if (mHostTracker instanceof LockPatternUtils.StrongAuthTracker) {
                return ((LockPatternUtils.StrongAuthTracker) mHostTracker).getStrongAuthForUser(userId);
            }
            if (mHostTracker != null) {
                int flags = StrongAuthTrackerReflection.getStrongAuthForUser(mHostTracker, userId);
                if (flags != -1) {
                    return flags;
                }
            }
            return mStrongAuthForUser.get(userId, mDefaultStrongAuthFlags);
        }

        public boolean isUnlockingWithFingerprintAllowed(int userId) {
            return (getStrongAuthForUser(userId) & ~ALLOWING_FINGERPRINT) == 0;
        }

        public boolean hasUserAuthenticatedSinceBoot(int userId) {
            return (getStrongAuthForUser(userId) & STRONG_AUTH_REQUIRED_AFTER_BOOT) == 0;
        }
    }
}
