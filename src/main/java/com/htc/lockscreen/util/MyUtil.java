/*
 * Static helpers for the lock screen, grouped roughly as follows. Several look up LSState
 * singletons (BI counters, activity launcher, view state manager, accessibility control, system UI
 * context) and do nothing, or return a default, when those are missing. Others reach classes that
 * may not be present on the device through reflection or a PathClassLoader over another package's
 * APK; every failure there is logged and turned into a default return, not thrown. The rest
 * inspect the top running task, query the masthead content provider, post Handler messages and
 * parse strings. A few results are cached in static fields on first use and never reset: the
 * system context, a class loader, the second camera package check and the navigation bar flag.
 * Because of that caching, callers may see values that were computed earlier in the process.
 */
package com.htc.lockscreen.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.BICtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.drag.DraggableView;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.KeyguardActivityLauncher;
import com.htc.lockscreen.setting.ShortcutInfo;
import com.htc.lockscreen.ui.footer.ShortcutSphere;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and one nested holder type. The cached statics below are filled by
 * whichever call reaches them first, and every later call reuses them.
 */
public class MyUtil {

    /**
     * Column name that isShowFeedBackgroundAfterUnlock reads through getDBInt. It is looked up by
     * name, so a provider without this column yields getDBInt's -1.
     */
    private static final String BACKGOUNRD_COLUMN = "background";
    /**
     * Values compared against the qemu.hw.mainkeys system property in showHtcNavigationBarWrap.
     * The value 0 forces the bar on and 1 forces it off. OVERRIDE_NONE (-1) is the default passed
     * when the property is absent, and any value other than 0 or 1 leaves the framework resource
     * setting in place.
     */
    private static final int OVERRIDE_SHOW_NAVIGATION_BAR = 0;

    private static final int OVERRIDE_NONE = -1;

    private static final int OVERRIDE_HIDE_NAVIGATION_BAR = 1;

    /**
     * Matched exactly by isHtcCamera when CAMERA_PACKAGE_2 is not installed, and as a substring of
     * the top activity class name by isCameraAtTop.
     */
    public static final String CAMERA_PACKAGE = "com.htc.camera";

    /**
     * Preferred by isHtcCamera whenever isHtcCamera2Existed reports it installed. In that case an
     * intent for CAMERA_PACKAGE no longer counts as the camera.
     */
    public static final String CAMERA_PACKAGE_2 = "com.htc.camera2";
    private static final String LOG_PREFIX = "MyUtility";

    /**
     * isSupportedLocaleEx returns RESULT_NOT_SUPPORT for bad arguments or a failed lookup.
     * Otherwise it passes through whatever integer the reflected service method returns.
     */
    private static final int RESULT_SUPPORT = 0;
    private static final int RESULT_NOT_INSTALL = 1;
    private static final int RESULT_NOT_SUPPORT = 2;
    public static final String MUSIC_PACKAGE = "com.htc.music";
    /**
     * Tri-state cache for showHtcNavigationBarWrap. Null means not yet computed or the last
     * attempt threw, so the next call retries; a non-null value is final for the process.
     */
    private static Boolean sHasNavigationBar = null;

    /**
     * Filled lazily by getSystemContext from LSState. It stays null, and is retried, until an
     * LSState instance exists and returns a context.
     */
    private static Context mSysContext = null;

    /**
     * Created from the source directory seen on the first successful getNGFServiceClass call.
     * Later calls reuse it even if the package's APK path has changed since.
     */
    private static PathClassLoader sPathClassLoader;

    /**
     * Guards sIsHtcCamera2 so the installed-package scan runs once. A camera package installed or
     * removed later is not noticed until the process restarts.
     */
    private static boolean sInit = false;
    private static boolean sIsHtcCamera2 = false;

