/*
 * Shows a second clock for a home city on the lock screen notification area, and splits the work
 * across two threads. updateUI posts a query message to a background handler built on a non-UI
 * looper. There, handleQueryTimezone reads the short date format and the 24-hour setting, resolves
 * the home city from weather location data or a default timezone, and stores the results in static
 * fields. It then posts an update message to the UI handler, whose handleUpdateClockUI copies
 * those static values into the ClockView and refreshes its time. Timezone display names come from
 * a local SQLite copy of a bundled database.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.htc.lib2.weather.WeatherLocation;
import com.htc.lib2.weather.WeatherUtility;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.NotificationViewCtrl.ViewMode;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class TravelClockView extends NotificationViewBase {
    private static final String TAG = "TravelClockView";

    /** Timezone query message; BGHandler matches on this constant. */
    static final int WHAT_ON_QUERY_TIMEZONE = 20001;
    /** Clock UI update message; the nested UIHandler matches on this constant. */
    private static final int WHAT_UI_UPDATE_TIMEZONE = 10001;

    private static final String TIMEZONEID = "timezoneId";
    private static final String APP_WORLD_CLOCK_PACKAGE = "com.htc.android.worldclock";
    private static final String APP_WORLD_CLOCK_CLASS = APP_WORLD_CLOCK_PACKAGE + ".WorldClockTabControl";

    private static final String DEFAULT_TIMEZONEID = "Asia/Shanghai";
    private static final String APP_MY_HOME = APP_WORLD_CLOCK_PACKAGE + ".home";

    /**
     * These three statics are written on the background looper by handleQueryTimezone and read on
     * the UI thread by handleUpdateClockUI; being static, they are shared by every instance.
     */
    public static String sDateFormat = null;
    public static boolean sIs24Hours = false;
    private static CityInfo sCityInfo = new CityInfo();

    private final static Uri TIMEZONE_CONTENT_URI = Uri.parse("content://com.htc.android.alarmclock/timezone");
    private final static String TIMEZONE_DB_PATH = "/system/etc/timezones.db";
    private final static String TIMEZONE_DB_TABLE = "timezone";
    private final static String EN = "en";

    private ClockView mClockView;
    /**
     * Created during field initialization with the no-argument Handler constructor, so it binds to
     * the looper of the thread that constructs this view.
     */
    private Handler mUIHandler = new UIHandler(this);
    /**
     * Bound to the non-UI looper from LSState; all settings and database reads run through it.
     */
    private Handler mBGHandler;

    /**
     * Draws the queried clock information (message 10001) on the thread that built the view.
     */
    private static class UIHandler extends Handler {
        final TravelClockView owner;

        UIHandler(TravelClockView host) {
            owner = host;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg != null && msg.what == WHAT_UI_UPDATE_TIMEZONE) {
                owner.handleUpdateClockUI();
            }
        }
    }
    private Context mContext;

    public TravelClockView(Context context) {
        super(context);
        mContext = context;
        LSState lsState = LSState.getInstance();
        // Stays null when LSState has no instance, and is then handed to BGHandler as is.
        Looper nonUILooper = null;
        if (lsState != null) {
            nonUILooper = lsState.getNonUILooper();
        }
        mBGHandler = new BGHandler(this, nonUILooper);
        // init must run after mBGHandler is assigned, because it calls updateUI, which posts to
        // that handler.
        init();
    }

    @Override
    public ViewMode getViewMode() {
        return ViewMode.DUAL_CLOCK_MODE;
    }

    /*------------------------------------------------------
     * Function Name: updateUI
     * Description: This function will request a timezone query on the
     *              background thread, which then updates the UI
     *------------------------------------------------------*/
    @Override
    public void updateUI() {
        // Removing any pending query first means several calls made before the background looper
        // runs collapse into one query.
        MyUtil.removeMessage(mBGHandler, WHAT_ON_QUERY_TIMEZONE);
        MyUtil.sendMessage(mBGHandler, WHAT_ON_QUERY_TIMEZONE);
    }

    /*------------------------------------------------------
     * Function Name: handleQueryTimezone
     * Description: This function will handle the message of WHAT_ON_QUERY_TIMEZONE
     *              Updates the clock related information and sent the info to UI Thread
     *------------------------------------------------------*/
    final void handleQueryTimezone() {
        // Settings are read before the city so that the date format and 24-hour flag published
        // below belong to this same query.
        handleUpdateDateFormat();
        // Replaces the shared city with a freshly built object instead of editing the old one.
        sCityInfo = getHomeCityInfo();
        // Same coalescing as updateUI, so only one UI refresh stays queued.
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_TIMEZONE);
        MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_TIMEZONE);
    }

    /*------------------------------------------------------
     * Function Name: handleUpdateClockUI
     * Description: This function will handle the message of WHAT_UI_UPDATE_TIMEZONE
     *              Sets the clock related information to the clock View
     *------------------------------------------------------*/
    final void handleUpdateClockUI() {
        // Runs on the UI handler's thread; the three shared static values are copied into locals
        // before they are used.
        if (mClockView != null) {
            CityInfo cityInfo = sCityInfo;
            String dataFormat = sDateFormat;
            boolean is24h = sIs24Hours;

            // A null city skips setTimezoneInfo, but the format, 24-hour flag and time are still
            // applied.
            if (cityInfo != null) {
                mClockView.setTimezoneInfo(cityInfo.cityname, cityInfo.timezoneId);
            }
            mClockView.setDateFormat(dataFormat);
            mClockView.setIs24Hourts(is24h);
            mClockView.updateTime();
        }
    }


    /*------------------------------------------------------
     * Function Name: handleUpdateDateFormat
     * Description: This function will update the date format and 12/24 hours
     *              information from the setting
     *------------------------------------------------------*/
    private void handleUpdateDateFormat() {
        // Reads the raw system setting, which may be null when it is unset; that value is passed
        // on to ClockView unchanged.
        sDateFormat = Settings.System.getString(mContext.getContentResolver(), "date_format_short");
        if (mContext != null) {
            sIs24Hours = DateFormat.is24HourFormat(mContext);
        }
    }

    /*------------------------------------------------------
     * Function Name: init
     * Description: This function will initialize clock view, and set it
     *              as the notification view.
     *------------------------------------------------------*/
    private void init() {
        MyLog.d(TAG, "init");
        mClockView = new ClockView(mContext);
        // The clock view is installed before updateUI so that the first UI message finds
        // mClockView set.
        setNotificationView(mClockView);

        updateUI();
    }

    // Copies the bundled timezone database to dbPath if it is not there yet
    private void checkFileExist(Context context, String dbPath) {
        // Copies only when the file is absent; an existing file is never recopied, so a changed
        // bundled resource does not replace it.
        File file = new File(dbPath);
        if (!file.exists()) {
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = context.getResources().openRawResource(R.raw.timezones);
                os = new FileOutputStream(dbPath);
                // Copies in 1024-byte chunks until read returns -1 at end of stream, or 0.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
            }
            catch (Exception e) {
                MyLog.w(TAG, "copy raw files fail, e = " + e.toString());
                // Deleting the partly written file lets the next call try the copy again.
                file.delete();
            }
            finally {
                // Flush and close run on both success and failure; an error at this point is only
                // logged.
                try{
                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
                catch(Exception e){
                    MyLog.w(TAG, "checkFileExist fail, e = " + e.toString());
                }
            }
        }
    }

    /**
     * Looks up a localized display name for a timezone ID in the copied timezone table, picking
     * the column from the current locale.
     */
    private String queryTimeZoneName(String timezoneId) {
        MyLog.d(TAG, "getCurrentHomeTime");

        // The timezone ID itself is returned when no row or usable column is found, or when the
        // query throws.
        String name = timezoneId;
        String condition = TIMEZONEID + "=?";
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Column names follow the locale's language code; for example, a de_DE locale reads column
        // de.
        String colName = language;

        // For Chinese, TW and HK pick the zhTW column, while CN and SG pick zh; any other zh
        // country keeps zh from the language code.
        if ("zh".equals(language)) {
            if ("CN".equals(country)) {
                colName = "zh";
            }else if ("TW".equals(country)) {
                colName = "zhTW";
            }else if ("HK".equals(country)) {
                colName = "zhTW";
            }else if ("SG".equals(country)) {
                colName = "zh";
            }
        }

        SQLiteDatabase database = null;
        Cursor cursor = null;
        // The database lives in the app's files directory, and checkFileExist copies it there from
        // the raw resource on first use.
        String dbPath = mContext.getFilesDir().toString() + "/timezones.db";
        checkFileExist(mContext, dbPath);
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            // Selects all columns of rows whose timezoneId equals the argument; only the first row
            // is read.
            cursor = database.query(TIMEZONE_DB_TABLE, null, condition, new String[] { timezoneId }, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(colName);
                    // If the Preference language is English or other language which not included in colName,
                    // use EN as colName
                    if (index < 0) {
                        colName = EN;
                        index = cursor.getColumnIndex(colName);
                    }
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                    else {
                        MyLog.w(TAG, "queryTimeZoneName: index error, index = " + index);
                    }
                }
            }
        }
        catch (Exception e) {
            MyLog.w(TAG, "queryTimeZoneName: queryTimeZoneName fail e = " + e.toString());
        }
        finally {
            // The cursor is closed before its database.
            try{
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            catch(Exception e){
                MyLog.w(TAG, "queryTimeZoneName: Exception = " + e.toString());
            }
        }

        return name;
    }

    /**
     * Builds a new CityInfo on each call from the weather home location, falling back to
     * DEFAULT_TIMEZONEID.
     */
    private CityInfo getHomeCityInfo() {
        CityInfo cityInfo = new CityInfo();
        String name = null;
        String timezoneId = null;
        String defaultTimeZone = DEFAULT_TIMEZONEID;

        WeatherLocation[] locations;
        // Loads locations stored under the world clock home key; only the first entry is used.
        locations = WeatherUtility.loadLocations(mContext.getContentResolver(), APP_MY_HOME);

        if (locations != null && locations.length > 0) {
            timezoneId = locations[0].getTimezoneId();
            name = locations[0].getName();
            // A missing or empty location name falls back to the localized timezone name from the
            // database.
            if (name == null || name.length() == 0) {
                name = queryTimeZoneName(timezoneId);
            }
        }
        else {
            //locations is empty, use the default timezone.
            timezoneId = defaultTimeZone;
            name = queryTimeZoneName(defaultTimeZone);
        }

        cityInfo.cityname = name;
        cityInfo.timezoneId = timezoneId;

        final Resources res = getResources();
        // A name of exactly GMT is replaced by a localized string resource; TextUtils.equals also
        // accepts a null name.
        if (TextUtils.equals("GMT", cityInfo.cityname) && res != null) {
            cityInfo.cityname = res.getString(R.string.global_nv_world_home);
        }
        return cityInfo;
    }

    /**
     * Returns null instead of throwing when mContext is null.
     */
    private Resources getResources() {
        return (mContext == null) ? null : mContext.getResources();
    }
}
