/*
 * Turns calls that arrive as Messages into calls on abstract keyguard methods that a subclass
 * implements. handleMessage() switches on message.what and reads arguments from a HashMap in m.obj
 * under HtcConst.PARA_KEY_1 and PARA_KEY_2. Query results go back into the same map under
 * HtcConst.RETURN_KEY, so the sender reads its answer from the map it passed. The nested wrappers
 * work in the other direction. Each holds a Handler.Callback from the other side and turns method
 * calls into Messages sent to it synchronously. The protected fields are state that subclasses
 * fill in and that handleMessage() hands back for the start and getFingerprintUnlockController
 * codes.
 */
package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public abstract class HtcKeyguardViewMediatorCallback implements Handler.Callback {
    private static String TAG = "HtcKeyguardViewMediatorCallback";

    /**
     * Inbound codes are offsets from 10000. Offsets 20 and 27 are unassigned, so a message
     * carrying them matches no case and is ignored. Offsets 32 to 35 are never handled here; only
     * IKeyguardStateCallbackWrapper sends them outward.
     */
    private static final int METHOD_start = 10000;
    private static final int METHOD_userActivity = METHOD_start+1;
    private static final int METHOD_onSystemReady = METHOD_start+2;
    private static final int METHOD_onScreenTurnedOff = METHOD_start+3;
    private static final int METHOD_onScreenTurnedOn= METHOD_start+4;
    private static final int METHOD_onDreamingStarted= METHOD_start+5;
    private static final int METHOD_onDreamingStopped = METHOD_start+6;
    private static final int METHOD_setKeyguardEnabled = METHOD_start+7;
    private static final int METHOD_verifyUnlock = METHOD_start+8;
    private static final int METHOD_isShowing = METHOD_start+9;
    private static final int METHOD_isOccluded = METHOD_start+10;
    private static final int METHOD_isShowingAndNotOccluded = METHOD_start+11;
    private static final int METHOD_setOccluded = METHOD_start+12;
    private static final int METHOD_doKeyguardTimeout = METHOD_start+13;
    private static final int METHOD_isInputRestricted = METHOD_start+14;
    private static final int METHOD_handleDismiss = METHOD_start+15;
    private static final int METHOD_dismiss = METHOD_start+16;
    private static final int METHOD_isSecure = METHOD_start+17;
    private static final int METHOD_setCurrentUser = METHOD_start+18;
    private static final int METHOD_keyguardDone = METHOD_start+19;
    private static final int METHOD_onBootCompleted = METHOD_start+21;
    private static final int METHOD_startKeyguardExitAnimation = METHOD_start+22;
    private static final int METHOD_keyguardDoneDrawing = METHOD_start+23;
    private static final int METHOD_keyguardDonePending = METHOD_start+24;
    private static final int METHOD_keyguardGone = METHOD_start+25;
    private static final int METHOD_setNeedsInput = METHOD_start+26;
    private static final int METHOD_readyForKeyguardDone = METHOD_start+28;
    private static final int METHOD_playTrustedSound = METHOD_start+29;
    private static final int METHOD_onActivityDrawn = METHOD_start+30;
    private static final int METHOD_addStateMonitorCallback = METHOD_start+31;
    private static final int METHOD_onSimSecureStateChanged = METHOD_start+32;
    private static final int METHOD_onShowingStateChanged = METHOD_start+33;
    private static final int METHOD_onInputRestrictedStateChanged = METHOD_start+34;
    private static final int METHOD_onLockscreenStateChange = METHOD_start+35;
    private static final int METHOD_getBouncerPromptReason = METHOD_start+36;
    private static final int METHOD_resetKeyguard = METHOD_start+37;
    private static final int METHOD_isScreenOn = METHOD_start+38;
    private static final int METHOD_onStartedGoingToSleep = METHOD_start+39;
    private static final int METHOD_onFinishedGoingToSleep = METHOD_start+40;
    private static final int METHOD_onStartedWakingUp = METHOD_start+41;
    private static final int METHOD_onScreenTurningOn = METHOD_start+42;
    private static final int METHOD_getFingerprintUnlockController = METHOD_start+43;
    private static final int METHOD_doKeyguardAction = METHOD_start+44;
    private static final int METHOD_setFalsingManager = METHOD_start+45;

    /**
     * A separate range used only for outbound messages from FalsingManagerWrapper.
     */
    private static final int METHOD_falsingmanager_onSucccessfulUnlock = 20000;
    private static final int METHOD_falsingmanager_onBouncerShown = 20001;
    private static final int METHOD_falsingmanager_onBouncerHidden = 20002;

    /**
     * Set by the setFalsingManager case and also registered with the FalsingManager singleton.
     */
    protected FalsingManagerWrapper mFalsingManagerWrapper;
    /**
     * Returned to the caller of the start code, so a subclass's start() must assign it.
     */
    protected HtcStatusBarKeyguardViewManager mStatusBarKeyguardViewManager;
    protected FingerprintUnlockController mFingerprintUnlockController;

    /**
     * Neither context is kept here; a subclass has to store any it needs.
     */
    public HtcKeyguardViewMediatorCallback(Context sysContext , Context pluginContext) {
    }

    // Each call arrives as message.what; arguments come in a HashMap under "param1"/"param2",
    // results are written back into that map under "return".
    @Override
    public boolean handleMessage(Message m) {
        switch (m.what) {
            case METHOD_start:
                // start() runs before the field is read on the next lines, so the returned value
                // is whatever start() left there. m.obj must be a non-null map for this code.
                start();
                HashMap<String, Object> hashmap = (HashMap<String, Object>) m.obj;
                hashmap.put(HtcConst.RETURN_KEY, mStatusBarKeyguardViewManager);
                break;
            case METHOD_userActivity:
                userActivity();
                break;
            case METHOD_onSystemReady:
                onSystemReady();
                break;
            case METHOD_onScreenTurnedOff:
                onScreenTurnedOff();
                break;
            case METHOD_onScreenTurnedOn:
                onScreenTurnedOn();
                break;
            case METHOD_onDreamingStarted:
                onDreamingStarted();
                break;
            case METHOD_onDreamingStopped:
                onDreamingStopped();
                break;
            case METHOD_setKeyguardEnabled:
                HashMap<String, Object> hashmap_setKeyguardEnabled = (HashMap<String, Object>) m.obj;
                // If m.obj is null the call still happens with a default: true here, false for
                // setOccluded, keyguardDone and setNeedsInput, and 0 for setCurrentUser.
                setKeyguardEnabled(hashmap_setKeyguardEnabled!=null ? (Boolean)hashmap_setKeyguardEnabled.get(HtcConst.PARA_KEY_1):true);
                break;
            case METHOD_verifyUnlock:
                // For this code m.obj is the caller's Handler.Callback itself, not a map. The
                // subclass reports the result through onKeyguardExitResult() on the wrapper.
                IKeyguardExitCallbackWrapper exitCallback =
                        new IKeyguardExitCallbackWrapper((Handler.Callback)m.obj);
                verifyUnlock(exitCallback);
                break;
            case METHOD_isShowing:
                HashMap<String, Object> hashmap_isShowing = (HashMap<String, Object>) m.obj;
                // Query codes like this one write into the map without a null check, so the caller
                // must always send a map.
                hashmap_isShowing.put(HtcConst.RETURN_KEY, isShowing());
                break;
            case METHOD_isOccluded:
                HashMap<String, Object> hashmap_isOccluded = (HashMap<String, Object>) m.obj;
                hashmap_isOccluded.put(HtcConst.RETURN_KEY, isOccluded());
                break;
            case METHOD_isShowingAndNotOccluded:
                HashMap<String, Object> hashmap_isShowingAndNotOccluded = (HashMap<String, Object>) m.obj;
                hashmap_isShowingAndNotOccluded.put(HtcConst.RETURN_KEY, isShowingAndNotOccluded());
                break;
            case METHOD_setOccluded:
                HashMap<String, Object> hashmap_setOccluded = (HashMap<String, Object>) m.obj;
                setOccluded(hashmap_setOccluded!=null ? (Boolean)hashmap_setOccluded.get(HtcConst.PARA_KEY_1):false);
                break;
            case METHOD_doKeyguardTimeout:
                // m.obj is passed straight through as a Bundle, with no map around it.
                Bundle bundle = (Bundle) m.obj;
                doKeyguardTimeout(bundle);
                break;
            case METHOD_isInputRestricted:
                HashMap<String, Object> hashmap_isInputRestricted = (HashMap<String, Object>) m.obj;
                hashmap_isInputRestricted.put(HtcConst.RETURN_KEY, isInputRestricted());
                break;
            case METHOD_handleDismiss:
                handleDismiss();
                break;
            case METHOD_dismiss:
                dismiss();
                break;
            case METHOD_isSecure:
                HashMap<String, Object> hashmap_isSecure = (HashMap<String, Object>) m.obj;
                hashmap_isSecure.put(HtcConst.RETURN_KEY, isSecure());
                break;
            case METHOD_setCurrentUser:
                HashMap<String, Object> hashmap_setCurrentUser = (HashMap<String, Object>) m.obj;
                setCurrentUser(hashmap_setCurrentUser!=null ? (Integer)hashmap_setCurrentUser.get(HtcConst.PARA_KEY_1):0);
                break;
            case METHOD_keyguardDone:
                HashMap<String, Object> hashmap_keyguardDone = (HashMap<String, Object>) m.obj;
                keyguardDone(hashmap_keyguardDone!=null ? (Boolean)hashmap_keyguardDone.get(HtcConst.PARA_KEY_1):false);
                break;
            case METHOD_onBootCompleted:
                onBootCompleted();
                break;
            case METHOD_startKeyguardExitAnimation:
                HashMap<String, Object> hashmap_startKeyguardExitAnimation = (HashMap<String, Object>) m.obj;
                // With a null map both start time and fade-out duration become 0. PARA_KEY_2
                // carries the duration.
                long startTime = hashmap_startKeyguardExitAnimation!=null ? (Long)hashmap_startKeyguardExitAnimation.get(HtcConst.PARA_KEY_1):0;
                long fadeoutDuration = hashmap_startKeyguardExitAnimation!=null ?
                        (Long)hashmap_startKeyguardExitAnimation.get(HtcConst.PARA_KEY_2):0;
                startKeyguardExitAnimation(startTime,fadeoutDuration);
                break;
            case METHOD_keyguardDoneDrawing:
                keyguardDoneDrawing();
                break;
            case METHOD_keyguardDonePending:
                HashMap<String, Object> hashmap_keyguardDonePending = (HashMap<String, Object>) m.obj;
                // This is the only argument read with an instanceof test. A missing or non-Boolean
                // value gives false instead of failing the cast.
                boolean strongAuth = false;
                if(hashmap_keyguardDonePending!=null){
                    Object obj = hashmap_keyguardDonePending.get(HtcConst.PARA_KEY_1);
                    if(obj instanceof Boolean) {
                        strongAuth = (Boolean)obj;
                    }
                }
                keyguardDonePending(strongAuth);
                break;
            case METHOD_keyguardGone:
                keyguardGone();
                break;
            case METHOD_setNeedsInput:
                HashMap<String, Object> hashmap_setNeedsInput = (HashMap<String, Object>) m.obj;
                setNeedsInput(hashmap_setNeedsInput!=null ? (Boolean)hashmap_setNeedsInput.get(HtcConst.PARA_KEY_1):false);
                break;
            case METHOD_readyForKeyguardDone:
                readyForKeyguardDone();
                break;
            case METHOD_playTrustedSound:
                playTrustedSound();
                break;
            case METHOD_onActivityDrawn:
                onActivityDrawn();
                break;
            case METHOD_addStateMonitorCallback:
                IKeyguardStateCallbackWrapper stateCallback =
                        new IKeyguardStateCallbackWrapper((Handler.Callback)m.obj);
                addStateMonitorCallback(stateCallback);
                break;
            case METHOD_getBouncerPromptReason:
                HashMap<String, Object> hashmap_getBouncerPromptReason = (HashMap<String, Object>) m.obj;
                // When the map is null nothing is written and the result of
                // getBouncerPromptReason() is dropped.
                if(hashmap_getBouncerPromptReason!= null) {
                    hashmap_getBouncerPromptReason.put(HtcConst.RETURN_KEY, getBouncerPromptReason());
                }
                break;
            case METHOD_resetKeyguard:
                resetKeyguard();
                break;
            case METHOD_isScreenOn:
                HashMap<String, Object> hashmap_isScreenOn = (HashMap<String, Object>) m.obj;
                if(hashmap_isScreenOn!= null) {
                    hashmap_isScreenOn.put(HtcConst.RETURN_KEY, isScreenOn());
                }
                break;
            case METHOD_onStartedGoingToSleep:
                HashMap<String, Object> hashmap_onStartedGoingToSleep = (HashMap<String, Object>) m.obj;
                // Unlike the setters above, a null map skips the call entirely rather than passing
                // a default.
                if(hashmap_onStartedGoingToSleep!= null) {
                    int why = (Integer)hashmap_onStartedGoingToSleep.get(HtcConst.PARA_KEY_1);
                    onStartedGoingToSleep(why);
                }
                break;
            case METHOD_onFinishedGoingToSleep:
                HashMap<String, Object> hashmap_onFinishedGoingToSleep = (HashMap<String, Object>) m.obj;
                if(hashmap_onFinishedGoingToSleep!= null) {
                    int whyFinishedGoingToSleep = (Integer)hashmap_onFinishedGoingToSleep.get(HtcConst.PARA_KEY_1);
                    // PARA_KEY_2 becomes the second argument of onFinishedGoingToSleep.
                    boolean isKeyguardHide = (Boolean)hashmap_onFinishedGoingToSleep.get(HtcConst.PARA_KEY_2);
                    onFinishedGoingToSleep(whyFinishedGoingToSleep, isKeyguardHide);
                }
                break;
            case METHOD_onStartedWakingUp:
                onStartedWakingUp();
                break;
            case METHOD_onScreenTurningOn:
                HashMap<String, Object> hashmap_onScreenTurningOn = (HashMap<String, Object>) m.obj;
                if(hashmap_onScreenTurningOn != null ) {
                    // Here the callback sits inside the map under PARA_KEY_1 and is not m.obj
                    // itself. It is wrapped so the subclass can signal that drawing is done.
                    Handler.Callback callback = (Handler.Callback) hashmap_onScreenTurningOn.get(HtcConst.PARA_KEY_1);
                    onScreenTurningOn(new HtcStatusBarKeyguardViewManagerCallback.IKeyguardDrawnCallbackWrapper(callback));
                }
                break;
            case METHOD_getFingerprintUnlockController:
                HashMap<String, Object> hashmap_getFingerprintUnlockController =
                        (HashMap<String, Object>) m.obj;
                // No method is called; the current field value, possibly null, is returned as is.
                hashmap_getFingerprintUnlockController.put(HtcConst.RETURN_KEY, mFingerprintUnlockController);
                break;
            case METHOD_doKeyguardAction:
                HashMap<String, Object> hashmap_doKeyguardAction= (HashMap<String, Object>) m.obj;
                if (hashmap_doKeyguardAction!= null) {
                    String action = (String) hashmap_doKeyguardAction.get(HtcConst.PARA_KEY_1);
                    Bundle options = (Bundle) hashmap_doKeyguardAction.get(HtcConst.PARA_KEY_2);
                    doKeyguardAction(action, options);
                }
                break;
            case METHOD_setFalsingManager:
                HashMap<String, Object> hashmap_setFalsingManager= (HashMap<String, Object>) m.obj;
                if (hashmap_setFalsingManager!= null) {
                    Handler.Callback falsingCallback = (Handler.Callback) hashmap_setFalsingManager.get(HtcConst.PARA_KEY_1);
                    // Each message replaces the previous wrapper, both in the field and in the
                    // FalsingManager singleton.
                    mFalsingManagerWrapper = new FalsingManagerWrapper(falsingCallback);
                    FalsingManager.getInstance().setFalsingManagerWrapper(mFalsingManagerWrapper);
                }
                break;
        }
        // Always false, so when this is a Handler's callback the Handler still runs its own
        // handleMessage() for the same message.
        return false;
    }
    public abstract void start();
    public abstract void doKeyguardAction(String action, Bundle options);
    public abstract void onScreenTurnedOff();
    public abstract void onScreenTurningOn(HtcStatusBarKeyguardViewManagerCallback.IKeyguardDrawnCallbackWrapper callback);
    public abstract int getBouncerPromptReason();
    public abstract boolean isInputRestricted();
    public abstract void onFinishedGoingToSleep(int why, boolean strongAuth);
    public abstract void onStartedGoingToSleep(int why);
    public abstract void onStartedWakingUp();
    public abstract boolean isScreenOn();
    public abstract void resetKeyguard();
    public abstract void addStateMonitorCallback(IKeyguardStateCallbackWrapper callback);
    public abstract void onActivityDrawn();
    public abstract void playTrustedSound();
    public abstract void readyForKeyguardDone();
    public abstract void setNeedsInput(boolean needsInput);
    public abstract void keyguardGone();
    public abstract void keyguardDonePending(boolean strongAuth);
    public abstract void keyguardDoneDrawing();
    public abstract void startKeyguardExitAnimation(long startTime, long fadeoutDuration);
    public abstract void onBootCompleted();
    public abstract void keyguardDone(boolean authenticated);
    public abstract void setCurrentUser(int newUserId);
    public abstract boolean isSecure();
    public abstract void dismiss();
    public abstract void handleDismiss();
    public abstract void doKeyguardTimeout(Bundle options);
    public abstract void setOccluded(boolean isOccluded);
    public abstract boolean isShowingAndNotOccluded();
    public abstract boolean isOccluded();
    public abstract boolean isShowing();
    public abstract void verifyUnlock(IKeyguardExitCallbackWrapper callback);
    public abstract void setKeyguardEnabled(boolean enabled);
    public abstract void onDreamingStopped();
    public abstract void onDreamingStarted();
    public abstract void onScreenTurnedOn();
    public abstract void onSystemReady();
    public abstract void userActivity();


    /**
     * Each event sends a Message that carries only a what code from the 20000 range and no obj. It
     * is delivered synchronously through callback.handleMessage() on the calling thread.
     */
    public static class FalsingManagerWrapper {
        Handler.Callback callback;

        FalsingManagerWrapper(Handler.Callback callback) {
            this.callback = callback;
        }

        public void onBouncerHidden() {
            Message msg = new Message();
            msg.what = METHOD_falsingmanager_onBouncerHidden;
            callback.handleMessage(msg);
        }

        public void onBouncerShown() {
            Message msg = new Message();
            msg.what = METHOD_falsingmanager_onBouncerShown;
            callback.handleMessage(msg);
        }

        public void onSucccessfulUnlock() {
            Message msg = new Message();
            msg.what = METHOD_falsingmanager_onSucccessfulUnlock;
            callback.handleMessage(msg);
        }
    }

    /**
     * Inner class, so each instance is tied to an enclosing callback object. Each method packs its
     * one value under PARA_KEY_1, uses an outbound code from 10032 to 10035, and sends nothing
     * when the callback is null.
     */
    public class IKeyguardStateCallbackWrapper {

        private Handler.Callback mKeyguardStateCallback;

        IKeyguardStateCallbackWrapper (Handler.Callback callback) {
            mKeyguardStateCallback = callback ;
        }

        public void onSimSecureStateChanged(boolean simSecure){
            Message msg = Message.obtain();
            msg.what = METHOD_onSimSecureStateChanged;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(HtcConst.PARA_KEY_1, simSecure);
            msg.obj = map;
            if(mKeyguardStateCallback!=null) {
                mKeyguardStateCallback.handleMessage(msg);
            }
        }
        public void onShowingStateChanged(boolean showing){
            Message msg = Message.obtain();
            msg.what = METHOD_onShowingStateChanged;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(HtcConst.PARA_KEY_1, showing);
            msg.obj = map;
            if(mKeyguardStateCallback!=null) {
                mKeyguardStateCallback.handleMessage(msg);
            }
        }
        public void onInputRestrictedStateChanged(boolean inputRestricted){
            Message msg = Message.obtain();
            msg.what = METHOD_onInputRestrictedStateChanged;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(HtcConst.PARA_KEY_1, inputRestricted);
            msg.obj = map;
            if(mKeyguardStateCallback!=null) {
                mKeyguardStateCallback.handleMessage(msg);
            }
        }
        public void onLockscreenStateChange(long stateTransitionNotifyTime){
            Message msg = Message.obtain();
            msg.what = METHOD_onLockscreenStateChange;
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The long is boxed into the map, so the receiver must read it back as a Long.
            map.put(HtcConst.PARA_KEY_1, stateTransitionNotifyTime);
            msg.obj = map;
            if(mKeyguardStateCallback!=null) {
                mKeyguardStateCallback.handleMessage(msg);
            }
        }
    }

    /**
     * Wraps the callback given with the verifyUnlock code; the subclass calls it once it knows
     * whether the keyguard exit succeeded.
     */
    public class IKeyguardExitCallbackWrapper {

        private Handler.Callback mKeyguardExitCallback;

        IKeyguardExitCallbackWrapper (Handler.Callback callback) {
            mKeyguardExitCallback = callback ;
        }

        public void onKeyguardExitResult(boolean success){
            Message msg = Message.obtain();
            // There is only one event type, so what is left at 0 and the outcome travels in the
            // map under PARA_KEY_1.
            msg.what = 0;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(HtcConst.PARA_KEY_1, success);
            msg.obj = map;
            if(mKeyguardExitCallback!=null) {
                mKeyguardExitCallback.handleMessage(msg);
            }
        }
    }
}
