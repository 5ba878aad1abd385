/*
 * Lets the user drag an injected container view sideways or downward, then either animates it away
 * or springs it back. dispatchTouchEvent records the touch-down point and, once movement passes
 * the paging slop, picks a horizontal or vertical swipe mode. onInterceptTouchEvent then claims
 * the gesture whenever a mode is set, and onTouchEvent moves and fades the container, plus the
 * wallpaper or masthead, with the finger. On release the drag length is compared with a dismiss
 * threshold to pick a swipe-out or swipe-in animation, whose end listeners restore the views,
 * notify the view manager and clear the mode. Views, factory and manager come from the setters;
 * touches are ignored until the container is set, and the manager is then used without a null
 * check.
 */
package com.htc.lockscreen.bfcontent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;

public class BFContainerExpand extends RelativeLayout implements Animator.AnimatorListener{
	private static final String TAG = "BFContainerExpand";
	private LSState mLSState = LSState.getInstance();
	protected ViewGroup mBFContainerView;
	protected BFAnimatorFactory mBFAnimatorFactory;
	/**
	 * Dismiss thresholds in raw pixels, compared with the drag length on release: the horizontal
	 * one against the absolute length, the vertical one only against downward drags.
	 */
	protected int DISMISS_X_THRESHHOLD = 350;
	protected int DISMISS_Y_THRESHHOLD = 400;
	private FrameLayout mWallPaperView;
	protected ObjectAnimator mSwipInAnimator;
	protected ObjectAnimator mFadInAnimator;
	protected ObjectAnimator mSwipOutAnimator;
	protected ObjectAnimator mFadeOutAnimator;
	protected ObjectAnimator mMastHeadFadeInAnimator;
	protected ObjectAnimator mMastHeadFadeOutAnimator;
	protected ObjectAnimator mWallPaperFadeInAnimator;
	protected ObjectAnimator mWallPaperFadeOutAnimator;
	/**
	 * Fade level from the last move, from 1 at rest to 0 at a full drag; it also scales animation
	 * durations, swipe-out by mAlpha and swipe-in by 1-mAlpha, so at 0.25 a swipe-out takes a
	 * quarter of its full duration and a swipe-in three quarters.
	 */
	private float mAlpha;
	protected Handler.Callback mContainerCallback;
	
	/**
	 * Values held in mSwipping; any value other than NOT_SWIPPING makes onInterceptTouchEvent
	 * claim the gesture.
	 */
	protected int NOT_SWIPPING = 0;
	protected int SWIPPING_HORIZONTAL = 1;
	protected int SWIPPING_VERTICAL = 2;
	protected ContainerMediator mContainerMediator = new ContainerMediator();

	protected float mSlopX;
	protected float mSlopY;
	
	protected float mTouchDownX;
	protected float mTouchDownY;

	protected float mMoveLengthX;
	protected float mMoveLengthY;
	
	/**
	 * mViewStartX is reset to 0 on each touch-down while mViewStartY takes the container's current
	 * Y, so horizontal drags are always placed relative to x=0.
	 */
	protected float mViewStartX;
	protected float mViewStartY;
	
	/**
	 * Raw point where the swipe mode was chosen; onTouchEvent measures drag lengths from here
	 * rather than from touch-down, so the slop distance does not show up as a jump.
	 */
	protected float mMoveStartX;
	protected float mMoveStartY;
	protected float mMoveEndX;
	
	protected int mSwipping = NOT_SWIPPING;
	
	/**
	 * The vertical fade reaches zero after a drag of half the view's height.
	 */
	protected double SWIP_VERTICAL_BASE_RATIO = 0.5;
	
	protected ViewGroup mMastHeadView;
	protected ViewGroup mFullContainer;
	
	protected HtcBFContainerViewManager mHtcBFContainerViewManager;
	
	public BFContainerExpand(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlop(context);
	}

