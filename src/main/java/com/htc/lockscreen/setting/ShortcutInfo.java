/*
 * Holds one lock-screen shortcut (an app or a folder) and resolves what is shown for it and what
 * it launches. update fills every field in one call, and for app items it takes the package and
 * class from the intent's component. The icon is found through a fallback chain. It tries the
 * stored bitmap, a named resource or file path, the target activity's icon, the system icon for
 * apps on unavailable external storage, and finally the default activity icon. The result is then
 * size-checked and rescaled to the shortcut icon size. The title and folder handling likewise
 * prefer live package-manager data over the stored values.
 */
package com.htc.lockscreen.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.ShortcutMetaData;

public class ShortcutInfo {
    /**
     * Item type codes; isFolder treats any type above 1 as a folder, so SHORTCUT_ITMETYPE_FOLDER
     * counts as one.
     */
    public static final int SHORTCUT_ITMETYPE_APP = 0;
    public static final int SHORTCUT_ITMETYPE_FOLDER = 3;
    public static final int SHORTCUT_ICONTYPE_RESOURCE = 0;
    public static final int SHORTCUT_ICONTYPE_BITMAP = 1;
    
    private static final String LOG_PREFIX = "ShortcutInfo";

    private String mTitle;
    private Bitmap mIcon;
    private String mIconRes;
    private String mResPackageName;
    private String mIntentRes;
    private Intent mIntent;
    private int mStyle;
    private int mCellX;
    private long mProfileId;
    private long mId;
    private int mItemType;
    private Context mContext;
    /**
     * Cached on the first call to getShortcutMetaData and reused afterwards.
     */
    private ShortcutMetaData mMetaData = null;
    private int mCount;
    /**
     * Last seen intrinsic icon size, kept only so that a size change is logged once rather than on
     * every call.
     */
    private int mIconWidth = 0;
    private int mIconHeight = 0;
    private String mPackageName;
    private String mClassName;

    public ShortcutInfo(Context context) {
        mContext = context;
    }

    public void update(long id, long profileId, String title, String resPackageName,
            Intent intent, String intentRes, String iconRes, Bitmap icon, int itemType,
            int cellX) {
        mResPackageName = resPackageName;
        mId = id;
        mProfileId = profileId;
        mIconRes = iconRes;
        mTitle = title;
        mIcon = icon;
        mItemType = itemType;
        mCellX = cellX;
        mIntentRes = intentRes;
        mIntent = intent;
        // Package and class are set only for app items with a component; for other items they keep
        // their earlier values, which stay null on a fresh instance, so activity-based lookups
        // find nothing.
        if (mItemType == SHORTCUT_ITMETYPE_APP) {
            if (mIntent != null && mIntent.getComponent() != null) {
                mPackageName = mIntent.getComponent().getPackageName();
                mClassName = mIntent.getComponent().getClassName();
            }
        }
    }

    /**
     * A null intent shows a failure toast instead of launching; folders get their id added as the
     * folder_id extra, and ts is passed unchanged to LSState, which is skipped when no instance
     * exists.
     */
    public void startApplication(long ts) {
        Intent intent = this.getIntent();
        if (intent == null) {
            MyLog.w(LOG_PREFIX, "intent is NULL.");
            Toast.makeText(mContext, R.string.lockscreen_start_application_fail, Toast.LENGTH_SHORT)
                    .show();
        } else {
            boolean isFolder = this.isFolder();
            if (isFolder) {
                intent.putExtra("folder_id", this.getId());
            }

            LSState ls = LSState.getInstance();
            if (ls != null) {
                ls.dismissWithStartActivity(intent, mProfileId, ts, isFolder);
            }
        }

    }

    /**
     * Returns null when the resolved icon is 10 px or smaller in either dimension, or when reading
     * its size throws. When no bitmap was stored, a bitmap icon is rescaled by createIconBitmap to
     * the shortcut icon size.
     */
    public Drawable getIcon(Context context) {
        Drawable retrieveIcon = _getIcon(context);

        if (retrieveIcon != null) {
            try {
                int w = retrieveIcon.getIntrinsicWidth();
                int h = retrieveIcon.getIntrinsicHeight();
                if (mIconWidth != w || mIconHeight != h) {
                    mIconWidth = w;
                    mIconHeight = h;
                    MyLog.i(LOG_PREFIX, "getIcon: " + w + ", " + h);
                }

                if (w <= 10 || h <= 10) {
                    MyLog.w(LOG_PREFIX, "getIcon: " + w + ", " + h);
                    retrieveIcon = null;
                }
            } catch (Exception e) {
                MyLog.w(LOG_PREFIX, "getIcon: " + e);
                retrieveIcon = null;
            }
        }

        if (mIcon == null) {
            if (retrieveIcon instanceof BitmapDrawable) {
                BitmapDrawable d = (BitmapDrawable) retrieveIcon;
                retrieveIcon = new BitmapDrawable(mContext.getResources(), createIconBitmap(d,
                        context));
            }
        }
        return retrieveIcon;
    }

