/*
 * Drives fingerprint unlock on the lock screen. Keyguard and screen callbacks decide whether
 * verification may run. startVerify then posts work to a dedicated "FingerPrint" handler thread,
 * which calls the fingerprint manager. Events from the sensor come back through onEvent as
 * actions, and handleSendAction turns them into State changes for weakly held callbacks. A
 * background handler loads and saves the failed-attempt count in Settings.Secure, and verification
 * stays blocked until that count has been loaded. A broadcast receiver, the proximity sensor and
 * three wake locks support waking the screen and verifying while it is off.
 */
package com.htc.lockscreen.ctrl;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import com.htc.lib3.fingerprintapi.FingerprintEvent;
import com.htc.lib3.fingerprintapi.FingerprintEventListener;
import com.htc.lib3.fingerprintapi.HtcFingerprintManager;
import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.ImageUtil;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.QuickLaunchDBHelper;
import com.htc.lockscreen.wrapper.DevicePolicyManagerReflection;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;
import com.htc.lockscreen.wrapper.PowerManagerReflection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Action codes passed to BaseCtrl run from verdicts (1 to 5) through finger contact (10 to 12) to
 * the promote tip (20); handleSendAction may swap one for ACTION_NEED_ENTER_PASSWORD before
 * passing it on.
 */
public class FingerprintCtrl extends BaseCtrl implements SensorEventListener, FingerprintEventListener{
    public static final int ACTION_VERIFY_PASS = 1;
    public static final int ACTION_VERIFY_FAIL = 2;
    public static final int ACTION_NEED_ENTER_PASSWORD = 3;
    public static final int ACTION_VERIFY_PASS_NONE = 4;
    public static final int ACTION_VERIFY_FAIL_ERROR = 5;
    public static final int ACTION_FINGER_UP = 10;
    public static final int ACTION_FINGER_DOWN = 11;
    public static final int ACTION_FINGER_CAPTURE_FAIL = 12;
    public static final int ACTION_PROMOTE = 20;

    /**
     * After this many counted failures the fingerprint verdict becomes ACTION_NEED_ENTER_PASSWORD;
     * for example, a fourth counted failure raises mFailCount from 3 to 4 and trips the limit.
     */
    private static final int MAX_FAIL_COUNT = 4;

    /**
     * Created lazily by getFingerPrint under the object lock, and cancelled and cleared by
     * onStopCtrl; null while stopped or if construction failed.
     */
    private MyHtcFingerprintManager mFingerprint;

    @Override
    public void init(Context systemContext, Context pluginContext, LockUtils patternUtils) {
        mSystemContext = systemContext;
        mPluginContext = pluginContext;
        mLockPatternUtils = patternUtils;
    }

    Context mSystemContext;
    private Context mPluginContext;
    private LockUtils mLockPatternUtils;

    private static final String TAG = "FingerprintCtrl";

    /**
     * Message ids are split by handler: 100, 101, 102 and 1013 go to mFPHandler, 3001 and 3002 to
     * mBGHandler, and 2002 to 2007 to mUIHandler.
     */
    private static final int WHAT_ON_QUERY_PROMOTE = 100;
    private static final int WHAT_ON_PROMOTE_COMPLETED = 101;

    private static final int WHAT_BG_UPDATE_FAIL_COUNT = 3001;
    private static final int WHAT_BG_QUERY_FAIL_COUNT = 3002;

    private static final int WHAT_UI_START_VERIFY = 2002;
    private static final int WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT = 2003;
    private static final int WHAT_UI_WAKELOCK_CANCELED = 2004;
    private static final int WHAT_UI_SCREEN_OFF_WAKELOCK_FP_WAKE_UP = 2005;
    private static final int WHAT_ON_CANCEL = 1013;
    private static final int WHAT_ON_START_VERIFY = 102;
    private static final int WHAT_UI_START_VERIFY_TIMEOUT = 2006;
    private static final int WHAT_UI_SCREEN_OFF_WAKELOCK_P_SENSOR = 2007;

    /**
     * Runs on LSState's non-UI looper, so Settings.Secure reads and writes of the fail count stay
     * off the UI thread.
     */
    private Handler mBGHandler;
    /**
     * Bound to a HandlerThread started in onStartCtrl and quit in onStopCtrl; every verify and
     * cancel call into the fingerprint manager runs here, one at a time.
     */
    private Handler mFPHandler;
    private static final String FIELD_FP_PROMOTE = "HtcLockScreen_FP_PROMOTED";

    /**
     * Changes only through setState, which notifies callbacks; VERIFY_WAIT means a verify request
     * is pending or running on the sensor.
     */
    private State mState = State.NONE;
    /**
     * Cleared by onKeyguardDone and set again by onDoKeyguard; canStartVerify refuses while the
     * screen is on but the keyguard is not ready.
     */
    private boolean mScreenReady = true;

    private boolean mScreenHidden = false;
    private boolean mScreenOn = false;
    /**
     * True while verifying with the screen still off, after a wake request; this lets
     * canStartVerify skip the screen-on checks, and the verdict then shortens the wake-lock
     * timeout.
     */
    private boolean mScreenOffUnLock = false;
    private boolean mBouncerShow = false;
    private boolean mVerifyPassed = false;

    /**
     * Weak references let a listener be collected without unregistering; cleared entries are
     * skipped when notifying.
     */
    private List<WeakReference<Callback>> mCallbacks = new ArrayList<WeakReference<Callback>>();
    private boolean mStopped = false;
    /**
     * Built with no looper argument, so it uses the looper of the thread that constructs the
     * controller; all wake-lock timeouts and the start-verify timeout run on it.
     */
    private Handler mUIHandler = new UIHandler(this);

    public FingerprintCtrl() {
    }

    /**
     * Matches by identity against each referent, so the same listener cannot be added twice. A new
     * listener is told the current state right away, so it never waits for the next change.
     */
    public void registerCallback(Callback cb) {
        if (cb != null) {
            boolean duplicated = false;
            for (int i = 0; i < mCallbacks.size(); i++) {
                if (mCallbacks.get(i).get() == cb) {
                    duplicated = true;
                    break;
                }
            }
            if (duplicated) {
                MyLog.e(TAG, "Object tried to add another callback",
                        new Exception("Called by"));
                return;
            }
            mCallbacks.add(new WeakReference<Callback>(cb));
            cb.onStateChange(this, mState);
        }
    }

