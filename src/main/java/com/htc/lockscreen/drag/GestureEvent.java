package com.htc.lockscreen.drag;

/**
 * One step of a drag gesture as the DragController reports it to the Workspace.GestureCallBack
 * listeners. The action values are bit flags so a listener can keep them as a drag state:
 * touch down, drag start, drag end and idle.
 */
public class GestureEvent {
    /** A finger went down on a draggable view and the controller took it as the drag source. */
    public static final int ACTION_TOUCH_DOWN = 1;
    /** The finger moved past the touch slop in a direction the drag type allows. */
    public static final int ACTION_DRAG_START = 2;
    /** The finger was lifted or the drag was cancelled; the params say whether it was a drop. */
    public static final int ACTION_DRAG_END = 4;
    /** The gesture and its drop or return animation are over; no view is being dragged. */
    public static final int ACTION_IDLE = 8;

    /** Bundle key of the drag end params: true when the view was dropped. */
    public static final String KEY_IS_DROP = "isDrop";

    public int action;
    /** Touch position in the drag layer's coordinates when the event was made. */
    public float x;
    public float y;

    public GestureEvent(int action) {
        this(action, 0f, 0f);
    }

    public GestureEvent(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "GestureEvent{action=" + action + ", x=" + x + ", y=" + y + "}";
    }
}
