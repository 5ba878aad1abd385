package com.htc.lockscreen.keyguard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.ActivityManagerNativeReflection;

/**
 * Starts activities from the lock screen: over it where they may show while locked, else after
 * the keyguard is gone, through the security view where the device is secure.
 */
public class KeyguardActivityLauncher extends HtcKeyguardActivityLauncher {
    private static final String TAG = "KgActivityLauncher";

    /** The camera that may run over a secure lock screen. */
    public static final Intent SECURE_CAMERA_INTENT =
            new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

    private final Context mContext;
    private final KeyguardViewMediator mMediator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public KeyguardActivityLauncher(Context context, KeyguardViewMediator mediator) {
        mContext = context;
        mMediator = mediator;
    }

    /**
     * Starts the intent after delay ms. With dismissKeyguard, an activity that can't show while
     * locked starts once the keyguard is done.
     */
    public void launchActivity(final Intent intent, final long delay, boolean showsWhileLocked,
            boolean isStartLockSettingApp, boolean dismissKeyguard, Handler handler, final Runnable onStarted) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Handler target = handler != null ? handler : mHandler;
        final Runnable start = new Runnable() {
            public void run() {
                try {
                    mContext.startActivity(intent);
                    if (onStarted != null) {
                        onStarted.run();
                    }
                } catch (ActivityNotFoundException e) {
                    MyLog.w(TAG, "launchActivity e: " + e);
                }
            }
        };
        if (!dismissKeyguard || showsWhileLocked || !mMediator.isShowing()) {
            target.postDelayed(start, delay);
        } else if (mMediator.isSecure()) {
            mMediator.getStatusBarKeyguardViewManager().dismissWithAction(
                    new HtcStatusBarKeyguardViewManager.OnDismissAction() {
                        public boolean onDismiss() {
                            target.postDelayed(start, delay);
                            return false;
                        }
                    });
        } else {
            mMediator.keyguardDone(true);
            target.postDelayed(start, delay);
        }
    }

    /** The camera to start: the secure one while a credential is needed. */
    public Intent getCameraIntent() {
        return mMediator.isSecure() ? SECURE_CAMERA_INTENT : getCameraIntent(mContext);
    }

    public ResolveInfo resolveCameraIntent() {
        return mContext.getPackageManager().resolveActivity(getCameraIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** Whether more than one activity answers the intent with none chosen as default. */
    public boolean wouldLaunchResolverActivity(Context context, Intent intent) {
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolved != null && resolved.activityInfo != null
                && "android".equals(resolved.activityInfo.packageName)
                && context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY).size() > 1;
    }

    public void keyguardWaitingForActivityDrawn() {
        ActivityManagerNativeReflection.getDefault().keyguardWaitingForActivityDrawn();
    }
}
