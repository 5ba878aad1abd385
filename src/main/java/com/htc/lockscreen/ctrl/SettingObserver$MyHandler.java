/*
 * Runs queued messages on the looper it was built with: code 10001 runs querySetting, and any
 * other code is ignored.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SettingObserver$MyHandler extends Handler {
    final SettingObserver mSettingObserver;

    public SettingObserver$MyHandler(SettingObserver settingObserver, Looper looper) {
        super(looper);
        mSettingObserver = settingObserver;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 10001:
            mSettingObserver.querySetting();
            break;

        default:
            break;
        }
    }
}
