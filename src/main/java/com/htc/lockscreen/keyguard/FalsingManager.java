/*
 * A lazily created singleton passes bouncer-shown, bouncer-hidden and successful-unlock events on
 * to a static wrapper set through setFalsingManagerWrapper. The wrapper lives in a static field,
 * so every caller shares it. Until a wrapper is set, or after null is set, each event is silently
 * dropped.
 */
package com.htc.lockscreen.keyguard;

public class FalsingManager {
    static HtcKeyguardViewMediatorCallback.FalsingManagerWrapper mFalsingManagerWrapper = null;
    static FalsingManager mFalsingManager = null;
    public static FalsingManager getInstance() {
        if(mFalsingManager==null){
            mFalsingManager = new FalsingManager();
        }
        return mFalsingManager;
    }
    public static void setFalsingManagerWrapper(HtcKeyguardViewMediatorCallback.FalsingManagerWrapper fmw){
            mFalsingManagerWrapper = fmw;
    }
    public void onBouncerHidden(){
        if(mFalsingManagerWrapper!=null)
            mFalsingManagerWrapper.onBouncerHidden();
    }
    public void onBouncerShown(){
        if(mFalsingManagerWrapper!=null)
            mFalsingManagerWrapper.onBouncerShown();
    }
    public void onSucccessfulUnlock(){
        if(mFalsingManagerWrapper!=null)
            mFalsingManagerWrapper.onSucccessfulUnlock();
    }
}
