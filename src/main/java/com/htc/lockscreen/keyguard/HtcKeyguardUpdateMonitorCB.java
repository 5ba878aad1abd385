/*
 * Acts as a message-based bridge between outside callers and a keyguard update monitor. Incoming
 * calls arrive as a Message whose what field is a method code and whose obj is a String-keyed map
 * of arguments; handleMessage unpacks the map, calls the matching overridable method, and writes
 * any result back into the same map under the return key. Outgoing events go the other way:
 * HtcKeyguardUpdateMonitorCallback turns each keyguard callback into a Message with a method code
 * and a parameter map, and hands it straight to a Handler.Callback. A register message wraps the
 * caller's Handler.Callback in one such adapter and remembers it in mCallbackMap, so a later
 * remove message can find and unregister that same adapter. When dual-phone support is on, SIM and
 * carrier queries are answered for the first phone through DualSIMCtrl rather than by this class.
 */
package com.htc.lockscreen.keyguard;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionInfo;

import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.IccCardConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HtcKeyguardUpdateMonitorCB implements android.os.Handler.Callback {

    /**
     * Used only by the log line at the top of handleMessage.
     */
    private static final String TAG = "HtcKeyguardUpdateMonitorCB";

    // Keys of the map carried in Message.obj
    private static final String PARAM1 = "param1";
    /**
     * Arguments are positional: the first argument goes under PARAM1, the second under PARAM2, and
     * so on, and each receiver must unbox them with the same types the sender used.
     */
    private static final String PARAM2 = "param2";
    private static final String PARAM3 = "param3";
    private static final String PARAM4 = "param4";
    /**
     * handleMessage stores a query's answer under this key in the caller's own map, so a caller
     * that keeps its map reference can read the value once handleMessage returns.
     */
    private static final String RETURN = "return";

    /**
     * Adapter that encodes each keyguard callback as a Message and passes it to one
     * Handler.Callback. The call is made directly on the calling thread, not posted through a
     * Handler queue, so the receiver has finished before the callback method returns.
     */
    public static class HtcKeyguardUpdateMonitorCallback extends KeyguardUpdateMonitorCallback {

        /**
         * Receiver of the encoded events. When it is null, each method still builds its Message
         * but delivers nothing.
         */
        Handler.Callback mCallback;

        /**
         * Called from the register branch of handleMessage with the caller's Handler.Callback.
         */
        public HtcKeyguardUpdateMonitorCallback(Handler.Callback callback) {
            super();
            mCallback = callback;
        }
        /**
         * Puts the boolean autoboxed as a Boolean under PARAM1; the receiver must cast it back to
         * Boolean.
         */
        public void onKeyguardVisibilityChanged(boolean showing) {
            Message msg = Message.obtain();
            msg.what = METHOD_onKeyguardVisibilityChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, showing);
            if(mCallback != null) mCallback.handleMessage(msg);
        }
        /**
         * Same layout as onKeyguardVisibilityChanged (one Boolean under PARAM1) but with its own
         * method code, so a receiver can tell the two events apart.
         */
        public void onKeyguardVisibilityChangedRaw(boolean showing) {
            Message msg = Message.obtain();
            msg.what = METHOD_onKeyguardVisibilityChangedRaw;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, showing);
            if(mCallback != null) mCallback.handleMessage(msg);
        }
        public void onKeyguardBouncerChanged(boolean showing) {
            Message msg = Message.obtain();
            msg.what = METHOD_onKeyguardBouncerChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, showing);
            if(mCallback != null) mCallback.handleMessage(msg);
        }
        /**
         * Two slots: the user id as an Integer under PARAM1 and the strong-biometric flag as a
         * Boolean under PARAM2.
         */
        public void onFingerprintAuthenticated(int userId, boolean isStrongBiometric) {
            Message msg = Message.obtain();
            msg.what = METHOD_onFingerprintAuthenticated;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, userId);
            paramsMap.put(PARAM2, isStrongBiometric);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * PARAM2 holds the help text as given, which may be null; the receiver has to allow for
         * that.
         */
        public void onFingerprintHelp(int msgId, String helpString) {
            Message msg = Message.obtain();
            msg.what = METHOD_onFingerprintHelp;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, msgId);
            paramsMap.put(PARAM2, helpString);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * Same layout as onFingerprintHelp, with the error text under PARAM2.
         */
        public void onFingerprintError(int msgId, String errString) {
            Message msg = Message.obtain();
            msg.what = METHOD_onFingerprintError;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, msgId);
            paramsMap.put(PARAM2, errString);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onFingerprintRunningStateChanged(boolean running) {
            Message msg = Message.obtain();
            msg.what = METHOD_onFingerprintRunningStateChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, running);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * Flattens BatteryStatus into four slots: status, level, plugged and health under PARAM1
         * to PARAM4. status must not be null, because its fields are read before the mCallback
         * check.
         */
        public void onRefreshBatteryInfo(KeyguardUpdateMonitor.BatteryStatus status) {
            Message msg = Message.obtain();
            msg.what = METHOD_onRefreshBatteryInfo;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, status.status);
            paramsMap.put(PARAM2, status.level);
            paramsMap.put(PARAM3, status.plugged);
            paramsMap.put(PARAM4, status.health);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * No-argument events leave msg.obj null, so a receiver must not read a parameter map for
         * this code.
         */
        public void onTimeChanged() {
            Message msg = Message.obtain();
            msg.what = METHOD_onTimeChanged;
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * The carrier strings go out as CharSequence objects, not converted to String; either one
         * may be null.
         */
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            Message msg = Message.obtain();
            msg.what = METHOD_onRefreshCarrierInfo;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, plmn);
            paramsMap.put(PARAM2, spn);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onRingerModeChanged(int state) {
            Message msg = Message.obtain();
            msg.what = METHOD_onRingerModeChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, state);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * The phone state goes out unchanged as an Integer under PARAM1.
         */
        public void onPhoneStateChanged(int phoneState) {
            Message msg = Message.obtain();
            msg.what = METHOD_onPhoneStateChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, phoneState);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * No-argument event; msg.obj stays null.
         */
        public void onClockVisibilityChanged() {
            Message msg = Message.obtain();
            msg.what = METHOD_onClockVisibilityChanged;
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onDeviceProvisioned() {
            Message msg = Message.obtain();
            msg.what = METHOD_onDeviceProvisioned;
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onDevicePolicyManagerStateChanged() {
            Message msg = Message.obtain();
            msg.what = METHOD_onDevicePolicyManagerStateChanged;
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * The user id is autoboxed as an Integer under PARAM1; onUserSwitchComplete,
         * onUserInfoChanged and the trust events use the same layout.
         */
        public void onUserSwitching(int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onUserSwitching;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, userId);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onUserSwitchComplete(int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onUserSwitchComplete;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, userId);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * The enum state is converted to an int through IccCardStateWrapper, so the receiver gets
         * an Integer under PARAM1 rather than the enum. This matches the int form that the
         * getSimState query returns.
         */
        public void onSimStateChanged(IccCardConstants.State simState) {
            Message msg = Message.obtain();
            int simStateCode = IccCardStateWrapper.getIccCardStateInt(simState);
            msg.what = METHOD_onSimStateChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, simStateCode);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onUserInfoChanged(int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onUserInfoChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, userId);
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onBootCompleted() {
            Message msg = Message.obtain();
            msg.what = METHOD_onBootCompleted;
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        public void onEmergencyCallAction() {
            Message msg = Message.obtain();
            msg.what = METHOD_onEmergencyCallAction;
            if(mCallback != null) mCallback.handleMessage(msg);    
        }
        /**
         * The Bitmap reference itself goes into the map, so the receiver shares the same bitmap
         * object with the sender.
         */
        public void onSetBackground(Bitmap bmp) {
            Message msg = Message.obtain();
            msg.what = METHOD_onSetBackground;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, bmp);
            if(mCallback != null) mCallback.handleMessage(msg); 
        }
        public void onStartedWakingUp() {
            Message msg = Message.obtain();
            msg.what = METHOD_onStartedWakingUp;
            if(mCallback != null) mCallback.handleMessage(msg); 
        }
        /**
         * The reason code goes out as an Integer under PARAM1.
         */
        public void onFinishedGoingToSleep(int why) {
            Message msg = Message.obtain();
            msg.what = METHOD_onFinishedGoingToSleep;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, why);
            if(mCallback != null) mCallback.handleMessage(msg); 
        }
        /**
         * Uses the same method code that handleMessage accepts for onTrustChanged, but with only
         * an Integer user id under PARAM1. The slot layout therefore depends on which direction
         * the message travels.
         */
        public void onTrustChanged(int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onTrustChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, userId);
            if(mCallback != null) mCallback.handleMessage(msg); 
        }
        /**
         * Shares its method code with the incoming onTrustManagedChanged case, which expects a
         * Boolean first; here PARAM1 is the Integer user id.
         */
        public void onTrustManagedChanged(int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onTrustManagedChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, userId);
            if(mCallback != null) mCallback.handleMessage(msg);     
        }
        /**
         * The flags go under PARAM1 and the user id under PARAM2, both as Integers.
         */
        public void onTrustGrantedWithFlags(int flags, int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onTrustGrantedWithFlags;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, flags);
            paramsMap.put(PARAM2, userId);
            if(mCallback != null) mCallback.handleMessage(msg); 
        }
        @Override
        public void onFaceUnlockStateChanged(boolean running, int userId) {
            Message msg = Message.obtain();
            msg.what = METHOD_onFaceUnlockStateChanged;
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            msg.obj = paramsMap;
            paramsMap.put(PARAM1, running);
            paramsMap.put(PARAM2, userId);
            if(mCallback != null) mCallback.handleMessage(msg);	
        }        
    }
    /**
     * This default does nothing. A subclass overrides it to act on the trusted flag, the user and
     * the flags taken from PARAM1 to PARAM3.
     */
    public void onTrustChanged(boolean trusted, int userId, int flags) {
    }
    public void onTrustManagedChanged(boolean managed, int userId) {
    }
    /**
     * The default reports no trust for every user. Through handleMessage the answer is returned as
     * a Boolean under the return key.
     */
    public boolean getUserHasTrust(int userId) {
        return false;
    }
    public boolean getUserTrustIsManaged(int userId) {
        return false;
    }
    /**
     * These three abstract queries are reached through message codes 40075, 40074 and 40073; each
     * answer is stored as a Boolean.
     */
    public abstract boolean isUnlockingWithFingerprintAllowed();
    public abstract boolean isUnlockWithFingerprintPossible(int userId);
    public abstract boolean isFingerprintDetectionRunning();
    /**
     * The default does nothing. handleMessage calls it with the new adapter only after recording
     * that adapter in mCallbackMap, so a subclass override is what actually attaches it to the
     * monitor.
     */
    public void registerCallback(KeyguardUpdateMonitorCallback callback) {
    }
    /**
     * handleMessage removes the map entry before calling this, so an override that throws still
     * leaves the adapter forgotten by this class.
     */
    public void removeCallback(KeyguardUpdateMonitorCallback callback) {
    }
    public void onKeyguardVisibilityChanged(boolean showing) {
    }
    /**
     * Reached through the send-bouncer code with PARAM1 unboxed as a Boolean.
     */
    public void sendKeyguardBouncerChanged(boolean showing) {
    }
    /**
     * The no-argument form is used only on the single-SIM path of the report-unlocked message. On
     * the dual-phone path DualSIMCtrl handles the report instead.
     */
    public void reportSimUnlocked() {
    }
    public abstract void reportSimUnlocked(int subId);
    public void reportEmergencyCallAction(boolean bypassHandler) {
    }
    /**
     * Used only when dual-phone support is off; the default answer is UNKNOWN.
     */
    public IccCardConstants.State getSimState() {
        return IccCardConstants.State.UNKNOWN;
    }
    /**
     * The default returns null, and handleMessage stores that null under the return key as is,
     * unlike the dual-phone path, which falls back to an empty string.
     */
    public CharSequence getTelephonySpn() {
        return null;
    }
    public CharSequence getTelephonyPlmn() {
        return null;
    }
    public boolean isDeviceProvisioned() {
        return false;
    }
    /**
     * The default reports zero failed attempts for any user id.
     */
    public int getFailedUnlockAttempts(int userId) {
        return 0;
    }
    public void clearFailedUnlockAttempts() {
    }

    public boolean isSimLocked() {
        return false;
    }
    public boolean isSimPinSecure() {
        return false;
    }    
    /**
     * The default reports the screen as off; the answer is returned as a Boolean.
     */
    public boolean isScreenOn(){
        return false;
    }
    public void dispatchScreenTurnedOn(){
    }
    public void dispatchScreenTurnedOff(){
    }
    
    /**
     * The default reports that face unlock is not running for any user.
     */
    public boolean isFaceUnlockRunning(int userId){
    	return false;
    }
    /**
     * handleMessage turns the Integer in PARAM1 back into a State before calling this. The default
     * returns 0 whatever the state.
     */
    public int getNextSubIdForState(IccCardConstants.State state) {
        return 0;
    }
    public boolean isSimPinVoiceSecure() {
        return false;
    }
    /**
     * Static, so every instance and the message path share one current user. It is updated by the
     * set-current-user code as well as by direct calls.
     */
    public static void setCurrentUser(int newUser) {
        sCurrentUser = newUser;
    }
    public static int getCurrentUser() {
        return sCurrentUser;
    }
    /**
     * The user the host set last; -1 until one is set.
     */
    private static volatile int sCurrentUser = -1;
    /**
     * Method codes carried in msg.what. Calls in and events out share one numbering space, so
     * senders and receivers must use exactly these values. Codes named on... are mostly used for
     * outgoing adapter events; the trust-changed, trust-managed-changed and strong-auth-required
     * codes are also accepted by handleMessage.
     */
    private static final int METHOD_onTrustChanged = 40001;
    private static final int METHOD_onTrustManagedChanged = 40002;
    private static final int METHOD_getUserHasTrust = 40003;
    private static final int METHOD_getUserTrustIsManaged = 40004;
    private static final int METHOD_dispatchSetBackground = 40005;
    private static final int METHOD_dispatchBootCompleted = 40008;
    private static final int METHOD_hasBootCompleted = 40009;

    private static final int METHOD_removeCallback = 40013;
    private static final int METHOD_registerCallback = 40014;
    private static final int METHOD_sendKeyguardVisibilityChanged = 40015;
    private static final int METHOD_sendKeyguardBouncerChanged = 40016;
    private static final int METHOD_getSimState = 40018;
    private static final int METHOD_reportSimUnlocked = 40019;
    private static final int METHOD_reportEmergencyCallAction = 40020;
    private static final int METHOD_getTelephonyPlmn = 40021;
    private static final int METHOD_getTelephonySpn = 40022;
    private static final int METHOD_isDeviceProvisioned = 40023;
    private static final int METHOD_getFailedUnlockAttempts = 40024;
    private static final int METHOD_clearFailedUnlockAttempts = 40025;
    private static final int METHOD_clearFingerprintRecognized = 40026;
    private static final int METHOD_reportFailedUnlockAttempt = 40027;
    private static final int METHOD_isSimLocked = 40034;
    private static final int METHOD_isSimPinSecure = 40035;
    private static final int METHOD_dispatchScreenTurnedOn = 40036;
    private static final int METHOD_dispatchScreenTurnedOff = 40037;
    private static final int METHOD_isScreenOn = 40038;
    /**
     * The codes from here through the face-unlock state code are sent only by the adapter;
     * handleMessage has no case for them, so an incoming message carrying one falls through the
     * switch and does nothing.
     */
    private static final int METHOD_onRefreshBatteryInfo = 40039;
    private static final int METHOD_onTimeChanged = 40040;
    private static final int METHOD_onRefreshCarrierInfo = 40041;
    private static final int METHOD_onRingerModeChanged = 40042;
    private static final int METHOD_onPhoneStateChanged = 40043;
    private static final int METHOD_onKeyguardVisibilityChanged = 40044;
    private static final int METHOD_onKeyguardVisibilityChangedRaw = 40045;
    private static final int METHOD_onKeyguardBouncerChanged = 40046;
    private static final int METHOD_onClockVisibilityChanged = 40047;
    private static final int METHOD_onDeviceProvisioned = 40048;
    private static final int METHOD_onDevicePolicyManagerStateChanged = 40049;
    private static final int METHOD_onUserSwitching = 40050;
    private static final int METHOD_onUserSwitchComplete = 40051;
    private static final int METHOD_onSimStateChanged = 40052;
    private static final int METHOD_onUserInfoChanged = 40054;
    private static final int METHOD_onBootCompleted = 40055;
    private static final int METHOD_onEmergencyCallAction = 40056;
    private static final int METHOD_onSetBackground = 40057;
    private static final int METHOD_onStartedWakingUp = 40058;
    private static final int METHOD_onFinishedGoingToSleep = 40059;
    private static final int METHOD_onFaceUnlockStateChanged = 40065;
    private static final int METHOD_isFaceUnlockRunning = 40066;
    private static final int METHOD_getNextSubIdForState = 40067;
    private static final int METHOD_getSubscriptionInfoForSubId = 40068;
    private static final int METHOD_isSimPinVoiceSecure = 40069;
    private static final int METHOD_getSubscriptionInfo = 40070;
    private static final int METHOD_setCurrentUser = 40071;
    private static final int METHOD_getCurrentUser = 40072;
    private static final int METHOD_isFingerprintDetectionRunning = 40073;
    private static final int METHOD_isUnlockWithFingerPrintPossible = 40074;
    private static final int METHOD_isUnlockingWithFingerprintAllowed = 40075;
    private static final int METHOD_onTrustGrantedWithFlags = 40080;
    /**
     * The codes from 40080 to 40084 are outgoing adapter events as well, and handleMessage ignores
     * them.
     */
    private static final int METHOD_onFingerprintAuthenticated = 40081;
    private static final int METHOD_onFingerprintHelp = 40082;
    private static final int METHOD_onFingerprintError = 40083;
    private static final int METHOD_onFingerprintRunningStateChanged = 40084;
    private static final int METHOD_isDeviceInteractive = 40085;
    private static final int METHOD_dispatchStartedWakingUp = 40086;
    private static final int METHOD_dispatchFinishedGoingToSleep = 40087;
    private static final int METHOD_onStrongAuthRequiredChanged = 40088;
    private static final int METHOD_setStrongAuthForUser = 40089;

    /**
     * The default answers false; through handleMessage the answer is stored as a Boolean.
     */
    public boolean hasBootCompleted() {
        return false;
    }

    public void dispatchBootCompleted() {
    }
    /**
     * This Bitmap overload is the one handleMessage calls, because PARAM1 is cast to Bitmap. The
     * abstract Drawable overload below is reachable only by direct calls.
     */
    public void dispatchSetBackground(Bitmap bmp) {
    }
    public abstract void dispatchSetBackground(Drawable bmp);
    
    /**
     * No message code leads to these two abstract methods; they are reachable only by direct
     * calls.
     */
    public abstract void reportSuccessfulStrongAuthUnlockAttempt();
    public abstract void reportAvailableTimeStamp(long time);
    
    
    /**
     * Reached through code 40068 with an Integer sub id in PARAM1; the SubscriptionInfo is stored
     * under the return key as is.
     */
    public abstract SubscriptionInfo getSubscriptionInfoForSubId(int subId);
    /**
     * None of these abstract methods up to updateNetworkLockType has a case in handleMessage, so
     * callers must reach them directly. The per-sub and per-slot SIM queries stand apart from the
     * message-level getSimState, which always asks about the first phone.
     */
    public abstract KeyguardUpdateMonitor_L50.StrongAuthTracker getStrongAuthTracker();
    public abstract boolean getUserCanSkipBouncer(int userId);
    public abstract void reportSimAbsent(int slotId,int subId);
    public abstract IccCardConstants.State getSimState(int subId);
    public abstract IccCardConstants.State getSimstateBySolt(int slotId);    
    public abstract int getNetworkLockType();
    public abstract int getServiceState();    
    public abstract long getAvailableTimeStamp();    
    public abstract void updateNetworkLockType(int state);
    
    /**
     * Reached through code 40085; the answer is stored as a Boolean.
     */
    public abstract boolean isDeviceInteractive();
    public void dispatchStartedWakingUp() {
    }
    /**
     * There is no message code for this one, while the matching finished-going-to-sleep step does
     * have one.
     */
    public abstract void dispatchStartedGoingToSleep(int why);
    public void dispatchFinishedGoingToSleep(int why) {
    }
    public abstract boolean isDeviceLocked();
    
    /**
     * handleMessage passes -1 when PARAM1 is missing or is not an Integer, so an override should
     * treat -1 as a user id that could not be read.
     */
    public abstract void onStrongAuthRequiredChanged(int userId);
    
    public abstract void setUnlockingWithFingerprintAllowedWrapper(boolean started);
    public abstract boolean hasFingerprintUnlockTimedOut(int userId);
    public void clearFingerprintRecognized() {
    }

    
    /**
     * Like the strong-auth tracker getter, this has no message code.
     */
    public abstract boolean hasStrongAuthlunlockTimeOut();
    
    /**
     * Reached through code 40070 with a Boolean force-reload flag in PARAM1; the list is stored
     * under the return key as is.
     */
    public abstract List<SubscriptionInfo> getSubscriptionInfo(boolean forceReload);
    public abstract void resetSimStateToDefault();
    public void reportFailedUnlockAttempt(int userId) {
    }
    
    /**
     * Takes a raw Object because handleMessage passes PARAM1 through unchecked. The override
     * decides which type it accepts.
     */
    public abstract void setStrongAuthForUser(Object paramsObj) ;
    
    public abstract boolean isRejectCauseSearch();
    
    public abstract boolean isGoingToSleep();
    
    /**
     * These last abstract methods have no message code and are reached only by direct calls.
     */
    public abstract void updateFingerprintListeningState();
    public abstract void sendKeyguardReset();
    
    // Runs the call named by msg.what; arguments and results travel in the map in msg.obj
    @Override
    public boolean handleMessage(Message msg) {
        // Logs the raw numeric code before the switch, so unknown codes are logged too.
        MyLog.i(TAG, "handleMessage:"+msg.what);
        switch(msg.what) {
            case METHOD_onTrustChanged:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // Expects a Boolean in PARAM1, then Integers in PARAM2 and PARAM3: the trusted
                // flag, the user id and the flags.
                onTrustChanged(((Boolean)(params.get(PARAM1))).booleanValue(), ((Integer)(params.get(PARAM2))).intValue(), ((Integer)(params.get(PARAM3))).intValue());
                break;
                }
            case METHOD_onTrustManagedChanged:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                onTrustManagedChanged(((Boolean)(params.get(PARAM1))).booleanValue(), ((Integer)(params.get(PARAM2))).intValue());
                break;
                }
            case METHOD_getUserHasTrust:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The answer is autoboxed to a Boolean and put into the caller's map. For example,
                // a map holding PARAM1 = 10 comes back also holding RETURN = false when the
                // default getUserHasTrust is in use.
                params.put(RETURN, getUserHasTrust(((Integer)(params.get(PARAM1))).intValue()));
                break;
                }
            case METHOD_getUserTrustIsManaged:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, getUserTrustIsManaged(((Integer)(params.get(PARAM1))).intValue()));
                break;
                }
            case METHOD_dispatchSetBackground:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The cast accepts a null slot, so a missing bitmap reaches dispatchSetBackground
                // as null instead of throwing.
                dispatchSetBackground((Bitmap)(params.get(PARAM1)));
                break;
                }
            case METHOD_dispatchBootCompleted: {
                // The map is cast but not used, so msg.obj may be null here without error.
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                dispatchBootCompleted();
                break;
                }
            case METHOD_hasBootCompleted: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, hasBootCompleted());
                break;
                }
            case METHOD_removeCallback: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The caller's Handler.Callback is the lookup key, matched by its equals and
                // hashCode.
                Handler.Callback callback = (Handler.Callback)(params.get(PARAM1));
                // A callback that was never registered, or was already removed, is skipped
                // silently, so removing twice is harmless.
                if(mCallbackMap != null && mCallbackMap.containsKey(callback)) {
                    HtcKeyguardUpdateMonitorCallback cb = mCallbackMap.get(callback);
                    // The entry is dropped before removeCallback runs, so the same caller can
                    // register again straight away.
                    mCallbackMap.remove(callback);
                    removeCallback(cb);
                }
                break;
                }
            case METHOD_registerCallback: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                Handler.Callback callback = (Handler.Callback)(params.get(PARAM1));
                // A fresh adapter is built even when the caller is already registered; in that
                // case it is thrown away unused.
                HtcKeyguardUpdateMonitorCallback cb = new HtcKeyguardUpdateMonitorCallback(callback);
                // Duplicate registration is ignored, which keeps one adapter per caller. For
                // example, registering callback A twice leaves one map entry and a single call to
                // registerCallback.
                if(mCallbackMap != null && !mCallbackMap.containsKey(callback)) {
                    mCallbackMap.put(callback, cb);
                    registerCallback(cb);
                }
                break;
                }
            case METHOD_sendKeyguardVisibilityChanged: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The send-visibility code routes to onKeyguardVisibilityChanged, not to a method
                // of the same name.
                onKeyguardVisibilityChanged(((Boolean)(params.get(PARAM1))).booleanValue());
                break;
                }
            case METHOD_sendKeyguardBouncerChanged: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                sendKeyguardBouncerChanged(((Boolean)(params.get(PARAM1))).booleanValue());
                break;
                }
            case METHOD_getSimState: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // UNKNOWN is the fallback when dual-phone support is on but LSState has no
                // DualSIMCtrl yet.
                IccCardConstants.State simState = IccCardConstants.State.UNKNOWN;
                if (MyProjectSettings.isSupportDualPhone()) {
                    // On dual-phone devices the answer always comes from PHONE_1, and
                    // getSimState() on this class is not consulted.
                    DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
                    if(mDualSIMCtrl != null) {
                        simState = mDualSIMCtrl.getSimState(DualSIMCtrl.PHONE_1);
                    }
                }else {
                    simState = getSimState();
                }
                // The reply is the int form of the state produced by IccCardStateWrapper, matching
                // the int the adapter sends in its SIM-state events.
                params.put(RETURN, IccCardStateWrapper.getIccCardStateInt(simState));
                break;
                }
            case METHOD_reportSimUnlocked: {
                // msg.obj is not read, so this message may carry no map. Only PHONE_1 is reported
                // unlocked on dual-phone devices.
                if(MyProjectSettings.isSupportDualPhone()){
                    DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
                    if(mDualSIMCtrl != null) {
                        mDualSIMCtrl.reportSimUnlocked(DualSIMCtrl.PHONE_1);
                    }
                }else {
                    reportSimUnlocked();
                }
                break;
                }
            case METHOD_reportEmergencyCallAction: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The Boolean in PARAM1 is handed on as the bypassHandler argument.
                reportEmergencyCallAction(((Boolean)(params.get(PARAM1))).booleanValue());
                break;
                }
            case METHOD_getTelephonyPlmn: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The empty string is what the caller gets on a dual-phone device whose
                // DualSIMCtrl is still null. The single-SIM path can instead return the null
                // default of getTelephonyPlmn.
                CharSequence telephonyPlmn = "";
                if(MyProjectSettings.isSupportDualPhone()){
                    DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
                    if(mDualSIMCtrl != null) {
                        telephonyPlmn = mDualSIMCtrl.getTelephonyPlmn(DualSIMCtrl.PHONE_1);
                    }
                }else {
                    telephonyPlmn = getTelephonyPlmn();
                }
                params.put(RETURN, telephonyPlmn);
                break;
                }
            case METHOD_getTelephonySpn: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // Same fallbacks as the PLMN query: an empty string when the dual-phone controller
                // is missing, and whatever getTelephonySpn returns otherwise.
                CharSequence telephonySpn = "";
                if(MyProjectSettings.isSupportDualPhone()){
                    DualSIMCtrl mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
                    if(mDualSIMCtrl != null) {
                        telephonySpn = mDualSIMCtrl.getTelephonySpn(DualSIMCtrl.PHONE_1);
                    }
                }else {
                    telephonySpn = getTelephonySpn();
                }
                params.put(RETURN, telephonySpn);
                break;
                }
            case METHOD_isDeviceProvisioned: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isDeviceProvisioned());
                break;
                }
            case METHOD_getFailedUnlockAttempts: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // PARAM1 is the Integer user id whose failed-attempt count goes into the return
                // slot.
                params.put(RETURN, getFailedUnlockAttempts(((Integer)(params.get(PARAM1))).intValue()));
                break;
                }
            case METHOD_clearFailedUnlockAttempts: {
                // No arguments and no reply, so msg.obj may be null.
                clearFailedUnlockAttempts();
                break;
                }
            case METHOD_clearFingerprintRecognized: {
                clearFingerprintRecognized();
                break;
            	}                
            case METHOD_reportFailedUnlockAttempt: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // PARAM1 must hold the Integer user id; there is no reply.
                reportFailedUnlockAttempt(((Integer)(params.get(PARAM1))).intValue());
                break;
                } 
            case METHOD_isSimLocked: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isSimLocked());
                break;
            	}
            case METHOD_isSimPinSecure: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isSimPinSecure());
                break;
            	}            	
            case METHOD_dispatchScreenTurnedOn: {
                // The screen-on and screen-off dispatches need no map, so msg.obj may be null for
                // either.
                dispatchScreenTurnedOn();
                break;
                }          	
            case METHOD_dispatchScreenTurnedOff: {
                dispatchScreenTurnedOff();
                break;
                } 
            case METHOD_isScreenOn: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isScreenOn());
                break;
                }   
            case METHOD_isFaceUnlockRunning: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isFaceUnlockRunning(((Integer)(params.get(PARAM1))).intValue()));
                break;
            	}
              
            case METHOD_getNextSubIdForState: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // PARAM1 must be the int form of a State, which intToState converts back to the
                // enum before the lookup.
                params.put(RETURN, getNextSubIdForState(IccCardConstants.State.intToState((((Integer)(params.get(PARAM1))).intValue()))));
                break;
                }
            case METHOD_getSubscriptionInfoForSubId: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, getSubscriptionInfoForSubId(((Integer)(params.get(PARAM1))).intValue()));
                break;
                }
       
            case METHOD_isSimPinVoiceSecure:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isSimPinVoiceSecure());
                break;
                }
            case METHOD_getSubscriptionInfo:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, getSubscriptionInfo(((Boolean)(params.get(PARAM1))).booleanValue()));
                break;
                }
            case METHOD_setCurrentUser: {
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // Writes the shared static user, so every instance sees the change.
                setCurrentUser(((Integer)(params.get(PARAM1))).intValue());
                break;
                }
            case METHOD_getCurrentUser:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // The static user is returned; it is -1 if no user has been set yet.
                params.put(RETURN, getCurrentUser());
                break;
                }  
            case METHOD_isFingerprintDetectionRunning:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isFingerprintDetectionRunning());
                break;
               	}
            case METHOD_isUnlockWithFingerPrintPossible:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // PARAM1 is the Integer user id. The code constant spells FingerPrint in a
                // different case from the method name, but both refer to the same query.
                params.put(RETURN, isUnlockWithFingerprintPossible(((Integer)(params.get(PARAM1))).intValue()));
                break;
                }
            case METHOD_isUnlockingWithFingerprintAllowed:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isUnlockingWithFingerprintAllowed());
                break;
               	}
            case METHOD_isDeviceInteractive:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                params.put(RETURN, isDeviceInteractive());
                break;
               	}
            case METHOD_dispatchStartedWakingUp:{
                // No map is read, unlike the finished-going-to-sleep case below, which needs an
                // Integer reason in PARAM1.
                dispatchStartedWakingUp();
                break;
                }              
            case METHOD_dispatchFinishedGoingToSleep:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                dispatchFinishedGoingToSleep(((Integer)(params.get(PARAM1))).intValue());
                break;
                }               
            case METHOD_onStrongAuthRequiredChanged:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                // A missing map is skipped rather than thrown on. A PARAM1 that is not an Integer
                // becomes -1; for example, a String "0" in PARAM1 arrives as user -1.
                if(params!=null){
                    onStrongAuthRequiredChanged(params.get(PARAM1) instanceof Integer ? ((Integer)params.get(PARAM1)).intValue() : -1);
                }
                break;
                }       
            case METHOD_setStrongAuthForUser:{
                Map<String,Object> params = (Map<String,Object>)msg.obj;
                if(params!=null){
                    // PARAM1 is passed through without a type check, and it is null when the key
                    // is absent.
                    setStrongAuthForUser(params.get(PARAM1));
                }
                break;
                }  
        }
        // Callers therefore cannot use the return value to tell whether a code was handled; query
        // results come back only through the return slot of the map.
        return false;
    }
    
    /**
     * Maps each registered caller's Handler.Callback to the adapter built for it. It is a plain
     * HashMap, so it is read and written only inside handleMessage, and calls must not overlap on
     * different threads.
     */
    private HashMap<Handler.Callback, HtcKeyguardUpdateMonitorCallback> mCallbackMap = 
        new HashMap<Handler.Callback, HtcKeyguardUpdateMonitorCallback>();
        
    /**
     * Static and independent of any instance, it answers false for every SIM state.
     */
    public static boolean isShowNetworkLockedUI(IccCardConstants.State simState) {
        return false;
    }

}
