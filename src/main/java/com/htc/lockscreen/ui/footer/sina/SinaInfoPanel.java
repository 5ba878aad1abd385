package com.htc.lockscreen.ui.footer.sina;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperContent;

/**
 * The Sina wallpaper info panel of the China footer (R.id.sina_wp_info_panel). It holds the
 * one-line sphere (SinaInfoSphere, the current wallpaper's title) and the full info view
 * (SinaInfoView, title, description and the play controls), which is hidden until the user opens
 * it.
 *
 * The sphere opens the info view when it is dragged into (or tapped inside) the info view's area;
 * released elsewhere it goes back. The info view closes when it is released inside its own area
 * (a tap or a pull down) and stays when it is pulled up out of it. With touch exploration on, a
 * tap on the sphere opens and a tap on the info view closes. The listener (the footer) is told
 * when a drag begins and ends, and hides or shows the shortcuts and lock icon to match.
 */
public class SinaInfoPanel extends FrameLayout implements SinaInfoDragView.SinaInfoDragListener {
    private static final String TAG = "SinaInfoP";

    private static final long SCROLL_DURATION = 300;

    public enum DragView {
        SINAINFOSPHERE, SINAINFOVIEW
    }

    public interface SinaInfoPanelListener {
        public void onAccessibilityClick(DragView view);

        public void onBeginDrag(DragView view);

        public void onEndDrag(DragView view, boolean isInSinaInfoViewArea);
    }

    private SinaInfoSphere mSphere;
    private SinaInfoView mInfoView;
    private SinaInfoPanelListener mListener;

    /** The view being dragged, null when no drag is going on. */
    private DragView mDragView = null;
    private float mDownY;
    private Animator mRunningAnimator;

    private SinaWallpaperContent mContent;
    private boolean mEnable = true;

    public SinaInfoPanel(Context context) {
        this(context, null, 0);
    }

