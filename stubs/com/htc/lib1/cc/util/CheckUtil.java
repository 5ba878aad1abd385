/*
 * Stand-in for the common-controls check helpers (com.htc.lib1.cc.util.CheckUtil), which no
 * registry serves. PopupBubbleWindow uses them to refuse missing window layout params and to move
 * its popup window without failing when the window has already gone.
 */
package com.htc.lib1.cc.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class CheckUtil {
    private static final String TAG = "CheckUtil";

    private CheckUtil() {
    }

    /** Throws IllegalArgumentException when no layout params are given. */
    public static void checkLayoutParams(WindowManager.LayoutParams p) {
        if (p == null) {
            throw new IllegalArgumentException("WindowManager.LayoutParams must not be null");
        }
    }

    /**
     * Updates the layout of a view that the window manager holds. A view that is not attached
     * (never added, or already removed) is left alone instead of making updateViewLayout throw.
     */
    public static void safeUpdateViewLayout(View view, ViewGroup.LayoutParams params, WindowManager wm) {
        if (view == null || params == null || wm == null) {
            Log.w(TAG, "safeUpdateViewLayout: view=" + view + ", params=" + params + ", wm=" + wm);
            return;
        }
        if (!view.isAttachedToWindow()) {
            Log.w(TAG, "safeUpdateViewLayout: view not attached " + view);
            return;
        }
        try {
            wm.updateViewLayout(view, params);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "safeUpdateViewLayout: " + e);
        }
    }
}
