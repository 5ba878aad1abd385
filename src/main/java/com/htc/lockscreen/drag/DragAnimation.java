package com.htc.lockscreen.drag;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

/**
 * Animations a draggable view plays for a click and for a drop. Each returns true when it
 * started an animation and will report its end to the listener, false when nothing was played
 * (the caller then goes on at once).
 */
public interface DragAnimation {
    /**
     * Bundle keys of the drop data, in the drag layer's window coordinates: where the view was
     * when the drag began, where it is now and its size.
     */
    public static final String KEY_ORIGINAL_X = "OriginalX";
    public static final String KEY_ORIGINAL_Y = "OriginalY";
    public static final String KEY_DRAG_VIEW_LEFT = "DragViewLeft";
    public static final String KEY_DRAG_VIEW_TOP = "DragViewTop";
    public static final String KEY_DRAG_VIEW_WIDTH = "DragViewWidth";
    public static final String KEY_DRAG_VIEW_HEIGHT = "DragViewHeight";

    boolean playClickAnimation(View targetView, Animation.AnimationListener listener, Bundle data);

    boolean playDropAnimation(View view, Animation.AnimationListener listener, Bundle data);
}
