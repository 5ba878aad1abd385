/*
 * Turns the broadcasts that ShortcutCtrl registers for into shortcut refreshes.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.htc.lockscreen.debug.MyLog;

class ShortcutCtrl$MyReceiver extends BroadcastReceiver {
    final ShortcutCtrl mShortcutCtrl;

    ShortcutCtrl$MyReceiver(ShortcutCtrl shortcutctrl) {
        super();
        mShortcutCtrl = shortcutctrl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Null intents and intents with an empty action are ignored. The action is checked
            // again against the same seven actions used in the filter, and any match requests a
            // refresh that drops older pending ones.
            if (!TextUtils.isEmpty(action)) {
                MyLog.i("ShortcutCtrl", "onReceive: " + action);
                // These external-application strings are the same actions as the Intent constants
                // used when registering, so both lists match.
                if (com.htc.lockscreen.ctrl.ShortcutCtrl.ACTION_LAUNCHER_BAR_CHANGED.equals(action)
                        || "com.htc.idlescreen.shortcut.visibility.changed".equals(action)
                        || "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE"
                                .equals(action)
                        || "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE"
                                .equals(action)
                        || "com.htc.lockscreen.action_theme_change".equals(action)
                        || "com.htc.lockscreen.htc_theme_full".equals(action)
                        || "com.htc.lockscreen.htc_theme_icon_set".equals(action)) {
                    MyLog.d("ShortcutCtrl", "onReceive bar change message");
                    mShortcutCtrl.updateShortcuts(true);
                }
            }
        }
    }
}
