/*
 * Started-only service that passes a fingerprint request from its start intent to in-process
 * receivers as a local broadcast, then stops itself. onStartCommand acts only on
 * INTENT_ACTION_FINGERPRINT_SERVICE. For that action, it copies the string extra under
 * INTENT_EXTRA_FINGERPRINT (for example "start_fingerprint" or "finger_up") into a new intent with
 * the same action. onBind returns null, so clients cannot bind to it.
 */
package com.htc.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.htc.lockscreen.ctrl.FingerprintCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;

public class HtcLockScreenIntentService extends Service{

    public static final String INTENT_ACTION_FINGERPRINT_SERVICE = "com.htc.intent.lockscreen.INTENT_SERVICE";
    private static final String TAG = "HtcLockScreenIntentService";
    private FingerprintCtrl mFingerprintCtrl;
    public static final String HTC_ACTION_START_FINGERPRINT = "start_fingerprint";
    public static final String HTC_ACTION_FINGERPRINT_UP = "finger_up";
    public static final String INTENT_EXTRA_FINGERPRINT = "lockscreen_extra_key";
    

    public HtcLockScreenIntentService() {
        super();
    }

    @Override
    public IBinder onBind(Intent arg0) {
       return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.d(TAG, "onCreate");
        if (mFingerprintCtrl == null){
            // Taken from the LSState singleton only on first creation, since the field is null
            // only then.
            mFingerprintCtrl = LSState.getInstance().mFingerprintCtrl;
        }       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
    }
    
    private void startFingerPrintWhenScreenOff(String action){
        // The new intent reuses the incoming action, so receivers registered for
        // INTENT_ACTION_FINGERPRINT_SERVICE get it; a missing extra is passed on as null.
        Intent intent = new Intent(INTENT_ACTION_FINGERPRINT_SERVICE);
        intent.putExtra(INTENT_EXTRA_FINGERPRINT, action);
        HtcLocalBroadcastManagerReflection.getInstance(this).sendBroadcastSync(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.d(TAG, "onStartCommand");
        if (intent != null) {            
            // Intents with any other action are ignored, but the service still stops.
            if (INTENT_ACTION_FINGERPRINT_SERVICE.equals(intent.getAction())){
                startFingerPrintWhenScreenOff(intent.getStringExtra(INTENT_EXTRA_FINGERPRINT));                
            }
        }      
        // stopSelf(startId) stops the service only if no newer start request has arrived, and
        // START_NOT_STICKY keeps the system from recreating it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
    
    
}
