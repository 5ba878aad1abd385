/*
 * Runs the home-app recheck requested by refreshMode on the non-UI looper, and queues a UI report
 * only when the kid or Prism classification actually changed.
 */
package com.htc.lockscreen.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreen.debug.MyLog;

class LSModeBgHandler extends Handler {
    final LSModeMonitor monitor;
    public LSModeBgHandler(LSModeMonitor monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch(msg.what) {
            // 2000 is the monitor's home-check message code.
            case LSModeMonitor.WHAT_ON_BG_CHECK_HOME:
                // Snapshot taken before the recheck so the comparison below can see a change.
                // Car-mode broadcasts already queue a report that may run before this check ends;
                // this second report carries the updated flags.
                boolean lastKid = monitor.mInKid;
                boolean lastPrism = monitor.mInPrism;
                monitor.checkCurrentHomeApp();
                MyLog.i("LSModeMonitor", "refreshMode inKid:"+monitor.mInKid+" inPrism:" + monitor.mInPrism + " mInAutoMotive:" + monitor.mInAutoMotive + " mInDock:" + monitor.mInDock);
                if (monitor.mInKid != lastKid || monitor.mInPrism != lastPrism) {
                    MyUtil.removeMessage(monitor.mUIHandler, LSModeMonitor.WHAT_UI_MODE_CHANGED);
                    MyUtil.sendMessage(monitor.mUIHandler, LSModeMonitor.WHAT_UI_MODE_CHANGED);
                }
                break;
            }
        }
    }
}
