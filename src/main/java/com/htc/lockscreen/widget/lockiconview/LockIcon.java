/*
 * A lock icon view that shows single frames of a frame-animation drawable as a still image and
 * never plays it. A project setting picks one of two layouts. The flag setters setFaceUnlock and
 * setTouch funnel into updateIconImage, which asks for frame 0 or 1. setCurrentAnimationFrame then
 * maps the request, skips redundant redraws and records the shown index in frame, which isMoving
 * reads. updateLockIcon needs setUnlockMethodCache to have been called first, since it reads that
 * cache without a null check.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.UnlockMethodCache;

public class LockIcon extends RelativeLayout {
    
	private boolean mUnlock = false;
	private boolean mFaceUnlock = false;
    private boolean isTouch = false;
    private AnimationDrawable mLockViewAnim;
    private ImageView mLockView;
    private ImageView mFaceUnlockView;
    private UnlockMethodCache mUnlockMethodCache;
    /**
     * Index of the animation frame last drawn. It starts at 0 while the view shows a separate
     * static image, so an early request for frame 0 is skipped and that static image stays.
     */
    private int frame = 0;

    public LockIcon(Context context) {
        super(context);
        inflatedUI(context, null);
    }

    public LockIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflatedUI(context, attrs);
    }

    /**
     * The lookups by id only succeed after the inflate call has attached the layout to this view,
     * so they must come second.
     */
    private void inflatedUI(Context context, AttributeSet attrs) {
        if (MyProjectSettings.isSupportChinaSenseFeature()) {
            inflate(context, R.layout.specific_lockscreen_lock_icon_china,
                    this);
        } else {
            inflate(context, R.layout.specific_lockscreen_lock_icon, this);
        }
        mFaceUnlockView = (ImageView) findViewById(R.id.face_unlock_icon);
        mLockView = (ImageView) findViewById(R.id.lock_image);
        mLockView.setImageResource(R.drawable.lockscreen_icon_locked_01);
        {
            // Frames are only ever pulled out one at a time through getFrame.
            mLockViewAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.lock_animation);
        }
    }

    /**
     * Frame 0 is shown only when neither face unlock nor touch is set; either flag selects frame
     * 1.
     */
    private void updateIconImage() {
        if (mLockViewAnim != null) {
            if (!mFaceUnlock && !isTouch) {
                setCurrentAnimationFrame(0);
            } else {
                setCurrentAnimationFrame(1);
            }
        }
    }

    /**
     * Clears the lock image padding and then jumps straight to the last frame.
     */
    public void changeToUnlockIcon() {
        if (mLockView != null) {
            int bottom = 0;
            int left = 0;
            int right = 0;

            mLockView.setPaddingRelative(left, 0, right, bottom);
            setEndRotationProgress();
        }
    }

    public int getLockIconFrameCount() {
        // Falls back to 1 when there is no animation, so the result is never zero.
        int count = 1;
        if (mLockViewAnim != null) {
            count = mLockViewAnim.getNumberOfFrames();
        }
        return count;
    }

    /**
     * Frames 0 and 1 are the resting states. For example, after setEndRotationProgress on a
     * five-frame animation, frame is 4 and this returns true.
     */
    public boolean isMoving() {
        return frame > 1;
    }

	public boolean isUnlock() {
		return mUnlock;
	}
    
    public void resetRotationProgress() {
        if (mLockViewAnim != null && mLockViewAnim.getNumberOfFrames() > 0) {
        	updateIconImage();
        }
    }

    public void setCurrentAnimationFrame(int pos) {

        // Out-of-range positions are ignored. With 5 frames, pos 5 or -1 changes nothing.
        if ( mLockViewAnim != null && pos >= 0 && mLockViewAnim.getNumberOfFrames() > pos ) {
            int currentStep = pos;
            if(mFaceUnlock){
            	// With face unlock set, frame 0 is promoted to 1: pos 0 gives currentStep 1, and
            	// nothing is redrawn if frame is already 1.
            	if(pos ==0){
            		currentStep = 1;
            	}
            }
            
            if (currentStep != frame) 
            {
            	// While the fingerprint control reports a wake, frame 1 is not drawn and frame
            	// keeps its old value, so a later call can still apply it.
            	if(!(currentStep == 1 && LSState.getInstance().mFingerprintCtrl.isFPWake()))
                {
            		mLockView.setImageDrawable(mLockViewAnim.getFrame(currentStep));
                    frame = currentStep;
                }
            }
        }
     }
    
    public void setEndRotationProgress() {
        if (mLockViewAnim != null && mLockViewAnim.getNumberOfFrames() > 0) {
			// With N frames this asks for N-1; a single-frame animation gets frame 0.
			setCurrentAnimationFrame(mLockViewAnim.getNumberOfFrames() - 1);
        }
    }
    
    public void setFaceUnlock(boolean flag) {
        mFaceUnlock = flag;
        updateIconImage();
    }

    public void setTouch(boolean flag) {
        isTouch = flag;
        updateIconImage();
    }

	public void setUnlock(boolean unlock) {
		// Only stores the flag; the drawn image is not touched.
		if (mUnlock != unlock) {
			mUnlock = unlock;
		}
	}
	
    public void setUnlockMethodCache(UnlockMethodCache methodCache) {
        mUnlockMethodCache = methodCache;
    }
    
    public void updateLockIcon() {
        if (mUnlockMethodCache.isFaceUnlockRunning()) {
            mLockView.setVisibility(View.INVISIBLE);
            mFaceUnlockView.setVisibility(View.VISIBLE);
        } else {
            mLockView.setVisibility(View.VISIBLE);
            mFaceUnlockView.setVisibility(View.INVISIBLE);
            // An insecure unlock method is shown the same way as face unlock, through frame 1.
            if (mUnlockMethodCache.isMethodInsecure()) {
                this.setFaceUnlock(true);
            } else {
            	this.setFaceUnlock(false);
            }
        }
    }

}
