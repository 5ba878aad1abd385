/*
 * Watches package add, change and remove broadcasts for the owner user and turns updates of three
 * particular packages into delayed Listener callbacks. ApplicationsIntentReceiver takes the
 * package name from the intent's data URI and posts a message to UIHandler, which calls the
 * matching Listener method. Each post first removes any pending message of the same kind and then
 * waits 5000 ms. A burst of broadcasts for one package therefore yields a single callback 5
 * seconds after the last one. startMonitor and stopMonitor register and unregister the receiver,
 * and repeating either call does nothing.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

/* htc app updated related utility*/
public class HtcKeyguardAppUpdateMonitor {

    private static final String TAG = "HtcKeyguardAppUpdateMonitor";

    /**
     * Message codes for UIHandler, one per watched package.
     */
    private static final int WHAT_UI_APP_UPDATED = 100001;
    private static final int WHAT_UI_PRISM_APP_UPDATED = 100002;
    private static final int WHAT_UI_SINA_WALLPAPER_APP_UPDATED = 100003;

    private static final String LAUNCHER_PACKAGE = "com.htc.launcher";
    private static final String LOCKSCREEN_PACKAGE = "com.htc.lockscreen";

    private static final String SINA_WALLPAPER_PACKAGE = "com.prassein.sit.htc";

    private BroadcastReceiver mApplicationsReceiver;

    Context mContext;
    Listener mListener;
    /**
     * Created with the field, so it is bound to the Looper of the thread that constructs the
     * monitor, and all Listener callbacks run on that thread.
     */
    Handler mHandler = new UIHandler(this);

    /* htc app updated related utility*/
    public interface Listener {
        /* htc app updated related utility*/
        public void onAppUpdated(Context context);
        /* htc app updated related utility*/
        public void onPrismAppUpdated(Context context);
        /* htc sina wallpaper app updated related utility*/
        public void onSinaWallpaperAppUpdated(String action);
    }

    private static class ApplicationsIntentReceiver extends BroadcastReceiver {

        final HtcKeyguardAppUpdateMonitor monitor;

        ApplicationsIntentReceiver(final HtcKeyguardAppUpdateMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.i(HtcKeyguardAppUpdateMonitor.TAG,"ApplicationsIntentReceiver action:" + action);

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

                Uri uri = intent.getData();
                // For a package: data URI, the scheme-specific part is the package name.
                String packageName = uri.getSchemeSpecificPart();
                // Only logged; replacements and fresh installs are treated the same.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                MyLog.i(HtcKeyguardAppUpdateMonitor.TAG,"ApplicationsIntentReceiver packageName:" + packageName);
                MyLog.i(HtcKeyguardAppUpdateMonitor.TAG,"ApplicationsIntentReceiver replacing:" + replacing);
                // Removals of the lockscreen and launcher packages are ignored; only added or
                // changed packages schedule their callbacks.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                        || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {

                    if (HtcKeyguardAppUpdateMonitor.LOCKSCREEN_PACKAGE.equals(packageName)) {
                        // Notify the listener after a delay, dropping any pending notification
                        monitor.mHandler.removeMessages(HtcKeyguardAppUpdateMonitor.WHAT_UI_APP_UPDATED);
                        // E.g. an ADDED broadcast at 0 ms and a CHANGED broadcast at 2000 ms leave
                        // one message, delivered at about 7000 ms.
                        monitor.mHandler.sendEmptyMessageDelayed(HtcKeyguardAppUpdateMonitor.WHAT_UI_APP_UPDATED, 5000);
                    } else if (HtcKeyguardAppUpdateMonitor.LAUNCHER_PACKAGE.equals(packageName)) {
                        monitor.mHandler.removeMessages(HtcKeyguardAppUpdateMonitor.WHAT_UI_PRISM_APP_UPDATED);
                        monitor.mHandler.sendEmptyMessageDelayed(HtcKeyguardAppUpdateMonitor.WHAT_UI_PRISM_APP_UPDATED, 5000);
                    }
                }

                // Checked for all three actions, removals included; the action string is carried
                // in msg.obj so the listener can tell what happened.
                if (HtcKeyguardAppUpdateMonitor.SINA_WALLPAPER_PACKAGE.equals(packageName)) {
                    monitor.mHandler.removeMessages(HtcKeyguardAppUpdateMonitor.WHAT_UI_SINA_WALLPAPER_APP_UPDATED);

                    Message msg = Message.obtain();
                    if (msg != null) {
                        msg.what = HtcKeyguardAppUpdateMonitor.WHAT_UI_SINA_WALLPAPER_APP_UPDATED;
                        msg.obj = action;
                    }
                    monitor.mHandler.sendMessageDelayed(msg, 5000);
                }
            }
        }
    }

    private static class UIHandler extends Handler {

        final HtcKeyguardAppUpdateMonitor monitor;

        UIHandler(final HtcKeyguardAppUpdateMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HtcKeyguardAppUpdateMonitor.WHAT_UI_APP_UPDATED:
                // With no listener the message is simply dropped.
                if (monitor.mListener != null) {
                    monitor.mListener.onAppUpdated(monitor.mContext);
                }
                break;
            case HtcKeyguardAppUpdateMonitor.WHAT_UI_PRISM_APP_UPDATED:
                if (monitor.mListener != null) {
                    monitor.mListener.onPrismAppUpdated(monitor.mContext);
                }
                break;
            case HtcKeyguardAppUpdateMonitor.WHAT_UI_SINA_WALLPAPER_APP_UPDATED:
                if (monitor.mListener != null) {
                    monitor.mListener.onSinaWallpaperAppUpdated((String)msg.obj);
                }
                break;
            }
        }
    }

    public HtcKeyguardAppUpdateMonitor(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startMonitor() {
        if (mApplicationsReceiver == null) {
            mApplicationsReceiver = new ApplicationsIntentReceiver(this);

            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addDataScheme("package");

            // Registers for the owner user only, through reflection, with no permission and no
            // handler, so onReceive runs on the main thread of the context's process.
            ContextReflection.registerReceiverAsUser(mContext, mApplicationsReceiver, UserHandleReflection.getUserHandle(UserHandleReflection.USER_OWNER), filter, null, null);
        }
    }

    public void stopMonitor() {
        if (mApplicationsReceiver != null) {
            mContext.unregisterReceiver(mApplicationsReceiver);
            mApplicationsReceiver = null;
        }
    }
}
