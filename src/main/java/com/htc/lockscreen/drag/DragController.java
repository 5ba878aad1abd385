package com.htc.lockscreen.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.htc.lockscreen.debug.MyLog;

import java.util.ArrayList;

/**
 * Drives the drag of one DraggableView at a time inside a drag layer (the footer).
 * <p>
 * The layer hands every touch event to handleTouchEvent and asks onInterceptTouchEvent whether
 * it should take the gesture from its children. A draggable view asks for a drag when a finger
 * goes down on it, and startDrag makes it the current view (gesture TOUCH_DOWN). Once the finger
 * moves past the touch slop in a direction the view's drag type allows, the drag starts
 * (DRAG_START) and the view's content follows the finger. When the finger is lifted the drag
 * ends (DRAG_END): it is a drop when the view was carried at least the unlock distance, or
 * thrown fast enough in its drag direction, and the view then plays its drop animation; any
 * other end takes the view back to its place. When that animation is over the controller is
 * idle again (IDLE).
 */
public class DragController {
    private static final String PREFIX = "DragCtrl";
    private static final int RETURN_DURATION = 200;

    private final Context mContext;
    private final SpeedRecorder mSpeedRecorder = new SpeedRecorder();
    private final ArrayList<Workspace.GestureCallBack> mGestureCallBacks = new ArrayList<Workspace.GestureCallBack>();

    private ViewGroup mDragLayer;

    private DraggableView mCurDraggableView;
    private View mDragView;
    private DragAnimation mDragAnimation;
    private int mDragType;
    private final int[] mViewLocation = new int[2];
    private final int[] mDragRegionSize = new int[2];

    private boolean mPointerDown = false;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mDragging = false;
    private boolean mDropping = false;
    /** Whether the current drag's DRAG_END was reported already. */
    private boolean mEndReported = false;
    private ValueAnimator mReturnAnimator;

    public DragController(Context context) {
        mContext = context;
        SpeedRecorder.init(context);
    }

    public void setDragLayer(ViewGroup dragLayer) {
        mDragLayer = dragLayer;
    }

    public ViewGroup getDragLayer() {
        return mDragLayer;
    }

    public void registerGestureCallBack(Workspace.GestureCallBack gestureCallBack) {
        if (gestureCallBack != null && !mGestureCallBacks.contains(gestureCallBack)) {
            mGestureCallBacks.add(gestureCallBack);
        }
    }

    public void unregisterGestureCallBack(Workspace.GestureCallBack gestureCallBack) {
        mGestureCallBacks.remove(gestureCallBack);
    }

    /** The view being dragged, or whose drop or return animation is still playing. */
    public DraggableView getCurDraggableView() {
        return mCurDraggableView;
    }

    /** True from the drag start until the finger is lifted. */
    public boolean isDragging() {
        return mCurDraggableView != null && mDragging;
    }

    /**
     * Makes source the current draggable view and dragView the view that follows the finger.
     * Only a finger that is down can start a drag; otherwise the view is released at once.
     */
    public void startDrag(View dragView, int[] viewLocation, int dragType, DragAnimation anim,
            DraggableView source, int[] dragRegionSize) {
        if (source == null || dragView == null) {
            return;
        }
        if (!mPointerDown || mCurDraggableView != null) {
            MyLog.w(PREFIX, "startDrag ignored, pointerDown:" + mPointerDown + " cur:" + mCurDraggableView);
            source.stopDragView();
            return;
        }

        mCurDraggableView = source;
        mDragView = dragView;
        mDragAnimation = anim;
        mDragType = dragType;
        copy(viewLocation, mViewLocation);
        copy(dragRegionSize, mDragRegionSize);
        mOffsetX = 0;
        mOffsetY = 0;
        mDragging = false;
        mDropping = false;
        mEndReported = false;
        source.resetDragPosition();

        MyLog.d(PREFIX, "startDrag: " + source + " type:" + dragType);
        notifyGestureChanged(GestureEvent.ACTION_TOUCH_DOWN, null);
    }

