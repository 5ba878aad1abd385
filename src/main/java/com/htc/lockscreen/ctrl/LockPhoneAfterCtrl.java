/*
 * Decides when a shown secure lock screen stops accepting its current unlock and needs the
 * password again, measured from the latest of the stored user activity time, the last verified
 * unlock and the last call end. When the keyguard shows, onDoKeyguard computes a deadline and
 * posts PASSWORD_TIMEOUT to mHandler. handlePasswordTimeout then sets mPasswordTimeout, asks
 * LSState to adjust the status bar and sends ACTION_PASSWORD_TIMEOUT. When the screen turns off or
 * a dream starts, doKeyguardLater sets a wakeup alarm tagged with mDelayedShowingSequence.
 * LockPhoneReceiver acts only on an alarm whose tag still matches, so bumping the sequence voids
 * pending alarms. When MyProjectSettings.isVZW() is true, timing pauses during an off-hook call.
 */
package com.htc.lockscreen.ctrl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.ILockSettingsReflection;
import com.htc.lockscreen.wrapper.SettingsReflection;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;
import com.htc.lockscreen.wrapper.WindowManagerReflection;

public class LockPhoneAfterCtrl extends BaseCtrl {
    private static final String TAG = "LockPhoneAfterCtrl";
    /**
     * Action code handed to sendAction each time the password times out.
     */
    public static final int ACTION_PASSWORD_TIMEOUT = 103;

    /**
     * Lock settings key holding an elapsedRealtime timestamp of the last user activity; 0 means
     * cleared, and 0 is also the default read back.
     */
    public static final String LOCKSCREEN_LAST_USER_ACTIVITY = "lockscreen.last_user_activity";

    /**
     * Broadcast action of the delayed keyguard alarm; its "seq" extra carries the sequence number
     * current when the alarm was set.
     */
    private static final String DELAYED_KEYGUARD_ACTION =
            "com.android.internal.policy.impl.PhoneWindowManager.DELAYED_KEYGUARD";
    private Context mSysContext;
    private AlarmManager mAlarmManager;
    private LockPhoneReceiver mReceiver;
    private KeyguardUpdateMonitor mUpdateMonitor;
    private LockUtils mLockPatternUtils;
    private ILockSettingsReflection mLockSettingsService;
    LSState mLSState;

    /**
     * True means the password has timed out. Because it starts true, non-forced calls to
     * delayPasswordTimeout do nothing until a forced call has scheduled a deadline.
     */
    private boolean mPasswordTimeout = true;

    private static final int PASSWORD_TIMEOUT = 100;
    /**
     * Handled the same as PASSWORD_TIMEOUT but queued under its own code, so removing pending
     * PASSWORD_TIMEOUT messages never drops an immediate forced lock.
     */
    private static final int PASSWORD_TIMEOUT_WITH_FORCE = 101;
    private static final int ADJUST_STATUS_BAR = 102;

    boolean mShowing = false;


    private long mLastUserActivity = 0;
    private long mLastKeyguardDone = 0;
    /**
     * Elapsed-realtime deadline for the password timeout. It is set only by a forced delay with a
     * known activity time, and 0 makes the next check time out at once.
     */
    private long mRealtimeTimeout = 0;
    /**
     * Last seen value of sys.shutdown.resume.count; a change makes onScreenTurnedOn clear all
     * timeout state.
     */
    private String mResumeCount = "0";
    /**
     * Bumped to void pending delayed keyguard alarms, since the receiver ignores any alarm whose
     * seq differs.
     */
    int mDelayedShowingSequence = 0;
    private int mPhoneState = 0;
    private long mLastCallEnded = 0;

