/*
 * Content observer bound to one settings key. On each change it marks that key dirty, then cancels
 * the pending query message and posts it again with a 200 ms delay, so a burst of changes produces
 * a single querySetting pass.
 */
package com.htc.lockscreen.ctrl;

import android.database.ContentObserver;
import android.os.Handler;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

class SettingObserver$MyObserver extends ContentObserver {
    private String mKey = null;
    final SettingObserver mSettingObserver;

    public SettingObserver$MyObserver(SettingObserver settingObserver, Handler handler, String key) {
        super(handler);
        mSettingObserver = settingObserver;
        mKey = key;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        MyLog.i("SettingObserver","onChange");
        mSettingObserver.addDirty(mKey);
        MyUtil.removeMessage(mSettingObserver.mHandler, 10001);
        MyUtil.sendMessage(mSettingObserver.mHandler, 10001, 200);
    }
}