    public SinaInfoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinaInfoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSphere = (SinaInfoSphere) findViewById(R.id.sina_wp_info_sphere);
        mInfoView = (SinaInfoView) findViewById(R.id.sina_wp_info_view);
        if (mSphere != null) {
            mSphere.setSinaInfoDragListener(this);
        }
        if (mInfoView != null) {
            mInfoView.setSinaInfoDragListener(this);
            mInfoView.setVisibility(View.INVISIBLE);
            mInfoView.setSinaWallpaperContent(null, false);
        }
        updateSphere();
    }

    public void setSinaInfoPanelListener(SinaInfoPanelListener listener) {
        mListener = listener;
    }

    private DragView toDragView(View v) {
        if (v != null && v == mSphere) {
            return DragView.SINAINFOSPHERE;
        } else if (v != null && v == mInfoView) {
            return DragView.SINAINFOVIEW;
        }
        return null;
    }

    private boolean isSinaInfoEnabled() {
        LSState lsState = LSState.getInstance();
        return mEnable && (lsState != null ? lsState.isSinaInfoVisiable() : false);
    }

    /** The sphere shows when the info is enabled and the info view is closed. */
    private void updateSphere() {
        if (mSphere != null) {
            mSphere.updateVisibility(isSinaInfoEnabled() && !isSinaInfoViewShowing()
                    ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void cancelAnimation() {
        if (mRunningAnimator != null && mRunningAnimator.isRunning()) {
            mRunningAnimator.cancel();
        }
        mRunningAnimator = null;
    }

    private void showInfoView() {
        cancelAnimation();
        if (mInfoView != null) {
            mInfoView.setTranslationY(0);
            mInfoView.updateVisibility(View.VISIBLE);
        }
        if (mSphere != null) {
            mSphere.setTranslationY(0);
        }
        updateSphere();
    }

    private void hideInfoView() {
        Animator animator = getSinaInfoViewScrollDownAnimation();
        if (animator != null) {
            animator.start();
        }
    }

    /** Puts a dragged view back where it rests. */
    private void settleBack(View view) {
        if (view != null && view.getTranslationY() != 0) {
            cancelAnimation();
            ObjectAnimator back = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);
            back.setDuration(SCROLL_DURATION);
            mRunningAnimator = back;
            back.start();
        }
    }

    /** Whether y (in this panel) lies in the area the info view takes when it is open. */
    private boolean isInSinaInfoViewArea(float y) {
        if (mInfoView == null) {
            return false;
        }
        return y >= mInfoView.getTop() && y <= mInfoView.getBottom();
    }

    private void endDrag(float y, boolean canceled) {
        DragView dragView = mDragView;
        mDragView = null;
        if (dragView == null) {
            return;
        }
        boolean inArea = !canceled && isInSinaInfoViewArea(y);
        MyLog.i(TAG, "endDrag: " + dragView + " inArea: " + inArea);
        if (dragView == DragView.SINAINFOSPHERE) {
            if (mSphere != null) {
                mSphere.cancelDragging();
            }
            if (inArea) {
                showInfoView();
            } else {
                settleBack(mSphere);
            }
        } else {
            if (mInfoView != null) {
                mInfoView.cancelDragging();
            }
            if (inArea) {
                hideInfoView();
            } else {
                settleBack(mInfoView);
            }
        }
        if (mListener != null) {
            mListener.onEndDrag(dragView, inArea);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (mDragView != null && ev != null) {
            View dragged = mDragView == DragView.SINAINFOSPHERE ? mSphere : mInfoView;
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    float dy = ev.getY() - mDownY;
                    // The info view only follows a pull down; the sphere follows the finger.
                    dragged.setTranslationY(mDragView == DragView.SINAINFOVIEW ? Math.max(0, dy) : dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag(ev.getY(), false);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(ev.getY(), true);
                break;
            default:
                break;
            }
            return true;
        }
        return handled;
    }

    @Override
    public void onAccessibilityClick(View v) {
        DragView dragView = toDragView(v);
        if (dragView == DragView.SINAINFOSPHERE) {
            showInfoView();
        } else if (dragView == DragView.SINAINFOVIEW) {
            hideInfoView();
        }
        if (dragView != null && mListener != null) {
            mListener.onAccessibilityClick(dragView);
        }
    }

    @Override
    public void onBeginDrag(View v) {
        DragView dragView = toDragView(v);
        if (dragView == null) {
            return;
        }
        cancelAnimation();
        mDragView = dragView;
        MyLog.i(TAG, "beginDrag: " + dragView);
        if (mListener != null) {
            mListener.onBeginDrag(dragView);
        }
    }

    /**
     * The footer hides the panel with the shortcuts when they fade out, which a drag of the sphere
     * starts; while the user holds the sphere or reads the info view the panel stays. The sphere
     * follows whether the info may show now.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE && (mDragView != null || isSinaInfoViewShowing()) && isSinaInfoEnabled()) {
            return;
        }
        super.setVisibility(visibility);
        updateSphere();
    }

    /** The info view is open (visible). */
    public boolean isSinaInfoViewShowing() {
        return mInfoView != null && mInfoView.getVisibility() == View.VISIBLE;
    }

    /** The panel holds the current gesture: a drag, or a press on one of the info view's buttons. */
    public boolean needToInterceptTouchEvent() {
        return mDragView != null
                || (mSphere != null && mSphere.isDragging())
                || (mInfoView != null && mInfoView.interceptTouchEvent());
    }

    /**
     * The info view slides down out of sight and is closed at the end, and the sphere comes back.
     * Null when the info view is not open.
     */
    public Animator getSinaInfoViewScrollDownAnimation() {
        if (!isSinaInfoViewShowing()) {
            return null;
        }
        cancelAnimation();
        float distance = mInfoView.getHeight() > 0 ? mInfoView.getHeight() : getHeight();
        ObjectAnimator scrollDown = ObjectAnimator.ofFloat(mInfoView, "translationY",
                mInfoView.getTranslationY(), distance);
        scrollDown.setDuration(SCROLL_DURATION);
        scrollDown.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    mInfoView.updateVisibility(View.INVISIBLE);
                    mInfoView.setTranslationY(0);
                    updateSphere();
                }
            }
        });
        mRunningAnimator = scrollDown;
        return scrollDown;
    }

    /** Back to rest: no drag, no animation, the info view closed, the sphere as the settings say. */
    public void resetViewStatus() {
        cancelAnimation();
        mDragView = null;
        if (mSphere != null) {
            mSphere.cancelDragging();
            mSphere.setTranslationY(0);
        }
        if (mInfoView != null) {
            mInfoView.cancelDragging();
            mInfoView.setTranslationY(0);
            mInfoView.updateVisibility(View.INVISIBLE);
        }
        updateSphere();
    }

    /**
     * The Sina wallpaper was turned on or off, or its play style changed (autoPlay); the info
     * view's controls are drawn again for it.
     */
    public void onSinaSettingsChanged(boolean enableSinaWp, boolean autoPlay) {
        MyLog.i(TAG, "onSinaSettingsChanged: " + enableSinaWp + ", " + autoPlay);
        mEnable = enableSinaWp;
        if (!enableSinaWp) {
            resetViewStatus();
        } else {
            updateSphere();
        }
        if (mInfoView != null) {
            mInfoView.setSinaWallpaperContent(mContent, isSinaInfoViewShowing());
        }
    }

    /** The shown wallpaper changed: the sphere's title and the info view follow it. */
    public void onSinaWallpaperChanged(SinaWallpaperContent content) {
        mContent = content;
        if (mSphere != null) {
            String title = content != null ? content.getTitle() : null;
            if (TextUtils.isEmpty(title)) {
                Resources res = getContext().getResources();
                title = res.getString(R.string.htc_lockscreen_sina_wallpaper_info_default_title);
            }
            mSphere.setTitle(title);
        }
        if (mInfoView != null) {
            mInfoView.setSinaWallpaperContent(content, isSinaInfoViewShowing());
        }
        updateSphere();
    }

    public SinaWallpaperContent getSinaWallpaperContent() {
        return mContent;
    }
}