    @SuppressWarnings("deprecation")
    private Drawable _getIcon(Context context) {
        Drawable icon = null;
        if (mIcon == null) {
            do {
                if (!TextUtils.isEmpty(mIconRes)) {
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        Resources resources = pm.getResourcesForApplication(mResPackageName);
                        if (resources != null) {
                            // With null type and package, getIdentifier needs a fully qualified
                            // name such as package:type/entry; any other form yields 0 and falls
                            // through to the file path attempt.
                            int resId = resources.getIdentifier(mIconRes, null, null);
                            if (resId > 0) {
                                icon = resources.getDrawable(resId);
                            }
                        }
                    } catch (Exception e) {
                        MyLog.w(LOG_PREFIX, "can't get data e: " + e);
                        icon = null;
                    }
                    if (icon == null) {
                        MyLog.d(LOG_PREFIX, "can't get data is from id : " + mIconRes
                                + " mResPackageName:" + mResPackageName);
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Decodes at the file's own density and in full 32-bit colour; a
                            // bitmap with zero width or height is not accepted.
                            opts.inScaled = false;
                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // fall back to treating the icon resource as a file path
                            Bitmap bmp = BitmapFactory.decodeFile(mIconRes, opts);
                            if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                                icon = new BitmapDrawable(mContext.getResources(), bmp);
                            }
                        } catch (Exception e) {
                            MyLog.w(LOG_PREFIX, "can't get by bitmapFactory e: " + e);
                        }
                    }

                }

