/*
 * Tracks whether accessibility and touch exploration are on. It seeds both flags from the system
 * AccessibilityManager in onStartCtrl, then keeps them current through listener callbacks until
 * onStopCtrl removes them. onStartCtrl must run first, because it supplies the context that
 * getAccessibilityManager needs; until then both flags read false.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.htc.lockscreen.debug.MyLog;

public class AccessibilityCtrl extends BaseCtrl implements AccessibilityManager.AccessibilityStateChangeListener,AccessibilityManager.TouchExplorationStateChangeListener{
    
    private static final String TAG = "AccCtrl";

    private AccessibilityManager mAccessibility;

    private boolean mAccessibilityEnabled;

    private Context mSysContext;

    private boolean mTouchExplorationEnabled;

    /**
     * Looked up lazily and cached. Stays null while no context has been set.
     */
    private AccessibilityManager getAccessibilityManager(){
        if (mAccessibility == null && mSysContext != null) {
            mAccessibility = (AccessibilityManager) mSysContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
        return mAccessibility;
    } 
    
    /**
     * Queries the manager live and reports true only when both accessibility and touch exploration
     * are on.
     */
    private boolean queryAccessibilityEnable(){
        boolean enable = false;
        
        AccessibilityManager am = getAccessibilityManager();
        if (am != null) {            
            boolean iste = am.isTouchExplorationEnabled();
            boolean isAcc = am.isEnabled();
            
            MyLog.d(TAG,""+ " isTouchExp:" + iste + " isEnable:" + isAcc);
            
            if(iste && isAcc){
                enable = true;
            }
        }
        return enable;
    }
    
    public boolean isAccessibilityEnabled(){
        return this.mAccessibilityEnabled;
    }
    
    public boolean isTouchExplorationEnabled(){
        // Touch exploration counts only while accessibility is also enabled.
        return (this.mTouchExplorationEnabled && this.mAccessibilityEnabled);
    }
    
    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        mAccessibilityEnabled = enabled;
    }
    
    @Override
    public void onStartCtrl() {
        LSState state = LSState.getInstance();
        // If LSState has no instance, no listeners are registered and both flags stay false.
        if( state!=null ) {
            mSysContext = state.getSystemUIContext();
            AccessibilityManager am = this.getAccessibilityManager();
            if (am != null) {
                am.addAccessibilityStateChangeListener(this);
                am.addTouchExplorationStateChangeListener(this);
                // Listeners report only later changes, so the current values are read once here.
                mAccessibilityEnabled = am.isEnabled();
                mTouchExplorationEnabled = am.isTouchExplorationEnabled();
            }
        }
    }

    @Override
    public void onStopCtrl() {
        // Uses the cached manager from start; if none was obtained, nothing is removed.
        AccessibilityManager am = this.getAccessibilityManager();
        if (am != null) {
            am.removeAccessibilityStateChangeListener(this);
            am.removeTouchExplorationStateChangeListener(this);
        }        
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        mTouchExplorationEnabled = enabled;
    }

}