    /**
     * A click on source: plays its click animation, then releases the view and tells it that it
     * was clicked.
     */
    public void playClickAnimation(View dragView, int[] viewLocation, int dragType, DragAnimation anim,
            final DraggableView source, int[] dragRegionSize) {
        if (source == null) {
            return;
        }
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                source.stopDragView();
                source.onDragViewClicked();
            }
        };

        Bundle data = makeViewData(viewLocation, dragRegionSize, 0, 0);
        boolean played = anim != null && anim.playClickAnimation(dragView, listener, data);
        if (!played) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Ends the current drag without a drop, puts the view back at once and goes idle.
     */
    public void cancelDragging() {
        if (mCurDraggableView == null) {
            return;
        }
        MyLog.d(PREFIX, "cancelDragging: " + mCurDraggableView);
        if (mReturnAnimator != null) {
            ValueAnimator animator = mReturnAnimator;
            mReturnAnimator = null;
            animator.cancel();
        }
        mDragging = false;
        if (!mEndReported) {
            // A drop or a release already reported the end; a drag still held ends as no drop.
            notifyDragEnd(false);
        }
        if (mDragView != null) {
            mDragView.scrollTo(0, 0);
        }
        finishDrag();
    }

    /**
     * The drag layer's intercept: it takes the gesture from its children while a view is dragged
     * or dropping.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mCurDraggableView != null && (mDragging || mDropping);
    }

    /**
     * Every touch event of the drag layer, in its coordinates, before it goes to the children.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        mSpeedRecorder.addMovement(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch ends whatever the last one left behind.
                if (mCurDraggableView != null) {
                    if (mReturnAnimator != null) {
                        mReturnAnimator.end();
                    } else if (!mDropping) {
                        cancelDragging();
                    }
                }
                mPointerDown = true;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                mLastX = x;
                mLastY = y;
                if (mCurDraggableView != null && !mDropping && mReturnAnimator == null) {
                    onMove(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                mPointerDown = false;
                mLastX = x;
                mLastY = y;
                if (mCurDraggableView != null && !mDropping && mReturnAnimator == null) {
                    onMove(x, y);
                    endDrag(mDragging && isDrop());
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                mPointerDown = false;
                if (mCurDraggableView != null && !mDropping && mReturnAnimator == null) {
                    endDrag(false);
                }
                break;

            default:
                break;
        }

        return isDragging();
    }

    private void onMove(float x, float y) {
        int dx = (int) (x - mDownX);
        int dy = (int) (y - mDownY);
        if ((mDragType & DraggableView.DRAG_TYPE_HORIZONTAL) == 0) {
            dx = 0;
        }
        if ((mDragType & DraggableView.DRAG_TYPE_VERTICAL) == 0) {
            dy = 0;
        }

        if (!mDragging) {
            double distance = Math.hypot(dx, dy);
            if (distance <= mSpeedRecorder.getTouchSlop()) {
                return;
            }
            mDragging = true;
            MyLog.d(PREFIX, "drag start: " + mCurDraggableView);
            // The layer's parents must leave the gesture to the drag from here on.
            ViewParent parent = mDragLayer != null ? mDragLayer.getParent() : null;
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            notifyGestureChanged(GestureEvent.ACTION_DRAG_START, null);
        }

        mOffsetX = dx;
        mOffsetY = dy;
        if (mDragView != null) {
            // Moving the content by (dx, dy) means scrolling by the opposite amount.
            mDragView.scrollTo(-dx, -dy);
        }
    }

    /**
     * The distance the view was carried along its drag direction: for a view that may only move
     * up and down that is the upward travel, otherwise the straight distance.
     */
    private double getDragDistance() {
        if ((mDragType & DraggableView.DRAG_TYPE_HORIZONTAL) == 0) {
            return -mOffsetY;
        }
        if ((mDragType & DraggableView.DRAG_TYPE_VERTICAL) == 0) {
            return Math.abs(mOffsetX);
        }
        return Math.hypot(mOffsetX, mOffsetY);
    }

    /** The release speed along the drag direction, in px per second. */
    private double getDragSpeed() {
        double vx = mSpeedRecorder.getSpeedX();
        double vy = mSpeedRecorder.getSpeedY();
        if ((mDragType & DraggableView.DRAG_TYPE_HORIZONTAL) == 0) {
            return -vy;
        }
        if ((mDragType & DraggableView.DRAG_TYPE_VERTICAL) == 0) {
            return Math.abs(vx);
        }
        // Only the part of the speed that carries the view further away counts.
        double distance = Math.hypot(mOffsetX, mOffsetY);
        return distance > 0 ? (vx * mOffsetX + vy * mOffsetY) / distance : 0;
    }

    private boolean isDrop() {
        double distance = getDragDistance();
        int unlockDistance = mSpeedRecorder.getUnlockDistance();
        if (distance >= unlockDistance) {
            return true;
        }
        // A throw: a fast flick that already carried the view a good part of the way.
        return distance >= unlockDistance / 2 && getDragSpeed() >= mSpeedRecorder.getFlingSpeed();
    }

    private void endDrag(boolean drop) {
        MyLog.d(PREFIX, "endDrag drop:" + drop + " offset:" + mOffsetX + "," + mOffsetY);
        mDragging = false;

        if (drop) {
            mDropping = true;
            notifyDragEnd(true);
            if (mCurDraggableView == null) {
                // A listener cancelled the drag while it was told of the drop.
                return;
            }
            final DraggableView dropped = mCurDraggableView;
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                private boolean mDone = false;

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!mDone && mCurDraggableView == dropped) {
                        mDone = true;
                        finishDrag();
                    }
                }
            };
            Bundle data = makeViewData(mViewLocation, mDragRegionSize, mOffsetX, mOffsetY);
            boolean played = mDragAnimation != null && mDragAnimation.playDropAnimation(mDragView, listener, data);
            if (!played) {
                listener.onAnimationEnd(null);
            }
        } else {
            notifyDragEnd(false);
            if (mCurDraggableView == null) {
                return;
            }
            playReturnAnimation();
        }
    }

    /** Scrolls the view's content back from where the finger left it to its place. */
    private void playReturnAnimation() {
        if (mDragView == null || (mOffsetX == 0 && mOffsetY == 0)) {
            finishDrag();
            return;
        }
        final View view = mDragView;
        final int fromX = mOffsetX;
        final int fromY = mOffsetY;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(RETURN_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                view.scrollTo((int) (-fromX * f), (int) (-fromY * f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.scrollTo(0, 0);
                if (mReturnAnimator == animation) {
                    mReturnAnimator = null;
                    finishDrag();
                }
            }
        });
        mReturnAnimator = animator;
        animator.start();
    }

    /** Releases the current view and reports the controller idle. */
    private void finishDrag() {
        DraggableView view = mCurDraggableView;
        mDragging = false;
        mDropping = false;
        mOffsetX = 0;
        mOffsetY = 0;
        if (view == null) {
            return;
        }
        view.stopDragView();
        notifyGestureChanged(GestureEvent.ACTION_IDLE, null);
        mCurDraggableView = null;
        mDragView = null;
        mDragAnimation = null;
    }

    private void notifyDragEnd(boolean drop) {
        mEndReported = true;
        Bundle params = new Bundle();
        params.putBoolean(GestureEvent.KEY_IS_DROP, drop);
        notifyGestureChanged(GestureEvent.ACTION_DRAG_END, params);
    }

    private void notifyGestureChanged(int action, Bundle params) {
        DraggableView view = mCurDraggableView;
        GestureEvent event = new GestureEvent(action, mLastX, mLastY);
        // A copy, so that a callback may unregister itself while it is told.
        ArrayList<Workspace.GestureCallBack> callBacks = new ArrayList<Workspace.GestureCallBack>(mGestureCallBacks);
        for (Workspace.GestureCallBack callBack : callBacks) {
            callBack.onGestureChanged(view, event, params);
        }
    }

    private static Bundle makeViewData(int[] viewLocation, int[] regionSize, int offsetX, int offsetY) {
        int originalX = viewLocation != null && viewLocation.length > 0 ? viewLocation[0] : 0;
        int originalY = viewLocation != null && viewLocation.length > 1 ? viewLocation[1] : 0;
        Bundle data = new Bundle();
        data.putInt(DragAnimation.KEY_ORIGINAL_X, originalX);
        data.putInt(DragAnimation.KEY_ORIGINAL_Y, originalY);
        data.putInt(DragAnimation.KEY_DRAG_VIEW_LEFT, originalX + offsetX);
        data.putInt(DragAnimation.KEY_DRAG_VIEW_TOP, originalY + offsetY);
        data.putInt(DragAnimation.KEY_DRAG_VIEW_WIDTH, regionSize != null && regionSize.length > 0 ? regionSize[0] : 0);
        data.putInt(DragAnimation.KEY_DRAG_VIEW_HEIGHT, regionSize != null && regionSize.length > 1 ? regionSize[1] : 0);
        return data;
    }

    private static void copy(int[] from, int[] to) {
        for (int i = 0; i < to.length; i++) {
            to[i] = (from != null && i < from.length) ? from[i] : 0;
        }
    }
}