    /**
     * Looks up a native unlock class by name and calls its static unlock(int), since invoke is
     * given a null receiver. A missing class is logged as unsupported and any other reflection
     * failure is logged; nothing is thrown to the caller.
     */
    public static void NatvieJniUnlockWrap(int nTypeFlag) {
        MyLog.i(LOG_PREFIX, "NatvieJniUnlockWrap type:" + nTypeFlag);
        try {
            Class<?> NativeJniUnlock = Class.forName("com.htc.and.touch.NativeJniUnlock");
            if (NativeJniUnlock != null) {
                Method method = NativeJniUnlock.getMethod("unlock", Integer.TYPE);
                method.invoke(null, nTypeFlag);
            }
        } catch (ClassNotFoundException e) {
            MyLog.i(LOG_PREFIX, "NatvieJniUnlockWrap no support");
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "NatvieJniUnlockWrap e:" + e);
        }
    }

    /**
     * Forwards a shortcut launch to the BI counter controller. If LSState or its BICtrl is not
     * available yet, the count is dropped without any log.
     */
    public static void addAppLaunchCountByShortCut(int current_slot, String packageName) {
        LSState inst = LSState.getInstance();
        BICtrl biCtrl;
        if (inst != null) {
            biCtrl = inst.getBICtrl();

            if (biCtrl != null) {
                biCtrl.addLaunchCountByShortcut(current_slot, packageName);
            }
        }
    }

    /**
     * Same forwarding as the other counters. The fingerprint unlock count is lost when LSState or
     * BICtrl is null.
     */
    public static void addFingerprintUnLockCntByType(String packageName) {
        LSState inst = LSState.getInstance();
        BICtrl biCtrl;
        if (inst != null) {
            biCtrl = inst.getBICtrl();

            if (biCtrl != null) {
                biCtrl.addFingerprintCountByType(packageName);
            }
        }
    }

    /**
     * Same forwarding as the other counters. The unlock count is silently lost if LSState or
     * BICtrl is null.
     */
    public static void addUnlockCountByType(String packageName) {
        LSState inst = LSState.getInstance();
        BICtrl biCtrl;
        if (inst != null) {
            biCtrl = inst.getBICtrl();

            if (biCtrl != null) {
                biCtrl.addUnlockCountByType(packageName);
            }
        }
    }

    /**
     * TO announce unlock
     * @param view
     */
    public static void annoceUnlockForAccessibility(View view) {
        // The buffer holds only the one slide-unlock string. A null view makes the call a no-op.
        if (view != null) {
            String sb = new StringBuffer(100)
                    .append(view.getContext().getText(R.string.keyguard_accessibility_slide_unlock))
                    .toString();
            view.announceForAccessibility(sb);
        }
    }

    /**
     * Checks to see if the activity which is on top of the application stack matches
     * the given name.
     *
     * @param context The application's context.
     * @param activityClassName The activity's class name to check against.
     *
     * @return true if the topActivity from the ActivityManager matches the given one,
     * otherwise return false.
     */
    public static boolean checkTopActivity(Context context, String activityClassName) {
        // Uses contains rather than equality, so a partial class name or a package prefix also
        // matches. An empty or null name is always false. getTopActivityName yields an empty
        // string when nothing is known, and that never contains a non-empty name.
        if (!TextUtils.isEmpty(activityClassName)) {

            String className = MyUtil.getTopActivityName(context);
            if (className != null && className.contains(activityClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an explicit component counts. An implicit intent with no component returns false even
     * if it would resolve to the given package.
     */
    private static boolean checkWhatApp(Intent appIntent, String pkg) {
        if (appIntent == null) {
            return false;
        }
        ComponentName component = appIntent.getComponent();
        String componentPkg = component != null ? component.getPackageName() : null;

        return checkWhatApp(componentPkg, pkg);
    }

    /**
     * Exact, case-sensitive package comparison. An empty or null value on either side gives false
     * instead of comparing two empties as equal.
     */
    private static boolean checkWhatApp(String whatApp, String pkg) {
        if (TextUtils.isEmpty(whatApp)) {
            return false;
        } else if (TextUtils.isEmpty(pkg)) {
            return false;
        } else {
            return TextUtils.equals(pkg, whatApp);
        }
    }

    /**
     * remove leading and trailing spaces
     * @param source
     * @return
     */
    public static CharSequence clearFrontEndSpace (CharSequence source) {
        // Trims only the plain space character, not tabs or newlines. Null, empty and all-space
        // input come back unchanged. For example, "  ab " gives head 2 and end 4, so
        // subSequence(2, 4) returns "ab".
        if (source != null) {
            int nStrLen = source.length();
            if (nStrLen > 0) {
                int head = -1;
                for (int i = 0; i < nStrLen; ++i) {
                    if (' ' != source.charAt(i)) {
                        head = i;
                        break;
                    }
                }
                if (head >= 0) {
                    int end = nStrLen - 1;
                    // Walks back from the last character and stops above index 0; head already
                    // proves a non-space exists at or after head. For "a   " every step sets end =
                    // i down to 1, so the result is subSequence(0, 1) = "a".
                    for (int i = nStrLen - 1; i > 0; --i) {
                        if (' ' != source.charAt(i)) {
                            end = i + 1;
                            break;
                        }
                        end = i;
                    }
                    if (head < end) {   // it has contains
                        source = source.subSequence(head, end);
                    }
                }
                return source;
            }
        }
        return source;
    }

    /**
     * Creates a bitmap object of the drawable object.
     * @param drawable
     * @return
     */
    public static Bitmap createIconBitmap(Drawable drawable) {
        // The drawable must be non-null. A BitmapDrawable's own bitmap is returned; any other
        // drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size. Bitmap.createBitmap
        // throws for a non-positive width or height, as with drawables that report -1 intrinsic
        // size.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Ignores all of its arguments and always returns false.
     */
    public static boolean doUserTrailRomSecurityCheck(Context context, LockUtils lockUtils, Handler handler, boolean postCheck) {
        return false;
    }

    /**
     * To get ContainerContent class
     * @param context The application's context.
     * @return The java class, or null if it can not be loaded.
     */
    public static Class<?> getContainerContentClass(Context context) {
        // Builds a fresh PathClassLoader over the launcher package's APK on every call, parented
        // to the system class loader, and initializes the class. Any failure, including the
        // package not being installed, is logged and yields null.
        Class<?> ContainerContentClass = null;

        try {
            PackageManager pms = context.getPackageManager();
            String prismPkgName = "com.htc.launcher";
            ApplicationInfo prismAppInfo = pms.getApplicationInfo( prismPkgName, 0 );
            String prismSourceDir = prismAppInfo.sourceDir;

            ClassLoader prismClassLoader = new PathClassLoader(prismSourceDir, ClassLoader.getSystemClassLoader());

            ContainerContentClass = Class.forName("com.htc.blinklock.view.ContainerContent", true, prismClassLoader);

        } catch (Exception e) {
            MyLog.w(LOG_PREFIX ,"getContainerContentClass"+ " e: " + e);
        }

        return ContainerContentClass;
    }

    /**
     * Returns the column value if the specified column name is found.
     * @param cursor The database cursor.
     * @param columnName The database column name.
     * @return The column value in int.
     */
    public static int getDBInt(Cursor cursor, String columnName) {
        // The cursor must already be positioned on a row. The result is -1 for a null cursor, a
        // missing column or a read error, so a stored -1 cannot be told apart from failure.
        int columnIndex = -1;
        if (cursor != null) {
            columnIndex = cursor.getColumnIndex(columnName);
        } else {
            MyLog.d(LOG_PREFIX,"cursor is null");
        }

        int ret = -1;
        if(columnIndex >= 0) {
            try {
                ret = cursor.getInt(columnIndex);
            } catch (Exception e) {
                MyLog.d(LOG_PREFIX, "getDBInt error:" + e);
            }
        } else {
            MyLog.d(LOG_PREFIX,"getDBInt no index:" + columnIndex);
        }
        return ret;
    }

    /**
     * Calls the static getDefault through reflection and returns the result untyped for the caller
     * to cast. It returns null when the class cannot be found or the call fails.
     */
    public static Object getDefaultActivityManager() {
        Object activityManagerObject = null;
        try {
            Class<?> classActivityManager = Class
                    .forName("android.app.ActivityManagerNative");
            if(classActivityManager != null){
                Method instanceMethod = classActivityManager.getMethod("getDefault");
                activityManagerObject = instanceMethod.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            MyLog.i(LOG_PREFIX, "getDefaultActivityManager no support");
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "getDefaultActivityManager e:" + e);
        }
        return activityManagerObject;
    }

    /**
     * To Get Icon from installed package by resource ID
     * @param context The application's context.
     * @param packageName the application's package name to find icon from.
     * @param iconResourceId the icon resource ID of the package name to find
     * @return The Drawable of the package icon
     */
    public static Drawable getIconFromPackage(Context context, String packageName, int iconResourceId) {
        // Non-positive resource ids return null without any lookup. prepareContext falls back to
        // the caller's own context when the package is missing, and in that case the id is
        // resolved against the caller's resources rather than the package's.
        Drawable drawable = null;

        if (iconResourceId > 0) {
            try {
                Context packageContext = MyUtil.prepareContext(context, packageName);
                if (null != packageContext) {
                    drawable = packageContext.getResources().getDrawable(iconResourceId);
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX ,"getIconFromPackage"+ " e: " + e);
            }
        }
        return drawable;
    }

    /**
     * Returns null until LSState has an instance.
     */
    public static HtcKeyguardViewStateManager getKeyguardViewStateManager() {
        LSState inst = LSState.getInstance();
        if (inst != null) {
            return inst.getKeyguardViewStateManager();
        }
        return null;
    }

    /**
     * A null view gives no delay (0 ms).
     */
    public static long getLaunchDelayTime(DraggableView shortcut) {
        long delay = 0;
        if (shortcut != null) {
            delay = shortcut.getLaunchDelayTime();
        }
        return delay;
    }

    /**
     * The loader is created only once and cached in sPathClassLoader. Later calls still look up
     * the application info, so a missing package still ends in the catch and null, but the cached
     * loader is the one used. Class.forName initializes the class.
     */
    private static Class<?> getNGFServiceClass(Context context) {
        Class<?> ngf = null;

        try {
            PackageManager pmgr = context.getPackageManager();

            String cnPkgName = "com.htc.HTCSpeaker";
            ApplicationInfo appInfo = pmgr.getApplicationInfo(cnPkgName, 0);
            String sourceDir = appInfo.sourceDir;
            if(null == sPathClassLoader){
                sPathClassLoader = new PathClassLoader(sourceDir, ClassLoader.getSystemClassLoader());
            }
            ngf = Class.forName("com.htc.HTCSpeaker.NGFService", true, sPathClassLoader);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX ,"getNGFServiceClass"+ " e: " + e);
        }
        return ngf;
    }

    /**
     * Get Navigation bar height
     * @param context Context
     * @return Navigation bar height in int
     */
    public static int getNavigationBarHeight(Context context) {
        // First tries the framework navigation bar dimension found through ResourceWrap, passing
        // the current 0 as the default id. If no id is found or the size is 0, it uses this app's
        // own dimension. A null context or Resources returns 0.
        int barHeight = 0;

        if (context != null) {
            Resources res = context.getResources();

            if (res != null) {
                // system navigation bar height dimension, falls back to our own below
                int id = ResourceWrap.getID(res, ResourceWrap.NAVIGATION_BAR_HEIGHT, barHeight);
                if (id > 0) {
                    barHeight = res.getDimensionPixelSize(id);
                }
                if (barHeight == 0) {
                    barHeight = res.getDimensionPixelSize(R.dimen.navigation_bar_height);
                }
            } else {
                MyLog.d(LOG_PREFIX, "fitTouchToIdlescreen - res is NULL.");
            }
        } else {
            MyLog.d(LOG_PREFIX, "fitTouchToIdlescreen - mContext is NULL.");
        }
        return barHeight;
    }

    /**
     * Caches the first non-null system UI context. While LSState or its context is unavailable,
     * each call returns null and tries again next time.
     */
    public static Context getSystemContext() {
        if (mSysContext == null) {
            LSState instance = LSState.getInstance();
            if (instance != null) {
                mSysContext = instance.getSystemUIContext();
            }
        }
        return mSysContext;
    }

    /**
     * Get service by name
     * @param name The service name to get.
     * @return
     */
    public static Object getSystemService(String name) {
        // The call below exists only to fill mSysContext. The method then reads the field, so a
        // null context gives a null service plus a warning.
        Object service;
        getSystemContext();
        if(mSysContext != null) {
            service = mSysContext.getSystemService(name);
        } else {
            service = null;
            MyLog.w(LOG_PREFIX ,"getSystemService"+ ": sysContext Null, " + name);
        }
        return service;
    }

    /**
     * Returns whatever the common theme utility gives for the fixed index passed, with no fallback
     * if that call fails.
     */
    public static int getThemeOverlayColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, 10);
    }

    /**
     * To get top activity name from top activity package name.
     * @param context The application's context.
     * @return activity name
     */
    private static String getTopActivityName(Context context) {
        // Takes the single most recent running task and returns its top activity class name. The
        // result is an empty string, never null, when any step yields null or an empty list.
        // Exceptions from the ActivityManager call are not caught here.
        String topActivityName = "";

        if(null != context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if(null != am) {
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);

                if(null != taskInfoList && !taskInfoList.isEmpty()) {
                    ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);

                    if(null != taskInfo) {
                        ComponentName cn = taskInfo.topActivity;

                        if(null != cn) {
                            topActivityName = cn.getClassName();
                        }
                    }
                }
            }
        }
        return topActivityName;
    }

    /**
     * Calls getUserId reflectively with a null receiver. Any failure leaves the default 0.
     */
    public static int getUserId() {
        int userId = 0;
        try {
            Class<?> classContextWrapper = Class.forName("android.content.ContextWrapper");
            Method instanceMethod = classContextWrapper.getMethod("getUserId");
            if(instanceMethod != null) {
                userId = (Integer) instanceMethod.invoke(null);
            } else {
                MyLog.w(LOG_PREFIX, "getUserId function not found");
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getUserId e: " + e);
        }
        return userId;
    }

    /**
     * To check if it is a HTC camera shortcut.
     * @param context The application's context.
     * @param theShortcut The shortcut.
     * @return whether it is a camera shortcut.
     */
    public static boolean isCameraAp(Context context, ShortcutInfo theShortcut) {
        // Resolves the shortcut intent, takes the first matching activity and checks whether its
        // package holds the CAMERA permission. So any app with that permission counts, not just
        // the camera packages. Any exception gives false.
        if (context == null || theShortcut == null || theShortcut == null) {
            return false;
        }
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> list = pm.queryIntentActivities(
                    theShortcut.getIntent(), PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {

                ResolveInfo appInfo = list.get(0);
                if (appInfo != null) {
                    int retPermission = pm.checkPermission(Manifest.permission.CAMERA,
                            appInfo.activityInfo.applicationInfo.packageName);
                    if(retPermission == PackageManager.PERMISSION_GRANTED) {
                        ret = true;
                    }
                }
            }
        } catch(Exception e) {
            MyLog.w(LOG_PREFIX ,"isCameraAp"+ " e: " + e);
        }
        return ret ;
    }
    /**
     * To check if camera is on top.
     * @param context
     * @return true if camera is on top.
     */
    public static boolean isCameraAtTop(Context context) {
        // The try only guards against exceptions from the task query; getTopActivityName itself
        // never returns null. The match is a substring test against the class name.
        String topActivityName = null;
        try {
            topActivityName = MyUtil.getTopActivityName(context);
        } catch(Exception e) {
            MyLog.i(LOG_PREFIX, "Unable to query Activity name");
        }
        MyLog.si(LOG_PREFIX, "isCameraAtTop appName:" + topActivityName);
        if (topActivityName != null &&
                (topActivityName.contains(CAMERA_PACKAGE) ||
                        topActivityName.contains(CAMERA_PACKAGE_2))) {
            return true;
        }
        return false;
    }

    /**
     * True only when the property is exactly "1". Any other value, or an empty value, means false.
     */
    public static boolean isDisableForceSecure() {
        return "1".equals(SystemPropertiesReflection.get("disable_force_secure"));
    }

    /**
     * A shortcut counts as a folder when its item type is 2 or higher. A null view or null
     * ShortcutInfo gives false.
     */
    public static boolean isFolderShortcut(ShortcutSphere shortcutView) {
        if (shortcutView != null) {
            ShortcutInfo info = shortcutView.getShortcutInfo();
            boolean isFolder = info != null && info.getItemType() >= 2;
            MyLog.i(LOG_PREFIX, "isFolderShortcut isfolder:" + isFolder);
            return isFolder;
        } else {
            return false;
        }
    }

    /**
     * To check whether it is the Htc Camera (Camera2 if it is installed).
     * @param appIntent The application intent
     * @return true if it is the Htc Camera, false otherwise.
     */
    public static boolean isHtcCamera(Context context, Intent appIntent) {
        // Which package counts as the camera depends on whether CAMERA_PACKAGE_2 is installed, as
        // cached by isHtcCamera2Existed. Only the intent's explicit component is compared.
        return isHtcCamera2Existed(context) ? checkWhatApp(appIntent, CAMERA_PACKAGE_2)
                : checkWhatApp(appIntent, CAMERA_PACKAGE);
    }

    /**
     * activityName is not consulted; only an exact package match decides.
     */
    public static boolean isHtcCamera(Context context, String packageName, String activityName) {
        return isHtcCamera2Existed(context) ? checkWhatApp(packageName, CAMERA_PACKAGE_2)
                : checkWhatApp(packageName, CAMERA_PACKAGE);
    }

    /**
     * The first call's answer is kept for the life of the process. A null context on that first
     * call caches false.
     */
    public static boolean isHtcCamera2Existed(Context context) {
        if (!sInit) {
            sIsHtcCamera2 = isPackageExisted(context, CAMERA_PACKAGE_2);
            sInit = true;
        }
        return sIsHtcCamera2;
    }

    /**
     * To check whether it is Htc Music.
     * @param appIntent The application intent
     * @return true if it is Htc Music,false otherwise.
     */
    public static boolean isHtcMusic(Intent appIntent) {
        // Matches only intents whose explicit component is in MUSIC_PACKAGE.
        return checkWhatApp(appIntent, MUSIC_PACKAGE);
    }

    /**
     * activityName is ignored; only exact equality with MUSIC_PACKAGE counts.
     */
    public static boolean isHtcMusic(String packageName, String activityName) {
        return checkWhatApp(packageName, MUSIC_PACKAGE);
    }

    /**
     * Needs the utility class to be loadable and to have a public no-argument constructor, because
     * the method is called on an instance. Any reflection failure, including a missing class,
     * gives false.
     */
    public static boolean isInAllCapsLocale(Context context) {
        boolean ret = false;
        try {
            Class<?> classHtcResUtil = Class.forName("com.htc.lib1.cc.util.res.HtcResUtil");
            Object objHtcResUtil = classHtcResUtil.newInstance();
            Method instanceMethod =
                    classHtcResUtil.getDeclaredMethod("isInAllCapsLocale", Context.class);
            ret = (Boolean)instanceMethod.invoke(objHtcResUtil, context);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "isInAllCapsLocale e: " + e);
            ret = false;
        }
        return ret;
    }
    /**
     * To check whether to launch the slide or not.
     * @param view the slide
     * @return whether to launch it or not
     */
    public static boolean isLaunchApp(DraggableView view) {
        // A null view is treated as not launching.
        boolean launch = false;
        if (view != null) {
            launch = view.isLaunchApp();
        }
        return launch;
    }

    /**
     * Gives the same result as isLaunchApp, including false for null.
     */
    public static boolean isLaunchAppWhenDrop(DraggableView shortcut) {
        if (shortcut == null) {
            return false;
        }
        return isLaunchApp(shortcut);
    }

    /**
     * To check if current Android version is LMP or above
     * @return true if it is LMP or above, otherwise false.
     */
    public static boolean isLmpOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Check masthead is visible or not
     * @return True for is masthead is visible, false for not visible.
     */
    public static boolean isMastHeadVisible(Context context) {
        // Reads column 0 of the first row from the masthead provider and defaults to
        // View.INVISIBLE. An empty result, a missing provider or a query error therefore gives
        // false. Any stored value other than INVISIBLE, GONE included, gives true. The cursor is
        // closed in finally on every path.
        boolean retVal = false;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                int mastHeadVisibility = View.INVISIBLE;
                Cursor cursor = null;
                try {
                    cursor = resolver.query(Uri.parse("content://com.htc.launcher.masthead_state/visibility"), null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        mastHeadVisibility = cursor.getInt(0);
                    }
                } catch (Exception e) {
                    MyLog.w(LOG_PREFIX, "isMastHeadVisible e: " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                retVal = (mastHeadVisibility != View.INVISIBLE);
            }
        }
        return retVal;
    }

    /**
     * Scans every installed application for an exact package name match, so the cost grows with
     * the number of installed apps. A null name, context or PackageManager gives false without
     * scanning.
     */
    public static boolean isPackageExisted(Context ctx, String strPackageName) {
        if (strPackageName == null) {
            return false;
        }

        if (null == ctx) {
            MyLog.w(LOG_PREFIX ,"isPackageExisted: context Null");
            return false;
        }
        PackageManager pm = ctx.getPackageManager();
        if (null == pm) {
            MyLog.w(LOG_PREFIX ,"isPackageExisted: PackageManager Null");
            return false;
        }

        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);

        for (ApplicationInfo appInfo : appInfoList)
        {
            if ((appInfo != null) && strPackageName.equals(appInfo.packageName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * To check if prism is on top.
     * @param context
     * @return true if prism is on top
     */
    public static boolean isPrismAtTop(Context context) {
        // True when the top activity's class name contains the launcher package name as a
        // substring.
        String topActivityName = null;
        try {
            topActivityName = MyUtil.getTopActivityName(context);
        } catch(Exception e) {
            MyLog.i(LOG_PREFIX, "Unable to query Activity name");
        }
        MyLog.si(LOG_PREFIX, "isPrismAtTop appName:" + topActivityName);
        if (topActivityName != null && (topActivityName.contains("com.htc.launcher"))) {
            return true;
        }
        return false;
    }

    /**
     * To check if screen is in screen on or screen off status
     * @param context The application's context
     * @return "true" if the screen is on, "false" if the screen is off.
     */
    public static boolean isScreenOn(Context context) {
        // The context must be non-null, since it is dereferenced before any check. If the
        // PowerManager is missing, the screen is reported as off.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if(null != pm) {
            isScreenOn = pm.isScreenOn();
        }
        return isScreenOn;
    }
    /**
     * To check if to feed the background to masthead or not
     * @param context The appliation's context.
     * @return whether to feed the background to mastehead
     */
    public static boolean isShowFeedBackgroundAfterUnlock(Context context) {
        // Queries the same masthead URI as isMastHeadVisible but reads the background column by
        // name. Only an exact View.VISIBLE (0) counts. A missing column yields -1 and therefore
        // false, as does an empty or failed query.
        boolean retVal = false;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                int mastHeadVisibility = View.INVISIBLE;
                Cursor cursor = null;
                try {
                    cursor = resolver.query(Uri.parse("content://com.htc.launcher.masthead_state/visibility"), null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        mastHeadVisibility = getDBInt(cursor, BACKGOUNRD_COLUMN);
                        MyLog.i(LOG_PREFIX, "isShowFeedBGAfterUnlock visible:" + mastHeadVisibility);
                    }
                } catch (Exception e) {
                    MyLog.w(LOG_PREFIX, "isShowFeedBackgroundAfterUnlock e: " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                retVal = (mastHeadVisibility == View.VISIBLE);
            }
        }
        return retVal;
    }

    /**
     * Loads the service class from another package and calls its static
     * isSupportedLocaleEx(Context, Locale). Missing arguments, a missing class or method, or any
     * exception leave RESULT_NOT_SUPPORT.
     */
    public static int isSupportedLocaleEx(Context cxt, Locale locale) {
        int result = RESULT_NOT_SUPPORT;

        if (cxt == null || locale == null) {
            MyLog.d(LOG_PREFIX, "isSupportedLocaleEx: argument is wrong");
            return RESULT_NOT_SUPPORT;
        }

        try {
            Class<?> NGFService = getNGFServiceClass(cxt);

            if (null == NGFService) {
                MyLog.d(LOG_PREFIX, "Can not find NGFService");
                return result;
            }

            Method instanceMethod = NGFService.getMethod("isSupportedLocaleEx", Context.class, Locale.class);
            if (instanceMethod != null ) {
                // A null receiver works only because the target method is static. The returned
                // Integer is unboxed, so a null return would land in the catch.
                result = (Integer)instanceMethod.invoke(null, cxt, locale);
                MyLog.d(LOG_PREFIX, "isSupportedLocaleEx - result=" + result);
            } else {
                MyLog.d(LOG_PREFIX, "Can not find isSupportedLocaleEx");
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX ,"isSupportedLocaleEx"+ " e: " + e);
        }
        return result;
    }

    /**
     * To check if the TV app is on top.
     * @param context
     * @return true if the TV app is on top.
     */
    public static boolean isTVAtTop(Context context) {
        // True when the top activity's class name contains the video hub UI package as a
        // substring; nothing is logged on a match.
        String topActivityName = null;
        try {
            topActivityName = MyUtil.getTopActivityName(context);
        } catch(Exception e) {
            MyLog.i(LOG_PREFIX, "Unable to query Activity name");
        }
        if (topActivityName != null && (topActivityName.contains("com.htc.videohub.ui"))) {
            return true;
        }
        return false;
    }

    /**
     * To check if it is in TouchExploration mode.
     * @return true if it is in TouchExploration mode
     */
    public static boolean isTouchExplorationEnabled() {
        // Reads the accessibility controller field directly. It returns false only when there is
        // no LSState instance.
        LSState inst = LSState.getInstance();
        if (inst != null) {
            return inst.mAccessbilityCtrl.isTouchExplorationEnabled();
        }
        return false;
    }

    /**
     * To detect it is the User Trail Rom type.
     * The User Trail Rom type is [sku number] of "999" & "9****"
     * @return true is this device is user trial rom, false otherwise.
     */
    public static boolean isUserTrialROM() {
        // Splits the build description on dots and treats the third piece as the SKU. A SKU of
        // "999", or five characters starting with 9, counts as a trial ROM. For example,
        // "x.y.999.z" and "x.y.91234.z" give true. A description with fewer than three pieces,
        // such as the default "unknow", throws inside the try and gives false.
        boolean ret = false;
        String userTrialRomNum = "";
        try {
            String strLine = SystemPropertiesReflection.get("ro.build.description", "unknow");

            String infoArg[] = strLine.split("\\.");
            String buildNumber = strLine;
            String sku = infoArg[2];
            MyLog.d(LOG_PREFIX ,"the buildNumber = "+ buildNumber +" and the sku = "+ sku);

            userTrialRomNum = "999";
            if (sku.equals(userTrialRomNum)) {
                ret = true;
            } else {
                if (sku.startsWith("9") && sku.length() == 5) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX , "Can not get ro.build.description file. e: " + e );
        }
        return ret;
    }

    public static boolean isVerticalDragType(DraggableView view) {
        boolean vertical = false;
        // The default sets both bits, so a null view counts as not vertical. Only a clear
        // horizontal bit makes the result true; for example, a drag type of 0 counts as vertical.
        int dragType = DraggableView.DRAG_TYPE_VERTICAL | DraggableView.DRAG_TYPE_HORIZONTAL;
        if (view != null) {
            dragType = view.getDragType();
        }
        if ((dragType & DraggableView.DRAG_TYPE_HORIZONTAL) == 0) {
            vertical = true;
        }
        return vertical;
    }

    /**
     * Parse a number from a string.
     * @param s The string to get the number from.
     * @return The number in int.
     */
    public static int parseNumberFromString(String s) {
        // The reluctant prefix keeps only the first run of digits. "abc12def34" becomes "12" and
        // then 12. A minus sign is dropped, so "-5" gives 5. No digits, null input or a value
        // beyond int range all give 0.
        int number = 0;
        try {
            s = s.replaceFirst(".*?(\\d+).*", "$1");
            number = Integer.parseInt(s);
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "get number fail");
        } finally {
            MyLog.d(LOG_PREFIX, " get number:" + number);
        }
        return number;
    }

    /**
     * prepare context for package
     * @param context
     * @param packageName
     * @return
     */
    public static Context prepareContext(Context context, String packageName) {
        // Returns the caller's context unchanged when the name is null or the package is not
        // found. Only NameNotFoundException is caught here, so other exceptions from
        // createPackageContext reach the caller. CONTEXT_RESTRICTED is the flag passed to
        // createPackageContext.
        Context packageContext = context;
        if (packageName != null) {
            try {
                packageContext = context.createPackageContext(packageName,
                        Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.i(LOG_PREFIX, "Package name " + packageName + " not found");
            }
        }
        return packageContext;
    }

    /**
     * A null handler makes this a no-op.
     */
    public static void removeMessage(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    /**
     * Return parsed value based on input string
     * @param strSrc
     * @return
     */
    public static int safe_parseInt(String strSrc) {
        // Falls back to 0 when the string cannot be parsed.
        return safe_parseInt(strSrc, 0);
    }

    /**
     * Any failure, including null, surrounding spaces or an out-of-range value, returns
     * defaultValue. For example, "12 " gives the default rather than 12.
     */
    public static int safe_parseInt(String strSrc, int defaultValue) {
        int nTmp = defaultValue;
        try {
            nTmp = Integer.parseInt(strSrc);
        } catch (Exception e) {
            MyLog.i("safe_parseInt~ parse error e:" + e.getMessage());
        }
        return nTmp;
    }

    /**
     * Sends immediately, since a 0 delay takes the non-delayed branch.
     */
    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, 0);
    }

    /**
     * A zero or negative delay sends the message at once instead of delaying it. A null handler
     * drops the message.
     */
    public static void sendMessage(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            if (delayMillis > 0) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            } else {
                handler.sendEmptyMessage(what);
            }
        }
    }

    /**
     * Posts the Message at once, since a zero delay is passed.
     */
    public static void sendMessage(Handler handler, Message msg) {
        sendMessage(handler, msg, 0);
    }

    /**
     * A zero or negative delay posts at once. A null handler drops the message, which is then
     * never sent or recycled here.
     */
    public static void sendMessage(Handler handler, Message msg, long delayMillis) {
        if (handler != null) {
            if (delayMillis > 0) {
                handler.sendMessageDelayed(msg, delayMillis);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Reads the framework config_showNavigationBar boolean through the internal R.bool class, then
     * applies the qemu.hw.mainkeys override read through reflection. The answer is cached only
     * after a fully successful pass; any exception returns false and the next call retries.
     */
    public static boolean showHtcNavigationBarWrap(Context context) {
        if (sHasNavigationBar == null) {
            try {
                Class<?> classR = Class.forName("com.android.internal.R");
                Class<?>[] arrClassInnerR = classR.getClasses();
                Class<?> classInnerR_bool = null;
                for (Class<?> c: arrClassInnerR) {
                    if ("bool".equals(c.getSimpleName())) {
                        classInnerR_bool = c;
                        break;
                    }
                }
                Field field_config_showNavigationBar = classInnerR_bool.getField("config_showNavigationBar");
                int iConfig_showNavigationBar = field_config_showNavigationBar.getInt(null);
                boolean hasNavigationBar = context.getResources().getBoolean(iConfig_showNavigationBar);
                Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
                Method getInt = classSystemProperties.getMethod("getInt", String.class, int.class);
                // OVERRIDE_NONE is the default when the property is unset, so the framework
                // resource decides.
                int typeOverride = (Integer) getInt.invoke(null, "qemu.hw.mainkeys", OVERRIDE_NONE);
                // Values other than the two override constants leave the resource value unchanged.
                switch (typeOverride) {
                    case OVERRIDE_SHOW_NAVIGATION_BAR:
                        hasNavigationBar = true;
                        break;
                    case OVERRIDE_HIDE_NAVIGATION_BAR:
                        hasNavigationBar = false;
                        break;
                }
                sHasNavigationBar = hasNavigationBar;
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "showHtcNavigationBarWrap e: " + e);
            }
        }
        return sHasNavigationBar != null && sHasNavigationBar;
    }
    /**
     * Start the activity according to the intent.
     * @param ctx Not used.
     * @param targetIntent The intent of the activity.
     * @param launch_delay_ms The delay time for starting the activity in ms
     * @param will_block_home Whether to mark the intent as started from the lockscreen.
     * @param kill_process Passed on to the activity launcher.
     * @param need_verified Not used.
     * @param isStartLockSettingApp Passed on to the activity launcher.
     * @return false if launching failed with an exception, true otherwise.
     */
    public static boolean startApplication(Context ctx, Intent targetIntent, long launch_delay_ms,
            boolean will_block_home, boolean kill_process, boolean need_verified,
            boolean isStartLockSettingApp) {
        // Returns true even when LSState or its launcher is missing and nothing is launched. Only
        // an exception yields false. The extra is written into the caller's intent object, so the
        // caller's intent carries it from then on.
        boolean ret = true;
        try {
            if (will_block_home) {
                targetIntent.putExtra("lockscreen_start_activity", 1);  // 1 will block home
            }
            LSState inst = LSState.getInstance();
            KeyguardActivityLauncher launcher = null;
            if (inst != null) {
                launcher = inst.getActivityLauncher();
            }
            if (launcher != null) {
                launcher.launchActivity(targetIntent, launch_delay_ms, kill_process,
                        isStartLockSettingApp, true, null, null);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "startApplication e: " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
     * ActivityNotFoundException from startActivity is not caught, and a null context only logs.
     */
    public static void startSecuritySetting(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("android.settings.SECURITY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("launch_lock_direct", true);
            context.startActivity(intent);
        } else {
            MyLog.w("startSecuritySetting fail, ctx is null");
        }
    }

    /**
     * Uses a different utility package than isInAllCapsLocale and needs a public no-argument
     * constructor. If the reflective call fails, it falls back to String.toUpperCase in the
     * default locale. Null text stays null.
     */
    public static String toUpperCase(Context context, String text) {
        String ret = text;
        try {
            Class<?> classHtcResUtil = Class.forName("com.htc.util.res.HtcResUtil");
            Object objHtcResUtil = classHtcResUtil.newInstance();
            Method instanceMethod =
                    classHtcResUtil.getDeclaredMethod("toUpperCase", Context.class, String.class);
            ret = (String) instanceMethod.invoke(objHtcResUtil, context, text);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "toUpperCase e: " + e);
            if (ret != null) {
                ret = ret.toUpperCase();
            }
        }
        return ret;
    }

    /**
     * Plain holder for a wipe flag and its message. Both public fields are set by the constructor,
     * which overrides their declared defaults.
     */
    public static class WipeData {
        public boolean mIsWipe = false;

        public String mWipeMessage = "";

        public WipeData(boolean isWipe, String wipeMessage) {
            mIsWipe = isWipe;
            mWipeMessage = wipeMessage;
        }
    }


}
