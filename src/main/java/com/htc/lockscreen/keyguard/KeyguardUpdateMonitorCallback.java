package com.htc.lockscreen.keyguard;

import android.graphics.Bitmap;

import com.htc.lockscreen.wrapper.IccCardConstants;

/**
 * The events KeyguardUpdateMonitor reports to each callback registered with it. Every event does
 * nothing here; a listener overrides the ones it cares about.
 */
public abstract class KeyguardUpdateMonitorCallback {

    /** Battery status, level, plug or health changed; also sent once on registration. */
    public void onRefreshBatteryInfo(KeyguardUpdateMonitor.BatteryStatus status) {
    }

    /** The time ticked or the clock or time zone was changed. */
    public void onTimeChanged() {
    }

    /** The carrier texts changed. */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    /** The ringer mode changed; state is one of AudioManager.RINGER_MODE_*. */
    public void onRingerModeChanged(int state) {
    }

    /** The call state changed; phoneState is one of TelephonyManager.CALL_STATE_*. */
    public void onPhoneStateChanged(int phoneState) {
    }

    /** The host showed or hid the keyguard. */
    public void onKeyguardVisibilityChanged(boolean showing) {
    }

    /** Like onKeyguardVisibilityChanged, sent first and for every report, changed or not. */
    public void onKeyguardVisibilityChangedRaw(boolean showing) {
    }

    /** The bouncer (the credential screen) was shown or hidden. */
    public void onKeyguardBouncerChanged(boolean bouncer) {
    }

    public void onClockVisibilityChanged() {
    }

    /** The device has become provisioned. */
    public void onDeviceProvisioned() {
    }

    public void onDevicePolicyManagerStateChanged() {
    }

    public void onUserSwitching(int userId) {
    }

    public void onUserSwitchComplete(int userId) {
    }

    /** The SIM state of the default slot changed. */
    public void onSimStateChanged(IccCardConstants.State simState) {
    }

    /** The SIM state of one subscription, in the given slot, changed. */
    public void onSimStateChanged(int subId, int slotId, IccCardConstants.State simState) {
    }

    /** The SIM card of a slot was pulled out while the phone runs. */
    public void onSimHotSwapAbsent(int slotId, int subId) {
    }

    public void onUserInfoChanged(int userId) {
    }

    /** Sent once, when the host reports that boot has completed. */
    public void onBootCompleted() {
    }

    public void onEmergencyCallAction() {
    }

    /** The lock screen's background changed; null clears it. */
    public void onSetBackground(Bitmap bmp) {
    }

    public void onScreenTurnedOn() {
    }

    public void onScreenTurnedOff() {
    }

    public void onStartedWakingUp() {
    }

    public void onStartedGoingToSleep(int why) {
    }

    public void onFinishedGoingToSleep(int why) {
    }

    /** A trust agent granted or revoked trust for the user. */
    public void onTrustChanged(int userId) {
    }

    public void onTrustManagedChanged(int userId) {
    }

    public void onTrustGrantedWithFlags(int flags, int userId) {
    }

    /** The strong authentication the user needs before fingerprint may unlock changed. */
    public void onStrongAuthStateChanged(int userId) {
    }

    public void onFaceUnlockStateChanged(boolean running, int userId) {
    }

    public void onFingerprintAuthenticated(int userId, boolean isStrongBiometric) {
    }

    public void onFingerprintHelp(int msgId, String helpString) {
    }

    public void onFingerprintError(int msgId, String errString) {
    }

    public void onFingerprintRunningStateChanged(boolean running) {
    }

    /** The lock screen's shortcuts changed. */
    public void onShortcutUpdate() {
    }
}