    /**
     * Bound to the looper of the thread that builds this object, so timeouts and status bar
     * updates all run on that thread in posting order.
     */
    private Handler mHandler = new Handler(Looper.myLooper()){

        @Override
        public void handleMessage(Message msg) {
            if(msg != null){
                switch(msg.what){
                case PASSWORD_TIMEOUT:
                case PASSWORD_TIMEOUT_WITH_FORCE:
                    handlePasswordTimeout();
                    break;
                case ADJUST_STATUS_BAR:
                    synchronized(this){
                        if(mLSState != null) {
                            mLSState.adjustStatusBarLocked();
                        }
                    }
                    break;
                }
            }
        }

    };


    /**
     * Does not cancel the alarm itself. The increment makes any alarm already set carry a stale
     * seq, which the receiver then skips.
     */
    private void cancelDoKeyguardLater() {
        mDelayedShowingSequence++;
    }

    /**
     * With all three activity times at 0, the next forced delay leaves mRealtimeTimeout at 0 and
     * times out at once.
     */
    private void clearPasswordTimeout() {
        MyLog.i(TAG, "clearPasswordTimeout");
        clearLastUserActivity();
        mRealtimeTimeout = 0;
        mLastKeyguardDone = 0;
        mLastCallEnded = 0;
    }

    private void delayPasswordTimeout(boolean force) {
        //___ Nothing to do unless forced or the password has not timed out yet.
        if(!force && mPasswordTimeout)
            return;
        // A dream or alarm path asked for a forced timeout while the password is still valid, so
        // it expires now instead of being rescheduled.
        if(mForceTimeoutNextTime == true && mPasswordTimeout == false) {
            MyLog.d(TAG, "delayPasswordTimeout: ForceTimeout");
            handlePasswordTimeout();
        } else {
            mHandler.removeMessages(PASSWORD_TIMEOUT);
            long maximumTimeToLock = getMaximumTimeToLock(force);
            // -1 means no maximum time to lock, so the password is marked timed out and no message
            // is posted.
            if (maximumTimeToLock == -1) {
                MyLog.d(TAG,"password never timeout");
                mPasswordTimeout = true;
            } else {
                mLastUserActivity = Math.max(Math.max(getLastUserActivityFromDB(),mLastKeyguardDone),mLastCallEnded);
                // Only forced calls move the deadline. Example: max time 30000 and last activity
                // 100000 give a deadline of 130000; at now 120000 the timeout is posted 10000 ms
                // later.
                if (force && mLastUserActivity > 0) {
                    mRealtimeTimeout = maximumTimeToLock + mLastUserActivity;
                }

                long realtimeNow = SystemClock.elapsedRealtime();
                long delayTimeOut = mRealtimeTimeout - realtimeNow;

                // A deadline that is 0 or already past gives a delay of 0 or less, so the timeout
                // is handled right away.
                if (delayTimeOut > 0) {
                    if (force) MyLog.i(TAG,"password timeout delay "+delayTimeOut+"ms");
                    mPasswordTimeout = false;
                    mHandler.sendEmptyMessageDelayed(PASSWORD_TIMEOUT, delayTimeOut);
                } else {
                    MyLog.i(TAG, "password timeout now");
                    handlePasswordTimeout();
                }
            }
        }
    }

