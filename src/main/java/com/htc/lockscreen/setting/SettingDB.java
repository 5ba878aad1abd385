/*
 * Keeps a single cached copy of the lock-screen shortcut list and its visibility flag.
 * updateDBCache fills the list from a launcher provider or an idlescreen provider, depending on
 * which permission the caller holds, and places each row into one of four slots by its cellX.
 * updateChinaSenseShortcutInfo instead builds two fixed phone and camera shortcuts from bundled
 * drawables. Each path replaces mShortcutList and sets mShortcutVisibility from a Settings.System
 * value, which saveShortcutVisibility writes. The getters only return the cached fields and never
 * query. Separate static helpers read a blob from a customization provider, unmarshal it into a
 * Bundle, and pull a visibility number out of it.
 */
package com.htc.lockscreen.setting;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;

import com.htc.launcher.lib.theme.LauncherThemeUtil;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.ContentProviderReflection;

import java.util.ArrayList;
import java.util.List;

public class SettingDB {
    private static final String LOG_PREFIX = "SettingDB";

    public static final String ACTION_UPDATE_SHORTCUT_VISIBILITY = "setting_action_update_shortcut_visibility";

    public static final String ACTION_UPDATE_CUSTOMIZE = "setting_action_update_shortcut_customize";

    public static final String SETTING_SERVICE = "com.htc.idlescreen.setting.service";

    public static final String SETTING_ACTION = "setting_action";

    public static final String SETTING_VALUE = "setting_value";

    public static final String SETTING_DB_SHORTCUT_VISIBILITY = "com.htc.idlescreen.app.shortcut_visibility";

    public static final String SETTING_DB_SHORTCUT_ID = "_id";

    public static final String SETTING_DB_SHORTCUT_PROFILEID = "profileId";

    public static final String SETTING_DB_SHORTCUT_TITLE = "title";

    public static final String SETTING_DB_SHORTCUT_ICON = "icon";

    public static final String SETTING_DB_SHORTCUT_ITEMTYPE = "itemType";

    public static final String SETTING_DB_SHORTCUT_CELLX = "cellX";

    public static final String SETTING_DB_SHORTCUT_CLASSNAME = "className";

    public static final String SETTING_DB_SHORTCUT_PACKAGENAME = "packageName";

    public static final String SETTING_DB_SHORTCUT_INTENT = "intent";

    public static final String SETTING_DB_SHORTCUT_NOTIFYCOUNT = "notifyCount";

    public static final String SETTING_DB_SHORTCUT_ICONPACKAGE = "iconPackage";

    public static final String SETTING_DB_SHORTCUT_ICONRESOURCE = "iconResource";

    public static final String SETTING_DB_SHORTCUT_ICONTYPE = "iconType";

    /* start to customize remotehelop provider shortcut related information */
    public static final String PROVIDER_REMOTEHELP_SHORTCUY = "shortcut";

    public static final String REMOTE_AUTHORITY = "com.htc.idlescreen.base.help.remoteprovider";

    public static final Uri URI_LAUNCHER_SHORTCUT_LIST = Uri
            .parse("content://com.htc.launcher.settings/launcher_bar");

    public static final Uri URI_IDLESCREEN_SHORTCUT_LIST = Uri
            .parse("content://" + REMOTE_AUTHORITY + "/" + PROVIDER_REMOTEHELP_SHORTCUY);
    /* end to customize remotehelop provider shortcut related information */

    private static final String CUSTOMIZATION_URI_STRING = "content://customization_settings/SettingTable/application_Lockscreen";

    private static final String KEY_ORDER = "order";

    private static final String KEY_PACKAGE = "package";

    private static final String KEY_CLASS = "class";

    private static final String KEY_SHORTCUT = "shortcut";

    private static final String KEY_VISIBILITY = "visibility";

    private static final String KEY_SHORTCUT_VISIBILITY = "shortcut_visibility";

    private static final int DEFAULT_VISIBILITY = 1;

    /**
     * Created lazily by getInstance; the method is static synchronized, so concurrent first calls
     * still produce one instance.
     */
    private static SettingDB mInstance;

    /**
     * Reset to false at the start of each updateDBCache and set true once any provider row lands
     * in a slot; it then decides whether visibility comes from Settings or is forced to 0.
     */
    public boolean mShortcutExist = false;

    /**
     * Size of the slot array in updateDBCache, so the list it builds always has four entries, with
     * null where no row filled a slot.
     */
    private final int SHORTCUT_COUNT = 4;
    private final int CHINA_SENSE_SHORTCUT_COUNT = 2;

