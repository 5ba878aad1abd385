/*
 * Static helpers build explicit intents for activities started from the lock screen: a camera
 * entry activity and a voice listening activity.
 */
package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.content.Intent;

import com.htc.lockscreen.util.MyUtil;

/**
 * Builds intents for activities launched from keyguard.
*/
public class HtcKeyguardActivityLauncher{
    private static final String TAG = "HtcKgActivityLauncher";
    public HtcKeyguardActivityLauncher(){
    }
    public void launchActivity(Intent intent, boolean showsWhileLocked, boolean useDefaultAnim, boolean dismissKeyguard){
    }
    public void launchActivityAndDismiss(Intent preHideAppIntent, boolean showsWhileLocked, boolean useDefaultAnim, 
                                        Object needWaitForResponse, boolean isCallForegroundProcess){}
    public static Intent getCameraIntent(Context context) {
        Intent intent = new Intent();

        // The camera2 package is used when MyUtil reports it present. Otherwise the older camera
        // package is used, with the same entry class name.
        if (MyUtil.isHtcCamera2Existed(context)) {
            intent.setClassName("com.htc.camera2", "com.htc.camera2.CameraEntry");
        } else {
            intent.setClassName("com.htc.camera", "com.htc.camera.CameraEntry");
        }

        // NEW_TASK is needed to start an activity from a non-Activity context. FORWARD_RESULT
        // passes any result on to the original caller.
        int launchFlags= Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT;
        intent.setFlags(launchFlags);
        // Only the camera intent carries this integer extra, set to 2.
        intent.putExtra("lockscreen_start_activity", 2);

        return intent;
    }
    public static Intent getHidiIntent(Context context) {
        Intent intent = new Intent();

        // Unlike the camera intent, this target is fixed and not checked for existence first.
        intent.setClassName("com.htc.cn.voice", "com.htc.cn.voice.ui.VoiceListenActivity");
        int launchFlags= Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT;
        intent.setFlags(launchFlags);

        return intent;
    }
}
