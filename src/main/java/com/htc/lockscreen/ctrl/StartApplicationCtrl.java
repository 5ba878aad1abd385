/*
 * Launches an application intent for the lock screen, either at once or after a delay. The public
 * startApplication packs its arguments into a map. With a positive delay, that map rides a
 * WHAT_UI_LAUNCH_ACTIVITY message to MyHandler, which unpacks it later; otherwise it is unpacked
 * straight away. Either way, the private startApplication does the launch through MyUtil and shows
 * a toast if the launch fails. The two contexts it needs are read from LSState in onStartCtrl.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.ShortcutMetaData;

import java.util.HashMap;
import java.util.Map;

public class StartApplicationCtrl extends BaseCtrl
{
    public static final String ACTION_NAV_UPDATE = "android.intent.action.UPDATE_NAV_BAR_HEIGHT";
    public static final String EXTRA_NAV_VISIBLE = "visible";
    private static final String IS_HTC_CAMERA = "is_htc_camera";
    private static final String IS_HTC_FOLDER = "is_htc_folder";
    private static final String LAUNCH_INTENT = "launch_intent";
    private static final String LOG_PREFIX = "StartAppCtrl";
    private static final String PROFILE_ID = "profileId";
    private static final String SHORTCUTMETADATA = "ShortcutMetaData";
    private static final String SHOW_WHEN_LOCK = "show_when_lock";
    public static final int WHAT_UI_LAUNCH_ACTIVITY = 100;
    private static final String WITH_EXTRA = "with_extra";
    private MyHandler mHandler;
    private Context mPluginContext;
    private Context mSysContext;

    public StartApplicationCtrl()
    {
        mHandler = new MyHandler();
    }

    /**
     * Each key read here must have been put by the public overload, because a missing Boolean or
     * Long entry would fail on unboxing. The result is false when MyUtil could not start the
     * intent, and in that case a toast is shown first.
     */
    private boolean startApplication(Map<String, Object> params)
    {
        Intent launchIntent = (Intent)params.get("launch_intent");
        boolean withExtra = ((Boolean)params.get("with_extra")).booleanValue();
        boolean showWhenLock = ((Boolean)params.get("show_when_lock")).booleanValue();
        boolean isHtcCamera = ((Boolean)params.get("is_htc_camera")).booleanValue();
        boolean isHtcFolder = ((Boolean)params.get("is_htc_folder")).booleanValue();
        long profileId = ((Long)params.get("profileId")).longValue();
        MyLog.i((new StringBuilder()).append("startApplication intent:").append(launchIntent).append(" withExtra:").append(withExtra).toString());
        // The launch uses the system UI context, while the failure toast below uses the plugin
        // context; both fields stay null until onStartCtrl has set them.
        boolean started = MyUtil.startApplication(mSysContext, launchIntent, profileId, withExtra, showWhenLock, isHtcCamera, isHtcFolder);
        if(!started){
            MyLog.d("StartAppCtrl", "Application is not installed");
            Toast.makeText(mPluginContext, R.string.lockscreen_start_application_fail, Toast.LENGTH_SHORT).show();
        }
        return started;
    }

    @Override
    public void onStartCtrl()
    {
        LSState lsState = LSState.getInstance();
        // If LSState has no instance, both contexts are set to null.
        mSysContext = lsState != null ? lsState.getSystemUIContext() : null;
        mPluginContext = lsState != null ? lsState.getPluginContext() : null;
    }

    @Override
    public void onStopCtrl()
    {
    }

    /**
     * Returns true whatever happens to the launch, including when the launch is only scheduled; a
     * failure shows up only in the log and the toast.
     */
    public boolean startApplication(Intent launchIntent, long profileId, ShortcutMetaData info, boolean withExtra, boolean showWhenLock, boolean isHtcCamera, long delay, boolean isHtcFolder)
    {
        Map<String, Object> params;
        Message message;
        params = new HashMap<String, Object>();
        params.put("launch_intent", launchIntent);
        params.put("ShortcutMetaData", info);
        params.put("with_extra", Boolean.valueOf(withExtra));
        params.put("show_when_lock", Boolean.valueOf(showWhenLock));
        params.put("is_htc_camera", Boolean.valueOf(isHtcCamera));
        params.put("is_htc_folder", Boolean.valueOf(isHtcFolder));
        params.put("profileId", Long.valueOf(profileId));
        // A delay of zero or less launches synchronously on the calling thread. A positive delay
        // hands the launch to mHandler's thread once MyUtil.sendMessage delivers the message after
        // that delay.
        if(delay > 0L){
            message = new Message();
            // Must match the case in MyHandler.
            message.what = WHAT_UI_LAUNCH_ACTIVITY;
            message.obj = params;
            MyUtil.sendMessage(mHandler, message, delay);
        }else{
            startApplication(params);
        }
        return true;
    }

    /**
     * Built in the constructor with the no-argument Handler constructor, so it runs on the looper
     * of the thread that created this controller.
     */
    private class MyHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) 
            {
                case WHAT_UI_LAUNCH_ACTIVITY: {
                    // The cast is unchecked; it holds because, within this class, only the public
                    // startApplication posts this what value, and it always puts a map in obj.
                    Map<String, Object> params = (Map<String, Object>)msg.obj;
                    startApplication(params);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