    private static final Intent PHONE_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.htc.contacts", "com.htc.contacts.DialerTabActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    private static final Intent CAMERA_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.htc.camera", "com.htc.camera.CameraEntry")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    private static final Intent CAMERA2_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.htc.camera2", "com.htc.camera2.CameraEntry")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    /**
     * The two arrays differ only in the camera intent; getChinaSenseShortcutIntent picks the
     * second when MyUtil.isHtcCamera2Existed returns true.
     */
    private static final Intent[] CHINA_SENSE_SHORTCUT_ITEM = {PHONE_INTENT, CAMERA_INTENT};
    private static final Intent[] CHINA_SENSE_SHORTCUT_ITEM_2 = {PHONE_INTENT, CAMERA2_INTENT};
    private static final String[] CHINA_SENSE_SHORTCUT_TITLE = {"Phone", "Camera"};
    private static final int[] CHINA_SENSE_SHORTCUT_DRAWABLE = {
                                                R.drawable.lockscreen_icon_btn_phone_dark_4th, 
                                                R.drawable.lockscreen_icon_btn_camera_dark_4th};
    /**
     * Parallel to the title and drawable arrays and indexed 0..1; each value becomes the
     * shortcut's cellX, so the phone goes to slot 0 and the camera to slot 3.
     */
    private static final int[] CHINA_SENSE_SHORTCUT_INDEX = {0, 3};

    /**
     * Stays -1 until an update or save sets it; isShortcutVisible treats both -1 and 0 as hidden.
     */
    private int mShortcutVisibility = -1;

    /**
     * Set by updateDBCache so later non-forced calls return early; updateChinaSenseShortcutInfo
     * does not set it.
     */
    private boolean mShortcutSynced = false;

    private List<ShortcutInfo> mShortcutList = new ArrayList<ShortcutInfo>();

    private SettingDB() {

    }

    public static synchronized SettingDB getInstance() {
        if (null == mInstance) {
            mInstance = new SettingDB();
        }
        return mInstance;
    }

    /**
     * index must be 0 or 1, the length of both intent arrays.
     */
    private Intent getChinaSenseShortcutIntent(Context context, int index) {
        if (MyUtil.isHtcCamera2Existed(context)) {
            return CHINA_SENSE_SHORTCUT_ITEM_2[index];
        }
        return CHINA_SENSE_SHORTCUT_ITEM[index];
    }

    /**
     * Builds the two fixed shortcuts from the parallel arrays, each with id equal to its array
     * index, profile 0, and an icon decoded from its bundled drawable. The new list is assembled
     * locally and replaces the cached one in a single assignment.
     */
    public void updateChinaSenseShortcutInfo(Context context) {
        if (LauncherThemeUtil.getInstance().isValid()) {
            LauncherThemeUtil.getInstance().resetResource();
        }
        List<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();
        ShortcutInfo[] shortcut = new ShortcutInfo[CHINA_SENSE_SHORTCUT_COUNT];
        for (int i = 0; i < CHINA_SENSE_SHORTCUT_COUNT; i++) {
            shortcut[i] = new ShortcutInfo(context);
            shortcut[i].update(i, 0, CHINA_SENSE_SHORTCUT_TITLE[i], null,
                    getChinaSenseShortcutIntent(context, i), null, null,
                    getShortcutIconBitmap(context, CHINA_SENSE_SHORTCUT_DRAWABLE[i]), 0,
                    CHINA_SENSE_SHORTCUT_INDEX[i]);
            shortcutList.add(shortcut[i]);
        }
        mShortcutList = shortcutList;
        // The fixed shortcuts always exist, so the stored setting alone gives the visibility; it
        // is read under the lock that saveShortcutVisibility and updateDBCache hold.
        synchronized (this) {
            mShortcutVisibility = Settings.System.getInt(context.getContentResolver(),
                    SETTING_DB_SHORTCUT_VISIBILITY, DEFAULT_VISIBILITY);
        }
    }


    /**
     * Returns false only when the cache is already synced and force is false. Otherwise it returns
     * true, even if the query failed or no permission matched; in those cases the list holds four
     * nulls and visibility becomes 0.
     */
    public boolean updateDBCache(Context context, boolean force) {
        if (mShortcutSynced && force == false) {
            MyLog.i(LOG_PREFIX, "updDBCache no needed");
            return false;
        }

        int i = 0;
        ContentResolver resolver = context.getContentResolver();
        List<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();
        ShortcutInfo[] shortcut = new ShortcutInfo[SHORTCUT_COUNT];
        Cursor cursor = null;
        mShortcutExist = false;

        try {
            // The launcher permission is checked first, so a caller holding both permissions reads
            // the launcher provider. Its URI is passed through ContentProviderReflection with the
            // current user from LSState before the query.
            if (context.checkCallingOrSelfPermission("com.htc.launcher.permission.READ_SETTINGS") == PackageManager.PERMISSION_GRANTED) { 
                MyLog.i(LOG_PREFIX, "updDBCache with launcher permission");
                /* AFW begin */
                Uri uri = ContentProviderReflection.getUriWithoutUserId(URI_LAUNCHER_SHORTCUT_LIST);
                uri = ContentProviderReflection.maybeAddUserId(uri, LSState.getInstance().getLockPatternUtils().getCurrentUser());

                cursor = context.getContentResolver().query(uri, null, null, null, null);
                /* AFW */
            } 
            else if (context.checkCallingOrSelfPermission("com.htc.idlescreen.permission.IDLESCREEN_SERVICE") == PackageManager.PERMISSION_GRANTED) {
                MyLog.i(LOG_PREFIX, "updDBCache with idlescreen permission");
                cursor = context.getContentResolver().query(URI_IDLESCREEN_SHORTCUT_LIST, null,
                        null, null, null);
            } 
            else {
                MyLog.i(LOG_PREFIX, "updDBCache no permission");
            }

            // Rows are read only when the cursor is non-null, reports rows, and can move to the
            // first one.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int mCellX;
                String mResPackageName = null, mIconRes = null;
                Intent mIntent = null;
                int mCount, mItemType;
                String mTitle, mIntentRes;
                long mId;
                long mProfileId;
                do {
                    // Each row starts clean, so a row without an intent or with an embedded icon
                    // does not take the previous row's intent, package or icon resource.
                    mIntent = null;
                    mResPackageName = null;
                    mIconRes = null;
                    mTitle = getDBString(cursor, SETTING_DB_SHORTCUT_TITLE);
                    mCellX = getDBInt(cursor, SETTING_DB_SHORTCUT_CELLX);
                    mItemType = getDBInt(cursor, SETTING_DB_SHORTCUT_ITEMTYPE);
                    // An embedded icon blob takes precedence; the icon package and resource names
                    // are read only when no blob decodes to a bitmap.
                    Bitmap mIconBitmap = getDBBlob(cursor, SETTING_DB_SHORTCUT_ICON);
                    if (mIconBitmap == null) {
                            mResPackageName = getDBString(cursor, SETTING_DB_SHORTCUT_ICONPACKAGE);
                            mIconRes = getDBString(cursor, SETTING_DB_SHORTCUT_ICONRESOURCE);
                    }

                    mIntentRes = getDBString(cursor, SETTING_DB_SHORTCUT_INTENT);

                    if (mIntentRes != null) {
                        try {
                            mIntent = Intent.parseUri(mIntentRes, 0);
                        } catch (Exception e) {
                            MyLog.w(LOG_PREFIX, "updDBCache parse intent e: " + e);
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // row with an unparseable intent is dropped and the loop still
                            // advances.
                            continue;
                        }
                    }

                    // Missing columns give defaults: -1 for count and id through getDBInt and
                    // getDBLong, but 0 for profileId through getDBLongForAFW.
                    mCount = getDBInt(cursor, SETTING_DB_SHORTCUT_NOTIFYCOUNT);
                    mId = getDBLong(cursor, SETTING_DB_SHORTCUT_ID);
                    mProfileId = getDBLongForAFW(cursor, SETTING_DB_SHORTCUT_PROFILEID);

                    MyLog.i(LOG_PREFIX, "updDBCache mId:" + mId
                            + " mProfileId:" + mProfileId
                            + " mTitle:" + mTitle
                            + " mIcon:" + mIconBitmap
                            + " mItemType:" + mItemType
                            + " mCellX:" + mCellX
                            + " mIntent:" + mIntent
                            + " intentRes:" + mIntentRes
                            + " mResPackageName:" + mResPackageName
                            + " mIconRes:" + mIconRes
                            + " mCount:" + mCount);
                    // cellX indexes straight into a four-slot array; a row whose cellX is missing
                    // (-1) or outside 0..3 is skipped. A later row with the same cellX overwrites
                    // an earlier one.
                    if (mCellX < 0 || mCellX >= SHORTCUT_COUNT) {
                        continue;
                    }
                    // The row's cellX is the slot index; for example, cellX 2 fills shortcut[2],
                    // and the count is set after update.
                    shortcut[mCellX] = new ShortcutInfo(context);
                    shortcut[mCellX].update(mId, mProfileId, mTitle, mResPackageName, mIntent, mIntentRes, mIconRes, mIconBitmap, mItemType, mCellX);
                    shortcut[mCellX].setCount(mCount);
                    mShortcutExist = true;
                } while (cursor.moveToNext());
            } else {
                MyLog.i(LOG_PREFIX, "updDBCache cursor is null or empty");
                mShortcutExist = false;
            }
        } catch (Exception e) {
                 // An exception mid-loop keeps the slots filled so far, and mShortcutExist still
                 // reflects whether any were kept.
                 MyLog.w(LOG_PREFIX, "updateDBCache e: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Empty slots are added as nulls, so callers see exactly four entries in cellX order.
        for (i = 0; i < shortcut.length; ++i) {
            shortcutList.add(shortcut[i]);
        }

        // The list, the sync flag and the visibility change together under the lock. Visibility is
        // read from Settings, defaulting to 1, only when at least one row was kept; otherwise it
        // is 0.
        synchronized (this) {
            mShortcutList = shortcutList;
            mShortcutSynced = true;
            if (mShortcutExist) {
                mShortcutVisibility = Settings.System.getInt(resolver,
                        SETTING_DB_SHORTCUT_VISIBILITY, DEFAULT_VISIBILITY);
            }
            else {
                mShortcutVisibility = 0;
            }
        }
        return true;
    }

    /**
     * Returns the cached value without reading Settings; context is not used.
     */
    public int getShortcutVisibility(Context context) {
        return mShortcutVisibility;
    }

    public List<ShortcutInfo> getShortcutInfos(Context context) {
        // Returns the cached list object itself, as last set by one of the two update methods.
        return mShortcutList;
    }

    public boolean isShortcutVisible() {
        return mShortcutVisibility > 0;
    }

    /**
     * Writes the Settings value and the cached field under the same lock that updateDBCache uses,
     * so the two never disagree for long; it always returns true.
     */
    public boolean saveShortcutVisibility(SettingService service, int visibility) {
        synchronized (this) {
            Settings.System.putInt(service.getContentResolver(),
                    SETTING_DB_SHORTCUT_VISIBILITY, visibility);
            mShortcutVisibility = visibility;
        }
        return true;
    }

    /**
     * Reads the "value" blob of the first row only. It returns null when there is no cursor or no
     * row, and throws IllegalArgumentException if that column is absent. The cursor is closed in
     * every case, including when a throw occurs.
     */
    static Bundle getModuleBundle(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(CUSTOMIZATION_URI_STRING);
        String column = "value";
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            MyLog.d(LOG_PREFIX, "cursor = " + cursor);
            if (cursor != null && cursor.moveToFirst()) {
                int valueIndex = cursor.getColumnIndexOrThrow(column);
                return byteArrayToBundle(cursor.getBlob(valueIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        MyLog.i(LOG_PREFIX, "no module bundle found");
        return null;
    }

    /**
     * The bytes must hold a marshalled Bundle; a null array throws before the parcel is read. The
     * parcel is recycled before returning.
     */
    static Bundle byteArrayToBundle(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0); // rewind before reading the bundle back

            Bundle bundle = new Bundle();
            bundle.readFromParcel(parcel);

            return bundle;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns -1 when the module bundle, the nested bundle or the string is missing, or when the
     * string is not an integer; exceptions from the provider read are caught here. For example,
     * "1" yields 1 and "abc" yields -1.
     */
    public static int loadSIESCVisibility(Context context) {
        int visibility = -1;
        try {
            Bundle moduleBundle = getModuleBundle(context);
            if (moduleBundle != null) {
                Bundle shortcutBundle = moduleBundle.getBundle(KEY_SHORTCUT_VISIBILITY);
                if (shortcutBundle != null) {
                    visibility = getIntSafe(shortcutBundle.getString(KEY_VISIBILITY), -1);
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadSIESCVisibility fail:" + e.getMessage());
        }

        return visibility;
    }

    /**
     * A null or non-numeric string makes parseInt throw, so the default is returned.
     */
    private static int getIntSafe(String str, int defaultValue) {
        int n = 0;
        try {
            n = Integer.parseInt(str);
        } catch (Exception e) {
            n = defaultValue;
            MyLog.w(LOG_PREFIX, "getIntSafe e: " + e);
        }
        return n;
    }

    /**
     * Returns null when the column is absent or the read throws.
     */
    private String getDBString(Cursor cursor, String key) {
        int index;
        String str = null;
        index = cursor.getColumnIndex(key);
        if (index >= 0) {
            try {
                str = cursor.getString(index);
            } catch (Exception e) {
                MyLog.d(LOG_PREFIX, "getDBString error:" + e);
            }
        } else {
            MyLog.d(LOG_PREFIX, "getDBString no index:" + index);
        }
        return str;
    }

    /**
     * Returns -1 when the column is absent or the read throws; for cellX this -1 leads
     * updateDBCache to skip the row.
     */
    private int getDBInt(Cursor cursor, String key) {
        int index;
        int n = -1;
        index = cursor.getColumnIndex(key);
        if (index >= 0) {
            try {
                n = cursor.getInt(index);
            } catch (Exception e) {
                MyLog.d(LOG_PREFIX, "getDBInt error:" + e);
            }
        } else {
            MyLog.d(LOG_PREFIX, "getDBInt no index:" + index);
        }
        return n;
    }

    /**
     * Default -1, used for the row id.
     */
    private long getDBLong(Cursor cursor, String key) {
        long n = -1;
        int index = cursor.getColumnIndex(key);
        if (index >= 0) {
            try {
                n = cursor.getLong(index);
            } catch (Exception e) {
                MyLog.i(LOG_PREFIX, "getDBLong e: " + e);
            }
        } else {
            MyLog.i(LOG_PREFIX, "getDBLong fail: " + index);
        }
        return n;
    }
    /**
     * Default 0 rather than -1, so rows without a profileId column get profile 0, the same value
     * the fixed shortcuts use.
     */
    private long getDBLongForAFW(Cursor cursor, String key) {
        long n = 0;
        int index = cursor.getColumnIndex(key);
        if (index >= 0) {
            try {
                n = cursor.getLong(index);
            } catch (Exception e) {
                MyLog.i(LOG_PREFIX, "getDBLongForAFW e: " + e);
            }
        } else {
            MyLog.i(LOG_PREFIX, "getDBLongForAFW fail: " + index);
        }
        return n;
    }

    /**
     * No index check is made: a missing column gives index -1, the getBlob call throws, and the
     * catch returns null. A blob that BitmapFactory cannot decode also yields null, so the caller
     * falls back to the icon package and resource names.
     */
    private Bitmap getDBBlob(Cursor cursor, String key) {
        int index;
        Bitmap b = null;
        index = cursor.getColumnIndex(key);

        try {
            byte[] byteArray = cursor.getBlob(index);
            if (byteArray != null) {
                b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }
        } catch (Exception e) {
            MyLog.i(LOG_PREFIX, "getDBBlob e: " + e);
        }

        return b;
    }
    
    /**
     * Decodes a bundled drawable at its resource size; it returns null if decoding throws.
     */
    private Bitmap getShortcutIconBitmap(Context context, int iconId){
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeResource(context.getResources(), iconId);
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getShortcutIconBitmap e: " + e);
        } 
        return bmp;
    }
    
    /**
     * Builds a themed icon of w by h for fixed shortcut i, looked up by the component of that
     * shortcut's intent. When the theme asks for decoration, the bundled drawable is decorated.
     * Otherwise the theme's own drawable is scaled without filtering. It returns null when the
     * theme has no entry for the component, or the entry has no drawable and needs no decoration.
     */
    private Bitmap getShortcutIconBitmap(Context context, int i, int w, int h) {
        Bitmap bmp = null;
        LauncherThemeUtil feature = LauncherThemeUtil.getInstance();
        ComponentName componentName = getChinaSenseShortcutIntent(context, i).getComponent();
        LauncherThemeUtil.ThemeSupportedDrawable tsd = feature.getThemeDrawable(componentName);
        if (tsd != null) {
            if (tsd.bIsNeedToDecorate) {
                bmp = LauncherThemeUtil.getInstance().applyDecoratedIcon(
                        context.getResources().getDrawable(CHINA_SENSE_SHORTCUT_DRAWABLE[i]), w, h);
            } else if (tsd.drawable != null) {
                bmp = MyUtil.createIconBitmap(tsd.drawable);
                bmp = Bitmap.createScaledBitmap(bmp, w, h, false);
            }
        }
        return bmp;
    }
}
