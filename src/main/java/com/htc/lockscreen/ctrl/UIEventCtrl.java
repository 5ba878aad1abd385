/*
 * Tracks battery level, charger state, dock state and a pending restore request, and turns them
 * into actions and battery callbacks for the rest of the lock screen. Two broadcast receivers are
 * registered on the system UI context. Battery broadcasts are copied into a Bundle and passed to a
 * handler on the non-UI looper, which runs handleBatteryUpdate; that method may wake the screen,
 * updates the shared fields, then posts to the UI handler, which calls sendAction and the
 * registered callbacks. onStartCtrl must run first, because it supplies the context and background
 * handler that registration and battery delivery depend on.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;

import java.util.ArrayList;

public class UIEventCtrl extends BaseCtrl {
    /**
     * Action codes passed to sendAction; ACTION_BATTERY_UPDATE has the same value as
     * WHAT_UI_BATTERY, but one is an action code and the other a handler message code.
     */
    public static final int ACTION_BATTERY_UPDATE = 2001;
    public static final int ACTION_LS_RESTORE = 2013;
    public static final int ACTION_SCREEN_OFF = 1555;
    /**
     * EXTRA_PLUGGED value treated as a third charging source beside the AC and USB constants.
     */
    private static final int BATTERY_PLUGGED_WIRELESS = 4;
    /**
     * isBatteryLow uses a strict less-than, so level 10 is low and level 11 is not.
     */
    private static final int LOW_BATTERY_THRESHOLD = 11;
    /**
     * Delay in milliseconds before the UI handler clears the MTP hint.
     */
    private static final int MTP_TIMEOUT_VALUE = 5000;
    /**
     * isBatteryMode compares with less-or-equal, so level 8 counts and level 9 does not.
     */
    private static final int NORMAL_LOW_BATTERY = 8;
    private static final String PREFIX = "UIEventCtrl";
    private static final int VERY_LOW_BATTERY = 4;
    private static final int WHAT_ON_BATTERY = 1001;
    private static final int WHAT_UI_BATTERY = 2001;
    private static final int WHAT_UI_MTP_TIMEOUT = 2002;
    private int mBatteryLevel;
    private int mBatteryPluggedType;
    private ArrayList<BatteryCallback> mBatteryCallback = new ArrayList<>();
    /**
     * Blocks isBatteryMode while true; handleBatteryUpdate resets it to false whenever the plugged
     * state flips.
     */
    private boolean mBatteryDismissed;
    private BGHandler mBGHandler = null;
    private boolean mDevicePluggedIn;
    private boolean mIsMTPShow;
    private LSState mLSState;
    private boolean mNeed2Restore;
    private ReceiverDefaultPermission mReceiverWithDefault = null;
    private Context mSysContext;
    private UIEventCtrl.UIHandler mUIHandler;
    /**
     * Last EXTRA_DOCK_STATE received from a dock broadcast; 0 is the undocked state.
     */
    private int mUIModeType;
    private MyEvent4ShowReceiver mReceiver;

    public UIEventCtrl() {
        this.mUIHandler = new UIEventCtrl.UIHandler();
        this.mBatteryDismissed = false;
        // Starts at 100 so nothing reads as low before registerReceiver reads the sticky battery
        // broadcast.
        this.mBatteryLevel = 100;
        this.mReceiver = null;
        this.mIsMTPShow = false;
        this.mUIModeType = 0;
        this.mNeed2Restore = false;
    }

    /**
     * Runs on the background looper. powerNotifyWakeUp is called before the fields are updated, so
     * it compares the new plug state against the previous mDevicePluggedIn.
     */
    private void handleBatteryUpdate(int status, int plugged, int level) {
        boolean pluggedIn = isPluggedIn(plugged);
        powerNotifyWakeUp(pluggedIn, plugged, level);
        // A change of charger state, in either direction, clears any dismissal so battery mode can
        // show again.
        if (this.mDevicePluggedIn != pluggedIn) {
            this.mBatteryDismissed = false;
        }

        this.mBatteryLevel = level;
        this.mDevicePluggedIn = pluggedIn;
        this.mBatteryPluggedType = plugged;
        // Removing before sending merges a burst of battery broadcasts into one pending UI
        // refresh.
        MyUtil.removeMessage(this.mUIHandler, WHAT_UI_BATTERY);
        MyUtil.sendMessage(this.mUIHandler, WHAT_UI_BATTERY);
    }

    private boolean isBatteryLow() {
        return this.mBatteryLevel < LOW_BATTERY_THRESHOLD;
    }

    private static boolean isPluggedIn(int plugged) {
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged
                == BATTERY_PLUGGED_WIRELESS;
    }

    /**
     * Does nothing until mLSState is set. If isTurnOnScreenByACPower is false, only an
     * unplugged-to-plugged change asks for a wake; otherwise any change of plug state does.
     * Example: the screen is off and the device sits in a desk dock; plugging in leaves
     * bCheckDockMode true, so pokeWakeLock is skipped, while unplugging sets pluggedIn false and
     * the screen is woken.
     */
    private void powerNotifyWakeUp(boolean pluggedIn, int plugged, int level) {
        boolean bCheckDockMode = true;
        if (this.mLSState != null) {
            boolean bNeedWakeUp;
            if (!MyProjectSettings.isTurnOnScreenByACPower()) {
                if (!this.mDevicePluggedIn && pluggedIn) {
                    bNeedWakeUp = true;
                } else {
                    bNeedWakeUp = false;
                }
            } else if (this.mDevicePluggedIn != pluggedIn) {
                bNeedWakeUp = true;
            } else {
                bNeedWakeUp = false;
            }

            // The MTP hint only applies to a fresh USB connection while mLSState reports secure.
            boolean bShowMTPHint = false;
            if (!this.mDevicePluggedIn && pluggedIn && this.mLSState.isSecure()
                    && plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                bShowMTPHint = true;
            }

            boolean bScreenOff = !MyUtil.isScreenOn(this.mSysContext);
            MyLog.i(PREFIX, "powerNotifyWakeUp plugged:" + pluggedIn + " mDevicePluggedIn:" + this.mDevicePluggedIn
                    + " type:" + plugged + " mBatteryPluggedType:" + this.mBatteryPluggedType + " level:" + level
                    + " screenOff:" + bScreenOff + " wakeupCondition:" + bNeedWakeUp + " showMTPHint:" +
                    bShowMTPHint);
            // Neither the wake nor the MTP hint is touched while the screen is on.
            if (bScreenOff) {
                if (bNeedWakeUp) {
                    // Skip waking the screen when plugged in while sitting in a desk dock
                    if (!pluggedIn || this.mUIModeType != Intent.EXTRA_DOCK_STATE_DESK) {
                        bCheckDockMode = false;
                    }

                    MyLog.i(PREFIX, "onLSStateBatteryChanged wakeup bCheckDockMode:" + bCheckDockMode);
                    if (!bCheckDockMode) {
                        mLSState.pokeWakeLock();
                    }
                }

                // Runs whenever the screen is off, so a non-USB battery event also clears an
                // earlier hint.
                setShowMTP(bShowMTPHint);
                if (bShowMTPHint) {
                    // Each new USB connection restarts the five-second timeout.
                    MyUtil.removeMessage(this.mUIHandler, WHAT_UI_MTP_TIMEOUT);
                    MyUtil.sendMessage(this.mUIHandler, WHAT_UI_MTP_TIMEOUT, MTP_TIMEOUT_VALUE);
                }
            }
        }
    }

    /**
     * Guarded by the null checks, so repeated calls register each receiver at most once. The
     * battery filter is registered alone so that the returned sticky intent seeds level and plug
     * state. A missing plugged extra reads as -1, which isPluggedIn treats as unplugged.
     */
    private void registerReceiver() {
        synchronized (this) {
            if (this.mReceiver == null && this.mSysContext != null) {
                this.mReceiver = new MyEvent4ShowReceiver();
                IntentFilter recvIntent = new IntentFilter();
                recvIntent.addAction(Intent.ACTION_BATTERY_CHANGED);
                Intent status = this.mSysContext.registerReceiver(this.mReceiver, recvIntent);
                if (status != null) {
                    this.mBatteryLevel = status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    this.mBatteryPluggedType = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    this.mDevicePluggedIn = isPluggedIn(this.mBatteryPluggedType);
                    MyLog.i(PREFIX, "registerReceiver mDevicePluggedIn:" + this.mDevicePluggedIn);
                }

                recvIntent = new IntentFilter();
                recvIntent.addAction(Intent.ACTION_SCREEN_OFF);
                recvIntent.addAction(Intent.ACTION_DOCK_EVENT);
                this.mSysContext.registerReceiver(this.mReceiver, recvIntent);
            }

            // The restore broadcast is only delivered from senders that hold the named permission.
            if (this.mReceiverWithDefault == null && this.mSysContext != null) {
                this.mReceiverWithDefault = new UIEventCtrl.ReceiverDefaultPermission();
                IntentFilter recvIntent1 = new IntentFilter();
                recvIntent1.addAction("com.htc.lockscreen.LS_RESTORE");
                this.mSysContext.registerReceiver(this.mReceiverWithDefault, recvIntent1, "com.htc.permission" +
                        ".APP_DEFAULT", null);
            }

        }
    }

    private void unregisterReceiver() {
        synchronized (this) {
            // Drops queued battery messages so a stale update does not run after the receivers are
            // gone.
            MyUtil.removeMessage(this.mBGHandler, WHAT_ON_BATTERY);
            if (this.mReceiver != null && this.mSysContext != null) {
                this.mSysContext.unregisterReceiver(this.mReceiver);
                this.mReceiver = null;
            }

            if (this.mReceiverWithDefault != null && this.mSysContext != null) {
                this.mSysContext.unregisterReceiver(this.mReceiverWithDefault);
                this.mReceiverWithDefault = null;
            }

        }
    }

    /**
     * Runs on the UI handler. Every non-null callback gets the same values, with showBatteryInfo
     * taken from shouldShowBatteryInfo.
     */
    private void updateUIForBatteryInfo() {
        this.sendAction(ACTION_BATTERY_UPDATE);
        if (this.mBatteryCallback != null) {
            int size = this.mBatteryCallback.size();

            for (int i = 0; i < size; ++i) {
                BatteryCallback item = this.mBatteryCallback.get(i);
                if (item != null) {
                    item.onRefreshBatteryInfo(this.shouldShowBatteryInfo(), this.mDevicePluggedIn, this
                            .mBatteryLevel);
                }
            }
        }

    }

    public int getBatteryLevel() {
        return this.mBatteryLevel;
    }

    public int getUIModeType() {
        return this.mUIModeType;
    }

    /**
     * Example: level 8, unplugged, not dismissed gives true; level 9 or any charging state gives
     * false.
     */
    public boolean isBatteryMode() {
        return !this.mBatteryDismissed && this.mBatteryLevel <= NORMAL_LOW_BATTERY && !this.mDevicePluggedIn;
    }

    public boolean isBatteryPlugged() {
        return this.mDevicePluggedIn;
    }

    public boolean isRestore() {
        return this.mNeed2Restore;
    }

    /**
     * Returns the same flag as isBatteryPlugged.
     */
    public boolean isShowChargeInfo() {
        return this.mDevicePluggedIn;
    }

    public boolean isShowMTP() {
        return this.mIsMTPShow;
    }

    /**
     * Pausing clears the MTP hint and any pending restore request.
     */
    @Override
    public void onScreenPause() {
        super.onScreenPause();
        MyLog.d(PREFIX, "onScreenPause");
        this.setShowMTP(false);
        this.mNeed2Restore = false;
    }

    @Override
    public void onStartCtrl() {
        // If LSState.getInstance() returns null, mSysContext stays null and registerReceiver
        // registers nothing.
        this.mLSState = LSState.getInstance();
        if (this.mLSState != null) {
            this.mSysContext = this.mLSState.getSystemUIContext();
            this.mBGHandler = new BGHandler(this.mLSState.getNonUILooper());
        }

        this.registerReceiver();
    }

    @Override
    public void onStopCtrl() {
        this.unregisterReceiver();
        MyUtil.removeMessage(this.mUIHandler, WHAT_UI_BATTERY);
        this.setShowMTP(false);
        // The list is set to null and onStartCtrl does not recreate it, so callbacks registered
        // after a stop are ignored.
        if (this.mBatteryCallback != null) {
            this.mBatteryCallback.clear();
            this.mBatteryCallback = null;
        }

    }

    /**
     * contains uses equals, so the same callback is never added twice.
     */
    public void registerBatteryCallback(UIEventCtrl.BatteryCallback callback) {
        if (this.mBatteryCallback != null && !this.mBatteryCallback.contains(callback)) {
            this.mBatteryCallback.add(callback);
        }

    }

    /**
     * Only acts while a restore is pending. Clearing the flag before sendAction means listeners
     * see isRestore return false.
     */
    public void removeUIEvent(int action) {
        if (action == ACTION_LS_RESTORE && this.mNeed2Restore) {
            this.mNeed2Restore = false;
            this.sendAction(ACTION_LS_RESTORE);
        }

    }

    /**
     * Sends the generic action 0 only when the value really changes, so repeated calls with the
     * same value are silent.
     */
    public void setShowMTP(boolean show) {
        if (this.mIsMTPShow != show) {
            MyLog.i(PREFIX, "setShowMTP show:" + show);
            this.mIsMTPShow = show;
            this.sendAction(0);
        }
    }

    /**
     * Example: unplugged at level 10 gives true, and unplugged at level 11 gives false.
     */
    public boolean shouldShowBatteryInfo() {
        return this.mDevicePluggedIn || this.isBatteryLow();
    }

    public void unregisterBatteryCallback(UIEventCtrl.BatteryCallback callback) {
        if (this.mBatteryCallback != null && this.mBatteryCallback.contains(callback)) {
            this.mBatteryCallback.remove(callback);
        }

    }

    public interface BatteryCallback {
        void onRefreshBatteryInfo(boolean showBatteryInfo, boolean isPlugged, int level);
    }

    private class BGHandler extends Handler {
        BGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unpacks the Bundle keys written by MyEvent4ShowReceiver; the defaults match the ones
            // used when reading the intent.
            if (msg == null) {
                MyLog.d(PREFIX, "BGHandler - msg == null");
            } else {
                int what = 0;
                if (msg != null) {
                    what = msg.what;
                }

                switch (what) {
                    case WHAT_ON_BATTERY:
                        Bundle data = msg.getData();
                        int status = data.getInt("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                        int level = data.getInt("level", 0);
                        int plugged = data.getInt("plugged", -1);
                        UIEventCtrl.this.handleBatteryUpdate(status, plugged, level);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. Battery work is moved to
     * mBGHandler, while screen-off and dock events are handled inline.
     */
    private class MyEvent4ShowReceiver extends BroadcastReceiver {
        private MyEvent4ShowReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = "";
                if (intent != null) {
                    action = intent.getAction();
                }

                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", status);
                    bundle.putInt("level", level);
                    bundle.putInt("plugged", plugged);
                    Message msg = Message.obtain();
                    msg.what = WHAT_ON_BATTERY;
                    msg.setData(bundle);
                    MyUtil.sendMessage(UIEventCtrl.this.mBGHandler, msg);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    UIEventCtrl.this.sendAction(ACTION_SCREEN_OFF);
                } else if (Intent.ACTION_DOCK_EVENT.equals(action)) {
                    // A dock intent with no state extra is treated as undocked.
                    UIEventCtrl.this.mUIModeType = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent
                            .EXTRA_DOCK_STATE_UNDOCKED);
                    MyLog.i(PREFIX, "ACTION_DOCK_EVENT mUIModeType:" + UIEventCtrl.this.mUIModeType);
                }

            }
        }
    }

    private class ReceiverDefaultPermission extends BroadcastReceiver {
        private ReceiverDefaultPermission() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = "";
                if (intent != null) {
                    action = intent.getAction();
                }

                // The request is only recorded while isScreenStart is true; removeUIEvent later
                // clears it.
                if (!TextUtils.isEmpty(action) && "com.htc.lockscreen.LS_RESTORE".equals(action) && UIEventCtrl.this
                        .isScreenStart()) {
                    UIEventCtrl.this.mNeed2Restore = true;
                    UIEventCtrl.this.sendAction(ACTION_LS_RESTORE);
                }

            }
        }
    }

    private class UIHandler extends Handler {
        public UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            int what = 0;
            if (msg != null) {
                what = msg.what;
            }

            switch (what) {
                case WHAT_UI_BATTERY:
                    UIEventCtrl.this.updateUIForBatteryInfo();
                    break;
                // Clears the flag directly instead of calling setShowMTP, so listeners get
                // ACTION_BATTERY_UPDATE rather than action 0.
                case WHAT_UI_MTP_TIMEOUT:
                    UIEventCtrl.this.mIsMTPShow = false;
                    UIEventCtrl.this.sendAction(ACTION_BATTERY_UPDATE);
            }

        }
    }
}