    public void unregisterCallback(Callback cb) {
        if (cb != null) {
            // Walks backwards so that removing an entry does not shift the indices still to be
            // visited.
            for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                if (mCallbacks.get(i).get() == cb) {
                    mCallbacks.remove(i);
                }
            }
        }
    }

    public Bitmap getFingerprintIcon() {
        return mFingerprintIcon;
    }

    public State getFingerprintState() {
        return mState;
    }

    public boolean isFingerprintVerifyPassed() {
        // Without a LockUtils there is no current user to check, so this reports false.
        return mLockPatternUtils != null ? isFingerprintVerifyPassed(mLockPatternUtils.getCurrentUser()) : false;
    }

    public boolean isFingerprintVerifyPassed(int user) {
        // A pass counts only while fingerprint is not disabled by device policy, a SIM PIN or a
        // device lock; mVerifyPassed is cleared by cancel and by screen off.
        return isFingerprintDisabled(user) ? false : mVerifyPassed;
    }

    public void promoteCompleted() {
        MyUtil.sendMessage(mFPHandler, WHAT_ON_PROMOTE_COMPLETED);
    }

    @Override
    public void onStartCtrl() {
        // Startup order matters: the handlers must exist before the fail-count query is posted.
        // That query ends by posting WHAT_UI_START_VERIFY, so the first verify runs only after the
        // stored count has been loaded.
        LSState state = LSState.getInstance();
        if (state != null) {
            if (mBGHandler == null) {
                mBGHandler = new BGHandler(this, state.getNonUILooper());
            }
            if (mFPHandler == null) {
                HandlerThread fpHandlerThread = new HandlerThread("FingerPrint");
                fpHandlerThread.start();
                mFPHandler = new FingerprintHandler(this, fpHandlerThread.getLooper());
            }
            MyUtil.sendMessage(mBGHandler, WHAT_BG_QUERY_FAIL_COUNT);
            // Loads the promote flag on the fingerprint thread, for needToShowPromote.
            MyUtil.sendMessage(mFPHandler, WHAT_ON_QUERY_PROMOTE);

            mStopped = false;
            // Queries the hardware once per start; this also sets mSupportT6_FingerprintVendor,
            // which changes how failures with image quality 16 are counted.
            mHasFingerprint = hasFingerprint();

            if (mSystemContext != null) {
                mPM = (PowerManager)mSystemContext.getSystemService(Context.POWER_SERVICE);
                mVibrator = (Vibrator)mSystemContext.getSystemService(Context.VIBRATOR_SERVICE);
                mySensorManager = (SensorManager)mSystemContext.getSystemService(Context.SENSOR_SERVICE);
                myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }
            // Registered only once; onStopCtrl unregisters it and clears the field, so the next
            // start registers it again.
            if (mScreenOffVerifyReceiver == null) {
                mScreenOffVerifyReceiver = new ScreenOffVerifyReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.htc.intent.lockscreen.INTENT_SERVICE");
                HtcLocalBroadcastManagerReflection.getInstance(mSystemContext).registerReceiver(mScreenOffVerifyReceiver,
                        filter);
            }
            // Quick-launch monitoring is started only when fingerprint hardware is reported, since
            // only a fingerprint pass looks up a start intent.
            if (mDBHelper != null && mHasFingerprint) {
                mDBHelper.startMonitor(mSystemContext, state.getNonUILooper());
            }
            initFingerprintIcon();

            mSupport_psensor = checkPsensorForFingerprint();
            MyLog.d(TAG,"onStartCtrl support_psensor:" + mSupport_psensor);
        }
    }

    @Override
    public void onStopCtrl() {
        // Holds the same lock as getFingerPrint, handleStartVerify and handleCancel. Once mStopped
        // is set, no new manager is created and a verify in progress finishes before the manager
        // is cancelled.
        synchronized (this) {
            if (mFingerprint != null) {
                mFingerprint.cancel();
                mFingerprint = null;
            }
            if (mDBHelper != null) {
                mDBHelper.stopMonitor();
            }
            if (mFPHandler != null) {
                Looper looper = mFPHandler.getLooper();
                if (looper != null) {
                    looper.quit();
                }
                mFPHandler = null;
            }
            if (mScreenOffVerifyReceiver != null) {
                HtcLocalBroadcastManagerReflection.getInstance(mSystemContext).unregisterReceiver(
                        mScreenOffVerifyReceiver);
                mScreenOffVerifyReceiver = null;
            }
            mStopped = true;
        }
    }

    @Override
    public void onKeyguardDone(boolean authenticated, boolean dismissKeyguard) {
        super.onKeyguardDone(authenticated, dismissKeyguard);
        MyLog.d(TAG, "onKeyguardDone" + " showPromote:"+mNeedShowPromote);
        mEnterPasswordfailed = false;
        // Blocks canStartVerify until onDoKeyguard shows the keyguard again; reset then cancels
        // any pending verify and drops the state to NONE.
        mScreenReady = false;
        reset();
        // The return value is ignored here; the call refreshes mNeedShowPromote.
        needToShowPromote();
    }

    @Override
    public void onScreenHidden(boolean screenHidden) {
        MyLog.d(TAG, "onScreenHidden: " + screenHidden);
        mScreenHidden = screenHidden;
        // The sensor stays armed while the keyguard is hidden only if the bouncer is shown; see
        // onBouncerChanged.
        if (screenHidden) {
            cancel();
        } else {
            startVerify();
        }
    }

    @Override
    public void onBouncerChanged(boolean bouncerShow) {
        MyLog.d(TAG, "onBouncerChanged: " + bouncerShow);
        mBouncerShow = bouncerShow;
        if (bouncerShow) {
            startVerify();
        } else {
            // Hiding the bouncer cancels only when the keyguard itself is also hidden; on a
            // visible keyguard verification keeps running.
            if (mScreenHidden) {
                cancel();
            }
        }
    }

    @Override
    public void onScreenChanged(boolean useFullScreen, KeyguardSecurityModel.SecurityMode securityMode) {
        if (canStartVerify()) {
            startVerify();
        } else {
            reset();
        }
    }

    @Override
    public void onScreenVerifyPassed() {
        // A successful unlock of any kind resets the in-memory count. Saving it is debounced: a
        // pending update is removed and a new one is posted 100 ms later, so quick changes lead to
        // a single write.
        mFailCount = 0;
        MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_FAIL_COUNT);
        MyUtil.sendMessage(mBGHandler, WHAT_BG_UPDATE_FAIL_COUNT, 100);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDoKeyguard() {
        super.onDoKeyguard();
        MyLog.d(TAG, "onDoKeyguard");
        mScreenReady = true;
        reset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // The first reading stops the sensor and releases its wake lock. Any nonzero value
                // goes on to wake and verify, while a zero value only stops the sensor.
                float distance = event.values[0];
                boolean near = distance != 0;
                stopPSensor(false, distance);
                if(near){
                    wakeUpAndStartVerify();
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "onSensorChanged Proximity Sensor Excetion:", e);
        }
    }

    @Override
    public void onEvent(FingerprintEvent evt) {
        if (evt != null) {
            MyLog.d(TAG, "onEvent eventID:" + evt.eventId + ", status:" + evt.status + ", imageQuality:" + evt.imageQuality);

            // Event ids become actions: 300 is a pass, 301 a failure (or a sensor error when
            // isFingerprintError matches its status), 401 and 402 are finger down and up, and 403
            // is a capture failure. 400 is only logged.
            switch (evt.eventId) {
                case HtcFingerprintManager.FP_EVT_VERIFY_SUCCESS:
                    sendAction(ACTION_VERIFY_PASS, evt);
                    MyLog.i(TAG, "FP_OK");
                    break;
                case HtcFingerprintManager.FP_EVT_VERIFY_FAILED:
                    if (!isFingerprintError(evt.status)) {
                        sendAction(ACTION_VERIFY_FAIL, evt);
                        MyLog.i(TAG, "FP_FAILED");
                    } else {
                        sendAction(ACTION_VERIFY_FAIL_ERROR, evt);
                        MyLog.i(TAG, "FP_FAILED_ERROR");
                    }
                    break;
                case HtcFingerprintManager.FP_EVT_FINGER_WAIT:
                    MyLog.i(TAG, "FP_FINGER_WAIT");
                    break;
                case HtcFingerprintManager.FP_EVT_FINGER_DOWN:
                    MyLog.i(TAG, "FP_FINGER_DOWN");
                    sendAction(ACTION_FINGER_DOWN);
                    break;
                case HtcFingerprintManager.FP_EVT_FINGER_UP:
                    MyLog.i(TAG, "FP_FINGER_UP");
                    sendAction(ACTION_FINGER_UP);
                    break;
                case HtcFingerprintManager.FP_EVT_FINGER_CAPTURE_FAILED:
                    MyLog.i(TAG, "FP_EVT_FINGER_CAPTURE_FAILED");
                    sendAction(ACTION_FINGER_CAPTURE_FAIL, evt);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void handleSendAction(int action, Object obj) {
        LSState state = LSState.getInstance();
        if (state != null) {
            // Every fingerprint action counts as user activity. The intent passed to the base
            // class at the end is non-null only for a pass that resolved a quick-launch entry.
            state.userActivity();
            Intent intent = null;
            if (action == ACTION_VERIFY_PASS) {
                // A pass that arrives after startVerify found the password required is converted
                // to ACTION_NEED_ENTER_PASSWORD and not reported as an unlock.
                if (!mGoToSecurityView) {
                    if (obj instanceof FingerprintEvent) {
                        int fingerIndex = ((FingerprintEvent) obj).fingerIndex;
                        // Quick launch by finger index is skipped in power-saving mode, so the
                        // pass then carries a null intent.
                        if (!state.isPowerSaving()) {
                            intent = mDBHelper.getStartIntent(fingerIndex);
                        }
                    }
                    MyLog.si(TAG, "passed intent:" + intent);
                    state.reportUnlockAttempt(true);
                    // In screen-off mode the wake-lock release is rescheduled to 1000 ms after the
                    // verdict, replacing the 5000 ms hold set by startVerify(true).
                    if (mScreenOffUnLock) {
                        MyLog.i(TAG, "handleSendAction verify pass cost:" + (SystemClock.uptimeMillis() - mVerifyTimeStamp));
                        MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT);
                        MyUtil.sendMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT, 1000);
                    }
                    mVerifyPassed = true;
                    setState(State.COMPLETED);
                    MyUtil.addFingerprintUnLockCntByType("FP_Success");
                } else {
                    setState(State.NONE);
                    mGoToSecurityView = false;
                    mVerifyFailed = true;
                    action = ACTION_NEED_ENTER_PASSWORD;
                }
            } else if (action == ACTION_VERIFY_FAIL) {
                // Failures are handled only while a verify is outstanding; a late event in any
                // other state is only logged.
                if (mState == State.VERIFY_WAIT) {
                    // When the keyguard needs no credential (trust or SecurityMode.None), a
                    // failure just shows FAIL and is not counted.
                    if (!isUnLock()) {
                        if (!mGoToSecurityView) {
                            if (obj instanceof FingerprintEvent) {
                                mLastFingerImage = ((FingerprintEvent) obj).imageQuality;
                                mLastFingerStatus = ((FingerprintEvent) obj).status;
                            }
                            // image quality 16: no finger on the sensor, not counted as an attempt
                            if (mLastFingerImage == 16 && !mSupportT6_FingerprintVendor) {
                                setState(State.FAIL);
                            } else {
                                // onFailAttemp must run before the second setState. For example,
                                // with mFailCount at 3 it returns true, FAIL is shown, and the
                                // state then drops to NONE with ACTION_NEED_ENTER_PASSWORD.
                                boolean isMax = onFailAttemp();
                                setState(State.FAIL);
                                doVibration();
                                MyUtil.addFingerprintUnLockCntByType("FP_Fail");
                                if (isMax) {
                                    setState(State.NONE);
                                    MyUtil.addFingerprintUnLockCntByType("FP_Fail_Max");
                                    action = ACTION_NEED_ENTER_PASSWORD;
                                }
                            }
                            if (mScreenOffUnLock) {
                                MyLog.i(TAG, "handleSendAction verify failed cost:"
                                        + (SystemClock.uptimeMillis() - mVerifyTimeStamp));
                                MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT);
                                MyUtil.sendMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT, 1000);
                            }
                        } else {
                            // The password was already required when verification started, so any
                            // failure goes straight to the password screen.
                            setState(State.NONE);
                            mGoToSecurityView = false;
                            action = ACTION_NEED_ENTER_PASSWORD;
                        }
                    } else {
                        setState(State.FAIL);
                    }
                    // Together with mFingerUp and mScreenOn, this flag triggers the automatic
                    // restart at the end of this method.
                    mVerifyFailed = true;
                } else {
                    MyLog.e(TAG, "handleSendAction state wrong mState:" + mState);
                }
            } else if (action == ACTION_VERIFY_FAIL_ERROR) {
                // sensor errors are not counted as failed attempts
            } else if (action == ACTION_FINGER_UP) {
                // Lifting the finger allows canStartVerify again. In screen-off mode it also makes
                // the wake lock release at once, because the 0 ms timeout cancels verification.
                mCanVerify = true;
                mFingerUp = true;
                if (mScreenOffUnLock) {
                    MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT);
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT, 0);
                }
            } else if (action == ACTION_FINGER_DOWN) {
                // A finger arrived, so the 500 ms timeout that would fake a capture failure is no
                // longer needed.
                MyUtil.removeMessage(mUIHandler, WHAT_UI_START_VERIFY_TIMEOUT);
                if (mState == State.VERIFY_WAIT) {
                    // Blocks a restart while the finger is still on the sensor; ACTION_FINGER_UP
                    // sets this again.
                    mCanVerify = false;
                }
            } else if (action == ACTION_FINGER_CAPTURE_FAIL) {
                if (mState == State.VERIFY_WAIT) {
                    if (obj instanceof FingerprintEvent) {
                        mLastFingerImage = ((FingerprintEvent) obj).imageQuality;
                        mLastFingerStatus = ((FingerprintEvent) obj).status;
                    }
                    boolean unLock = isUnLock();
                    // Status 7 with the password required and no trust takes the user to password
                    // entry. The NONE then VERIFY_WAIT pair makes setState notify even though the
                    // final state is unchanged.
                    if (mLastFingerStatus == 7 && !unLock && mGoToSecurityView) {
                        setState(State.NONE);
                        setState(State.VERIFY_WAIT);
                        action = ACTION_NEED_ENTER_PASSWORD;
                    }
                    // The CAPTURE_FAIL then VERIFY_WAIT pair gives callbacks a transient
                    // capture-failed notice while the sensor stays armed.
                    if (!mVerifyFailed) {
                        setState(State.CAPTURE_FAIL);
                        setState(State.VERIFY_WAIT);
                    }
                }
            } else if (action == ACTION_PROMOTE) {
                showPromote();
            }
            // Restarts after a failed attempt only once the finger is lifted and the screen is on.
            // startVerify then proceeds because the state is no longer VERIFY_WAIT.
            if (mScreenOn && mFingerUp && mVerifyFailed) {
                startVerify();
            }
            super.handleSendAction(action, intent);
        }
    }

    public int getRemainCount() {
        // Clamped at zero; for example, mFailCount 5 gives 0 instead of -1.
        int count = MAX_FAIL_COUNT - mFailCount;
        return count < 0 ? 0 : count;
    }

    public int getLastFailType() {
        return mLastFailType;
    }

    public String getLastFailMessage(Context c) {
        if (c == null || c.getResources() == null) {
            return null;
        } else {
            // The noise string is the default for any fail type other than 256 and 512.
            int resId = R.string.fingerprint_hint_error_noise;
            switch (getLastFailType()) {
                case 256:
                    resId = R.string.fingerprint_hint_error_last;
                    break;
                case 512:
                    resId = R.string.fingerprint_hint_error_texture;
                    break;
                default:
                    break;
            }
            return c.getResources().getString(resId);
        }
    }

    public boolean alreadyEnteredSecurityCode() {
        return true;
    }

    public boolean isAfter48Hour() {
        return false;
    }

    public boolean checkNeedEnteriSecurity() {
        // With alreadyEnteredSecurityCode and isAfter48Hour as written, this reduces to mFailCount
        // >= MAX_FAIL_COUNT.
        boolean needEnterPW = !alreadyEnteredSecurityCode() ||
                (isAfter48Hour() ||
                        (mFailCount >= MAX_FAIL_COUNT));
        MyLog.d(TAG, "checkNeedEnteriSecurity:" + needEnterPW);
        return needEnterPW;
    }

    public void startVerify() {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_START_VERIFY);
        // Enabled requires fingerprint hardware, a loaded fail count and at least one enrolled
        // finger.
        boolean fingerprintEnabled = isFingerprintEnabled();

        if (fingerprintEnabled) {
            boolean canStartVerify = canStartVerify();
            boolean needEnterPW = checkNeedEnteriSecurity();
            if (canStartVerify) {
                // The sensor is still armed when the password is required; mGoToSecurityView makes
                // the next verdict become ACTION_NEED_ENTER_PASSWORD.
                if (needEnterPW) {
                    mGoToSecurityView = true;
                    MyLog.d(TAG, "startVerify mGoToSecurityView:" + mGoToSecurityView);
                }
                // A request already in VERIFY_WAIT is not sent again. Stale cancel and start
                // messages are removed, so the fingerprint thread sees only this start.
                if (!isOperating()) {
                    MyUtil.removeMessage(mFPHandler, WHAT_ON_CANCEL);
                    MyUtil.removeMessage(mFPHandler, WHAT_ON_START_VERIFY);
                    MyUtil.sendMessage(mFPHandler, WHAT_ON_START_VERIFY);
                    setState(State.VERIFY_WAIT);
                    mStartVerify = true;
                    mVerifyFailed = false;
                    mFingerUp = false;
                }
            }
        }
    }

    public void restartVerify() {
        MyLog.i(TAG, "restartVerify mState:" + mState);
        // Only an outstanding verify is restarted; dropping to NONE first lets startVerify pass
        // its isOperating check.
        if (mState == State.VERIFY_WAIT) {
            setState(State.NONE);
            startVerify();
        }
    }

    private void doVibration() {
        if (mVibrator != null) {
            mVibrator.vibrate(40);
        }
    }

    public void reset() {
        // cancel only moves the state when a verify is outstanding, so the explicit NONE also
        // clears FAIL, CAPTURE_FAIL or COMPLETED.
        cancel();
        setState(State.NONE);
    }

    public boolean cancel() {
        return cancel(false);
    }

    /**
     * screenOff forces the cancel path even when no verify is outstanding. The result says whether
     * a cancel was posted to the fingerprint thread.
     */
    public boolean cancel(boolean screenOff) {
        boolean canceled = false;
        MyUtil.removeMessage(mUIHandler, WHAT_UI_START_VERIFY);
        mStartVerify = false;
        mVerifyPassed = false;
        // Clears any block left by a finger-down, so the next startVerify is not held back.
        mCanVerify=true;

        mGoToSecurityView = false;
        if (isOperating() || screenOff) {
            setState(State.NONE);
            MyUtil.removeMessage(mUIHandler, WHAT_UI_WAKELOCK_CANCELED);
            // The verify wake lock is released after 5000 ms even if the fingerprint thread never
            // gets to handleCancel. handleCancel replaces this with an immediate release.
            MyUtil.sendMessage(mUIHandler, WHAT_UI_WAKELOCK_CANCELED, 5000);
            MyUtil.removeMessage(mFPHandler, WHAT_ON_CANCEL);
            MyUtil.removeMessage(mFPHandler, WHAT_ON_START_VERIFY);
            MyUtil.removeMessage(mUIHandler, WHAT_UI_START_VERIFY_TIMEOUT);
            MyUtil.sendMessage(mFPHandler, WHAT_ON_CANCEL);
            canceled = true;
        }
        return canceled;
    }

    public boolean isOperating() {
        return mState == State.VERIFY_WAIT;
    }

    private void setState(State state) {
        // Repeating the current state is ignored, which is why callers that need a notice go
        // through an intermediate state.
        if (mState != state) {
            mState = state;
            MyLog.d(TAG, "State: " + state);
            for (int i = 0; i < mCallbacks.size(); i++) {
                Callback callback = mCallbacks.get(i).get();
                if (callback != null) {
                    callback.onStateChange(this, mState);
                }
            }
        }
    }

    /**
     * Runs 500 ms after startVerify(true) if no finger-down arrived. The synthetic event carries
     * status 6, which makes isShowHoldScanner true unless the password is required or the T6
     * vendor is in use.
     */
    final void showCaptureFailedMessage() {
        MyLog.d(TAG, "start verify timeout, showCaptureFailedMessage");
        FingerprintEvent evt = new FingerprintEvent();
        evt.eventId = HtcFingerprintManager.FP_EVT_FINGER_CAPTURE_FAILED;
        evt.status = 6;
        sendAction(ACTION_FINGER_CAPTURE_FAIL, evt);
    }

    private void showPromote() {
        MyLog.d(TAG, "showPromote");
        Intent intent = new Intent();
        // Both flags are needed to start an activity from a non-activity context and keep it out
        // of recents.
        intent.setClassName("com.htc.lockscreen", "com.htc.lockscreen.ui.FingerprintQucikTip");
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        mSystemContext.startActivity(intent);
    }

    private boolean hasFingerprint() {
        boolean hasFP = false;
        long s = SystemClock.uptimeMillis();
        int reply = -1;
        try {
            reply = HtcFingerprintManager.hasFingerprint();
            // -1 (also the value left when the call throws) and 0 mean no fingerprint; any other
            // reply means present, and 1 also marks the T6 vendor.
            hasFP = (reply == -1 || reply == 0) ? false : true;
        } catch (Exception e) {
            MyLog.e(TAG, "hasFingerprint fail");
        }
        long e = SystemClock.uptimeMillis();
        mSupportT6_FingerprintVendor = isSuppertT6_Vendor(reply);
        MyLog.i(TAG, "hasFingerprint:" + hasFP + "(" + reply + ") cost:" + (e - s));
        return hasFP;
    }

    // ps_info reads 1 when the proximity sensor can be used for fingerprint wake-up
    private boolean checkPsensorForFingerprint() {
        boolean support = false;
        BufferedReader reader = null;
        try {
            // Only the first line is read. A missing file, an empty file or a non-numeric value
            // all leave support false.
            reader = new BufferedReader(new FileReader("sys/class/optical_sensors/proximity/ps_info"));
            String attribute = reader.readLine();
            MyLog.d(TAG, "checkPsensorForFingerprint attribute:" + attribute);
            if (attribute != null) {
                support = Integer.parseInt(attribute.intern()) == 1;
            }
        } catch (IOException e) {
            MyLog.d(TAG, "checkPsensorForFingerprint IOException");
        } catch (Exception e) {
            MyLog.d(TAG, "checkPsensorForFingerprint Exception");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    MyLog.d(TAG, "checkPsensorForFingerprint IOException");
                }
            }
        }
        return support;
    }

    private MyHtcFingerprintManager getFingerPrint() {
        synchronized (this) {
            try {
                // Not recreated after onStopCtrl has set mStopped. Errors as well as exceptions
                // are caught, so a failed construction leaves null and callers skip the call.
                if (mFingerprint == null && !mStopped) {
                    long s = SystemClock.currentThreadTimeMillis();
                    mFingerprint = new MyHtcFingerprintManager(mPluginContext, this);
                    long e = SystemClock.currentThreadTimeMillis();
                    MyLog.i(TAG, "getFingerPrint cost:" + (e - s));
                }
            } catch (Exception e) {
                MyLog.e(TAG, "getFingerPrint fail", e);
            } catch (Error e) {
                MyLog.e(TAG, "getFingerPrint fail", e);
            }
            return mFingerprint;
        }
    }

    void wakeUpAndStartVerify() {
        // Needs the instant-access setting. The device is woken even when fingerprint is not
        // enabled, but verification starts only when it is.
        if (LSState.getInstance().mSettingObserver.isFPInstantAccess()) {
            if (isFingerprintEnabled()) {
                startVerify(true);
            }
            wakeup();
        }
    }

    void wakeup() {
        if (mPM != null) {
            mWakeUpTimeStamp = SystemClock.uptimeMillis();
            MyLog.d(TAG, "PowerManager wake up");
            PowerManagerReflection.wakeUp(mPM, SystemClock.uptimeMillis());
        }
    }

    final boolean handleStartVerify() {
        // Runs on the fingerprint thread. A reply of 0 means the sensor accepted the request; if
        // verify throws, reply stays -1 and this reports false.
        boolean started = false;
        synchronized (this) {
            MyHtcFingerprintManager fingerprint = getFingerPrint();
            if (fingerprint != null) {
                MyLog.d(TAG, "handleStartVerify");
                int reply = -1;
                long s = SystemClock.uptimeMillis();
                try {
                    reply = fingerprint.verify();
                } catch (Exception e) {
                    MyLog.e(TAG, "handleStartVerify fail", e);
                }
                long e = SystemClock.uptimeMillis();
                started = reply == 0;
                MyLog.i(TAG, "hStartVerify success:" + started + " cost:" + (e - s));
            }
            return started;
        }
    }

    final boolean handleCancel() {
        boolean canceled = false;
        synchronized (this) {
            MyHtcFingerprintManager fingerprint = getFingerPrint();
            if (fingerprint != null) {
                try {
                    MyLog.d(TAG, "hCancel");
                    long s = SystemClock.uptimeMillis();
                    canceled = fingerprint.cancel();
                    long e = SystemClock.uptimeMillis();
                    MyLog.i(TAG, "hCancel cost:" + (e - s));
                } catch (Exception e) {
                    MyLog.e(TAG, "handleCancel fail", e);
                }
            }
        }
        // Always runs, even without a manager, so the verify wake lock is released at once after
        // any cancel.
        MyUtil.removeMessage(mUIHandler, WHAT_UI_WAKELOCK_CANCELED);
        MyUtil.sendMessage(mUIHandler, WHAT_UI_WAKELOCK_CANCELED);
        return canceled;
    }

    final void handleUpdateFailCount() {
        // mDBFailCnt mirrors the stored value and is -1 until first loaded.
        MyLog.d(TAG, "handleUpdateFailCount mDBFailCnt:" + mDBFailCnt + " mFailCount:" + mFailCount);
        // Before the first load, the stored count is read instead of written, which replaces the
        // in-memory count.
        if (mDBFailCnt < 0) {
            queryUpdateFailCount();
        } else if (mDBFailCnt != mFailCount) {
            if (mSystemContext != null) {
                Settings.Secure.putInt(mSystemContext.getContentResolver(),
                        KEY_FINGERPRINT_FAIL_COUNT, mFailCount);
                mDBFailCnt = mFailCount;
            }
        }
    }

    final void queryUpdateFailCount() {
        if (mDBFailCnt < 0) {
            if (mSystemContext != null) {
                // A missing key reads as 0, so mDBFailCnt leaves -1 and verification becomes
                // possible.
                mDBFailCnt = Settings.Secure.getInt(mSystemContext.getContentResolver(),
                    KEY_FINGERPRINT_FAIL_COUNT, 0);
                mFailCount = mDBFailCnt;
            }
        }
        MyLog.d(TAG, "queryUpdateFailCount mDBFailCnt:" + mDBFailCnt + " mFailCount:" + mFailCount);
        // Posted even when the count was already loaded, so each query is followed by a
        // startVerify on the UI handler.
        MyUtil.sendMessage(mUIHandler, WHAT_UI_START_VERIFY);
    }

    void startPSensor() {
        if (LSState.getInstance().mSettingObserver.isFPInstantAccess() && mySensorManager != null &&
                myProximitySensor != null && !mPSensorStart) {
            MyLog.d(TAG, "startPSensor");
            mPSensorTimeStamp = SystemClock.uptimeMillis();
            mPSensorStart = true;
            // The 500 ms wake lock bounds the wait for a proximity reading. If none comes, message
            // 2007 stops the sensor and wakes anyway.
            holdWakeLockWithPSensor(true, 500);
            mySensorManager.registerListener(this, myProximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stopPSensor(boolean timeout, float value) {
        // mPSensorStart keeps unregistering and wake-lock release to one call per start, whether
        // the reading or the timeout comes first.
        if (mySensorManager != null && mPSensorStart) {
            mySensorManager.unregisterListener(this);
            mPSensorStart = false;
            holdWakeLockWithPSensor(false, 0);
            if (timeout) {
                MyLog.d(TAG, "stopPSensor timeout.");
            } else {
                MyLog.d(TAG, "stopPSensor cost:" + (SystemClock.uptimeMillis() - mPSensorTimeStamp) + ", value:" + value);
            }
        }
    }

    private boolean mEnterPasswordfailed = false;
    boolean mStartVerify = false;

    public boolean isShowHoldScanner() {
        // Status 6 is the status of the synthetic start-timeout event, so this hint also shows
        // when no finger arrived in time.
        return !mGoToSecurityView && !mSupportT6_FingerprintVendor && mLastFingerStatus == 6;
    }

    public boolean isShowCoverCompletelyl() {
        return !mGoToSecurityView && !mSupportT6_FingerprintVendor && (mLastFingerStatus == 7 || mLastFingerImage == 16);
    }

    private boolean canStartVerify() {
        boolean ret = false;
        if (LSState.getInstance() != null) {
            boolean isSecurity = isSecurity();
            // A fail count that is still -1 means it has not been loaded yet, which blocks
            // verification.
            boolean checkFailCount = mDBFailCnt < 0;
            // A screen-off unlock skips the screen checks. Otherwise the screen must be on and the
            // keyguard ready, and a hidden keyguard counts only when the bouncer is shown.
            boolean screenStateVerify = mScreenOffUnLock ||
                    (mScreenOn && mScreenReady && (!mScreenHidden || mBouncerShow));
            MyLog.si(TAG,
                    "canVerify mState:" + mState + " mSOn:" + mScreenOn + " mSHidden:" + mScreenHidden + " mSReady:" + mScreenReady
                            + " mBouncerShow:" + mBouncerShow + " mScreenOffUnLock:" + mScreenOffUnLock
                            + " mCanVerify:" + mCanVerify + " mScreenStateVerify:" + screenStateVerify
                            + " mDBFailCnt:" + mDBFailCnt + " mFailCount:" + mFailCount
                            + " isSecurity:" + isSecurity);

            // COMPLETED blocks restarts after a pass until reset or cancel sets another state.
            // mCanVerify blocks while a finger is down.
            ret = (mState != State.COMPLETED && mCanVerify && screenStateVerify && !checkFailCount && isSecurity);
        }
        return ret;
    }

    private Vibrator mVibrator;

    public boolean onFailAttemp() {
        boolean isMax = false;
        LSState state = LSState.getInstance();
        if (state != null) {
            KeyguardSecurityModel.SecurityMode securityMode = state.getKeyguardStatusBarViewManager().getSecurityMode();
            MyLog.d(TAG, "onFailAttemp SecurityMode:" + securityMode);
            // With no secure lock there is nothing to fall back to, so failures are not counted
            // and the limit is never reached.
            if (securityMode != KeyguardSecurityModel.SecurityMode.None) {
                ++mFailCount;
                MyUtil.removeMessage(mBGHandler, WHAT_BG_UPDATE_FAIL_COUNT);
                MyUtil.sendMessage(mBGHandler, WHAT_BG_UPDATE_FAIL_COUNT, 100);
                isMax = (mFailCount >= MAX_FAIL_COUNT);
            }
        }
        return isMax;
    }

    public boolean isFingerprintEnabled() {
        MyLog.d(TAG, "mDBFailCnt:" + mDBFailCnt);
        int enrolledSize = 0;
        // Short-circuit order keeps the enrolled-count read off the path when there is no hardware
        // or the fail count is not loaded. The result is cached for isFingerprintEnableCache and
        // reportFailedUnlockAttempt.
        boolean enable = mHasFingerprint && mDBFailCnt >= 0 && (enrolledSize = getEnrolledFingerSize()) > 0;
        mFingerprintEnableCache = enable;
        MyLog.d(TAG, "isFingerprintEnabled:" + enable + " enrolledSize:" + enrolledSize + " hasFingerprint:" + mHasFingerprint);
        return enable;
    }

    private int getEnrolledFingerSize() {
         return Settings.Secure.getInt(mSystemContext.getContentResolver(),
                "enrolled_finger_size", 0);
    }

    public boolean isUnLock() {
        LSState lsState = LSState.getInstance();
        boolean isUnLockByTrust = false;
        KeyguardSecurityModel.SecurityMode securityMode = lsState.getKeyguardStatusBarViewManager()
                .getSecurityMode();
        final KeyguardUpdateMonitor kum = KeyguardUpdateMonitor.getInstance(lsState
                .getSystemUIContext());
        if (mLockPatternUtils != null) {
            isUnLockByTrust = kum.getUserHasTrust(mLockPatternUtils.getCurrentUser());
        }
        MyLog.d(TAG, "isUnLock isUnLockByTrust:" + isUnLockByTrust + ", SecurityMode:" + securityMode);
        // The result is also cached in mLastUnLockState for isUnLockCache.
        if (isUnLockByTrust || securityMode == KeyguardSecurityModel.SecurityMode.None) {
            mLastUnLockState = true;
        } else {
            mLastUnLockState = false;
        }
        return mLastUnLockState;
    }

    public boolean isUnLockCache() {
        return mLastUnLockState;
    }

    /**
     * The hint shown while the state is FAIL or CAPTURE_FAIL: once the failures reach MAX_FAIL_COUNT it
     * says the password is needed, else the text follows getLastFailType.
     */
    public String getErrorMessage() {
        if (mPluginContext != null && checkNeedEnteriSecurity()) {
            return mPluginContext.getResources().getString(R.string.fingerprint_hint_need_password);
        }
        return getLastFailMessage(mPluginContext);
    }

    /**
     * True while a verify started with the screen off is waking the device (from startVerify(true)
     * until the screen turns on or goes off again).
     */
    public boolean isFPWake() {
        return mScreenOffUnLock;
    }

    public boolean isSecurity() {
        // Verification is refused in Mistrigger mode, and after reportFailedUnlockAttempt has set
        // mEnterPasswordfailed until the keyguard is done.
        return (((LSState.getInstance().getKeyguardStatusBarViewManager().getSecurityMode()
                        == KeyguardSecurityModel.SecurityMode.Mistrigger) ? true : false)
                        || mEnterPasswordfailed) ? false : true;
    }

    private static final String KEY_FINGERPRINT_FAIL_COUNT = "htc_lockscreen_fingerprint_failcount";
    private int mFailCount = 0;
    private int mLastFailType = 1;
    /**
     * The starting values 6 and 1 make isShowHoldScanner true and isShowCoverCompletelyl false
     * before any finger event arrives.
     */
    private int mLastFingerStatus=6;
    private int mLastFingerImage=1;
    private boolean mGoToSecurityView = false;
    private long mWakeUpTimeStamp = 0;
    private long mVerifyTimeStamp = 0;
    private long mPSensorTimeStamp = 0;
    private boolean mCanVerify = true;
    private boolean mVerifyFailed = false;
    private boolean mFingerUp = false;
    private boolean mLastUnLockState = false;
    boolean mNeedShowPromote = false;
    private Bitmap mFingerprintIcon;
    private boolean mPSensorStart = false;
    private SensorManager mySensorManager;
    private Sensor myProximitySensor;
    private boolean mHasFingerprint = false;
    private boolean mFingerprintEnableCache = false;
    private boolean mSupportT6_FingerprintVendor = false;
    boolean mSupport_psensor = false;
    private QuickLaunchDBHelper mDBHelper = new QuickLaunchDBHelper();

    private BroadcastReceiver mScreenOffVerifyReceiver = null;

    private void initFingerprintIcon() {
        if (mPluginContext != null) {
            // The Sense version from MyProjectSettings.getSense picks the drawable; below 7.0 the
            // sense5 padlock is used. ImageUtil.getBitmap receives Color.WHITE together with the
            // drawable.
            mFingerprintIcon = ImageUtil.getBitmap(
                    MyProjectSettings.getSense() < 7.0 ?
                    mPluginContext.getResources().getDrawable(
                            R.drawable.xml_lockscreen_sense5_padlock_fingerprint) :
                    mPluginContext.getResources().getDrawable(
                            R.drawable.xml_lockscreen_padlock_fingerprint),
                    Color.WHITE);
        }
    }

    public boolean isFingerprintEnableCache() {
        return mFingerprintEnableCache;
    }

    public boolean needToShowPromote() {
        boolean show = false;
        // Never shown before OOBE is done or when MyProjectSettings.isVZW is true.
        boolean shouldShow = LSState.getInstance().isOOBEDone() && !MyProjectSettings.isVZW();
        if (shouldShow) {
            // Once set, the flag is checked again on each call, so it clears itself when
            // fingerprint hardware is missing or fingerprint is already enabled.
            if (mNeedShowPromote) {
                show = mNeedShowPromote = hasFingerprint() && !isFingerprintEnabled();
            }
            show = mNeedShowPromote;
        }
        return show;
    }

    public void startVerify(boolean fromWakeUp) {
        MyLog.i(TAG, "startVerify fromWM:" + fromWakeUp);
        if(LSState.getInstance().mSettingObserver.isFPInstantAccess()) {
            if (fromWakeUp &&
                    !mScreenOn) {
                mScreenOffUnLock = true;
            }
            if (mScreenOffUnLock) {
                // Keeps the CPU awake for up to 5000 ms so the verdict can arrive. The verdict, a
                // finger-up or the timeout then cancels the verification, and the wake lock is
                // released through handleCancel.
                holdWakeLockWithTimeout(true, 5000);
                mVerifyTimeStamp = SystemClock.uptimeMillis();
            }
            MyUtil.removeMessage(mUIHandler, WHAT_UI_START_VERIFY_TIMEOUT);
            // If no finger-down arrives within 500 ms, message 2006 reports a capture failure.
            MyUtil.sendMessage(mUIHandler, WHAT_UI_START_VERIFY_TIMEOUT, 500);
            startVerify();
        }
    }

    public void bootFromDecryption() {
    }

    @Override
    public void onScreenTurnedOn() {
        super.onScreenTurnedOn();
        MyLog.d(TAG, "onScreenTurnedOn");

        if (mScreenOffUnLock) {
            MyLog.i(TAG, "onScreenTurnedOn wake up device cost:" + (SystemClock.uptimeMillis() - mWakeUpTimeStamp));
        }
        // The screen is on, so the screen-off wake locks are no longer needed; startVerify can now
        // pass the screen-on checks.
        holdWakeLockWithTimeout(false, 0);
        holdWakeLockWithWakup(false, 0);
        mScreenOn = true;
        mScreenOffUnLock = false;
        startVerify();
        if (mFailCount >= MAX_FAIL_COUNT) {
            MyLog.i(TAG, "fail too much");
        }
    }

    @Override
    public void onScreenTurnedOff(int why) {
        super.onScreenTurnedOff(why);
        MyLog.d(TAG, "onScreenTurnedOff");
        mScreenOn = false;
        mVerifyPassed = false;
        mScreenOffUnLock=false;
        mGoToSecurityView = false;
        if (mHasFingerprint) {
            // screenOff=true forces state NONE and a cancel on the fingerprint thread even when no
            // verify was outstanding.
            cancel(true);
        }
    }

    @Override
    public void reportFailedUnlockAttempt() {
        if (LSState.getInstance() != null) {
            DBCtrl mDBCtrl = LSState.getInstance().mDBCtrl;
            if (mDBCtrl != null) {
                int fail = mDBCtrl.getCurrentFailCount();
                MyLog.d(TAG, "reportFailedUnlockAttempt fail count: " + fail);
                // From five failed credential attempts on, fingerprint is shut off with
                // mEnterPasswordfailed; isSecurity then refuses verification until onKeyguardDone.
                if (fail >= 5) {
                    if (mFingerprintEnableCache) {
                        mEnterPasswordfailed = true;
                        setState(State.FAIL);
                        cancel(true);
                    }
                }
            }
        }
    }

    /**
     * All three wake locks follow one pattern. Each is acquired once, is not reference counted,
     * and gets a release timeout that each new call re-arms. needHold=false releases it and drops
     * the reference.
     */
    final void holdWakeLockWithTimeout(boolean needHold, long timeout) {
        if (needHold) {
            if (mVierfyWakeLock == null && mPM != null) {
                mVierfyWakeLock = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HtcLockScreen:remote_15");
                mVierfyWakeLock.setReferenceCounted(false);
                mVierfyWakeLock.acquire();
                MyLog.d(TAG, "holdWakeLockWithTimeout viewModeWakeLock acquire");
            }
            MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT);
            MyUtil.sendMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT, timeout);
        } else {
            MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT);
            if (mVierfyWakeLock != null) {

                if (mVierfyWakeLock.isHeld()) {
                    mVierfyWakeLock.release();
                }
                mVierfyWakeLock = null;
                MyLog.d(TAG, "holdWakeLockWithTimeout viewModeWakeLock release");
            }
        }
    }

    private void holdWakeLockWithPSensor(boolean needHold, long timeout) {
        if (needHold) {
            if (mVierfyWakeLock_PSensor == null && mPM != null) {
                mVierfyWakeLock_PSensor = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HtcLockScreen:remote_15");
                mVierfyWakeLock_PSensor.setReferenceCounted(false);
                mVierfyWakeLock_PSensor.acquire();
                MyLog.d(TAG, "holdWakeLockWithPSensor viewModeWakeLock acquire");
            }
            MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_P_SENSOR);
            MyUtil.sendMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_P_SENSOR, timeout);
        } else {
            MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_P_SENSOR);
            if (mVierfyWakeLock_PSensor != null) {

                if (mVierfyWakeLock_PSensor.isHeld()) {
                    mVierfyWakeLock_PSensor.release();
                }
                mVierfyWakeLock_PSensor = null;
                MyLog.d(TAG, "holdWakeLockWithPSensor viewModeWakeLock release");
            }
        }
    }

    final void holdWakeLockWithWakup(boolean needHold, long timeout) {
        if (needHold) {
            if (mVierfyWakeLock_wakeUp == null && mPM != null) {
                mVierfyWakeLock_wakeUp = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HtcLockScreen:remote_15");
                mVierfyWakeLock_wakeUp.setReferenceCounted(false);
                mVierfyWakeLock_wakeUp.acquire();
                MyLog.d(TAG, "holdWakeLockWithWakup viewModeWakeLock acquire");
            }
            MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_FP_WAKE_UP);
            MyUtil.sendMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_FP_WAKE_UP, timeout);
        } else {
            MyUtil.removeMessage(mUIHandler, WHAT_UI_SCREEN_OFF_WAKELOCK_FP_WAKE_UP);
            if (mVierfyWakeLock_wakeUp != null) {

                if (mVierfyWakeLock_wakeUp.isHeld()) {
                    mVierfyWakeLock_wakeUp.release();
                }
                mVierfyWakeLock_wakeUp = null;
                MyLog.d(TAG, "holdWakeLockWithWakup viewModeWakeLock release");
            }
        }
    }

    private PowerManager.WakeLock mVierfyWakeLock = null;
    private PowerManager.WakeLock mVierfyWakeLock_wakeUp = null;
    private PowerManager.WakeLock mVierfyWakeLock_PSensor = null;
    private PowerManager mPM;
    /**
     * -1 means the stored fail count has not been read; isFingerprintEnabled and canStartVerify
     * both need it to be 0 or more.
     */
    private int mDBFailCnt = -1;

    private boolean isFingerprintError(int status) {
        // These statuses mean the attempt was cancelled or the sensor failed, not that the finger
        // was rejected, so they become ACTION_VERIFY_FAIL_ERROR and are not counted.
        int FAILED_ERROR_CANCELED = 5;
        int FAILED_ERROR_SENSOR_ERROR = 4;
        int FAILED_ERROR_LOCKED = 1;
        return status == FAILED_ERROR_CANCELED || status == FAILED_ERROR_SENSOR_ERROR || status == FAILED_ERROR_LOCKED;
    }

    private boolean isFingerprintDisabled() {
        return mLockPatternUtils != null ? isFingerprintDisabled(mLockPatternUtils.getCurrentUser()) : true;
    }

    private boolean isFingerprintDisabled(int user) {
        LSState state = LSState.getInstance();
        // Defaults to disabled when the context, LSState or policy service is missing. Otherwise
        // any of the policy flag, SIM PIN security or device lock disables fingerprint.
        boolean disabled = true;
        if (mSystemContext != null && state != null) {
            final KeyguardUpdateMonitor kum = KeyguardUpdateMonitor.getInstance(mSystemContext);
            DevicePolicyManager policy = (DevicePolicyManager)mSystemContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (policy != null) {
                boolean simSecure = kum.isSimPinSecure();
                boolean deviceLock = state.isDevicelock();
                boolean poicyDisabled = (DevicePolicyManagerReflection.getKeyguardDisabledFeatures(policy, null,
                        user) & DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT) != 0;
                disabled = poicyDisabled || simSecure || deviceLock;
            }
        }
        return disabled;
    }

    private boolean isSuppertT6_Vendor(int supportType) {
        return supportType == 1;
    }

    /*
     * Verification states: NONE is idle, VERIFY_WAIT has a request outstanding, FAIL and CAPTURE_FAIL
     * show failed attempts, and COMPLETED is a pass that blocks restarts.
     */
    public enum State {
        NONE, VERIFY_WAIT, FAIL, CAPTURE_FAIL, COMPLETED;
    }

    /*
     * Listener interface that FingerprintCtrl calls with each new State, and once with the current
     * State when a listener registers.
     */
    public interface Callback {
        void onStateChange(FingerprintCtrl ctrl, State state);
    }

    /*
     * UI-thread handler for timeouts and restarts that FingerprintCtrl schedules: starting verify,
     * releasing wake locks, waking the device, faking a capture failure and ending the proximity wait.
     */
    static class UIHandler extends Handler {
        final FingerprintCtrl ctrl;

        UIHandler(final FingerprintCtrl ctrl) {
            super();
            this.ctrl = ctrl;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case WHAT_UI_START_VERIFY:
                        ctrl.startVerify();
                        break;

                    case WHAT_UI_WAKELOCK_CANCELED:
                        ctrl.holdWakeLockWithTimeout(false, 0L);
                        break;

                    // The screen-off verify timeout cancels as if the screen went off; handleCancel
                    // then releases the verify wake lock.
                    case WHAT_UI_SCREEN_OFF_WAKELOCK_TIMEOUT:
                        if (!ctrl.cancel(true)) {
                            ctrl.holdWakeLockWithTimeout(false, 0L);
                        }
                        break;

                    case WHAT_UI_SCREEN_OFF_WAKELOCK_FP_WAKE_UP:
                        // Wakes the device before the wake-up wake lock is released.
                        ctrl.wakeup();
                        ctrl.holdWakeLockWithWakup(false, 0L);
                        break;

                    case WHAT_UI_START_VERIFY_TIMEOUT:
                        ctrl.showCaptureFailedMessage();
                        break;

                    // No proximity reading came within 500 ms, so the sensor is stopped with a -1
                    // value for the log and the device wakes anyway.
                    case WHAT_UI_SCREEN_OFF_WAKELOCK_P_SENSOR:
                        ctrl.stopPSensor(true, -1F);
                        ctrl.wakeUpAndStartVerify();
                        break;
                }
            }
        }
    }

    /*
     * Background handler for fail-count persistence. 3002 loads the stored count and then asks the UI
     * handler to start verifying, and 3001 writes the in-memory count when it differs.
     */
    static class BGHandler extends Handler {
        final FingerprintCtrl ctrl;

        public BGHandler(FingerprintCtrl ctrl, Looper looper) {
            super(looper);
            this.ctrl = ctrl;
        }

        @Override
        public void handleMessage(Message msg) {
            // Ids match WHAT_BG_QUERY_FAIL_COUNT and WHAT_BG_UPDATE_FAIL_COUNT in FingerprintCtrl;
            // other ids are ignored.
            if(msg != null)
                switch(msg.what) {
                    case WHAT_BG_QUERY_FAIL_COUNT: 
                        ctrl.queryUpdateFailCount();
                        break;

                    case WHAT_BG_UPDATE_FAIL_COUNT: 
                        ctrl.handleUpdateFailCount();
                        break;
                }
        }
    }

    /*
     * Runs sensor calls and promote-flag storage on the dedicated fingerprint thread. 102 starts
     * verify and 1013 cancels; 100 and 101 read and write the promote flag in Settings.Secure.
     */
    static class FingerprintHandler extends Handler {
        final FingerprintCtrl ctrl;

        public FingerprintHandler(FingerprintCtrl ctrl, Looper looper) {
            super(looper);
            this.ctrl = ctrl;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg != null)
                switch(msg.what) {
                    case WHAT_ON_START_VERIFY: 
                        ctrl.handleStartVerify();
                        break;

                    case WHAT_ON_CANCEL: 
                        ctrl.handleCancel();
                        break;

                    case WHAT_ON_QUERY_PROMOTE: 
                        // A missing key reads as -1, so a device that has never stored the flag needs
                        // the promote tip.
                        if(ctrl.mSystemContext != null)
                            ctrl.mNeedShowPromote = Settings.Secure.getInt(ctrl.mSystemContext.getContentResolver(), FIELD_FP_PROMOTE, -1) <= 0;
                        break;

                    case WHAT_ON_PROMOTE_COMPLETED: 
                        // The flag is saved as 1 before action 20 (ACTION_PROMOTE) asks
                        // FingerprintCtrl to open the tip, so later reads of message 100 find it
                        // already shown.
                        if(ctrl.mSystemContext != null)
                            Settings.Secure.putInt(ctrl.mSystemContext.getContentResolver(), FIELD_FP_PROMOTE, 1);
                        ctrl.sendAction(ACTION_PROMOTE);
                        ctrl.mNeedShowPromote = false;
                        break;
                }
        }
    }

    /*
     * Receives the local wake broadcast registered in onStartCtrl. A "finger_up" extra is ignored; any
     * other broadcast checks proximity first when the proximity sensor supports it, or wakes and
     * verifies at once.
     */
    static class ScreenOffVerifyReceiver extends BroadcastReceiver {
        final FingerprintCtrl ctrl;

        ScreenOffVerifyReceiver(
        final FingerprintCtrl ctrl) {
            super();
            this.ctrl = ctrl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean fingerUp = false;
            if(intent != null && "finger_up".equals(intent.getStringExtra("lockscreen_extra_key")))
                fingerUp = true;
            MyLog.i("FingerprintCtrl", "onReceive fromWM fingerUp:" + fingerUp);

            // With proximity support the decision is deferred to the first sensor reading or its 500
            // ms timeout.
            if(!fingerUp)
                if (ctrl.mSupport_psensor) {
                    ctrl.startPSensor();
                } else {
                    ctrl.wakeUpAndStartVerify();
                }
        }
    }
}
