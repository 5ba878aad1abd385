package com.htc.lockscreen.keyguard;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.MisTriggerProtectCtrl;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.IccCardConstants;

/**
 * Decides which security screen the keyguard asks for: a locked SIM comes first, then the
 * mistrigger protection after too many wrong tries, then the user's own lock (pattern, PIN or
 * password), else none.
 */
public class KeyguardSecurityModel {

    public enum SecurityMode {
        Invalid, // NULL state
        None, // No security enabled
        Pattern, // Unlock by drawing a pattern.
        Password, // Unlock by entering an alphanumeric password
        PIN, // Strictly numeric password
        SimPin, // Unlock by entering a sim pin.
        SimPuk, // Unlock by entering a sim puk
        NetworkLock, // Unlock the SIM's network (subsidy) lock
        NetworkLockStuck, // The SIM is network locked and the lock screen cannot be passed
        DualIcc, // Both SIMs of a dual-SIM phone are locked; pick one to unlock
        DualPin, // One SIM of a dual-SIM phone wants its PIN
        DualPuk, // One SIM of a dual-SIM phone wants its PUK
        DualNetworkLock, // One SIM of a dual-SIM phone is network locked
        Mistrigger // Too many wrong tries: confirm before entering the credential again
    }

    private final Context mContext;
    private LockUtils mLockUtils;

    /**
     * @param context the host's (system) context, the one KeyguardUpdateMonitor runs with
     */
    public KeyguardSecurityModel(Context context) {
        mContext = context;
        mLockUtils = new LockUtils(context);
    }

    public void setLockUtils(LockUtils utils) {
        mLockUtils = utils;
    }

    public SecurityMode getSecurityMode() {
        return getSecurityMode(KeyguardUpdateMonitor.getCurrentUser());
    }

    public SecurityMode getSecurityMode(int userId) {
        SecurityMode simMode = getSimSecurityMode();
        if (simMode != SecurityMode.None) {
            return simMode;
        }

        final int security = mLockUtils != null ? mLockUtils.getKeyguardStoredPasswordQuality(userId)
                : DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
        if (security == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED) {
            return SecurityMode.None;
        }

        LSState state = LSState.getInstance();
        MisTriggerProtectCtrl misTrigger = state != null ? state.getMisTriggerProtectCtrl() : null;
        if (misTrigger != null && misTrigger.isShowMisTrigger()) {
            return SecurityMode.Mistrigger;
        }

        switch (security) {
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                return SecurityMode.PIN;

            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
            case DevicePolicyManager.PASSWORD_QUALITY_MANAGED:
                return SecurityMode.Password;

            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
            case DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK:
                return SecurityMode.Pattern;

            default:
                throw new IllegalStateException("Unknown security quality:" + security);
        }
    }

    /**
     * The screen a locked SIM needs, or None. On a dual-SIM phone the slots are looked at
     * together: both locked gives DualIcc, one locked the Dual mode of its lock.
     */
    public SecurityMode getSimSecurityMode() {
        if (MyProjectSettings.isSupportDualPhone()) {
            LSState state = LSState.getInstance();
            TelephoneStateCtrl telephone = state != null ? state.mTelephoneStateCtrl : null;
            if (telephone == null) {
                return SecurityMode.None;
            }
            IccCardConstants.State main = telephone.getSimState(TelephoneStateCtrl.DUAL_MAIN_SLOT);
            IccCardConstants.State sub = telephone.getSimState(TelephoneStateCtrl.DUAL_SUB_SLOT);
            SecurityMode mainMode = getDualSimMode(main);
            SecurityMode subMode = getDualSimMode(sub);
            if (mainMode != SecurityMode.None && subMode != SecurityMode.None) {
                return SecurityMode.DualIcc;
            }
            return mainMode != SecurityMode.None ? mainMode : subMode;
        }

        KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mContext);
        IccCardConstants.State simState = monitor != null ? monitor.getSimState()
                : IccCardConstants.State.UNKNOWN;
        if (simState == IccCardConstants.State.PIN_REQUIRED) {
            return SecurityMode.SimPin;
        } else if (simState == IccCardConstants.State.PUK_REQUIRED && !MyProjectSettings.isPukDisabled()) {
            return SecurityMode.SimPuk;
        } else if (simState == IccCardConstants.State.NETWORK_LOCKED && MyProjectSettings.isStuckNetworkLock()) {
            return SecurityMode.NetworkLockStuck;
        } else if (KeyguardUpdateMonitor.isShowNetworkLockedUI(simState)) {
            return SecurityMode.NetworkLock;
        }
        return SecurityMode.None;
    }

    static SecurityMode getDualSimMode(IccCardConstants.State simState) {
        if (simState == IccCardConstants.State.PIN_REQUIRED) {
            return SecurityMode.DualPin;
        } else if (simState == IccCardConstants.State.PUK_REQUIRED && !MyProjectSettings.isPukDisabled()) {
            return SecurityMode.DualPuk;
        } else if (KeyguardUpdateMonitor.isShowNetworkLockedUI(simState)) {
            return SecurityMode.DualNetworkLock;
        }
        return SecurityMode.None;
    }
}