    /**
     * For a secure lock, sets an alarm that fires once the user's lock-after timeout, capped by
     * the admin's maximum time to lock where one is set, has passed since the last user activity,
     * or locks right away when that time is already over.
     */
    private void doKeyguardLater(boolean fromDream) {
        if(mLockPatternUtils != null){
            long maximumTimeToLock = getMaximumTimeToLock(true);
            long lockAfterTimeout = SettingsReflection.Secure.getIntForUser(
                    mSysContext.getContentResolver(),
                    SettingsReflection.Secure.LOCK_SCREEN_LOCK_AFTER_TIMEOUT,
                    KEYGUARD_LOCK_AFTER_DELAY_DEFAULT);
            // The admin's 0 means no limit, so only a positive limit caps the user's timeout.
            maximumTimeToLock = maximumTimeToLock > 0
                    ? Math.min(maximumTimeToLock, lockAfterTimeout) : lockAfterTimeout;
            if (mLockPatternUtils.isSecure() ) {
                if(maximumTimeToLock == -1) {
                    // With no limit, starting a dream shows the keyguard at once and flags the
                    // next delay to time out.
                    if (fromDream) {
                        mForceTimeoutNextTime = true;
                        mLSState.doKeyguardLocked(null);
                    }

                } else {
                    // Elapsed time since the latest activity is clamped at 0 so a future timestamp
                    // cannot lengthen the wait. Example: max 60000 and 20000 elapsed give an alarm
                    // in 40000 ms.
                    long lastUserActivity = Math.max(Math.max(getLastUserActivityFromDB(),mLastKeyguardDone),mLastCallEnded);
                    long currentRealtime = SystemClock.elapsedRealtime();
                    long temp = currentRealtime - lastUserActivity;
                    long adjustedTimeToLock = temp < 0 ? 0 : temp;
                    long delta = maximumTimeToLock - adjustedTimeToLock;
                    if (delta > 0) {
                        long when = SystemClock.elapsedRealtime() + delta;
                        Intent intent = new Intent(DELAYED_KEYGUARD_ACTION);
                        intent.putExtra("seq", mDelayedShowingSequence);
                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                        // action and request code 0, so only the newest alarm stays set.
                        PendingIntent sender = PendingIntent.getBroadcast(mSysContext,
                                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when,
                                sender);
                        MyLog.d(TAG, "setting alarm to turn off keyguard, seq = "
                                + mDelayedShowingSequence + ", " + delta);
                    } else {
                        // The time is already up. In a dream or while hidden the keyguard is shown
                        // with a forced timeout; otherwise the password times out directly.
                        if (fromDream || !mShowing) {
                            mForceTimeoutNextTime = true;
                            mLSState.doKeyguardLocked(null);
                        } else {
                            handlePasswordTimeout();
                        }
                    }
                }

            }
        }
    }

    /**
     * Created lazily on first use and then reused.
     */
    private ILockSettingsReflection getLockSettings() {
        if (mLockSettingsService == null) {
            mLockSettingsService = new ILockSettingsReflection();
        }
        return mLockSettingsService;
    }

    /**
     * Only a forced call reloads the value from LockUtils. Other calls return the cached value,
     * which is -1 until the first reload.
     */
    private long getMaximumTimeToLock(boolean force) {
        if (force && mLockPatternUtils != null) {
            mMaxTimeToLock = mLockPatternUtils.getMaximumTimeToLock();
        }
        return mMaxTimeToLock;
    }

    private long mMaxTimeToLock = -1;

    /** The user's lock-after timeout, in ms, where the setting was never made. */
    private static final int KEYGUARD_LOCK_AFTER_DELAY_DEFAULT = 5000;

    public long getLastUserActivityFromDB() {
        return getLockSettings().getLong(LOCKSCREEN_LAST_USER_ACTIVITY, 0l);
    }

    final class LockPhoneReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (DELAYED_KEYGUARD_ACTION.equals(action)) {
                int sequence = intent.getIntExtra("seq", 0);

