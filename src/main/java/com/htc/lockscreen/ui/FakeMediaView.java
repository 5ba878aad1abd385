package com.htc.lockscreen.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.util.SystemUIRes;

/**
 * The footer's stand-in for the host's media (music cover) view, which lives in the host's part
 * of the keyguard window and is not the plug-in's to hold. It finds that view by its system UI
 * id name in the window's view tree and, before each frame, tells the view state manager when
 * the view's visibility changed, so the footer can make room for the music cover.
 */
public class FakeMediaView {
    private static final String PREFIX = "FakeMediaView";
    /** Name of the id the host gives its keyguard media view. */
    public static final String MEDIA_VIEW_ID_NAME = "keyguard_media_view";

    private final HtcKeyguardViewStateManager mViewStateManager;
    private View mMediaView;
    private int mLastVisibility = -1;

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            report();
            return true;
        }
    };

    public FakeMediaView(Context systemContext, View rootView, HtcKeyguardViewStateManager viewStateManager) {
        mViewStateManager = viewStateManager;

        int id = 0;
        if (systemContext != null) {
            id = SystemUIRes.getInstance(systemContext).getResourceId(MEDIA_VIEW_ID_NAME, "id");
        }
        if (rootView != null && id != 0) {
            mMediaView = rootView.findViewById(id);
        }
        MyLog.d(PREFIX, "media view: " + mMediaView);

        if (mMediaView != null) {
            mMediaView.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            report();
        }
    }

    /** The host's media view, or null when the window has none. */
    public View getMediaView() {
        return mMediaView;
    }

    /** Tells the view state manager the media view's visibility when it changed. */
    public void report() {
        if (mMediaView == null || mViewStateManager == null) {
            return;
        }
        int visibility = mMediaView.getVisibility();
        if (visibility != mLastVisibility) {
            mLastVisibility = visibility;
            mViewStateManager.onMediaVisibilityChanged(visibility);
        }
    }

    public void cleanUp() {
        if (mMediaView != null) {
            ViewTreeObserver observer = mMediaView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(mPreDrawListener);
            }
            mMediaView = null;
        }
    }
}
