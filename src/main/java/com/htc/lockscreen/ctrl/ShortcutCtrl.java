/*
 * Keeps lock-screen shortcut data current and tells listeners when it was refreshed. Launcher-bar,
 * external-app, theme and visibility broadcasts, and user switches, all call updateShortcuts,
 * which posts a message 300 ms later to a background handler. That handler refreshes SettingDB,
 * through a China Sense path or the DB cache, and then sends ACTION_SHORTCUT_UPDATE. mStarted
 * gates posting, so nothing is queued before onStartCtrl has set up contexts, handler and
 * receivers. isShortcutVisible combines SettingDB's flag with state read from LSState.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.htc.launcher.lib.theme.LauncherThemeUtil;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.setting.SettingDB;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

public class ShortcutCtrl extends BaseCtrl {
    public static final String ACTION_LAUNCHER_BAR_CHANGED = "com.htc.launcher.intent.LAUNCHER_BAR_CHANGED";
    public static final int ACTION_SHORTCUT_UPDATE = 1;
    private static final String LOG_PREFIX = "ShortcutCtrl";
    private static final int WHAT_ON_UPDATE_SHORTCUTS = 10001;
    Context mPluginContext;
    private boolean mStarted = false;
    Context mSysContext;
    private Handler mBGHandler;
    private BroadcastReceiver mReceiver;

    private class BGHandler extends Handler {
        public BGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ON_UPDATE_SHORTCUTS:
                    boolean forceUpdateAll;
                    // arg1 carries the force flag set by updateShortcuts: 1 forces, 0 does not.
                    if (msg.arg1 == 1) {
                        forceUpdateAll = true;
                    } else {
                        forceUpdateAll = false;
                    }
                    if (forceUpdateAll) {
                        // A forced refresh drops other queued update messages, since this run
                        // already rebuilds everything; three forced calls within 300 ms give one
                        // refresh.
                        MyUtil.removeMessage(ShortcutCtrl.this.mBGHandler, WHAT_ON_UPDATE_SHORTCUTS);
                    }
                    // China Sense builds use the plugin context; other builds refresh the DB cache
                    // with the system context and the force flag.
                    if (MyProjectSettings.isSupportChinaSenseFeature()) {
                        SettingDB.getInstance().updateChinaSenseShortcutInfo(ShortcutCtrl.this.mPluginContext);
                    } else {
                        SettingDB.getInstance().updateDBCache(ShortcutCtrl.this.mSysContext, forceUpdateAll);
                    }
                    ShortcutCtrl.this.sendAction(ACTION_SHORTCUT_UPDATE);
                    return;
                default:
                    return;
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        private MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and empty actions are ignored.
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    MyLog.i(ShortcutCtrl.LOG_PREFIX, "onReceive: " + action);
                    // The visibility-changed action and HtcThemeCtrl's theme actions arrive
                    // through the local broadcast manager. The others come from the system
                    // receiver registered for all users.
                    if (ShortcutCtrl.ACTION_LAUNCHER_BAR_CHANGED.equals(action)
                            || "com.htc.idlescreen.shortcut.visibility.changed".equals(action)
                            || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)
                            || Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                            || HtcThemeCtrl.ACTION_THEME_CHANGE.equals(action)
                            || HtcThemeCtrl.ACTION_HTC_THEME_FULL.equals(action)
                            || HtcThemeCtrl.ACTION_HTC_THEME_ICON_SET.equals(action)) {
                        MyLog.d(ShortcutCtrl.LOG_PREFIX, "onReceive bar change message");
                        // Every accepted broadcast asks for a forced refresh.
                        ShortcutCtrl.this.updateShortcuts(true);
                    }
                }
            }
        }
    }

    /**
     * Hidden when SettingDB's visibility is off, and in kid mode, device lock, emergency mode,
     * stuck network lock or power saving.
     */
    public boolean isShortcutVisible() {
        boolean isVisible = SettingDB.getInstance().isShortcutVisible();
        LSState state = LSState.getInstance();
        if (state != null) {
            boolean isPowerSaving = state.isPowerSaving();
            boolean isKidMode = state.isKidMode();
            boolean networkMode = false;
            // A stuck network-lock security mode is one of the hiding conditions.
            if (state.getCurrentSecurityMode() == KeyguardSecurityModel.SecurityMode.NetworkLockStuck) {
                networkMode = true;
            }
            boolean isDeviceLock = state.isDevicelock();
            boolean inEmergency = state.isEmergencyMode();
            MyLog.i(LOG_PREFIX, "isShortcutVisible: " + isVisible + " isdevicelock: " + isDeviceLock + " inEmergencyMode: " + inEmergency + " isPowerSaving:" + isPowerSaving);
            // Any single condition hides the shortcuts whatever SettingDB says; when LSState is
            // null only SettingDB's flag decides.
            if (isKidMode || isDeviceLock || inEmergency || networkMode || isPowerSaving) {
                return false;
            }
        }
        return isVisible;
    }

    @Override
    public void onStartCtrl() {
        this.mPluginContext = LSState.getInstance().getPluginContext();
        this.mSysContext = LSState.getInstance().getSystemUIContext();
        // With either context missing this returns before mStarted is set, so later
        // updateShortcuts calls do nothing and no receiver is registered.
        if (this.mPluginContext == null || this.mSysContext == null) {
            MyLog.w(LOG_PREFIX, "startCtrl - Context is NULL.");
            return;
        }
        if (MyProjectSettings.isSupportChinaSenseFeature()) {
            LauncherThemeUtil.initInstance(this.mPluginContext);
        }
        this.mStarted = true;
        Looper looper = LSState.getInstance().getNonUILooper();
        // A new handler is made on each start, but receivers are registered only while mReceiver
        // is null.
        this.mBGHandler = new BGHandler(looper);
        if (this.mReceiver == null) {
            this.mReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_LAUNCHER_BAR_CHANGED);
            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            filter.addAction(HtcThemeCtrl.ACTION_THEME_CHANGE);
            filter.addAction(HtcThemeCtrl.ACTION_HTC_THEME_FULL);
            filter.addAction(HtcThemeCtrl.ACTION_HTC_THEME_ICON_SET);
            // Registered for all users, and only senders holding the
            // "com.htc.permission.APP_DEFAULT" permission are delivered.
            ContextReflection.registerReceiverAsUser(this.mSysContext, this.mReceiver, UserHandleReflection.ALL, filter, "com.htc.permission.APP_DEFAULT", null);
            IntentFilter localFilter = new IntentFilter("com.htc.idlescreen.shortcut.visibility.changed");
            // HtcThemeCtrl sends the theme actions as local broadcasts.
            localFilter.addAction(HtcThemeCtrl.ACTION_THEME_CHANGE);
            localFilter.addAction(HtcThemeCtrl.ACTION_HTC_THEME_FULL);
            localFilter.addAction(HtcThemeCtrl.ACTION_HTC_THEME_ICON_SET);
            HtcLocalBroadcastManagerReflection.getInstance(this.mSysContext).registerReceiver(this.mReceiver, localFilter);
        }
        // Forced first load, so shortcuts are filled right after start.
        updateShortcuts(true);
    }

    @Override
    public void onStopCtrl() {
        // Clearing the flag first stops new posts; messages already queued still run.
        this.mStarted = false;
        if (!(this.mReceiver == null || this.mSysContext == null)) {
            // The receiver is removed from both the local manager and the system context, then
            // nulled so the next start registers it again.
            HtcLocalBroadcastManagerReflection.getInstance(this.mSysContext).unregisterReceiver(this.mReceiver);
            this.mSysContext.unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
        if (MyProjectSettings.isSupportChinaSenseFeature()) {
            LauncherThemeUtil.getInstance().destroy();
        }
    }

    /**
     * User switching and switch completion both force a refresh for the new user.
     */
    @Override
    public void onUserSwitchComplete(int userId) {
        super.onUserSwitchComplete(userId);
        updateShortcuts(true);
    }

    @Override
    public void onUserSwitching(int userId) {
        super.onUserSwitching(userId);
        updateShortcuts(true);
    }

    /**
     * Does nothing until started; each call posts its own message 300 ms later, and only a forced
     * message removes queued ones when it runs.
     */
    public void updateShortcuts(boolean force) {
        if (this.mStarted) {
            Message message = Message.obtain();
            message.what = WHAT_ON_UPDATE_SHORTCUTS;
            message.arg1 = force ? 1 : 0;
            MyUtil.sendMessage(this.mBGHandler, message, 300);
        }
    }
}
