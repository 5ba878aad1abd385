/*
 * Moves one shared masthead view between two parents, the expanded BF content container and the
 * bouncer's masthead container, and decides whether it is shown. changeState() detaches the view
 * from the container that matches the current state, attaches it to the target container, and then
 * recomputes visibility. updateClockVisible() is the single place that settles the final
 * visibility. It reads the screen state from LSState, the BF mode from the injected
 * HtcBFContainerViewManager, and the last status-view visibility that arrives through
 * onVisibilityChanged(). setBFExpandViewContainer() must run before any method that touches the
 * masthead view.
 */
package com.htc.lockscreen.keyguard;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ui.EmptyKeyguardStatusView;

public class HtcKeyguardMastHeadViewManager implements Animator.AnimatorListener,EmptyKeyguardStatusView.onVisibilityChangedListener{
    private final String TAG = "HtcKeyguardMastHeadViewManager";

    /**
     * mState starts at STATE_ON_BF_CONTENT_EXPAND, so the first changeState() call looks for the
     * masthead in the BF container.
     */
    public static final int STATE_ON_BF_CONTENT_EXPAND = 0;
    public static final int STATE_ON_BOUNCER = 1;

    private Context mContext;
    private int mState = STATE_ON_BF_CONTENT_EXPAND;
    private int mPreState;

    /**
     * Static, so every instance shares it; changeState() reloads it from the bouncer on each call.
     */
    private static ViewGroup mBouncerMastHeadContainner;

    /**
     * Static and shared; it is found once in setBFExpandViewContainer(). resetVisibility() and
     * setMastHeadVisibility() use it without a null check.
     */
    private static View mMastHeadView;
    /**
     * Left at 0 until setMastHeadVisibility() runs on the bouncer; 0 is View.VISIBLE.
     */
    private int mPreBouncerMastHeadVisibility;

    private FrameLayout mBFMastHeadContainer;

    /**
     * Mirrors the last visibility reported by onVisibilityChanged(); it gates the masthead only
     * outside the bouncer.
     */
    private boolean mClockVisibileInLockScreen = false;
    private HtcBFContainerViewManager mHtcBFContainerViewManager;
    private KeyguardBouncer mKeyguardBouncer;

    public HtcKeyguardMastHeadViewManager(Context contex) {
        mContext = contex;
    }

    public void setKeyguardBouncer(KeyguardBouncer keyguardBouncer){
        mKeyguardBouncer = keyguardBouncer;
    }

    public void setBFContainerViewManager(HtcBFContainerViewManager bFContainerurViewManager){
        mHtcBFContainerViewManager = bFContainerurViewManager;
    }

    public void setBFExpandViewContainer(FrameLayout container){
        mBFMastHeadContainer = container;
        mMastHeadView = mBFMastHeadContainer.findViewById(R.id.masthead_view);
    }

    public int getMastHeadViewState() {
        return mState;
    }

    public int getPreState() {
        return mPreState;
    }

