/*
 * Wraps the fingerprint service manager so that a verify or cancel failing with a not-connected
 * exception rebuilds the manager and retries. Up to five rebuilds in a row are allowed, and any
 * successful call resets the count. Construction errors are only logged, which leaves the manager
 * null, and then calls return their defaults.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;

import com.htc.lib3.fingerprintapi.FingerprintEventListener;
import com.htc.lib3.fingerprintapi.HtcFingerprintManager;
import com.htc.lib3.fingerprintapi.exception.FingerprintServiceNotConnectedException;
import com.htc.lockscreen.debug.MyLog;

public class MyHtcFingerprintManager {
    private static final String TAG = "MyHtcFingerprintManager";
    private HtcFingerprintManager mFingerprint;
    private Context mPluginContext;
    private FingerprintEventListener mEventListener;
    /**
     * Counts consecutive rebuilds after not-connected failures; every success sets it back to 0.
     */
    private int reCreateCount = 0;
    public MyHtcFingerprintManager(Context pluginCtx, FingerprintEventListener eventListener){
        this.mPluginContext = pluginCtx;
        this.mEventListener = eventListener;
        createFingerprintManager();
    }
    private void clearReCount(){
        reCreateCount = 0;
    }
    /**
     * Returns the manager's cancel result, or false when no manager exists.
     */
    public boolean cancel()
    {
        boolean bCancel = false;
        try {
            if(mFingerprint!=null)
            {
                bCancel = mFingerprint.cancel();
                clearReCount();
            }
        } catch (FingerprintServiceNotConnectedException e) {
            MyLog.e(TAG, "cancel fail", e);
            // The count is shared with verify, so failures in both calls add up toward the limit
            // of five.
            reCreateCount++;
            if(reCreateCount<=5){
                mFingerprint = null;
                createFingerprintManager();
                MyLog.e(TAG, "Repeat create HtcFingerprintManager ("+reCreateCount+")");
                bCancel = cancel();
            }
        }
        return bCancel;
    }
    public void createFingerprintManager()
    {
        // Creates the manager only when none exists, so the retry paths first null the field to
        // force a fresh instance.
        try{
            if(mFingerprint==null)
            {
                mFingerprint = new HtcFingerprintManager( mPluginContext,mEventListener);
            }
        }catch(Exception error){
            MyLog.e(TAG, "getFingerPrint fail", error);
        }catch(Error error){
            MyLog.e(TAG, "getFingerPrint fail", error);
        }
    }
    public int verify()
    {
        // Returns the manager's verify status, or -1 when no manager exists.
        int iStatus = -1;
        try {
            if(mFingerprint!=null)
            {
                iStatus = mFingerprint.verify();
                clearReCount();
            }
        } catch(FingerprintServiceNotConnectedException e){
            MyLog.e(TAG, "verify fail", e);
            reCreateCount++;
            if(reCreateCount<=5){
                mFingerprint = null;
                createFingerprintManager();
                MyLog.e(TAG, "Repeat create HtcFingerprintManager ("+reCreateCount+")");
                iStatus = verify();
            }
        }
        return iStatus;
    }

}
