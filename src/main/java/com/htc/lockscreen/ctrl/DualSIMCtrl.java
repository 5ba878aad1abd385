/*
 * Tracks SIM state, carrier names and service state for two phone slots and reports changes to
 * weakly held DualSIMCtrlCallback listeners. A broadcast receiver registered in onStartCtrl feeds
 * onReceiveIntent, which stores carrier and service data and posts messages to mHandler; the
 * handler applies SIM-state changes and fans them out to the callbacks. init must run before
 * onStartCtrl, since it sets the context and resets every per-slot array. A bypass lets a locked
 * slot be shown as READY while its real state is kept aside, then restored when another slot's
 * card goes absent.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor_L50;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.PhoneUtils;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.ServiceStateReflection;
import com.htc.lockscreen.wrapper.SubscriptionManagerReflection;
import com.htc.lockscreen.wrapper.TelephonyIntentsReflection;
import com.htc.lockscreen.wrapper.TelephonyManagerReflection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DualSIMCtrl extends BaseCtrl{
    private static final String TAG = "DualSIMCtrl";

    /**
     * Per-slot arrays are sized by this, and bypassSimUnlocked and onReceiveIntent check slot
     * indexes against those lengths.
     */
    private static final int PHONE_COUNT = 2;

    /**
     * Codes handled by mHandler; each message carries the slot index in arg1.
     */
    private static final int MSG_CARRIER_INFO_UPDATE = 101;
    private static final int MSG_SIM_STATE_CHANGE = 102;
    private static final int MSG_SIM_CARD_ABSENT = 103;
    private static final int MSG_SIM_STATE_RECOVER = 104;

    public static final int PHONE_1 = PhoneConstantsReflection.SUB1;
    public static final int PHONE_2 = PhoneConstantsReflection.SUB2;
    /**
     * Values returned by getPhoneType.
     */
    public static final int PHONE_TYPE_GSM  = 1;
    public static final int PHONE_TYPE_CDMA = 2;
    // Second GSM phone when both slots are in GSM mode.
    public static final int PHONE_TYPE_SUB_GSM = 5;

    private Context mSystemContext;
    private TelephonyManager mTelephonyManager;


    /**
     * Static per-slot ICC counters shared by every instance; getPinRetryCount reads column 0 and
     * getPukRetryCount column 1.
     */
    private static int [] []mIccStatusInfo = new int [2][4];
    /**
     * Static as well, so initState on any instance resets it for all of them.
     */
    private static int[] mNetworkLockType = new int[2];

    /**
     * Slot chosen by setCurrentPhoneId, stored without a range check.
     */
    private int mCurrentPhoneId = PHONE_1;
    /**
     * State shown to callbacks; after a bypass it holds READY while mRealSimState keeps the state
     * the slot had before.
     */
    private IccCardConstants.State[] mSimState = new IccCardConstants.State[PHONE_COUNT];
    private IccCardConstants.State[] mRealSimState = new IccCardConstants.State[PHONE_COUNT];
    /**
     * Per-slot bypass flag: set by bypassSimUnlocked, kept while non-forced updates repeat the
     * real state, and cleared by any forced update or any update with a different state.
     */
    boolean [] mSimStateRecover = new boolean[PHONE_COUNT];
    private CharSequence[] mTelephonyPlmn = new CharSequence[PHONE_COUNT];
    private CharSequence[] mTelephonySpn = new CharSequence[PHONE_COUNT];
    private int [] mServiceState = new int [PHONE_COUNT];
    /**
     * Per-slot time recorded by reportAvailableTimeStamp; it is only stored and returned here.
     */
    private long [] mAvailableTimeStamp = new long[PHONE_COUNT];
    /**
     * Failed unlock counts per slot, raised by reportFailedUnlockAttempt and zeroed by
     * cleanCurrentFailedPasswordAttempts or initState.
     */
    private int [] mFailedAttempts = new int [PHONE_COUNT];


    /**
     * Listeners are held weakly, so a callback nobody else references is skipped once collected
     * and pruned on the next registerCallback.
     */
    private final ArrayList<WeakReference<DualSIMCtrlCallback>> mCallbacks = new ArrayList<WeakReference<DualSIMCtrlCallback>>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller, so
     * SIM-state and carrier-info callbacks run on that thread.
     */
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIM_STATE_CHANGE:
                    // arg2 greater than zero marks a forced update, which passes the bypass check.
                    boolean isForce = msg.arg2 > 0;
                    handleSimStateChange(msg.arg1,isForce,(KeyguardUpdateMonitor_L50.SimArgs) msg.obj);
                    break;
                case MSG_CARRIER_INFO_UPDATE:
                    handleCarrierInfoUpdate(msg.arg1);
                    break;
                case MSG_SIM_CARD_ABSENT:
                    handleSimCardAbsent(msg.arg1);
                    break;
                case MSG_SIM_STATE_RECOVER:
                    int recoverId = msg.arg1;
                    // The recovery is dropped if a later update has already cleared the bypass
                    // flag before this message is delivered.
                    if (mSimStateRecover[recoverId]) {
                        handleSimStateChange(recoverId, true, (KeyguardUpdateMonitor_L50.SimArgs) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * When one slot's card goes absent, each other slot still flagged as bypassed gets its saved
     * real state re-posted as a forced update, undoing the READY shown by bypassSimUnlocked.
     * Example: slot 1 bypassed from PIN_REQUIRED and slot 0 goes absent, so slot 1 receives
     * PIN_REQUIRED forced and callbacks see it again.
     */
    final void handleSimCardAbsent(int absentPhoneId) {
        for (int i = 0; i < mSimState.length; i++) {
            if (absentPhoneId != i && mSimStateRecover[i]) {
                MyLog.i(TAG, "Recover phoneId:" + i + " simstate:" + mRealSimState[i]);
                Message msg = mHandler.obtainMessage(MSG_SIM_STATE_RECOVER,
                        i, 1, new KeyguardUpdateMonitor_L50.SimArgs(mRealSimState[i]));
                // Queued through MyUtil.sendMessage with 50L instead of being applied inline; the
                // handler re-checks the flag on delivery.
                MyUtil.sendMessage(mHandler,msg,50L);
            }
        }
    }

    public DualSIMCtrl(){
    }

    /**
     * On L51 builds the subscription id is an int extra, otherwise a long extra narrowed to int;
     * an Intent returns the default for an extra of the other type, so the branch must match the
     * build. A null intent yields INVALID_SUBSCRIPTION_ID.
     */
    private int getSubIdFromIntnet(Intent intent) {
        int subId = SubscriptionManagerReflection.INVALID_SUBSCRIPTION_ID;
        if (intent != null) {
             subId = MyProjectSettings.isL51() ?
                     intent.getIntExtra(PhoneConstantsReflection.SUBSCRIPTION_KEY,
                             SubscriptionManagerReflection.INVALID_SUBSCRIPTION_ID) :
                             (int)intent.getLongExtra(PhoneConstantsReflection.SUBSCRIPTION_KEY,
                             SubscriptionManagerReflection.INVALID_SUBSCRIPTION_ID);
        };
        return subId;
    }

    /**
     * Init internal state of ctrl.
     */
    private void initState() {
        // The loop starts at PHONE_1; each slot begins ABSENT and out of service, with empty
        // carrier names, zero failures and no bypass.
        for (int i = PHONE_1; i < PHONE_COUNT ; i++) {
            mTelephonyPlmn[i] = "";
            mTelephonySpn[i] = "";
            mSimState[i] = IccCardConstants.State.ABSENT;
            mRealSimState[i] = IccCardConstants.State.ABSENT;
            mServiceState[i] = ServiceState.STATE_OUT_OF_SERVICE;
            mFailedAttempts[i] = 0;
            mAvailableTimeStamp[i] = 0;
            mNetworkLockType[i] = 0;
            mSimStateRecover[i] = false;
        }
    }

    /**
     * Send current internal status to specified callback.
     * @param callback which we want to send current status
     */
    private void sendUpdates(DualSIMCtrlCallback callback) {
        // Pushes each slot's stored carrier names and SIM state synchronously on the caller's
        // thread, so a new listener need not wait for the next broadcast.
        for (int i = 0; i < PHONE_COUNT; i++) {
            callback.onRefreshCarrierInfo(mTelephonyPlmn[i], mTelephonySpn[i], i);
            callback.onSimStateChanged(mSimState[i], i);
        }

    }

    /**
     * Saves the currently shown state in mRealSimState, forces READY out to callbacks, then sets
     * the flag; the flag must be set after the call because the forced call clears it.
     * Out-of-range slots are ignored.
     */
    public void bypassSimUnlocked(int phoneId) {
        if (phoneId >= 0 && phoneId < mSimState.length) {
            mRealSimState[phoneId] = mSimState[phoneId];
            MyLog.i(TAG, "bypass phoneId:" + phoneId + " simstate:" + mRealSimState[phoneId]);
            handleSimStateChange(phoneId, true,
                    new KeyguardUpdateMonitor_L50.SimArgs(IccCardConstants.State.READY));
            mSimStateRecover[phoneId] = true;
        }
    }
    public void cleanCurrentFailedPasswordAttempts(int curPhoneId){
        mFailedAttempts[curPhoneId] = 0;
    }
    /**
     * Returns the live array, not a copy, so callers see later updates and any write changes
     * controller state.
     */
    public int[] getAllServiceState( ) {
        return mServiceState;
    }
    /**
     * Shares the live array in the same way as getAllServiceState.
     */
    public IccCardConstants.State[] getAllSimState( ) {
        return mSimState;
    }
    public long getAvailableTimeStamp(int phoneId) {
        return mAvailableTimeStamp[phoneId];
    }
    public int getCurrentPhoneId( ) {
        MyLog.i(TAG, "getCurrentPhoneId:"+mCurrentPhoneId);
        return mCurrentPhoneId;
    }
    public int getFailedUnlockAttempts(int curPhoneId) {
        return mFailedAttempts[curPhoneId];
    }
    public int getNetworkLockType(int phoneId) {
        return mNetworkLockType[phoneId];
    }
    /**
     * Slot PHONE_1 is CDMA in CG mode, otherwise GSM; slot PHONE_2 is SUB_GSM only in GG mode when
     * not in CG mode, otherwise GSM. An exception from PhoneUtils is logged and the value chosen
     * so far is returned, GSM by default.
     */
    public int getPhoneType(int phoneId) {
        int type = PHONE_TYPE_GSM;

        try {
            if (phoneId == PHONE_1) {
                if (PhoneUtils.isModeCG()) {
                    type = PHONE_TYPE_CDMA;
                } else if (PhoneUtils.isModeGG()) {
                    type = PHONE_TYPE_GSM;
                }
            } else if (phoneId == PHONE_2) {
                if (!PhoneUtils.isModeCG()) {
                    if (PhoneUtils.isModeGG()) {
                        type = PHONE_TYPE_SUB_GSM;
                    }
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG , "getPhoneType e: "+e);
        }
        return type;
    }
    public int getPinRetryCount( int  phoneId) {
        return mIccStatusInfo[phoneId][0];
    }
    public int getPukRetryCount(int  phoneId) {
        return mIccStatusInfo[phoneId][1];
    }
    public int getServiceState(int phoneId) {
        return mServiceState[phoneId];
    }
    public IccCardConstants.State getSimState(int phoneId) {
        return mSimState[phoneId];
    }
    public CharSequence getTelephonyPlmn(int phoneId) {
        return mTelephonyPlmn[phoneId];
    }
    public CharSequence getTelephonySpn(int phoneId) {
        return mTelephonySpn[phoneId];
    }

    /**
     * Reads the stored names for phoneId rather than the message, so they must be stored before
     * the message is posted, as onReceiveIntent does; cleared weak references are skipped.
     */
    public void handleCarrierInfoUpdate(int phoneId) {
        MyLog.d(TAG, "handleCarrierInfoUpdate: plmn = " + mTelephonyPlmn[phoneId]
                + ", spn = " + mTelephonySpn[phoneId] + " phoneid:" + phoneId);

        for (int i = 0; i < mCallbacks.size(); i++) {
            DualSIMCtrlCallback cb = mCallbacks.get(i).get();
            if (cb != null) {
                cb.onRefreshCarrierInfo(mTelephonyPlmn[phoneId], mTelephonySpn[phoneId], phoneId);
            }
        }
    }
    /**
     * UNKNOWN is never stored, and callbacks fire only when the stored state changes. Example:
     * mRealSimState is PIN_REQUIRED and a non-forced PIN_REQUIRED arrives, so the flag is set, the
     * method returns early and READY stays shown; a forced PIN_REQUIRED clears the flag, is stored
     * and reaches the callbacks.
     */
    public void handleSimStateChange(int phoneId,boolean isForce,KeyguardUpdateMonitor_L50.SimArgs intentValue) {
        // A null intentValue throws NullPointerException here.
        IccCardConstants.State state = intentValue.simState;

        MyLog.d(TAG, "handleSimStateChange: intentValue = " + intentValue +
                 " state resolved to " + state.toString() + " phoneid:" + phoneId + " forceUpdate:" + isForce);

        // A non-forced update that matches the bypassed real state is ignored.
        mSimStateRecover[phoneId] = !isForce && mRealSimState[phoneId] == state;
        if (mSimStateRecover[phoneId]) {
            MyLog.d(TAG, "handleSimStateChange ignore because "
                    + " phoneid:" + phoneId + "was bypass");
            return ;
        }
        if (state != IccCardConstants.State.UNKNOWN) {
            mSimStateRecover[phoneId] = false;
        }
        if (state != IccCardConstants.State.UNKNOWN && state != mSimState[phoneId]){
            mSimState[phoneId] = state;
            MyLog.d(TAG, "handleSimStateChange: update SimState " + mSimState[phoneId] + " phoneid:" + phoneId);
            for (int i = 0; i < mCallbacks.size(); i++) {
                DualSIMCtrlCallback cb = mCallbacks.get(i).get();
                if (cb != null) {
                    cb.onSimStateChanged(state, phoneId);
                }
            }
        }
    }

    /**
     * Must run before onStartCtrl, which needs mSystemContext; it also resets all slot state,
     * including the static lock types.
     */
    @Override
    public void init(Context systemContext, Context appContext, LockUtils lockUtils){
        super.init(systemContext, appContext, lockUtils);

        mSystemContext = systemContext;
        mTelephonyManager = (TelephonyManager) mSystemContext
                              .getSystemService(Context.TELEPHONY_SERVICE);
        initState();
    }

    public boolean isSimLocked() {
        return false;
    }

    /**
     * SIM-state changes go through mHandler, while carrier names and service state are stored
     * immediately and only the callback fan-out is posted.
     */
    public void onReceiveIntent(Intent intent){
        String action = intent.getAction();
        if(TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED.equals(action)){
            int subId = getSubIdFromIntnet(intent);
            int phoneId = intent.getIntExtra(PhoneConstantsReflection.SLOT_KEY, -1);
            MyLog.v(TAG ,"onReceiveIntent Simstate:"+intent.getStringExtra(IccCardConstants.INTENT_KEY_ICC_STATE)
                    + " SubId:"+subId+" phoneId:"+phoneId);
            // arg2 1 forces this update past the bypass check; the slot is read from the intent
            // and may be -1, in which case only the other slots are refreshed.
            Message msg;
            if (phoneId >= 0 && phoneId < mSimState.length) {
                msg = mHandler.obtainMessage(MSG_SIM_STATE_CHANGE,
                        phoneId,1, KeyguardUpdateMonitor_L50.SimArgs.fromIntent(intent));
                mHandler.sendMessage(msg);
            }

            // Also refresh the state of the other slots.
            for (int i = PHONE_1 ; i < PHONE_COUNT; i++) {
                if (i != phoneId) {
                    // Other slots are read from TelephonyManager and sent non-forced, so a
                    // bypassed slot still reporting its real locked state stays shown as READY.
                    int simState = TelephonyManagerReflection.getSimState(mTelephonyManager, i);
                    MyLog.v(TAG ,"onReceiveIntent otherSimState:"
                                  +IccCardConstants.transformTelephonyManagerSimState(simState) + " phoneId:"+i);
                    msg = mHandler.obtainMessage(MSG_SIM_STATE_CHANGE, i, 0,
                            new KeyguardUpdateMonitor_L50.SimArgs(IccCardConstants.transformTelephonyManagerSimState(simState)));
                    mHandler.sendMessage(msg);
                }
            }
        }else if(TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION.equals(action)) {
            getSubIdFromIntnet(intent);
            int phoneId = intent.getIntExtra(PhoneConstantsReflection.SLOT_KEY, -1);
            if (phoneId >= 0) {
                mTelephonyPlmn[phoneId] = KeyguardUpdateMonitor_L50.getTelephonyPlmnFrom(intent);
                mTelephonySpn[phoneId] = KeyguardUpdateMonitor_L50.getTelephonySpnFrom(intent);
                // On L50 builds the service state comes from this broadcast's networkState extra,
                // defaulting to out of service; on L51 it comes from ACTION_SERVICE_STATE_CHANGED
                // instead.
                if (!MyProjectSettings.isL51()){//only L50 keycode
                    mServiceState[phoneId] = intent.getIntExtra(
                            "networkState",
                            ServiceState.STATE_OUT_OF_SERVICE);
                    MyLog.si(TAG," serviceState: " + mServiceState[phoneId] + " phoneId:"+phoneId);
                }
                MyLog.si(TAG," mTelephonyPlmn:" + mTelephonyPlmn[phoneId]
                        +" mTelephonySpn:" + mTelephonySpn[phoneId] + " phoneId:"+phoneId);
                // Posted after the names are stored, since the handler reads the arrays.
                Message msg = mHandler.obtainMessage(MSG_CARRIER_INFO_UPDATE, phoneId, 0);
                mHandler.sendMessage(msg);
            }
        } else if (TelephonyIntentsReflection.ACTION_SERVICE_STATE_CHANGED.equals(action)) {
            // The slot is derived from the subscription id here, not from the slot extra.
            if (MyProjectSettings.isL51()){//only L51 keycode
                ServiceState serviceState = ServiceStateReflection.newFromBundle(intent.getExtras());
                int subId = getSubIdFromIntnet(intent);
                int phoneId = SubscriptionManagerReflection.getPhoneId(subId);
                MyLog.d(TAG," onServiceStateChanged phoneId:"+phoneId + " subId:"
                        + subId);
                // A null ServiceState or an out-of-range slot leaves the stored state untouched.
                if (serviceState != null && phoneId >=0 && phoneId < mServiceState.length) {
                    int state = ServiceStateReflection.getCombinedRegState(serviceState);
                    // Without the hidden combined state (-1, Android 15) the voice registration
                    // counts, and emergency calls only when that is all the network allows, as
                    // KeyguardUpdateMonitor reads the default slot's.
                    if (state < 0) {
                        state = serviceState.getState();
                    }
                    // Example: STATE_OUT_OF_SERVICE (1) with emergency-only set becomes
                    // STATE_EMERGENCY_ONLY (2), while STATE_IN_SERVICE (0) is kept.
                    if (state != ServiceState.STATE_IN_SERVICE && serviceState.isEmergencyOnly()) {
                        state = ServiceState.STATE_EMERGENCY_ONLY;
                    }
                    mServiceState[phoneId] = state;
                    Message msg = mHandler.obtainMessage(MSG_CARRIER_INFO_UPDATE, phoneId, 0);
                    mHandler.sendMessage(msg);
                    MyLog.si(TAG," onServiceStateChanged mServiceState="
                            + mServiceState[phoneId] + " phoneId:"+phoneId);
                }
            }
        }
    }

    /**
     * Records the available time stamp of a phone.
     * @param curPhoneId
     */
    public void reportAvailableTimeStamp(int curPhoneId , long availTimeStamp){
        mAvailableTimeStamp[curPhoneId] = availTimeStamp;
    }
    public void reportFailedUnlockAttempt(int curPhoneId) {
        mFailedAttempts[curPhoneId]++ ;
    }

    public void reportSimAbsent(int currentPhoneId){
    }
    public void reportSimUnlocked(int currentPhoneId){
        // Forces READY without setting the bypass flag, so later real states are applied normally,
        // unlike bypassSimUnlocked.
        handleSimStateChange(currentPhoneId,true,new KeyguardUpdateMonitor_L50.SimArgs(IccCardConstants.State.READY));
    }

    public void setCurrentPhoneId ( int curPhoneId ) {
        mCurrentPhoneId = curPhoneId;
    }

    @Override
    public void onSimHotSwapAbsent(int phoneId){
        MyLog.v(TAG ," sim card absent phoneid:"+phoneId);
        // Defers the recovery in handleSimCardAbsent to mHandler through MyUtil.sendMessage.
        Message msg = mHandler.obtainMessage(MSG_SIM_CARD_ABSENT, phoneId, 0);
        MyUtil.sendMessage(mHandler , msg);
    }

    /**
     * Updates the network lock type.
     * @param phoneId
     * @param newLockType
     */
    public void updateNetworkLockType(int phoneId , int newLockType) {
        mNetworkLockType[phoneId] = newLockType;
    }

    /** Hands the telephony broadcasts to onReceiveIntent while the controller is started. */
    private BroadcastReceiver mReceiver;

    @Override
    public void onStartCtrl(){
        // The null check keeps a second start from registering another receiver, and nothing
        // registers until init has set the context.
        if (mReceiver == null && mSystemContext != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveIntent(intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyIntentsReflection.ACTION_SIM_STATE_CHANGED);
            filter.addAction(TelephonyIntentsReflection.SPN_STRINGS_UPDATED_ACTION);
            filter.addAction(TelephonyIntentsReflection.ACTION_SERVICE_STATE_CHANGED);
            // RECEIVER_EXPORTED lets broadcasts from other processes, such as telephony, reach
            // this receiver.
            mSystemContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }
    @Override
    public void onStopCtrl(){
        if (mReceiver != null) {
            mSystemContext.unregisterReceiver(mReceiver);
            // Clearing the field lets a later onStartCtrl register again.
            mReceiver = null;
        }
    }

    /**
     * Remove call back .
     */
    public void removeCallback(DualSIMCtrlCallback callback) {
        MyLog.v(TAG, "*** unregister callback for "+callback);
        // Walks backwards so removing an entry does not skip the next one; passing null removes
        // every cleared weak reference.
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (mCallbacks.get(i).get() == callback) {
                mCallbacks.remove(i);
            }
        }
    }
    /**
     * Register call backs.
     */
    public void registerCallback(DualSIMCtrlCallback callback) {
        MyLog.v(TAG, "*** register callback for "+callback);
        // Prevent adding duplicate callbacks
        for (int i = 0; i < mCallbacks.size(); i++) {
            // Identity comparison only, so an equal but distinct object is still added.
            if (mCallbacks.get(i).get() == callback) {
                MyLog.e(TAG,"Object tried to add another callback");
                return;
            }
        }
        mCallbacks.add(new WeakReference<DualSIMCtrlCallback>(callback));
        // Prunes references whose listeners were collected.
        removeCallback(null); // remove unused references
        // The new listener immediately gets each slot's current state.
        sendUpdates(callback);
    }
}
