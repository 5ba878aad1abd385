/*
 * Tracks whether its parent view group is visible and reports each change to registered listeners,
 * so others can follow that visibility without holding the parent. The parent is captured on
 * attach. The bouncer, set from outside, lets isNotificationFullMode tell when the parent is
 * hidden while the bouncer is not showing.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.keyguard.KeyguardBouncer;

import java.util.ArrayList;

public class EmptyKeyguardStatusView extends FrameLayout {

    private final String TAG = "EmptyKeyguardStatusView";

    /**
     * Starts true, so listeners registered before any parent change are told the parent is shown.
     */
    private boolean mParentViewVisible = true;
    private ViewGroup mParentView;
    private KeyguardBouncer mKeyguardBouncer;
    private ViewGroup mBFContainer;
    private View mMastHeadView;

    public EmptyKeyguardStatusView(Context context) {
        super(context);
    }

    public EmptyKeyguardStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyKeyguardStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ArrayList<onVisibilityChangedListener> mVisibilityListener = new ArrayList<onVisibilityChangedListener>();

    public static interface onVisibilityChangedListener {
        public void onVisibilityChanged(View v, boolean isShow);
    }

    /**
     * After adding, every listener in the list is called with the current state, so earlier
     * listeners are notified again on each registration; duplicates are not filtered.
     */
    public void RegisterVisibilityChangedListener(onVisibilityChangedListener listener) {
        mVisibilityListener.add(listener);
        if (mVisibilityListener != null) {
            for (int i = 0; i < mVisibilityListener.size(); ++i) {
                mVisibilityListener.get(i).onVisibilityChanged(this, mParentViewVisible);
            }
        }
    }

    /**
     * True only when the parent is GONE and the bouncer is not showing, and setKeyguardBouncer
     * must have been called once the view is attached. Before the first attach it returns false.
     */
    public boolean isNotificationFullMode() {
        boolean ret = false;
        if (mParentView != null) {
            Log.d(TAG, "isNotificationFullMode = " +
                    (ret = (mParentView.getVisibility() == View.GONE && !mKeyguardBouncer.isShowing())));
        }
        return ret;
    }

    @Override
    protected void onAttachedToWindow() {
        // The parent is captured here and is null before the first attach.
        mParentView = (ViewGroup) getParent();
        super.onAttachedToWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (mParentView != null) {
            // Only the parent's own changes update the flag and notify listeners; changes from
            // other ancestors are just passed to super.
            if (mParentView.equals(changedView)) {
                mParentViewVisible = visibility == View.VISIBLE;
                if (mVisibilityListener != null) {
                    for (int i = 0; i < mVisibilityListener.size(); ++i) {
                        mVisibilityListener.get(i).onVisibilityChanged(this, mParentViewVisible);
                    }
                }
            }
            super.onVisibilityChanged(changedView, visibility);
        }
    }

    /**
     * The container must be non-null; its htc_mast_head child is looked up and cached.
     */
    public void setBFContainer(ViewGroup view) {
        mBFContainer = view;
        mMastHeadView = mBFContainer.findViewById(R.id.htc_mast_head);
    }

    public void setKeyguardBouncer(KeyguardBouncer kb) {
        mKeyguardBouncer = kb;
    }
}
