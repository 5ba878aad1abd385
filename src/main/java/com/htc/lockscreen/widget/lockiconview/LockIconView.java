/*
 * Turns touch on a lock screen into a drag of a lock icon and its up, left and right arrows, and
 * tells a LockIconListener when a drag begins, ends (with its unlock direction) and when hints or
 * a double tap occur. Every event goes through dispatchTouchToLockIcon, which keeps a copy, turns
 * a stray first event into an ACTION_DOWN, feeds a GestureDetector and then starts, moves or ends
 * the drag. moveLockIcon fixes the drag direction once movement passes a slop, scrolls the icon
 * and arrows together and flips the unlock state at a distance from SpeedRecorder. While the
 * finger is down the arrow AnimatorSet repeats until the icon moves; on release the icon animates
 * back to zero and a text hint follows. Drag state lives in shared fields (start and last points,
 * direction, flags) that the release path resets, and a keyguard sleep callback ends an open touch
 * with a synthetic cancel.
 */
package com.htc.lockscreen.widget.lockiconview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.drag.SpeedRecorder;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.ui.MasterHeadView;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.UnlockMethodCache;

import java.util.ArrayList;

/**
 * Listens to its own arrow AnimatorSet, so the animator callbacks below drive the repeat loop and
 * the text hint.
 */
