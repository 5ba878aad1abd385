/*
 * Stand-in for the host framework's StatusBarManagerWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/StatusBarManagerReflection) to keep the status bar from expanding over a
 * secure lock screen; here it hands the flags to the platform's status bar manager.
 */
package com.htc.lockscreen.framework.wrapper;

import android.app.StatusBarManager;
import android.content.Context;

public class StatusBarManagerWrapper {
    public static final int DISABLE_NONE = StatusBarManager.DISABLE_NONE;
    public static final int DISABLE_RECENT = StatusBarManager.DISABLE_RECENT;
    public static final int DISABLE_EXPAND = StatusBarManager.DISABLE_EXPAND;
    public static final int DISABLE_NOTIFICATION_TICKER = StatusBarManager.DISABLE_NOTIFICATION_TICKER;
    public static final int DISABLE_SEARCH = StatusBarManager.DISABLE_SEARCH;
    public static final int DISABLE_HOME = StatusBarManager.DISABLE_HOME;

    private final StatusBarManager mStatusBarManager;

    public StatusBarManagerWrapper(Context context) {
        mStatusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
    }

    public void disable(int flags) {
        mStatusBarManager.disable(flags);
    }
}
