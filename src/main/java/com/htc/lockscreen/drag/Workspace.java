package com.htc.lockscreen.drag;

import android.os.Bundle;

/**
 * The place where draggable views live: views bind themselves to it to get their action
 * listener, and listeners register with it to follow the drag gestures.
 */
public interface Workspace {

    void bindDragView(DraggableView draggableView);

    void unbindDragView(DraggableView draggableView);

    void registerGestureCallBack(GestureCallBack gestureCallBack);

    void unregisterGestureCallBack(GestureCallBack gestureCallBack);

    /**
     * Told of every gesture step of the view being dragged. toParams carries the step's extras,
     * e.g. GestureEvent.KEY_IS_DROP on a drag end.
     */
    public interface GestureCallBack {
        Bundle onGestureChanged(DraggableView draggable, GestureEvent gestureEvent, Bundle toParams);
    }
}