                MyLog.d(TAG, "received DELAYED_KEYGUARD_ACTION with seq = "
                        + sequence + ", mSeq = " + mDelayedShowingSequence);
                synchronized (this) {
                    // Only an alarm set after the last cancelDoKeyguardLater matches; older ones
                    // are dropped.
                    if (mDelayedShowingSequence == sequence) {
                        if (mShowing) {
                            handlePasswordTimeout();
                        } else {
                            if(mLSState != null) {
                                mForceTimeoutNextTime = true;
                                mLSState.doKeyguardLocked(null);
                            }
                        }
                    }
                }
            }
        }
    }

    final void handlePasswordTimeout() {
        MyLog.i(TAG, "handle password timeout now");
        mPasswordTimeout = true;
        // Removing any queued ADJUST_STATUS_BAR first merges repeated timeouts into a single
        // status bar update.
        mHandler.removeMessages(ADJUST_STATUS_BAR);
        mHandler.sendEmptyMessage(ADJUST_STATUS_BAR);
        sendAction(ACTION_PASSWORD_TIMEOUT);
     }


    public LockPhoneAfterCtrl() {
    }

    private void updateLastUserActivity(long timeValue) {
        getLockSettings().setLong(LOCKSCREEN_LAST_USER_ACTIVITY, timeValue);
    }

    /**
     * Non-forced check: it reschedules against the existing deadline only while the password has
     * not yet timed out.
     */
    public void checkPasswordTimeout() {
        if(MyProjectSettings.isVZW() && mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            // calling, ignore
            MyLog.i(TAG, "checkPasswordTimeout: OFFHOOK - Ignore");
            return;
        }

        delayPasswordTimeout(false);
    }

    public void clearLastUserActivity() {
        updateLastUserActivity(0);
    }

    public int getKeyguardShowSeq() {
        return mDelayedShowingSequence;
    }

    @Override
    public void init(Context sysCtx, Context pluginCtx, LockUtils lockPatternUtils) {
        mSysContext = sysCtx;
        mAlarmManager = (AlarmManager) mSysContext.getSystemService(Context.ALARM_SERVICE);
        mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
        mLockPatternUtils = lockPatternUtils;
        mLSState = LSState.getInstance();
    }
    @Override
    public boolean isEnable() {
        return true;
    }

    public boolean isPasswordTimeout() {
        return mPasswordTimeout;
    }

    public void locknow() {
        // Only acts while the keyguard is showing; the forced message times the password out on
        // the handler thread.
        if (mShowing) {
            mHandler.removeMessages(PASSWORD_TIMEOUT_WITH_FORCE);
            mHandler.sendEmptyMessage(PASSWORD_TIMEOUT_WITH_FORCE);
        }
    }

    @Override
    public void onDoKeyguard() {
        super.onDoKeyguard();
        mShowing = true;
        // Forced, so the maximum time to lock and the deadline are recomputed from the latest
        // activity times.
        delayPasswordTimeout(true);
    }

    @Override
    public void onDreamStart(boolean isDreaming) {
        MyLog.i(TAG, "onDreamStart screenOn:" + isDreaming);
        if(isDreaming) {
            doKeyguardLater(true);
        }
    }

    @Override
    public void onDreamStop(boolean showingKeyguard) {
        MyLog.i(TAG, "onDreamStop screenOn:" + showingKeyguard);
        if(showingKeyguard) {
            // The keyguard took over from the dream, so any alarm set at dream start is voided.
            cancelDoKeyguardLater();
        }
    }

    /**
     * Set by the dream and alarm paths to make the next delayPasswordTimeout time out at once.
     * Cleared when the keyguard is done.
     */
    boolean mForceTimeoutNextTime = false;

    @Override
    public void onKeyguardDone(boolean isVerifiedOK, boolean dimissKeyguard) {
        super.onKeyguardDone(isVerifiedOK, dimissKeyguard);
        mShowing = false;
        mForceTimeoutNextTime = false;
        // Only a verified unlock counts as activity that restarts the timeout window.
        if(isVerifiedOK) {
            setLastKeyguardDone();
        }
        if(mHandler != null) mHandler.removeMessages(PASSWORD_TIMEOUT);
    }


    @Override
    public void onPhoneStateChanged(int phoneState) {
        super.onPhoneStateChanged(phoneState);
        int origiPhoneState = mPhoneState;
        mPhoneState = phoneState;

        if(MyProjectSettings.isVZW()) {
            // Calls matter only while the keyguard shows with a password that has not yet timed
            // out.
            if(false == mShowing || true == isPasswordTimeout() ) {
                return;
            }
            if(origiPhoneState != mPhoneState) {
                switch(phoneState) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        MyLog.d(TAG, "onPhoneStateChanged: STOP to calculate PW timeout.");
                        cancelDoKeyguardLater();
                        if(mHandler != null) mHandler.removeMessages(PASSWORD_TIMEOUT);
                        // stop calculating timeout
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Leaving an off-hook call restarts the window with the call end as the
                        // newest activity time.
                        if(origiPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                            MyLog.d(TAG, "onPhoneStateChanged: RE-START to calculate PW timeout.");
                            cancelDoKeyguardLater();
                            mLastCallEnded = SystemClock.elapsedRealtime();
                            delayPasswordTimeout(true);
                        }
                        break;
                }
            }

        }
    }
    @Override
    public void onScreenTurnedOff(int reason) {
        super.onScreenTurnedOff(reason);
        // An admin lock request locks at once: it times out the password of a showing lock
        // screen and shows a hidden one, in addition to the alarm set below.
        if(reason == WindowManagerReflection.OFF_BECAUSE_OF_ADMIN) {
            //when receive admin request for locking now, immediately show secure view
            MyLog.i(TAG, "password timeout because of ADMIN");
            mHandler.removeMessages(PASSWORD_TIMEOUT_WITH_FORCE);
            mHandler.sendEmptyMessage(PASSWORD_TIMEOUT_WITH_FORCE);
            if (!mShowing) {
                mForceTimeoutNextTime = true;
                mLSState.doKeyguardLocked(null);
            }
        }

        if(MyProjectSettings.isVZW() && mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            // do NOT set timer while in a call
            MyLog.d(TAG, "onScreenTurnedOff: OFFHOOK - DoNothing For VZW");
            return;
        }

        doKeyguardLater(false);
    }
    @Override
    public void onScreenTurnedOn(){
        super.onScreenTurnedOn();
        cancelDoKeyguardLater();

        String shutdownResumeCount = SystemPropertiesReflection.get("sys.shutdown.resume.count", "0");
        // A changed resume count means the device resumed from shutdown, so old timestamps are
        // discarded.
        if(!shutdownResumeCount.equals(mResumeCount)){
            mResumeCount = shutdownResumeCount;
            clearPasswordTimeout();
        }

        if(MyProjectSettings.isVZW() && mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            // do NOT set timer while in a call
            MyLog.d(TAG, "onScreenTurnedOn: OFFHOOK - DoNothing For VZW");
            return;
        }

        // Screen on: pending alarms were voided above, and the existing deadline is checked again.
        delayPasswordTimeout(false);
    }

    @Override
    public void onSimHotSwapAbsent(int slotId) {
        super.onSimHotSwapAbsent(slotId);
        // Locks at once on SIM removal only when the project setting asks for it.
        if(MyProjectSettings.isLockNowWhenSimAbsent()){
            mHandler.removeMessages(PASSWORD_TIMEOUT_WITH_FORCE);
            mHandler.sendEmptyMessage(PASSWORD_TIMEOUT_WITH_FORCE);
        }
    }

    public void setLastKeyguardDone() {
        mLastKeyguardDone = SystemClock.elapsedRealtime();
    }

    public void setLastUserActivityToDB(){
        updateLastUserActivity(SystemClock.elapsedRealtime());
    }

    @Override
    public void onStartCtrl() {
        // The null check on mReceiver keeps a repeated start from registering a second receiver.
        // The receiver is registered for the owner user.
        if(mSysContext != null && mReceiver == null){
            mReceiver = new LockPhoneReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DELAYED_KEYGUARD_ACTION);
            ContextReflection.registerReceiverAsUser(mSysContext, mReceiver,
                    UserHandleReflection.getUserHandle(UserHandleReflection.USER_OWNER),
                    filter, null, null);
        }
    }

    @Override
    public void onStopCtrl() {
        if(mSysContext != null && mReceiver != null){
            // Cleared so a later onStartCtrl registers again.
            mSysContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


}
