/*
 * Abstract base for lock-screen views. It tracks orientation and hardware-keyboard state from the
 * configuration and turns configuration changes and phone-state strings into abstract callbacks
 * for subclasses. Both constructors store the keyguard helpers, apply the starting configuration
 * and register the view with the update monitor for info and SIM-state callbacks. Requests to
 * rebuild the screen go to the keyguard callback together with the last stored configuration.
 */
package com.htc.lockscreen;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;

import com.android.internal.policy.impl.KeyguardScreen;
import com.android.internal.policy.impl.KeyguardScreenCallback;
import com.android.internal.policy.impl.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.LockPatternKeyguardView;
import com.android.internal.widget.LockPatternUtils;

public abstract class LockScreeenClass extends LinearLayout implements KeyguardScreen, KeyguardUpdateMonitor.InfoCallback, KeyguardUpdateMonitor.SimStateCallback,LockPatternKeyguardView.IKeyguardScreenCallback{
    private static final String LOG_TAG = "HtcLockScreen";
    
    /**
     * Starts at 0, the value of TelephonyManager.CALL_STATE_IDLE.
     */
    protected int  m_callState = 0;
    
    /**
     * Despite the names, these are rewritten on every configuration change and hold the current
     * orientation and keyboard state.
     */
    protected boolean mCreatedInPortrait;
    protected boolean mCreatedInKeyboardOpen;
    protected Configuration mConfiguration;
    
    protected final LockPatternUtils mLockPatternUtils;
    protected final KeyguardUpdateMonitor mUpdateMonitor;
    protected final KeyguardScreenCallback mCallback;
    
    protected Context mSymContext;
    protected Context mResContext;

    public LockScreeenClass(Context context, Configuration configuration, LockPatternUtils lockPatternUtils, KeyguardUpdateMonitor updateMonitor,KeyguardScreenCallback callback,Context resContext) {
        // The view itself is built on the resource context, while the first context is kept in
        // mSymContext.
        super(resContext);
        mSymContext = context;
        mResContext = resContext;

        mLockPatternUtils = lockPatternUtils;
        mUpdateMonitor = updateMonitor;
        mCallback = callback;
        mConfiguration = configuration;
        
        applyConfiguration(configuration);
        
        // Registration happens last, after the fields and the configuration flags are set.
        mUpdateMonitor.registerInfoCallback(this);
        mUpdateMonitor.registerSimStateCallback(this);
       
    }
    
    public LockScreeenClass(Context context, LockPatternUtils lockPatternUtils, KeyguardUpdateMonitor updateMonitor,KeyguardScreenCallback callback,Context resContext) {
        super(resContext);
        mSymContext = context;
        mResContext = resContext;
        
        mLockPatternUtils = lockPatternUtils;
        mUpdateMonitor = updateMonitor;
        mCallback = callback;
        // Without an explicit configuration, the current one is taken from the context's
        // resources.
        mConfiguration = context.getResources().getConfiguration();
        
        applyConfiguration(mConfiguration);
        
        mUpdateMonitor.registerInfoCallback(this);
        mUpdateMonitor.registerSimStateCallback(this);
       
    }
    public void disableGC(boolean isDisable)
    {
        return;
    }

    
    protected void applyConfiguration(Configuration configuration) {
    	mCreatedInPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    	mCreatedInKeyboardOpen = (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }
    
    /**{@inheritDoc}*/
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        mConfiguration = newConfig;
        // The old flags are saved before applyConfiguration overwrites them, so each callback
        // fires only when its own flag changed; rotating portrait to landscape with the keyboard
        // unchanged calls onOrientationChange(false) and not onKeyboardChange.
        final boolean lastOrientationPortrait = mCreatedInPortrait;
        final boolean lastKeyboardOpen= mCreatedInKeyboardOpen;
        applyConfiguration(newConfig);
        if (lastOrientationPortrait != mCreatedInPortrait) {
        	onOrientationChange(mCreatedInPortrait);
    	}
        if (lastKeyboardOpen != mCreatedInKeyboardOpen) {
    		onKeyboardChange(mCreatedInKeyboardOpen);
    	}
    }
    
    public abstract void onKeyboardChange(boolean isKeyboardOpen);
    public abstract void onOrientationChange(boolean isPortrait);
    public abstract void onPhoneStateChanged(int newState);
    
    
    public void onPhoneStateChanged(String newState) {
        // Maps a broadcast state string to the matching CALL_STATE value; a null or unknown string
        // falls through and passes 0.
        int state = 0;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(newState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(newState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(newState)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        }
        onPhoneStateChanged(state);
    }
    
    /** {@inheritDoc} */
    public void cleanUp() {
        mUpdateMonitor.removeCallback(this);
    }

    public void recreateAll() {
    	// Both recreate requests pass mConfiguration, the most recent one stored by a constructor
    	// or onConfigurationChanged.
    	mCallback.recreateAll(mConfiguration);
    }
    public void recreateMe() {
    	mCallback.recreateMe(mConfiguration);
    }  
}
