/*
 * Base layout for the draggable Sina info panels, splitting touch use from accessibility use. With
 * touch exploration off, a press marks the view as dragging and tells the listener a drag begins.
 * With touch exploration on, the press still marks dragging, but only a click reaches the
 * listener, as an accessibility click. The owner reads isDragging and clears it through
 * cancelDragging; subclasses set the log tag and register the click listener.
 */
package com.htc.lockscreen.ui.footer.sina;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

/**
 * Base view for the Sina wallpaper info views that can be dragged.
 */
public class SinaInfoDragView extends RelativeLayout implements View.OnClickListener {

    /**
     * Fetched once at construction, and null if LSState had no instance then.
     */
    protected LSState mLSState;
    protected Context mContext;

    /**
     * Set on press and cleared on release or cancel, or by cancelDragging.
     */
    protected boolean isDragging;

    private String TAG = "SinaInfoD";

    private SinaInfoDragListener mSinaInfoDragListener;

    public interface SinaInfoDragListener {
        public void onAccessibilityClick(View v);

        public void onBeginDrag(View v);
    }

    public SinaInfoDragView(Context context) {
        this(context, null, 0, 0);
    }

    public SinaInfoDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public SinaInfoDragView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SinaInfoDragView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mLSState = LSState.getInstance();
    }

    public void cancelDragging() {
        isDragging = false;
    }

    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only under touch exploration, because in that mode no drag is
        // started on press.
        if (MyUtil.isTouchExplorationEnabled()) {
            MyLog.i(TAG, "onClick");
            if (null != mSinaInfoDragListener) {
                mSinaInfoDragListener.onAccessibilityClick(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event != null ? event.getAction() : -1;
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            isDragging = true;
            // isDragging is set even under touch exploration; only the onBeginDrag call depends on
            // it.
            if (null != mSinaInfoDragListener && !MyUtil.isTouchExplorationEnabled()) {
                mSinaInfoDragListener.onBeginDrag(this);
            }
        } else if (action == android.view.MotionEvent.ACTION_CANCEL || action == android.view.MotionEvent.ACTION_UP) {
            isDragging = false;
        }
        // super handles click detection on release. The subclasses register this view as its own
        // click listener, so onClick runs then.
        return super.onTouchEvent(event);
    }

    public void setLogTag(String logTag) {
        TAG = logTag;
    }

    public void setSinaInfoDragListener(SinaInfoDragListener listener) {
        mSinaInfoDragListener = listener;
    }

    public void updateVisibility(int visibility) {
        // Only changes and logs when the visibility differs, so repeated calls with the same value
        // do nothing.
        if (getVisibility() != visibility) {
            MyLog.i(TAG, "updV: " + visibility);
            setVisibility(visibility);
        }
    }
}