    /**
     * Any state other than the two constants yields null, which makes changeState() do nothing.
     */
    private ViewGroup getCurrentView() {
        Log.d(TAG,"currentView = " + mState);
        ViewGroup view = null;
        if (mState == STATE_ON_BF_CONTENT_EXPAND) {
            view = mBFMastHeadContainer;
        } else if(mState == STATE_ON_BOUNCER){
            view = mBouncerMastHeadContainner;
        }
        return view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public void changeState(int state,boolean isPlayAnimation) {
        Log.d(TAG,"changeState: " + state + ", isPlayAnimation = " + isPlayAnimation);
        // currentView is resolved before the bouncer container is refreshed on the next line, so
        // on the bouncer it is the container stored by the previous call.
        ViewGroup currentView = getCurrentView();
        mBouncerMastHeadContainner = mKeyguardBouncer.getMastHeadContainner();
        if (currentView != null) {
            mPreState = mState;
            // Leaving the bouncer restores the visibility saved by setMastHeadVisibility() before
            // the view moves.
            if(mPreState == STATE_ON_BOUNCER) {
                resetVisibility();
            }
            View mastHead = currentView.findViewById(R.id.masthead_view);
            // The view leaves its current parent whether or not an animation is requested.
            currentView.removeView(mastHead);
            if (state == STATE_ON_BOUNCER) {
                if(mastHead != null) {
                    mastHead.setVisibility(View.VISIBLE);
                    // mState changes only when the masthead was found; otherwise the old state is
                    // kept even though the target differs.
                    mBouncerMastHeadContainner.addView(mastHead);
                    mState = STATE_ON_BOUNCER;
                }
            }else if(state == STATE_ON_BF_CONTENT_EXPAND){
                if(mastHead != null) {
                    mastHead.setVisibility(View.VISIBLE);
                    // Index 0 makes it the first child, so later FrameLayout children draw over
                    // it.
                    mBFMastHeadContainer.addView(mastHead, 0);
                    mState = STATE_ON_BF_CONTENT_EXPAND;
                }
            }
            // Runs after every move and may overwrite the VISIBLE set above with INVISIBLE.
            updateClockVisible();
        }
    }

    private void resetVisibility() {
        mMastHeadView.setVisibility(mPreBouncerMastHeadVisibility);
    }

    /** While the masthead sits on the bouncer, the previous visibility is remembered
     *  so that resetVisibility() can restore it when the state changes.
     * */
    public void setMastHeadVisibility(int visibility) {
        // The old value is remembered only while on the bouncer; in the BF state it is never
        // saved.
        if(mState == STATE_ON_BOUNCER) {
            mPreBouncerMastHeadVisibility = mMastHeadView.getVisibility();
        }
        mMastHeadView.setVisibility(visibility);
    }

    public void dimiss(){
        if(mKeyguardBouncer != null){
            mKeyguardBouncer.dismiss();
        }
    }

    public void onScreenTurnedOn() {
        // Updates only when the screen is not started or is hidden, and in that case the result is
        // always INVISIBLE.
        if (!LSState.getInstance().isScreenStartAndNotHidden()) {
            updateClockVisible();
        }
    }

    public void onScreenPause() {
        updateClockVisible();
    }

    public void onScreenRestart() {
        updateClockVisible();
    }

    public void onScreenHidden(boolean hidden) {
        updateClockVisible();
    }

    public void updateClockVisible() {
        boolean showing = LSState.getInstance().isScreenStartAndNotHidden();
        // INVISIBLE rather than GONE, so the masthead keeps its layout space while hidden.
        int showMastHead = View.INVISIBLE;
        // Example: screen started and not hidden, state BF expand, mode EXPAND, clock flag false
        // gives INVISIBLE. The same case with the state on the bouncer gives VISIBLE, because the
        // bouncer skips the flag and mode checks.
        if (showing
                && (mState == STATE_ON_BOUNCER
                        || (mHtcBFContainerViewManager != null
                                && mClockVisibileInLockScreen
                                && (mHtcBFContainerViewManager.getBFState().getMode() == HtcBFContainerViewManager.Mode.NO_CONTENT
                                        || mHtcBFContainerViewManager.getBFState()
                                        .getMode() == HtcBFContainerViewManager.Mode.PRE_BASE 
                                        || mHtcBFContainerViewManager.getBFState().getMode() == HtcBFContainerViewManager.Mode.EXPAND)))) {
            showMastHead = View.VISIBLE;
        }
        Log.d(TAG, "updateClockVisible showing: " + showing + " mState:" + mState  + " mVinLock:" + mClockVisibileInLockScreen + " visiblity:" + showMastHead);
        if (mMastHeadView != null) {
            mMastHeadView.setVisibility(showMastHead);
        }
    }

    @Override
    public void onVisibilityChanged(View view, boolean visible) {
        // The flag is stored first so the recompute that follows sees the new value.
        mClockVisibileInLockScreen = visible;
        updateClockVisible();
    }
}
