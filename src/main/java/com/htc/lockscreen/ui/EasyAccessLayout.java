/*
 * Watches touches on the lock screen area to turn drags into lock icon drags and taps into hint or
 * sleep actions. onInterceptTouchEvent records the down point and claims the gesture once
 * canStartDrag accepts a move; onTouchEvent then forwards each event to the lock icon through
 * HtcKeyguardViewStateManager. In parallel, dispatchTouchEvent feeds every event to a
 * GestureDetector whose listener sends single-tap and double-tap messages to mUIHandler, which
 * acts on them on the handler's thread. The drag path, the tap actions and the hover and
 * accessibility hooks are all gated by checkDragCondition.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.util.MyUtil;

public class EasyAccessLayout extends FrameLayout {
    private static final String TAG = "EasyAccessLayout";

    private Context mContext;
    
    private final static int WHAT_UI_SINGAL_TAP = 10001;
    private final static int WHAT_UI_DOUBLE_TAP = 10002;
    
    /**
     * Created on the thread that builds the view, so tap messages run on that thread's looper.
     */
    Handler mUIHandler = new UIHander();
    /**
     * Down point of the current gesture, used as the drag origin and as the location of a
     * synthesized down event.
     */
    private int mInitX;
    private int mInitY;
    
    private HtcKeyguardViewStateManager mViewStateManager;
    private LSState mLSState;
    
    /**
     * True once the lock icon has been sent a down for the current gesture; cleared on up or
     * cancel.
     */
    private boolean mStartDrag = false;
    
    private GestureDetector mGestureDetector;

    /**
     * Double-tap tracking, set by the second tap's down and checked at its up; the slops come from
     * the scaled touch slop.
     */
    boolean mDoubleTap = false;
    int mDoubleTapX = 0;
    int mDoubleTapY = 0;
    int mSlopX;
    int mSlopY;
    long mDoubleTapTime = 0;
    
    public EasyAccessLayout(Context context) {
        super(context);
        init();
    }
    
    public EasyAccessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public EasyAccessLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private boolean canStartDrag(int x, int y) {
        if (!checkDragCondition()) {
            return false;
        }
        
        // Positive yDiff means the finger moved up, since screen y grows downward. Example with
        // slop 16: down at (100,500) and move to (100,480) gives yDiff 20, a vertical move;
        // (100,520) gives -20 and is not; (130,505) gives xDiff -30 and yDiff -5, a horizontal
        // move.
        int xDiff = mInitX - x;
        int yDiff = mInitY - y;
        
        boolean isHorizontalMove = Math.abs(xDiff) > mSlopX && Math.abs(yDiff) < mSlopY;
        boolean isVerticalMove = (yDiff) > mSlopY;
        
        if (!isHorizontalMove && !isVerticalMove) {
            return false;
        }
        
        return true;
    }
    
    private boolean checkDragCondition() {
        return false;
    }
    
    private boolean dispatchTouchToLockIcon(MotionEvent ev) {
        if (ev == null) 
            return false;
        
        MyLog.i(TAG, "dispatchTouchToLockIcon:" + ev);
        int action = ev.getAction();
        
        if (mViewStateManager != null) {
            if (!mStartDrag) {
                mStartDrag = true;

                // The lock icon must see a down first, so when the first forwarded event is a move
                // or up, a copy is turned into a down at the recorded start point and sent ahead;
                // the copy is recycled after use.
                if (action != MotionEvent.ACTION_DOWN) {
                    MotionEvent e = MotionEvent.obtain(ev);
                    e.setAction(MotionEvent.ACTION_DOWN);
                    e.setLocation(mInitX, mInitY);
                    mViewStateManager.dispatchTouchToLockIcon(e);
                    e.recycle();
                }
            }
            mViewStateManager.dispatchTouchToLockIcon(ev);
        }
        
        // Ends the forwarded gesture so the next one starts with a fresh down.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            mStartDrag = false;
        }
        
        // Returns true even without a view state manager, so this view keeps the gesture.
        return true;
    }

    private void init() {
        mContext = getContext();
        
        if (mContext != null) {
            ViewConfiguration mConf = ViewConfiguration.get(mContext);
            // With no context both slops stay 0, so any movement counts as beyond the slop.
            mSlopX = mSlopY = mConf.getScaledTouchSlop();
        }

        mGestureDetector = new GestureDetector(mContext, mGestureListener);
        mLSState = LSState.getInstance();
        // These early returns leave clickability at its default.
        if (mLSState == null) {
            MyLog.e(TAG, "init fail because no LSState");
            return;
        }

        mViewStateManager = mLSState.getKeyguardViewStateManager();
        if (mViewStateManager == null) {
            MyLog.e(TAG, "init fail because no mViewStateManager");
            return;
        }

        // Clickable only under touch exploration so accessibility clicks reach this view.
        if (isAccessibilityEnabled()) {
            this.setClickable(true);
        } else {
            this.setClickable(false);
        }
    }
    
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent e) {
        
        int type = e.getEventType();
        boolean needAnnounce = checkDragCondition();
        if (type == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER && needAnnounce) {
            MyUtil.annoceUnlockForAccessibility(this);
        }
        // Returning true marks the event as populated without asking child views.
        return true;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, including ones later intercepted, so taps are detected
        // whether or not a drag starts.
        mGestureDetector.onTouchEvent(ev);
        
        return super.dispatchTouchEvent(ev);
    }
    
    public boolean isAccessibilityEnabled() {
        LSState lsState = LSState.getInstance();
        if (lsState != null) {
            return lsState.isTouchExplorationEnabled();
        }
        
        return false;
    }

    @Override
    public void onHoverChanged(boolean hovering) {
        MyLog.d(TAG, "onHoverChanged:" + hovering);
        super.onHoverChanged(hovering);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return checkDragCondition();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null)
            return false;
        
        MyLog.i(TAG, "onInterceptTouchEvent  1:" + ev);
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        
        switch (action) {
            // Returning false on down lets children receive it; only the start point is stored.
            case MotionEvent.ACTION_DOWN:
                mInitX = x;
                mInitY = y;
                return false;
            case MotionEvent.ACTION_UP:
                // An up that passes the drag test before any drag started is forwarded alone, so
                // the lock icon gets a synthesized down followed by this up.
                boolean startDrag = canStartDrag(x, y);
                if (!mStartDrag && startDrag) {
                    dispatchTouchToLockIcon(ev);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture: children get a cancel and later events go to
                // onTouchEvent.
                return canStartDrag(x, y);
            default:break;
        }
        
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dispatchTouchToLockIcon(ev);
    }
    
    /**
     * Runs the tap actions after the gesture listener has sent them.
     */
    private class UIHander extends Handler {
        
        public UIHander() {
            
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) 
                return;
            
            switch (msg.what) {
                case WHAT_UI_SINGAL_TAP:
                    boolean needPlayHint = mViewStateManager != null
                            && mLSState != null
                            && checkDragCondition();
                    if (needPlayHint) {
                        mViewStateManager.showLockIconHint();
                    } 
                    break;
                case WHAT_UI_DOUBLE_TAP:
                    boolean supportDoubleTap = mViewStateManager != null
                            && mLSState != null
                            && mLSState.mEasyAccessCtrl.isSupportDoubleTap();
                    boolean needSleep = checkDragCondition()
                            && supportDoubleTap;
                    if (needSleep) {
                        mLSState.mEasyAccessCtrl.doubleTapToSleep();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            int action = e.getAction();
            
            // Only the second tap's down is recorded, and only without touch exploration, so the
            // 500 ms window runs from that down to its up.
            if (MotionEvent.ACTION_DOWN == action) {
                if (!isAccessibilityEnabled()) {
                    mDoubleTap = true;
                    mDoubleTapX = (int) e.getX();
                    mDoubleTapY = (int) e.getY();
                    mDoubleTapTime = SystemClock.uptimeMillis();    
                }
            } else if (MotionEvent.ACTION_UP == action) {
                if (mDoubleTap) {
                    int curX = (int) e.getX();
                    int curY = (int) e.getY();
                    int deltX = Math.abs(curX - mDoubleTapX);
                    int deltY = Math.abs(curY - mDoubleTapY);
                    long curTime = SystemClock.uptimeMillis();    
                    
                    // Example with slop 16: second down at (200,300), up at (205,310) 120 ms later
                    // moves 5 and 10, both within slop, and 120 is under 500, so the double-tap
                    // message is sent with 50L.
                    boolean move = (deltX > mSlopX || deltY > mSlopY);
                    boolean doubleClick = !move
                            && (curTime - mDoubleTapTime) < 500L;
                    if (doubleClick) {
                        MyUtil.sendMessage(mUIHandler, WHAT_UI_DOUBLE_TAP, 50L);
                    }
                }
                
                mDoubleTap = false;
            } else if (MotionEvent.ACTION_CANCEL == action) {
                // Cancel clears tracking so a later up cannot complete a double tap.
                mDoubleTap = false;
            }
            
            
            // dispatchTouchEvent ignores the detector's result, so returning false changes nothing
            // there.
            return false;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Sent on every single tap up, including the first tap of a double tap, with 100L.
            MyUtil.sendMessage(mUIHandler, WHAT_UI_SINGAL_TAP, 100L);
            return false;
        }
    };
}
