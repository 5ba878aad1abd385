/*
 * A one-line drag panel that shows a title string. Its visibility is decided once, after
 * inflation, from LSState's sina-info flag, and hiding uses INVISIBLE so the panel keeps its
 * layout space. The title string is stored for accessibility whether or not the text view exists
 * yet.
 */
package com.htc.lockscreen.ui.footer.sina;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.htc.lockscreen.R;

/**
 * SinaInfoSphere.java <br>
 * SinaInfoSphere : <br>
 * This view only show one line title, use to show some information for Sina Wallpaper.
 */

public class SinaInfoSphere extends SinaInfoDragView {
    private static final String TAG = "SinaInfoS";

    private TextView mTitle;

    private String mStrTitle;

    public SinaInfoSphere(Context context) {
        this(context, null, 0, 0);
    }

    public SinaInfoSphere(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public SinaInfoSphere(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SinaInfoSphere(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    private void init() {
        // Registers the base class's onClick, so that accessibility clicks reach the drag
        // listener, and gives the base class this panel's log tag.
        setOnClickListener(this);
        setLogTag(TAG);
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.sina_wp_info_text);
    }

    /**
     * @return
     *         Whether sina info set visiable.
     */
    private boolean needToShow() {
        // With no LSState instance, this returns false and the sphere is hidden.
        return (null != mLSState) ? mLSState.isSinaInfoVisiable() : false;
    }

    private void updateVisibility() {
        updateVisibility(needToShow() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        int eventType = (null == event) ? -1 : event.getEventType();
        // On hover-enter or accessibility focus, adds the title, a comma and the tap hint; an
        // empty title leaves only the hint. The method returns true for every event without
        // calling super.
        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            StringBuffer txt = new StringBuffer(100);
            if (!TextUtils.isEmpty(mStrTitle)) {
                txt.append(mStrTitle).append(", ");
            }
            txt.append(getContext().getResources().getString(R.string.accessibility_tap_activate_program));
            event.getText().add(txt);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // Visibility is set here only. Later changes to the LSState flag take effect only if the
        // owner calls updateVisibility(int).
        updateVisibility();
    }

    public void setTitle(String strTitle) {
        // Kept even when the TextView is missing, for example before inflation, so the
        // accessibility text still has it. initView does not copy it into the TextView afterwards.
        mStrTitle = strTitle;
        if (null != mTitle) {
            mTitle.setText(strTitle);
        }
    }
}