	public BFContainerExpand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSlop(context);
	}
	
	public BFContainerExpand(Context context) {
		super(context);
		initSlop(context);
	}
	
	private void initSlop(Context context) {
		
		ViewConfiguration config = ViewConfiguration.get(context);
		// The paging touch slop is used for both axes.
		mSlopX = config.getScaledPagingTouchSlop();
		mSlopY = mSlopX;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	/**
	 * Only the X animators register this listener; the vertical animation sets use their own
	 * listeners. After a swipe-out the container's translation and the container and wallpaper
	 * alphas are restored before the manager resets to its non state; either animation clears the
	 * swipe mode.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		MyLog.d(TAG, "onAnimationEnd = " + getX()); 
		if (animation.equals(mSwipOutAnimator)) {		
			MyLog.d(TAG, "playSwipOutAnimation End: mViewEndX = " + getX());
			mBFContainerView.setTranslationX(0);
			mBFContainerView.setAlpha(1f);
			mWallPaperView.setAlpha(1f);
			if (mHtcBFContainerViewManager != null) {
				mHtcBFContainerViewManager.resetToNon(true);
			}
		} else if (animation.equals(mSwipInAnimator)) {
			setAlpha(1f);
			MyLog.d(TAG, "playSwipInAnimation End: mViewEndX = " + this.getX());
		}
		mSwipping = NOT_SWIPPING;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	private void playSwipInXAnimation() {
		MyLog.d(TAG, "playSwipInAnimation");
		if (mSwipInAnimator != null) {
			// Detaches this listener from the previous animator so only the newest one reaches
			// onAnimationEnd.
			mSwipInAnimator.removeListener(this);
		}
		mSwipInAnimator = mBFAnimatorFactory.getSwipInXAnimator(mBFContainerView, (long) (BFAnimatorFactory.SWIP_IN_DURATION*(1-mAlpha)));
		mSwipInAnimator.addListener(this);
		
		mWallPaperFadeInAnimator = mBFAnimatorFactory.getFadeInAnimator(mWallPaperView, (long) (BFAnimatorFactory.FADE_IN_DURATION*(1-mAlpha)));
		mFadInAnimator = mBFAnimatorFactory.getFadeInAnimator(mBFContainerView, (long) (BFAnimatorFactory.FADE_IN_DURATION*(1-mAlpha)));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(mSwipInAnimator, mFadInAnimator, mWallPaperFadeInAnimator);
		set.start();		
	}
	
	private void playSwipInYAnimation() {
		// Passes the offset between the current Y and the Y recorded on touch-down; the masthead
		// fade-in uses the factory's default duration.
		mSwipInAnimator = mBFAnimatorFactory.getSwipInYAnimator(mBFContainerView, (mBFContainerView.getY()-mViewStartY), (long) (BFAnimatorFactory.SWIP_IN_DURATION*(1-mAlpha)));
		
		mFadInAnimator = mBFAnimatorFactory.getFadeInAnimator(mBFContainerView, (long) (BFAnimatorFactory.FADE_IN_DURATION*(1-mAlpha)));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(mSwipInAnimator, mFadInAnimator, mBFAnimatorFactory.getFadeInAnimator(mMastHeadView));
		set.addListener(mExpandInAnimatorListener);
		set.start();		
	}
	
	/**
	 * Ends a vertical swipe-out: restores translation and alphas, resets the manager to base and
	 * clears the swipe mode.
	 */
	private Animator.AnimatorListener mExpandOutAnimatorListener = new Animator.AnimatorListener() {
		public void onAnimationCancel(Animator animation) {
		}
		public void onAnimationEnd(Animator animation) {
			MyLog.d(TAG, "onAnimationEnd: mExpandOutAnimator");
			mBFContainerView.setTranslationY(0);
			mBFContainerView.setAlpha(1f);
			mMastHeadView.setAlpha(1f);
			mHtcBFContainerViewManager.resetToBase(false);
			mSwipping = NOT_SWIPPING;
		}
		public void onAnimationRepeat(Animator animation) {
		}
		public void onAnimationStart(Animator animation) {
		}
	}; 
	
	/**
	 * Ends a vertical swipe-in; it only clears the swipe mode.
	 */
	private Animator.AnimatorListener mExpandInAnimatorListener = new Animator.AnimatorListener() {
		public void onAnimationCancel(Animator animation) { 
		}
		public void onAnimationEnd(Animator animation) {
			MyLog.d(TAG, "onAnimationEnd: mExpandInAnimator");
			mSwipping = NOT_SWIPPING;
		}
		public void onAnimationRepeat(Animator animation) {
		}
		public void onAnimationStart(Animator animation) {
		}
	};
	
	private void playSwipOutXAnimation() {
		MyLog.d(TAG, "playSwipOutAnimation");
		
		if (null != mSwipOutAnimator) {
			mSwipOutAnimator.removeListener(this);
		}
		mSwipOutAnimator = mBFAnimatorFactory.getSwipOutXAnimator(mBFContainerView, mMoveLengthX, (long) (BFAnimatorFactory.SWIP_OUT_DURATION*mAlpha));
		mSwipOutAnimator.addListener(this);
		
		mFadeOutAnimator = mBFAnimatorFactory.getFadeOutAnimator(mBFContainerView, (long) (BFAnimatorFactory.FADE_OUT_DURATION*mAlpha));

		mWallPaperFadeOutAnimator = mBFAnimatorFactory.getFadeOutAnimator(mWallPaperView, (long) (BFAnimatorFactory.FADE_OUT_DURATION*mAlpha));
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(mSwipOutAnimator, mFadeOutAnimator, mWallPaperFadeOutAnimator);
		set.start();
	}
	
	private void playSwipOutYAnimation() {
		mSwipOutAnimator = mBFAnimatorFactory.getSwipOutYAnimator(mBFContainerView, mMoveLengthY, (long) (BFAnimatorFactory.SWIP_OUT_DURATION*mAlpha));
		
		mFadeOutAnimator = mBFAnimatorFactory.getFadeOutAnimator(mBFContainerView, (long) (BFAnimatorFactory.FADE_OUT_DURATION*mAlpha));
		mMastHeadFadeOutAnimator = mBFAnimatorFactory.getFadeOutAnimator(mMastHeadView, (long) (BFAnimatorFactory.FADE_OUT_DURATION*mAlpha));
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(mSwipOutAnimator, mFadeOutAnimator, mMastHeadFadeOutAnimator);
		set.addListener(mExpandOutAnimatorListener);
		set.start();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Returns false without dispatching when no container is set or the manager is in
	 * EXPAND_ANIMATING or PRE_BASE mode, so neither the children nor this view's handlers see the
	 * event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		MyLog.d(TAG, "dispatchTouchEvent: event = " + ev);
		if (mBFContainerView == null) {
			MyLog.d(TAG, "onInterceptTouchEvent: " + ev.getAction());
		}else if ((mHtcBFContainerViewManager.getBFState().getMode() == HtcBFContainerViewManager.Mode.EXPAND_ANIMATING) || 
					(mHtcBFContainerViewManager.getBFState().getMode() == HtcBFContainerViewManager.Mode.PRE_BASE)) {
			MyLog.d(TAG, "onInterceptTouchEvent: Mode.EXPAND_ANIMATING or Show Hint Animating");
		} else {
			final int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mTouchDownX = ev.getRawX();
					mTouchDownY = ev.getRawY();
					mViewStartX = 0;
					mViewStartY = mBFContainerView.getY();
					MyLog.d(TAG, "dispatchTouchEvent: ACTION_DOWN: mViewStartY="+mViewStartY);
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = ev.getRawX();
					float moveY = ev.getRawY();
					mMoveLengthX = moveX - mTouchDownX;
					mMoveLengthY = moveY - mTouchDownY;

					// Inside the slop on both axes no direction is chosen yet.
					if(Math.abs(mMoveLengthX) < mSlopX && Math.abs(mMoveLengthY) < mSlopY) {
						break;
					} else {
						if (mSwipping == NOT_SWIPPING) {
							// Horizontal is tested first, so a diagonal move past both slops
							// counts as horizontal: with a slop of 16, dx 20 and dy 30 gives
							// SWIPPING_HORIZONTAL.
							if (Math.abs(mMoveLengthX) >= mSlopX) {
								mSwipping = SWIPPING_HORIZONTAL;
							}else if (Math.abs(mMoveLengthY) >= mSlopY) {
								mSwipping = SWIPPING_VERTICAL;
							}
						} else {
							// Once a mode is set, later moves skip the assignment below, so
							// mMoveStart keeps the point where the mode was chosen.
							break;
						}
					}
					mMoveStartX = ev.getRawX();
					mMoveStartY = ev.getRawY();
					break;
			}
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}
	
	/**
	 * Intercepts from the first move that sets a swipe mode; children then get a cancel and the
	 * rest of the gesture goes to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_CANCEL:
				mSwipping = NOT_SWIPPING;
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
		}
		return (mSwipping != NOT_SWIPPING);
	}
	
	/**
	 * Every event is also forwarded to the lock icon when a keyguard view state manager is
	 * available; returning true keeps the whole gesture, ACTION_DOWN included, coming to this
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLSState != null) {
			HtcKeyguardViewStateManager keyguardViewStateManager = mLSState.getKeyguardViewStateManager();
			if (keyguardViewStateManager != null) {
				keyguardViewStateManager.dispatchTouchToLockIcon(event);
			}
		}
		
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mSwipping == NOT_SWIPPING) {
					break;
				}
				if (mSwipping == SWIPPING_HORIZONTAL) {
					mMoveEndX = event.getRawX();
					mMoveLengthX = mMoveEndX - mMoveStartX;
					
					mBFContainerView.setX(mViewStartX + mMoveLengthX);
					// Either direction dismisses: with the start at 100 and release at 480, the
					// length is 380, which is at least 350, so the swipe-out runs.
					if (Math.abs(mMoveLengthX) >= DISMISS_X_THRESHHOLD){
						playSwipOutXAnimation();
					} else {
						playSwipInXAnimation();
					}
				} else if (mSwipping == SWIPPING_VERTICAL) {
					// Only a downward drag past the threshold dismisses and reports
					// CONTENT_TO_HINT to the manager; upward or shorter drags spring back.
					if (mMoveLengthY > DISMISS_Y_THRESHHOLD){

						playSwipOutYAnimation();
						mHtcBFContainerViewManager.updateBIDataToPrism(ContainerConst.CONTENT_TO_HINT);
					}else {
						playSwipInYAnimation();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSwipping == SWIPPING_HORIZONTAL) {
					mMoveLengthX = event.getRawX() - mMoveStartX;	
					mBFContainerView.setX(mViewStartX + mMoveLengthX);
					// Alpha is 1 - |dx|/width, clamped at 0: a width of 1080 and a dx of 270 give
					// 0.75.
					mAlpha = 1F-Math.abs(mMoveLengthX)/getWidth()>0 ? 1F-Math.abs(mMoveLengthX)/getWidth():0;
					mBFContainerView.setAlpha(mAlpha);
					mWallPaperView.setAlpha(mAlpha);
				} else if (mSwipping == SWIPPING_VERTICAL) {
					mMoveLengthY = event.getRawY() - mMoveStartY;
					
					// Upward movement is ignored, so the view stays where the last downward move
					// left it.
					if (mMoveLengthY > 0){
						MyLog.d(TAG, "onTouchEvent: ACTION_MOVE: start="+mViewStartY+" length="+mMoveLengthY);
						mBFContainerView.setY(mViewStartY + mMoveLengthY);
						// With a height of 1920 the fade base is 960, so a dy of 240 gives an
						// alpha of 0.75, and 960 or more gives 0.
						mAlpha = (float) ((1 - Math.abs(mMoveLengthY)/(getHeight()*SWIP_VERTICAL_BASE_RATIO)) > 0 ? (1 - Math.abs(mMoveLengthY)/(getHeight()*SWIP_VERTICAL_BASE_RATIO)):0);
						mBFContainerView.setAlpha(mAlpha);
						mMastHeadView.setAlpha(mAlpha);
					}

				}
				break;
			case MotionEvent.ACTION_DOWN:
				break;
		}
		return true;
	}

	/**
	 * If a swipe is in progress, snaps the container back to the recorded start position, restores
	 * all three alphas and clears the mode.
	 */
	public void onScreenTurnedOff() {
		if (mSwipping != NOT_SWIPPING) {
			mBFContainerView.setX(mViewStartX);
			mBFContainerView.setY(mViewStartY);
			mBFContainerView.setAlpha(1f);
			mWallPaperView.setAlpha(1f);	
			mMastHeadView.setAlpha(1f);
			MyLog.d(TAG, "onScreenTurnedOff: mViewStartY="+mViewStartY);
			mSwipping = NOT_SWIPPING;
		}
	}
	
	public void setBFContainerView(ViewGroup mBFContainerView) {
		this.mBFContainerView = mBFContainerView;
	}
	
	public void setWallPaperContainerView(FrameLayout wallPaperView) {
		this.mWallPaperView = wallPaperView;
	}
	
	public void setContainerCallback(Handler.Callback containerCallback) {
		mContainerCallback = containerCallback;
	}

	public void setBFAnimatorFactory(BFAnimatorFactory bfFactory){
		mBFAnimatorFactory = bfFactory;
	}
	/**
	 * The masthead is looked up here; vertical swipes and onScreenTurnedOff use it, so this must
	 * be called before them.
	 */
	public void setFullContainer(ViewGroup fullcontainer) {
		mFullContainer = fullcontainer;
		mMastHeadView = (ViewGroup) mFullContainer.findViewById(R.id.mastheadview_container);
	}
	
	public void setHtcBFContainerViewManager(HtcBFContainerViewManager htcBFContainerViewManager) {
		mHtcBFContainerViewManager = htcBFContainerViewManager;
	}
}
