package com.htc.lockscreen.drag;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.UnLockAnimation;

/**
 * A view the user can drag (a footer shortcut, a tile). While attached it binds itself to the
 * keyguard's Workspace, which gives it an action listener; a finger down then asks for a drag
 * (ACTION_DRAG) and a click asks for the click animation (ACTION_CLICK). The DragController moves
 * the view returned by startDragView and decides whether the drag ends in a drop.
 */
public class DraggableView extends RelativeLayout {
    private static final String PREFIX = "DraggableView";

    /** Action asking the listener to start a drag of this view. */
    public static final int ACTION_DRAG = 1003;
    /** Action asking the listener to play the click animation, then onDragViewClicked. */
    public static final int ACTION_CLICK = 1004;

    /** Drag type bits: the view may move up and down, left and right, or both (3). */
    public static final int DRAG_TYPE_VERTICAL = 1;
    public static final int DRAG_TYPE_HORIZONTAL = 2;

    private static final int UNLOCK_ANIMATION_DURATION = 300;
    private static final float UNLOCK_ANIMATION_FACTOR = 1.5f;

    private int mDragType = DRAG_TYPE_VERTICAL | DRAG_TYPE_HORIZONTAL;
    private DragAnimation mDragAnimation;
    private doActionListener mActionListener;
    private boolean mDragging = false;
    private Workspace mWorkspace;

    public DraggableView(Context context) {
        super(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragType(int dragType) {
        mDragType = dragType;
    }

    public int getDragType() {
        return mDragType;
    }

    public void setDragAnimation(DragAnimation dragAnimation) {
        mDragAnimation = dragAnimation;
    }

    public DragAnimation getDragAnimation() {
        return mDragAnimation;
    }

    public void setActionListener(doActionListener listener) {
        mActionListener = listener;
    }

    public doActionListener getActionListener() {
        return mActionListener;
    }

    /** Whether dropping this view unlocks the keyguard; none by default. */
    public boolean isUnlockWhenDrop() {
        return false;
    }

    /** Whether dropping this view launches an app; none by default. */
    public boolean isLaunchApp() {
        return false;
    }

    /** How long the unlock waits for the launched app, in ms; 0 takes the default delay. */
    public long getLaunchDelayTime() {
        return 0;
    }

    /** Whether the keyguard plays its unlock animation when this view is dropped. */
    public boolean isPlayUnlockAnimation() {
        return true;
    }

    /** Called when a click on this view finished its click animation. */
    public void onDragViewClicked() {
    }

    /**
     * Marks the view as dragged and returns the view the controller moves, the view itself.
     */
    public synchronized View startDragView() {
        mDragging = true;
        return this;
    }

    /** Ends the dragged state that startDragView set. */
    public synchronized void stopDragView() {
        mDragging = false;
    }

    public synchronized boolean isDragging() {
        return mDragging;
    }

    /**
     * Puts the view back where and as it was before a drag moved it or a drop faded it.
     */
    public void resetDragPosition() {
        scrollTo(0, 0);
        setAlpha(1f);
    }

    /**
     * The unlock animation of a view that is not the one dropped: it slides down out of the
     * footer. A hidden view plays nothing.
     */
    public void playUnlockAnimation() {
        if (getVisibility() == View.VISIBLE && getParent() != null) {
            new UnLockAnimation().playUnlockAnimation(this, 0, getHeight(), UNLOCK_ANIMATION_DURATION,
                    UNLOCK_ANIMATION_FACTOR);
        }
    }

    private boolean sendAction(int action) {
        doActionListener listener = mActionListener;
        if (listener == null) {
            return false;
        }
        MyLog.d(PREFIX, "sendAction: " + action + " " + this);
        listener.doAction(this, action, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dragRequested = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()
                && getVisibility() == View.VISIBLE) {
            dragRequested = sendAction(ACTION_DRAG);
        }
        boolean handled = super.onTouchEvent(event);
        // Once a drag was asked for, the rest of the gesture must keep coming here.
        return handled || dragRequested;
    }

    /**
     * A click (a tap, or an accessibility click) goes through the listener so that the click
     * animation plays first; without a listener the view clicks as any view does.
     */
    @Override
    public boolean performClick() {
        if (sendAction(ACTION_CLICK)) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        }
        return super.performClick();
    }

    private Workspace findWorkspace() {
        HtcKeyguardViewStateManager manager = MyUtil.getKeyguardViewStateManager();
        return manager != null ? manager.getWorkspace() : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetDragPosition();
        mWorkspace = findWorkspace();
        if (mWorkspace != null) {
            mWorkspace.bindDragView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWorkspace != null) {
            mWorkspace.unbindDragView(this);
            mWorkspace = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A drop leaves the view moved and faded while the keyguard goes away; it is put back
        // when the keyguard window shows again, unless a drag is under way.
        if (visibility == View.VISIBLE && !isDragging()) {
            resetDragPosition();
        }
    }

    /**
     * Receives the actions a draggable view asks for (ACTION_DRAG, ACTION_CLICK).
     */
    public interface doActionListener {
        Bundle doAction(DraggableView draggableView, int action, Bundle bundle);
    }
}
