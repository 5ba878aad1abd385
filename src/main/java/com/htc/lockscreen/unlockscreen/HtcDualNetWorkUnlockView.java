/*
 * Network subsidy-lock unlock page for one SIM slot on a dual-SIM device, specializing
 * HtcNetWorkUnlockView by keying each operation to mPhoneId. Failed-attempt counts, availability
 * timestamps and the cached lock type are kept per slot in mDualSIMCtrl. When the L51 SIM
 * structure is supported, SIM state and unlock reports go through KeyguardUpdateMonitor; otherwise
 * they go through mDualSIMCtrl. The lock type and the PIN are checked with HtcTelephonyManager's
 * generic getter and setter, keyed by the slot's current subscription id.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;

public class HtcDualNetWorkUnlockView extends HtcNetWorkUnlockView {
    private static final String TAG = "HtcDualNetWorkUnlockView";

    public HtcDualNetWorkUnlockView(Context context) {
        this(context, null);
    }

    public HtcDualNetWorkUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstructor(context);
    }

    /**
     * Takes the slot from the dual-SIM controller; with no controller, mPhoneId keeps whatever the
     * superclass set.
     */
    private void onConstructor(Context context) {
        if (context == null) {
            MyLog.w(TAG,"onConstructor Failed.");
            return;
        }
        if (mDualSIMCtrl != null) {
            mPhoneId = mDualSIMCtrl.getCurrentPhoneId();
        }
    }

    @Override
    protected void updateSubIdAndPhoneId() {
        if (mDualSIMCtrl != null) {
            mPhoneId = mDualSIMCtrl.getCurrentPhoneId();
        }
        mSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
    }

    @Override
    protected int getNetworkLockType() {
        // Returns 0 without a controller, the same value checkNetworkLockType uses when no type is
        // found.
        if (mDualSIMCtrl != null) {
            return mDualSIMCtrl.getNetworkLockType(mPhoneId);
        }
        return 0;
    }

    @Override
    protected boolean isNetworkLocked() {
        // With neither state source available, getSimState yields ABSENT, so this reads as not
        // locked.
        return getSimState(mPhoneId) == IccCardConstants.State.NETWORK_LOCKED;
    }

    @Override
    protected long getAvailableTimeStamp() {
        long timeStamp = 0;
        if (mDualSIMCtrl != null) {
            timeStamp = mDualSIMCtrl.getAvailableTimeStamp(mPhoneId);
        }
        return timeStamp;
    }

    @Override
    protected void reportAvailableTimeStamp(long timeStamp) {
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.reportAvailableTimeStamp(mPhoneId, timeStamp);
        }
    }

    @Override
    protected void reportSimUnlocked() {
        // With the L51 structure, the unlock is reported to the update monitor by subscription id
        // instead of to the controller by slot.
        if (MyProjectSettings.isSupportL51SIMStructure()){
            KeyguardUpdateMonitor.getInstance(mSystemContext).reportSimUnlocked(mSubId);
        } else if (mDualSIMCtrl != null) {
            mDualSIMCtrl.reportSimUnlocked(mPhoneId);
        }
    }

    @Override
    protected void reportFailedUnlockAttempt() {
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.reportFailedUnlockAttempt(mPhoneId);
        }
    }

    @Override
    protected int getFailedUnlockAttempts() {
        if (mDualSIMCtrl != null) {
            return mDualSIMCtrl.getFailedUnlockAttempts(mPhoneId);
        }
        return 0;
    }

    @Override
    protected void clearFailedUnlockAttempts() {
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.cleanCurrentFailedPasswordAttempts(mPhoneId);
        }
    }

    /**
     * Any SIM state change re-runs resetState on the enclosing view, so the page follows the new
     * lock status.
     */
    class myKeuguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {
        @Override
        public void onSimStateChanged(int subId, int slotId, IccCardConstants.State simState) {
            super.onSimStateChanged(subId, slotId, simState);
            HtcDualNetWorkUnlockView.this.resetState();
        }
    }

    private IccCardConstants.State getSimState(int slotId) {
        // ABSENT is the answer when the L51 structure is off and there is no controller.
        IccCardConstants.State simState = IccCardConstants.State.ABSENT;
        if (MyProjectSettings.isSupportL51SIMStructure()){
            simState = KeyguardUpdateMonitor.getInstance(mSystemContext).getSimstateBySolt(slotId);
        } else if (mDualSIMCtrl != null) {
            simState = mDualSIMCtrl.getSimState(slotId);
        }
        return simState;
    }

    @Override
    protected int checkNetworkLockType() {
        // The default 0 stands when the getter is missing or returns null or an empty bundle.
        // Whatever the result, it is stored in the controller for this slot so getNetworkLockType
        // can read it later.
        int networkLocktype = 0;
        Bundle data = new Bundle();
        int newSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
        // Newer API builds take the subscription key as an int, older ones as a long.
        if (MyProjectSettings.useL51API()) {
            data.putInt(PhoneConstantsReflection.SUBSCRIPTION_KEY, newSubId);
        } else {
            data.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, newSubId);
        }
        try {
            Bundle result = HtcTelephonyManager.getDefault().generalGetterInternal("getSubsidyLockTypes", data);
            if (result != null && !result.isEmpty()) {
                networkLocktype = result.getInt("getSubsidyLockTypes", 0);
            }
        } catch (NoSuchMethodException e) {
            MyLog.w(TAG, "checkNetworkLockType e: " + e);
        }
        MyLog.i(TAG, "checkNetworkLockType:" + networkLocktype);
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.updateNetworkLockType(mPhoneId, networkLocktype);
        }
        return networkLocktype;
    }

    @Override
    protected boolean CheckNetworkLockPin(int lockType, String pin) {
        // Sends the lock type as a decimal string together with the PIN. The result is false
        // unless the setter returns a bundle whose status is true, which also covers a missing
        // setter.
        boolean success = false;
        Bundle data = new Bundle();
        int newSubId = SubscriptionManagerReflection.getSubId(mPhoneId);
        if (MyProjectSettings.useL51API()) {
            data.putInt(PhoneConstantsReflection.SUBSCRIPTION_KEY, newSubId);
        } else {
            data.putLong(PhoneConstantsReflection.SUBSCRIPTION_KEY, newSubId);
        }
        data.putString("subsidylocktype", Integer.toString(lockType));
        data.putString("subsidypin", pin);
        try {
            Bundle result = HtcTelephonyManager.getDefault().generalSetterInternal("supplySubsidyLockPin", data);
            if (result != null && !result.isEmpty()) {
                success = result.getBoolean("status", false);
            }
        } catch (NoSuchMethodException e) {
            MyLog.w(TAG, "CheckNetworkLockPin e: " + e);
        }
        MyLog.i(TAG, "CheckNetworkLockPin success:"+success + " phoneType:"+ mPhoneId +" mSubId" + mSubId + " networkType:" + lockType);
        return success;
    }
}