                if (icon == null) {
                    icon = getIconFromActivity();
                }
            } while (false);
        } else {
            icon = new BitmapDrawable(mContext.getResources(), mIcon);
        }

        // Only consulted when every earlier source failed and the app is installed on external
        // storage.
        if (icon == null && isExternalApp()) {
            Resources resource = mContext.getResources();
            int resId = resource.getIdentifier("sym_app_on_sd_unavailable_icon", "drawable",
                    "android");
            if (resId > 0) {
                icon = resource.getDrawable(resId);
            }
        }

        if (icon == null) {
            icon = mContext.getPackageManager().getDefaultActivityIcon();
        }

        MyLog.d(LOG_PREFIX, "_getIcon: " + icon + ", " + mTitle);

        return icon;
    }

    /**
     * Returns true only when the package is found, with uninstalled packages included, and has
     * FLAG_EXTERNAL_STORAGE set; any exception, including a missing package, yields false.
     */
    private boolean isExternalApp() {
        boolean ret = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            ComponentName cn = new ComponentName(mPackageName, mClassName);

            if (pm != null) {
                if (cn != null && cn.getPackageName() != null
                        && cn.getClassName() != null) {
                    PackageInfo info = pm.getPackageInfo(cn.getPackageName(),
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);
                    if (info != null) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        if (appInfo != null) {
                            // installed on external storage
                            if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                                ret = true;
                                MyLog.si(LOG_PREFIX, "external app: " + appInfo
                                        + ", compared class: " + cn.getClassName());
                            }
                        }
                    }
                } else {
                    MyLog.w(LOG_PREFIX, "isExternalApp with null input:" + cn);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            MyLog.w(LOG_PREFIX, "isExternalApp e: " + e);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "isExternalApp e: " + e);
        }
        return ret;
    }

    /**
     * Returns null when pm is null, either name is empty, or the component is not found.
     */
    public static ActivityInfo getActivityInfo(PackageManager pm, String packageName,
            String className) {
        ActivityInfo activityInfo = null;

        if (pm != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            ComponentName comp = new ComponentName(packageName, className);
            try {
                activityInfo = pm.getActivityInfo(comp, 0);
            } catch (PackageManager.NameNotFoundException e) {

            }

        }
        return activityInfo;
    }

    /**
     * Looks up the icon resource declared for the activity and loads it from the shortcut's
     * package through MyUtil.
     */
    private Drawable getIconFromActivity() {
        Drawable icon = null;

        if (mContext != null) {

            ActivityInfo activityInfo = getActivityInfo(mContext.getPackageManager(), mPackageName,
                    mClassName);

            if (activityInfo != null) {
                int iconId = activityInfo.getIconResource();
                icon = MyUtil.getIconFromPackage(mContext, this.getPackageName(), iconId);
            }
        }
        return icon;
    }

    private String getLabelFromActivity() {
        String label = null;

        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            ActivityInfo activityInfo = getActivityInfo(pm, mPackageName, mClassName);
            if (activityInfo != null) {
                // loadLabel may return styled text, so it is converted to a plain String.
                CharSequence cs = activityInfo.loadLabel(pm);
                label = (cs == null) ? null : cs.toString();
            }

        }
        return label;
    }

    public Bitmap geticonBitmap() {
        return mIcon;
    }

    public String geticon() {
        return mIcon.toString();
    }
    
    public Intent getIntent() {
        return mIntent;
    }

    public String getTitle() {
        // The activity's current label wins over the stored title, which is used only when the
        // activity cannot be resolved.
        String title = getLabelFromActivity();
        return (title == null) ? mTitle : title;
    }

    public long getId() {
        return mId;
    }

    public int getcell() {
        return mCellX;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getIntentRes() {
        return mIntentRes;
    }

    public int getItemType() {
        return mItemType;
    }
    
    public boolean isHTCCamera() {
        return MyUtil.isHtcCamera(mContext, getPackageName(), getClassName());
    }

    public boolean isHTCMusic() {
        return MyUtil.isHtcMusic(getPackageName(), getClassName());
    }
    
    public boolean needExtraWhenStart() {
        boolean ishtcMusic = isHTCMusic();
        boolean isHTCCamera = isHTCCamera();
        return ishtcMusic || isHTCCamera;
    }

    public boolean isFolder() {
        // Any type greater than 1 counts as a folder, so types 2 and 3 both return true.
        return (getItemType() > 1);
    }

    public ShortcutMetaData getShortcutMetaData() {
        ShortcutMetaData ret;
        if (mMetaData != null) {
            ret = mMetaData;

        } else {
            Intent intent = getIntent();
            ret = ShortcutMetaData.loadMetaData(mContext, intent);
            mMetaData = ret;

        }
        return ret;
    }

    /**
     * Empty or null arguments never match, even when the stored names are also null.
     */
    public boolean isSameShortcut(String packageName, String className) {
        boolean ret = false;

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            ret = (packageName.equals(mPackageName) && className.equals(mClassName));
        }

        return ret;

    }

    public void setCount(int count) {
        // Zero and negative counts are stored as 0.
        if (count > 0) {
            MyLog.si(LOG_PREFIX, "setCount:" + count);
        } else {
            count = 0;
        }

        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public static Bitmap createIconBitmap(BitmapDrawable drawable, Context source) {

        if (drawable == null || source == null) {
            return null;
        }
        Resources r = source.getResources();
        // The canvas starts as a square of the shortcut icon dimension and is then fitted to the
        // drawable.
        int canvasWidth = (int) r.getDimension(R.dimen.shorcut_icon_size);
        int canvasHeight = (int) r.getDimension(R.dimen.shorcut_icon_size);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width > 0 && height > 0) {
            boolean isLarge = false;
            int isLargeSize = source.getResources().getInteger(R.integer.is_fullhd_large_device);

            if (isLargeSize > 0) {
                isLarge = true;
            }

            // Larger icons, and any icon on a device flagged as large, keep their aspect ratio
            // inside the canvas: with a 96 px canvas, a 192x144 icon has ratio 1.333 and becomes
            // 96x72. A square icon keeps the full square canvas.
            if (canvasWidth < width || canvasHeight < height || isLarge) {
                // keep the aspect ratio within the canvas
                float ratio = (float) width / height;
                if (width > height) {
                    canvasHeight = (int) (canvasWidth / ratio);
                } else if (height > width) {
                    canvasWidth = (int) (canvasHeight * ratio);
                }
            } else if (width < canvasWidth && height < canvasHeight) {
                canvasWidth = width;
                canvasHeight = height;
            }

        }
        return Bitmap.createScaledBitmap(drawable.getBitmap(), canvasWidth, canvasHeight, false);
    }
}