public class LockIconView extends RelativeLayout implements
        Animator.AnimatorListener
{
    /**
     * Direction codes that stopDrag passes to onEndDrag: UNLOCK_NONE when the release does not
     * unlock, UNLOCK_UP for a vertical drag, and LEFT or RIGHT otherwise.
     */
    public static final int UNLOCK_NONE = 0;
    public static final int UNLOCK_UP = 1;
    public static final int UNLOCK_LEFT = 2;
    public static final int UNLOCK_RIGHT = 3;
    private static final String PREFIX = "LockIconView";

    /**
     * Length in milliseconds of the snap-back animation in backLockIcon.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Milliseconds between a request to play the arrows and the actual start, see
     * playArrowAnimation.
     */
    private static final long ARROW_ANIMATION_DELAY_START = 100;
    /*
     * Hide LockIcon long time
     */
    private static final int WHAT_UI_HIDDEN_TIMEOUT = 20001;

    private View mTouchSpace;
    LockIcon mLockIcon;
    /**
     * Filled in inflatedUI in mArrowResIds order, so slot i matches ARROW_UP_INDEX,
     * ARROW_LEFT_INDEX or ARROW_RIGHT_INDEX.
     */
    private LockIconArrow[] mArrows = new LockIconArrow[3];
    AnimatorSet mArrowAnims;
    /**
     * Owned copy of the latest event; it is recycled before each replacement and after a release,
     * where it is set to null.
     */
    MotionEvent mLastMotionEvent;
    private ValueAnimator mBackAnime;
    private GestureDetector mGestureDetector;
    private Context mSysContext;
    private LockIconListener mListener;
    private SpeedRecorder mSpeedRecorder;
    /**
     * Touch slop from ViewConfiguration, used only for the double-tap check; the drag direction
     * uses the SpeedRecorder slop instead.
     */
    private int mSlopX;
    private int mSlopY;
    /**
     * Captured on ACTION_DOWN; a later single tap calls onLockIconClick only if the gesture began
     * on the touch space.
     */
    private boolean mIsTapOnLockIcon = false;

    public static final int ARROW_UP_INDEX = 0;
    public static final int ARROW_LEFT_INDEX = 1;
    public static final int ARROW_RIGHT_INDEX = 2;

    boolean mAttached = false;
    /**
     * True from startDrag until stopDrag; the hint runnable and onAnimationEnd both read it.
     */
    boolean mStartDragging = false;
    boolean mArrowPlaying = false;
    /**
     * Set once the icon moves while the arrows play; it stops the arrow loop and makes the release
     * post a hint.
     */
    private boolean mMoving = false;
    /**
     * Set on ACTION_DOWN from the touch space and cleared only after an unlocking release;
     * stopDrag picks the unlock counter label by it.
     */
    boolean mSwipeLockIcon = false;

    UIHandler mUIHandler = new UIHandler();
    /**
     * Posted after a release and after sleep; it does nothing while a drag is in progress.
     */
    Runnable showHintRunnable;

    public enum IconDirection {
        NONE,
        HORIZONTAL,
        VERTICAL
    };

    /**
     * The order here sets the meaning of the ARROW_*_INDEX constants.
     */
    private int[] mArrowResIds = {
            R.id.arrows_up,
            R.id.arrows_left,
            R.id.arrows_right
    };

    /**
     * NONE until the finger passes the slop, then fixed for the rest of the drag; the release path
     * resets it.
     */
    private IconDirection mDirection = IconDirection.NONE;
    private IconDirection mLastDirection = IconDirection.NONE;
    /**
     * Result of the last moveLockIcon call; set true only in the vertical branch past the unlock
     * distance.
     */
    private boolean mLastUnlockState = false;

    private OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN sets the flag, so a drag that started elsewhere keeps the value
            // from earlier gestures.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mSwipeLockIcon = true;
            }
            // Consume the event
            dispatchTouchToLockIcon(event, true);
            return true;
        }
    };
    /**
     * Offsets last applied by scrollLockIcon; backLockIcon animates from these back to zero.
     */
    private int mLockIconScrollX = 0;
    private int mLockIconScrollY = 0;

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdater = new ValueAnimator.AnimatorUpdateListener() {

        // Reads a named animated value through toString and parseInt, giving 0 when the value is
        // missing or cannot be parsed.
        private int getValue(ValueAnimator animation, String param){

            int value = 0;
            if(animation != null){
                Object temp = animation.getAnimatedValue(param);
                if(temp != null){
                    try{
                        value = Integer.parseInt(temp.toString());
                    } catch (Exception e){
                        MyLog.w(PREFIX, "AnimatorUpdater parser e: "+e);
                    }
                }
            }

            return value;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if(animation == null){
                return;
            }

            if(mLockIcon != null){
                int scrollX = getValue(animation, ANIMATION_SCROLL_X);
                int scrollY = getValue(animation, ANIMATION_SCROLL_Y);
                /*
                 * Scroll the lockIconView and arrow view in lockIcon method.
                 */
                scrollLockIcon(scrollX, scrollY);
            }
        }
    };

    /**
     * Property names shared by the holders built in backLockIcon and the reads in
     * mAnimatorUpdater.
     */
    private static final String ANIMATION_SCROLL_X = "my_scroll_x";
    private static final String ANIMATION_SCROLL_Y = "my_scroll_y";

    public LockIconView(Context context) {
        super(context);
    }

    public LockIconView(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public LockIconView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        inflatedUI(context, attrs);
    }

    /**
     * Starts a 200 ms decelerating animation from the stored offsets to (0, 0); it does nothing if
     * the icon already rests at zero, and any earlier snap-back is cancelled first so two
     * animators never scroll at once.
     */
    private void backLockIcon(){
        cancelBackAnimation();
        if(mLockIconScrollX != 0 || mLockIconScrollY != 0){
            mBackAnime = new ValueAnimator();
            PropertyValuesHolder phx = PropertyValuesHolder.ofInt(ANIMATION_SCROLL_X, mLockIconScrollX, 0);
            PropertyValuesHolder phy = PropertyValuesHolder.ofInt(ANIMATION_SCROLL_Y, mLockIconScrollY, 0);
            mBackAnime.setValues(phx, phy);
            mBackAnime.setDuration(ANIMATION_DURATION);
            mBackAnime.setInterpolator(new DecelerateInterpolator());
            mBackAnime.addUpdateListener(mAnimatorUpdater);
            mBackAnime.start();
        }
    }

    /**
     * Cancelling an AnimatorSet also fires onAnimationEnd, which clears mArrowPlaying and, with
     * mMoving set, does not restart the loop.
     */
    private void cancelArrowAnimation(){
        /*
         * stop arrow anime
         */
        if(mArrowAnims != null){
            mArrowAnims.cancel();
        }
    }

    /**
     * Nulls the field so the next backLockIcon builds a fresh animator.
     */
    private void cancelBackAnimation(){
        if(mBackAnime != null){
            mBackAnime.cancel();
            mBackAnime = null;
        }
    }

    /**
     * Maps a drag distance to an icon frame: with unlockDistance 300 and 10 frames each step is
     * 30, so a distance of 95 gives frame 3; with no frames it logs and returns 0.
     */
    private int getLockIconFrame(float distance, int unlockDistance){
        int frame = 0;

        int frameCount = mLockIcon.getLockIconFrameCount();
        if(frameCount!=0){
            int each = unlockDistance/frameCount;
            frame = (int)(distance/each);
        }else{
            MyLog.d(PREFIX, "Lock animation frame count = "+frameCount);
        }

        return frame;
    }

    /**
     * Looks up a string by name in the SystemUI package resources through the SystemUI context
     * from LSState; it returns null if the state, context or resources are null or the identifier
     * is 0.
     */
    private String getRelockString() {
        String relockMessage = null;

        final LSState state = LSState.getInstance();
        if (null != state) {
            Context context = state.getSystemUIContext();
            if (null != context) {
                Resources r = context.getResources();
                if (null != r) {
                    int relockStringID = r.getIdentifier("keyguard_indication_trust_disabled", "string", "com.android.systemui");
                    if (0 < relockStringID) {
                        relockMessage = r.getString(relockStringID);
                    }
                }
            }
        }

        return relockMessage;
    }

    /**
     * Asks LSState to require credential entry and marks the relock hint, which the next
     * showTextHint shows once.
     */
    private void handleTrustCircleClick() {
        final LSState state = LSState.getInstance();
        MyLog.i(PREFIX, "handleTrustCircleClick");
        if (state != null) {
            state.requireCredentialEntry();
            mShowReLockHint = true;
        }
    }

    /**
     * Builds the child views, wires the touch space to mTouchListener, creates the gesture
     * detector and the hint runnable; it must run before any touch is dispatched, since later
     * methods use mLockIcon and mSpeedRecorder without null checks.
     */
    private void inflatedUI(Context context, AttributeSet attrs){
        mSysContext = MyUtil.getSystemContext();
        mSpeedRecorder = new SpeedRecorder();
        SpeedRecorder.init(context);

        ViewConfiguration conf = ViewConfiguration.get(context);
        // The same scaled slop is used on both axes of the double-tap check.
        mSlopX = mSlopY = conf.getScaledTouchSlop();

        inflate(context, R.layout.specific_lockscreen_lock_icon_view, this);

        for(int i = 0; i<mArrowResIds.length; i++){
            mArrows[i] = (LockIconArrow)findViewById(mArrowResIds[i]);
        }

        mLockIcon = (LockIcon)findViewById(R.id.lock_icon);
        mTouchSpace = findViewById(R.id.touch_space);
        mTouchSpace.setOnTouchListener(mTouchListener);

        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        showHintRunnable= new Runnable() {

            @Override
            public void run() {
                if(!mStartDragging){
                    showTextHint();
                }
            }
        };
    }

    /**
     * Builds the arrow AnimatorSet once from every non-null arrow and starts it after
     * ARROW_ANIMATION_DELAY_START; while mArrowPlaying is true a call only makes the accessibility
     * announcement.
     */
    private void playArrowAnimation(){
        MyUtil.annoceUnlockForAccessibility(this);
        if(mArrowAnims == null){
            ArrayList<Animator> animatorList = new ArrayList<Animator>();
            for(int i = 0; i<mArrows.length; i++){
                //Do not care it is enabled or not
                LockIconArrow arrow = mArrows[i];
                if(arrow != null){
                    animatorList.add(arrow.getArrowAnimator());
                }
            }

            mArrowAnims = new AnimatorSet();
            mArrowAnims.playTogether(animatorList);
            mArrowAnims.addListener(this);
        }
        if(!mArrowPlaying){
            // The delayed start checks mAttached, because the view may have been detached during
            // the delay; arrow visibility is refreshed just before the start so disabled arrows
            // stay invisible.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateArrowVisiblity();

                    MyLog.d(PREFIX, "playArrowAnimation play");
                    if(mAttached && mArrowAnims != null){
                        mArrowAnims.start();
                        mArrowPlaying = true;
                    }
                }
            }, ARROW_ANIMATION_DELAY_START);
        }
    }

    /**
     * Shows the target icon on every arrow with offset 0, undoing the hide done when an unlock
     * threshold was passed.
     */
    private void resetTargetIconVisible(){
        if(mArrows != null){
            for(int i = 0; i<mArrows.length; i++){
                if(mArrows[i] != null){
                    mArrows[i].setTargetIconVisible(true, 0);
                }
            }
        }
    }

    /**
     * Moves the lock icon and all arrows by the same scroll offset; a positive x shifts the
     * content left and a positive y shifts it up, so the icon follows a finger moving left or up.
     */
    final void scrollLockIcon(int scrollX, int scrollY){
        if(mLockIcon != null){
            mLockIconScrollX = scrollX;
            mLockIconScrollY = scrollY;

            mLockIcon.scrollTo(scrollX, scrollY);
        }
        if (mArrows != null) {
            for (int i = 0; i < mArrows.length; i++) {
                if (mArrows[i] != null) {
                    mArrows[i].scrollTo(scrollX, scrollY);
                }
            }
        }
    }

    /**
     * Removes the arrows from the layout, tells the listener the animated hint has ended and, if a
     * relock click happened, shows the relock text once when it is not empty.
     */
    final void showTextHint(){
        for(int i = 0; i<mArrows.length; i++){
            LockIconArrow arrow = mArrows[i];
            if(arrow != null){
                arrow.setVisibility(GONE);
            }
        }
        if(mListener != null){
            mListener.onShowHint(this, false);

            if(mShowReLockHint) {
                mShowReLockHint = false;

                String hint = getRelockString();
                if( !TextUtils.isEmpty(hint)) {
                    mListener.onShowTextHint(this, hint);
                }
            }
        }
    }

    /**
     * mStartDragging is set before the arrows start so onAnimationEnd loops them; the moveLockIcon
     * call records the start point for this drag.
     */
    private void startDrag(MotionEvent event){
        mStartDragging = true;
        mLockIcon.setTouch(true);
        playArrowAnimation();
        moveLockIcon(event);
        if(mListener != null){
            mListener.onBeginDrag(this);
            mListener.onShowHint(this, true);
        }
    }

    /**
     * Works out the unlock direction at release, reports it through onEndDrag with the tap flag
     * and returns it; the caller resets the icon's unlock state afterwards.
     */
    private int stopDrag(MotionEvent event, boolean isTapOnLockIcon){
        boolean unlock = false;
        int unlockdirect = UNLOCK_UP;
        int action = event.getActionMasked();
        mStartDragging = false;
        mLockIcon.setTouch(false);
        moveLockIcon(event);

        // A cancel, a second finger or a lost window focus never unlocks, even past the threshold.
        if(mLockIcon.isUnlock() &&
                (action != MotionEvent.ACTION_CANCEL &&
                action != MotionEvent.ACTION_POINTER_DOWN) && hasWindowFocus()){
            unlock = true;
        }

        if(unlock){
            // Any unlock whose direction is not VERTICAL is reported by horizontal travel: start x
            // 300 and last x 120 gives UNLOCK_LEFT, while an equal or larger last x gives
            // UNLOCK_RIGHT.
            if(mDirection!=IconDirection.VERTICAL){
                if(mStartX>mLastX){
                    unlockdirect = UNLOCK_LEFT;
                }else{
                    unlockdirect = UNLOCK_RIGHT;
                }
            }
            if(!mSwipeLockIcon){
                MyUtil.addUnlockCountByType("Swipe_Space");
            }else{
                MyUtil.addUnlockCountByType("Swipe_Up");
            }
        }else{
            unlockdirect = UNLOCK_NONE;
        }

        MyLog.d(PREFIX, "stopDrag unlockDirect:"+unlockdirect);
        if(mListener != null){
            mListener.onEndDrag(this, unlockdirect, isTapOnLockIcon);
        }

        return unlockdirect;
    }

    /**
     * Disabled arrows become INVISIBLE rather than GONE, so they keep their place in the layout.
     */
    final void updateArrowVisiblity(){
        if(mArrows != null){
            for(int i = 0; i<mArrows.length; i++){
                LockIconArrow arrow = mArrows[i];
                if(arrow != null){
                    if(arrow.isArrowEnable()){
                        arrow.setVisibility(VISIBLE);
                    }else{
                        arrow.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }

    private boolean mHidden = false;
    /**
     * INVISIBLE keeps the layout space while the view is hidden.
     */
    private void updateVisibility(){

        this.setVisibility(mHidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Callers outside the touch space get a false tap flag, so their single taps never call
     * onLockIconClick.
     */
    public void dispatchTouchToLockIcon(MotionEvent event) {
        dispatchTouchToLockIcon(event, false);
    }

    public void dispatchTouchToLockIcon(MotionEvent event, boolean isTapOnLockIcon){
        // A copy: the framework recycles the dispatched event once the dispatch is over, and the
        // sleep callback still reads the last one.
        if (mLastMotionEvent != null) {
            mLastMotionEvent.recycle();
        }
        mLastMotionEvent = MotionEvent.obtain(event);
        // A drag must open with ACTION_DOWN: any other first event is rewritten to a down,
        // dispatched as a copy and then dropped, so the drag starts at that point.
        if (!mStartDragging) {
            // The user start should be with ACTION_DOWN
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                // This changes the action of the caller's event object itself, not only the copy.
                event.setAction(MotionEvent.ACTION_DOWN);
                MotionEvent downEvent = MotionEvent.obtain(event);
                // The one-argument overload is used, so the synthesized down always carries a
                // false tap flag.
                dispatchTouchToLockIcon(downEvent);
                downEvent.recycle();
                return ;
            }
        }

        // The masked action lets ACTION_POINTER_DOWN match even when a pointer index is encoded in
        // the action.
        int action = event.getActionMasked();
        if(mGestureDetector != null){
            mGestureDetector.onTouchEvent(event);
        }else{
            MyLog.d(PREFIX, "mGestureDetector == null");
        }

        switch(action){
        case MotionEvent.ACTION_DOWN:
            // The clock animation is switched off during the drag and switched on again in the
            // release case.
            LSState.getInstance().changeAnimationState(MasterHeadView.DISABLE_CLOCK_ANIMATION);
            mMoving = false;
            mIsTapOnLockIcon = isTapOnLockIcon;
            cancelBackAnimation();
            startDrag(event);
            resetTargetIconVisible();
            // Clears any offset left by a cancelled snap-back so the new drag starts from rest.
            scrollLockIcon(0, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_CANCEL:
            LSState.getInstance().changeAnimationState(MasterHeadView.ENABLE_CLOCK_ANIMATION);
            moveLockIcon(event);
            // Read before stopDrag and the reset below, which clears the icon's unlock state.
            boolean unlock = mLockIcon.isUnlock();
            stopDrag(event, isTapOnLockIcon);
            backLockIcon();
            // A hint is posted only when the icon moved and the arrows are no longer playing; if
            // they still play, onAnimationEnd shows the hint instead. An unlocking release waits
            // 300 ms, any other 200 ms.
            if(mMoving && !mArrowPlaying){
                if(unlock){
                    mUIHandler.postDelayed(showHintRunnable, 300);
                }else{
                    mUIHandler.postDelayed(showHintRunnable, 200);
                }
            }
            if(unlock){
                mSwipeLockIcon = false;
            }
            mLockIcon.setUnlock(false);
            mLockIcon.resetRotationProgress();
            // Everything below returns the drag state to its idle values, so the next event begins
            // a new drag with a new start point.
            mLastDirection = mDirection;
            if (mLastMotionEvent != null) {
                mLastMotionEvent.recycle();
            }
            mLastMotionEvent = null;
            mDirection = IconDirection.NONE;
            mStartX = -1;
            mStartY = -1;
            mLastX = -1;
            mLastY = -1;
            mMoving = false;
            break;
        default:
            // The first movement seen while the arrows play stops them once, as soon as the lock
            // icon reports it is moving.
            if(!mMoving && mArrowPlaying){
                if(mLockIcon.isMoving()){
                    mMoving = true;
                    cancelArrowAnimation();
                }
            }
            moveLockIcon(event);
            break;
        }
    }

    public LockIcon getLockIcon(){
        return this.mLockIcon;
    }

    /**
     * Returns null for an index outside 0 to 2.
     */
    public LockIconArrow getLockIconArrow(int index){
        LockIconArrow arrow = null;
        if(index >=0 && index < mArrows.length){
            arrow = mArrows[index];
        }

        return arrow;
    }

    /**
     * Hides the view and schedules the timeout message after durationMillis, whose handling shows
     * it again; the removeMessage call first clears any timeout message already queued under that
     * code.
     */
    public void hideWhile(long durationMillis){
        mHidden = true;
        updateVisibility();
        MyUtil.removeMessage(mUIHandler, WHAT_UI_HIDDEN_TIMEOUT);
        MyUtil.sendMessage(mUIHandler, WHAT_UI_HIDDEN_TIMEOUT, durationMillis);
    }

    public boolean isAccessibilityEnabled() {
        boolean isEnabled = false;

        final LSState state = LSState.getInstance();
        if (null != state) {
            isEnabled = state.isTouchExplorationEnabled();
        }

        return isEnabled;
    }

    public boolean isArrowEnable(int index){
        boolean enable = false;
        LockIconArrow arrow =  getLockIconArrow(index);
        if(arrow != null){
            enable = arrow.isArrowEnable();
        }

        return enable;
    }

    /**
     * True only when the last move went up past the unlock distance.
     */
    public boolean isUnlock(){
        return mLastUnlockState;
    }

    /**
     * A value of -1 marks a point not yet recorded; moveLockIcon takes the first event of a drag
     * as the start point.
     */
    private float mStartX = -1;
    private float mStartY = -1;
    private float mLastX = -1;
    private float mLastY = -1;
    /**
     * Records the latest point, then acts on the current direction: it classifies while NONE, or
     * scrolls the icon, updates the frame or unlock state and shows or hides the arrow target.
     */
    public void moveLockIcon(MotionEvent event){
        mLastX = event.getX();
        mLastY = event.getY();

        float x = 0;
        float y = 0;
        mLastUnlockState = false;
        int unlockDistance = mSpeedRecorder.getUnlockDistance();
        int touchslop = mSpeedRecorder.getTouchSlop();
        // Only upward travel counts toward the slop: with a slop of 24, a start at (100, 500) and
        // a finger at (110, 485), y is 15 and x is 10, and 25 > 24 fixes the direction; that event
        // itself scrolls nothing.
        if(mDirection == IconDirection.NONE){
            if(mStartX<0 || mStartY<0){
                mStartX = mLastX;
                mStartY = mLastY;
            }else{
                y = mStartY-mLastY;
                if(y<0){
                    y = 0;
                }

                x = Math.abs(mStartX-mLastX);

                if(x+y>touchslop){
                    mDirection = IconDirection.VERTICAL;
                }
            }
        }else if(mDirection == IconDirection.HORIZONTAL){
            // A positive x means the finger moved left; travel toward a disabled arrow is clamped
            // to zero.
            x = mStartX-mLastX;

            if(!isArrowEnable(ARROW_LEFT_INDEX) && x>0){
                x = 0;
            }

            if(!isArrowEnable(ARROW_RIGHT_INDEX) && x<0){
                x = 0;
            }

            // Limits travel to the arrow's width plus a margin from dimens, negative on the right
            // side.
            int arrowerror = getContext().getResources().getDimensionPixelSize(R.dimen.lockarrow_error);
            if(x>0){
                LockIconArrow arrow = getLockIconArrow(ARROW_LEFT_INDEX);
                if(arrow != null){
                    x = Math.min(arrowerror+(arrow.getRight()-arrow.getLeft()), x);
                }

            }else{
                LockIconArrow arrow = getLockIconArrow(ARROW_RIGHT_INDEX);
                if(arrow != null){
                    x = Math.max((arrow.getLeft()-arrow.getRight())-arrowerror, x);
                }
            }

            /*
             * Scroll lock icon
             */
            scrollLockIcon((int)x, 0);

            int threshold = unlockDistance;
            // Past the unlock distance the icon shows its final rotation and the target on the
            // arrow in that direction is hidden; below it the icon shows the frame for the
            // distance.
            if(Math.abs(x)>threshold){
                mLockIcon.setUnlock(true);
                mLockIcon.setEndRotationProgress();
                LockIconArrow arrow = getLockIconArrow((x>0)?ARROW_LEFT_INDEX:ARROW_RIGHT_INDEX);
                if(arrow != null){
                    arrow.setTargetIconVisible(false, x);
                }
            }else{
                int frame = getLockIconFrame(x, unlockDistance);

                mLockIcon.setUnlock(false);
                mLockIcon.setCurrentAnimationFrame(frame);
                resetTargetIconVisible();
            }
        }else if(mDirection == IconDirection.VERTICAL){
            // Downward travel counts as zero, so pulling below the start point leaves the icon at
            // rest.
            y = mStartY-mLastY;
            if(y<0){
                y = 0;
            }

            // With an unlock distance of 300 and 350 px of upward travel the icon unlocks, but the
            // scroll below is capped at 300.
            int threshold = unlockDistance;
            if(y>threshold){
                mLockIcon.setUnlock(true);
                mLockIcon.setEndRotationProgress();
                mLastUnlockState = true;
                LockIconArrow arrow = getLockIconArrow(ARROW_UP_INDEX);
                if(arrow != null){
                    arrow.setTargetIconVisible(false, y);
                }
            }else{
                int frame = getLockIconFrame(y, unlockDistance);
                mLockIcon.setUnlock(false);
                mLockIcon.setCurrentAnimationFrame(frame);
                mLastUnlockState = false;
                resetTargetIconVisible();
            }

            /*
             * Scroll the lockIconView and arrow view
             */
            scrollLockIcon(0, (int)Math.min(threshold, y));
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        MyLog.d(PREFIX, "onAnimationCancel");
    }

    /**
     * When the arrow set ends or is cancelled, it repeats while the finger is down and the icon
     * has not moved; if no drag is active it shows the text hint instead.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        MyLog.d(PREFIX, "onAnimationEnd mArrowPlaying:"+mArrowPlaying);
        if(animation == mArrowAnims){
            mArrowPlaying = false;
            if(mStartDragging){
                if(!mMoving){
                    playArrowAnimation();
                }
            }else{
                showTextHint();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        MyLog.d(PREFIX, "onAnimationStart");
        // Keeps mArrowPlaying true from the real start, not only from the delayed runnable.
        if(animation == mArrowAnims){
        	mArrowPlaying = true;
        }
    }

    /**
     * Registers for keyguard events while attached; arrows that were playing at detach are started
     * again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyguardUpdateMonitor.getInstance(mSysContext)
        .registerCallback(mDispatchTouchToLockIconCallback);
        mAttached = true;
        if(mArrowPlaying)
            playArrowAnimation();
    }

    /**
     * Clearing mAttached makes a pending delayed arrow start skip itself.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance(mSysContext).removeCallback(mDispatchTouchToLockIconCallback);
        mAttached = false;
    }

    /**
     * With touch exploration on, a tap dismisses the keyguard; otherwise it acts only on a secure,
     * trust-managed device, where it asks for credentials and queues the relock hint.
     */
    public void onLockIconClick() {
        final LSState state = LSState.getInstance();
        boolean isAccessibility = false;
        boolean isSecure = false;

        if(null != state){
            isAccessibility = isAccessibilityEnabled();
            isSecure = state.isSecure();
        }

        UnlockMethodCache cache = UnlockMethodCache.getInstance(getContext());
        boolean isTrustManaged = false;
        if (null != cache) {
            isTrustManaged = cache.isTrustManaged();
        }

        MyLog.i(PREFIX, "onClick accessibilityEnabled:" + isAccessibility);
        if (isAccessibility) {
        	LSState.getInstance().dismiss(false);
        } else {
            if (isSecure && isTrustManaged) {
                handleTrustCircleClick();
            }
        }
    }

    public void setArrowEnable(int index, boolean enable){
        LockIconArrow arrow = getLockIconArrow(index);
        if(arrow != null){
            arrow.setArrowEnable(enable);
        }
    }

    public void setArrowTargetIcon(int index, int drawable){
        LockIconArrow arrow = getLockIconArrow(index);
        if(arrow != null){
            arrow.setTargetIcon(drawable);
        }
    }

    public void setLockIconListener(LockIconListener listener){
        this.mListener = listener;
    }
    
    
    /**
     * Starts the arrow hint from outside a drag; when the set ends with no drag active,
     * onAnimationEnd replaces it with the text hint.
     */
    public void showHint() {
        resetTargetIconVisible();
        playArrowAnimation();
        if(mListener != null){
            mListener.onShowHint(this, true);
        }
    }

    /**
     * onShowHint receives true when the arrow animation begins and false when showTextHint hides
     * the arrows.
     */
    public static interface LockIconListener{
        void onShowHint(LockIconView lockIconView, boolean animotion);
        void onBeginDrag(LockIconView lockIconView);
        void onEndDrag(LockIconView lockIconView, int unlockdirect, boolean isTapOnLockIcon);
        void onLockIconDoubleClick(LockIconView lockIconView);
        void onShowTextHint(LockIconView lockview, String hint);
    }

    /**
     * Runs the hidden timeout and the hint runnable on the looper of the thread that built the
     * view.
     */
    class UIHandler extends Handler{
        private UIHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                case WHAT_UI_HIDDEN_TIMEOUT:
                    mHidden = false;
                    updateVisibility();
                    break;
                }
            }
        }
    }

    private KeyguardUpdateMonitorCallback mDispatchTouchToLockIconCallback = new
            DispatchTouchToLockIconCallback();

    private class DispatchTouchToLockIconCallback extends KeyguardUpdateMonitorCallback {

        /**
         * On going to sleep an open touch is ended with a cancel, which never unlocks; the hint is
         * then posted and appears since the drag is over.
         */
        @Override
        public void onFinishedGoingToSleep(int why) {
            if(mLastMotionEvent != null){
                int action = mLastMotionEvent.getAction();

                if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL){
                    /**
                     * Send a cancel action to end the current touch
                     */
                    mLastMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // The stored event is changed to a cancel and copied, because dispatch
                    // recycles mLastMotionEvent before using the event passed in.
                    MotionEvent cancelEvent = MotionEvent.obtain(mLastMotionEvent);
                    dispatchTouchToLockIcon(cancelEvent);
                    cancelEvent.recycle();
                }
            }
            mUIHandler.post(showHintRunnable);
        }

        @Override
        public void onStartedWakingUp() {

        }

    };

    /**
     * Watches taps through the detector fed by dispatchTouchToLockIcon: a double tap is reported
     * to the listener, a single tap becomes a lock icon click.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        private boolean mDoubleTap = false;
        private int mDoubleTapX = 0;
        private int mDoubleTapY = 0;
        private long mDoubleTapTime = 0;

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            int action = e.getAction();
            // With touch exploration on the second down is not recorded, so no double tap is
            // reported.
            if(action == MotionEvent.ACTION_DOWN){
                if(!isAccessibilityEnabled()){
                    mDoubleTap = true;
                    mDoubleTapX = (int) e.getX();
                    mDoubleTapY = (int) e.getY();
                    mDoubleTapTime = SystemClock.uptimeMillis();

                }
            }else if(action == MotionEvent.ACTION_UP){
                if(mDoubleTap){
                    int x = (int) e.getX();
                    int y = (int) e.getY();
                    int deltaX = Math.abs(x - mDoubleTapX);
                    int deltaY = Math.abs(y - mDoubleTapY);

                    long currentTime = SystemClock.uptimeMillis();
                    // The second tap must stay within the slop on both axes and lift within 500
                    // ms: with slop 16, a move of 20 px or a 600 ms hold is ignored.
                    boolean isInTouchSlop = deltaX > mSlopX || deltaY > mSlopY;
                    if(isInTouchSlop || (currentTime - mDoubleTapTime >= 500)){
                        // Is not a double tap
                    }else{
                        if(mListener != null){
                            mListener.onLockIconDoubleClick(LockIconView.this);
                        }
                    }
                }
                mDoubleTap = false;
            }else if(action == MotionEvent.ACTION_CANCEL){
                mDoubleTap = false;
            }

            // Returning false leaves the event for other handling by the detector.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only gestures that began on the touch space call onLockIconClick.
            if(mIsTapOnLockIcon){
                onLockIconClick();
            }
            return super.onSingleTapUp(e);
        }

    }
    
    /**
     * Set by handleTrustCircleClick and cleared by showTextHint once the relock text has been
     * shown.
     */
    private boolean mShowReLockHint = false;

}
