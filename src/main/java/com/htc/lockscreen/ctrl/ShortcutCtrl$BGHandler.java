/*
 * Runs shortcut refreshes on the looper it was given. For code 10001 with arg1 equal to 1, it
 * first removes every other pending refresh, so a burst of requests is served by whichever comes
 * due first. It then rebuilds either the China Sense shortcut info or the general shortcut cache,
 * depending on project support, and sends ACTION_SHORTCUT_UPDATE.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreen.setting.SettingDB;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;

class ShortcutCtrl$BGHandler extends Handler {
    final ShortcutCtrl mShortcutCtrl;

    public ShortcutCtrl$BGHandler(ShortcutCtrl shortcutCtrl, Looper looper) {
        super(looper);
        mShortcutCtrl = shortcutCtrl;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 10001:
            boolean removeOldMessage = false;
            if (msg.arg1 == 1) {
                removeOldMessage = true;
            }
            if (removeOldMessage) {
                MyUtil.removeMessage(this, 10001);
            }

            if (MyProjectSettings.isSupportChinaSenseFeature()) {
                SettingDB.getInstance().updateChinaSenseShortcutInfo(mShortcutCtrl.mPluginContext);
            } else {
                SettingDB.getInstance().updateDBCache(mShortcutCtrl.mSysContext, removeOldMessage);
            }

            mShortcutCtrl.sendAction(com.htc.lockscreen.ctrl.ShortcutCtrl.ACTION_SHORTCUT_UPDATE);
            break;

        default:
            break;
        }
    }
}
