/*
 * Wraps a content provider reached through fixed content Uris. It reads the wallpaper entries, the
 * auto-lock and change-frequency settings and each entry's detail link, and it writes the
 * auto-lock flag, the frequency and deletions. The Uris are parsed once in the constructor, and
 * every public method returns early, with null or nothing, when the Context is null.
 * queryWallpapers calls queryDetailUrl for each row. querySettings passes the raw frequency text
 * through parseFrequency and combines it with the auto-lock flag in a DWSettings.
 */
package com.htc.lockscreen.wallpaper.sina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SinaWallpaperDBHelper {
	/**
	 * Read-only snapshot of the settings; the enabled flag is ANDed with the outer feature flag
	 * read at construction, so it stays false whenever that feature is unsupported, whatever the
	 * provider says.
	 */
	public class DWSettings {
		private long mFreq = VALUE_FREQUENCY_DEFAULT;
		private boolean mEnableDW = false;

		public DWSettings(boolean enableDW, long newFreq) {
			mFreq = newFreq;
			mEnableDW = enableDW && mIsChinaSense;
		}

		public long getFrequency() {
			return mFreq;
		}

		public boolean isEnableDW() {
			return mEnableDW;
		}
	}

	public static final String APP_CLASS_NAME = "com.prassein.sit.htc.activity.SettingsActivity";
	public static final String APP_PACKAGE_NAME = "com.prassein.sit.htc";
	private static final String AUTHORITY = "com.prassein.sit.htc.provider";
	private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;
	private static final String PATH_INTRO = "/intro";
	private static final String PATH_SETTINGS = "/settings";
	private static final String PATH_AUTOLOCK = PATH_SETTINGS + "/autolock";
	private static final String PATH_CHANGE_FREQUENCY = PATH_SETTINGS + "/changeFrequency";
	private static final String PATH_URL = "/url";
	private static final String CHANGE_AUTOLOCK_STATE = CONTENT_AUTHORITY_SLASH + PATH_AUTOLOCK;
	private static final String COLUMN_DETAIL_URL = "url";
	private static final String COLUMN_INTRO_FILEURI = "imageUri";
	private static final String COLUMN_INTRO_ID = "id";
	private static final String COLUMN_INTRO_INTROCONTENT = "introContent";
	private static final String COLUMN_INTRO_TITLE = "title";
	private static final String COLUMN_SETTING_CHANGE_FREQUENCY = "changeFrequency";
	private static final String COLUMN_SETTING_IS_AUTO_LOCK = "isAutoLock";
	private static final String DELETE_INTRO = CONTENT_AUTHORITY_SLASH + PATH_INTRO;
	private static SinaWallpaperDBHelper mInstance = null;
	private boolean mIsChinaSense;
	private static final String QUERY_DETAIL_URL = CONTENT_AUTHORITY_SLASH + PATH_URL;
	private static final String QUERY_INTRO = CONTENT_AUTHORITY_SLASH + PATH_INTRO;
	private static final String QUERY_SETTINGS = CONTENT_AUTHORITY_SLASH + PATH_SETTINGS;
	private static final String TAG = "SinaWpHp";
	private static final String UPDATE_CHANGE_FREQUENCY_STATE = CONTENT_AUTHORITY_SLASH + PATH_CHANGE_FREQUENCY;
	private static final String VALUE_DISABLE_WALLPAPER = "false";
	private static final String VALUE_ENABLE_WALLPAPER = "true";
	/**
	 * 0 means no automatic change interval, and -1 marks manual changing; parseFrequency returns
	 * one of these or a positive millisecond value.
	 */
	private static final long VALUE_FREQUENCY_DEFAULT = 0;
	private static final long VALUE_FREQUENCY_MANUAL = -1;
	/**
	 * Milliseconds per minute; the provider stores frequencies in minutes.
	 */
	private static final long VALUE_FREQUENCY_UNIT = 60000;
	public Uri mUriDeleteWallpaper = null;
	public Uri mUriQueryDetailUrl = null;
	public Uri mUriQuerySettings = null;
	public Uri mUriQueryWallpapers = null;
	public Uri mUriUpdateAutoLock = null;
	public Uri mUriUpdateFrequency = null;
	private Context mSysContext = null;

	public SinaWallpaperDBHelper(Context context) {
		mSysContext = context;
		mIsChinaSense = MyProjectSettings.isSupportChinaSenseFeature();
		mUriQueryWallpapers = Uri.parse(QUERY_INTRO);
		mUriQueryDetailUrl = Uri.parse(QUERY_DETAIL_URL);
		mUriDeleteWallpaper = Uri.parse(DELETE_INTRO);
		mUriQuerySettings = Uri.parse(QUERY_SETTINGS);
		mUriUpdateAutoLock = Uri.parse(CHANGE_AUTOLOCK_STATE);
		mUriUpdateFrequency = Uri.parse(UPDATE_CHANGE_FREQUENCY_STATE);
	}

	/**
	 * Lazily creates a single shared instance, so the Context from the first call is kept and
	 * Contexts passed later are ignored.
	 */
	public static SinaWallpaperDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SinaWallpaperDBHelper(context);
		}
		return mInstance;
	}

	/**
	 * Converts minutes to milliseconds: "15" gives 900000, "-1" stays -1 (manual), and "0", "-5",
	 * null or non-numeric text all give 0, because Long.parseLong throws on null or bad text and
	 * the catch leaves the default.
	 */
	private long parseFrequency(String sFreq) {
		long newFreq = VALUE_FREQUENCY_DEFAULT;
		try {
			long s = Long.parseLong(sFreq);
			if (s > 0) {
				newFreq = VALUE_FREQUENCY_UNIT * s;
			} else if (s == VALUE_FREQUENCY_MANUAL) {
				newFreq = s;
			}
		} catch (Exception e) {
		}
		MyLog.d(TAG, "parFreq: " + sFreq + "mins, " + newFreq + "ms");
		return newFreq;
	}

	/**
	 * Passes the id as the only selection argument with a null selection, so matching is left to
	 * the provider; when several rows come back, the last row's url wins.
	 */
	private String queryDetailUrl(String id) {
		String url = null;
		Cursor cursor = null;
		if (mSysContext == null) {
			return url;
		}
		// A null cursor or a missing column throws inside the try and is logged, so the method
		// returns null instead of failing.
		try {
			cursor = mSysContext.getContentResolver().query(mUriQueryDetailUrl, null, null, new String[] { id }, null);
			while (cursor.moveToNext()) {
				url = cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL_URL));
			}
		} catch (Exception e) {
			MyLog.w(TAG, "queDetUrl: " + e.getMessage());
		} finally {
			// The nested try lets close run on a null cursor without the exception escaping.
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return url;
	}

	/**
	 * No try/catch here, so any exception thrown by the provider's delete reaches the caller.
	 */
	public void deleteWallpaper(String id) {
		if (mSysContext == null) {
			return;
		}
		mSysContext.getContentResolver().delete(mUriDeleteWallpaper, null, new String[] { id });
	}

	public void disableWallpaper() {
		if (mSysContext == null) {
			return;
		}
		try {
			ContentValues cv = new ContentValues();
			// Writes a Boolean false under the auto-lock column; the logged count is the number of
			// rows the provider reports as updated.
			cv.put(COLUMN_SETTING_IS_AUTO_LOCK, Boolean.valueOf(false));
			int count = mSysContext.getContentResolver().update(mUriUpdateAutoLock, cv, null, null);
			MyLog.i(TAG, "disableWp: " + count);
		} catch (Exception e) {
			MyLog.w(TAG, "disWp: " + e.getMessage());
		}
	}

	/**
	 * Returns null only when there is no Context; otherwise it always returns a DWSettings,
	 * falling back to disabled and frequency 0 when the query fails or returns no rows.
	 */
	public DWSettings querySettings() {
		DWSettings settings = null;
		Cursor cursor = null;
		String sIsAutoLock = null;
		String sDWFreq = null;
		boolean isDWEnable = false;
		if (mSysContext == null) {
			return settings;
		}
		try {
			cursor = mSysContext.getContentResolver().query(mUriQuerySettings, null, null, null, null);
			// If several rows are returned, the values of the last row are used.
			while (cursor.moveToNext()) {
				sIsAutoLock = cursor.getString(cursor.getColumnIndex(COLUMN_SETTING_IS_AUTO_LOCK));
				sDWFreq = cursor.getString(cursor.getColumnIndex(COLUMN_SETTING_CHANGE_FREQUENCY));
			}
		} catch (Exception e) {
			MyLog.w(TAG, "queSettings: " + e.getMessage());
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		// Only the exact string "true" enables the feature; "TRUE" or "1" leaves it disabled.
		if ((sIsAutoLock != null) && ("true".equals(sIsAutoLock))) {
			isDWEnable = true;
		}
		settings = new DWSettings(isDWEnable, parseFrequency(sDWFreq));
		return settings;
	}

	/**
	 * Returns null without a Context; otherwise returns a list that may be empty, and a failure
	 * partway through keeps the entries already added.
	 */
	public List<SinaWallpaperContent> queryWallpapers() {
		List<SinaWallpaperContent> options = null;
		Cursor cursor = null;
		if (mSysContext == null) {
			return options;
		}
		options = new ArrayList<SinaWallpaperContent>();
		try {
			cursor = mSysContext.getContentResolver().query(mUriQueryWallpapers, null, null, null, null);
			while (cursor.moveToNext()) {
				// The stored image value is appended directly to the content-scheme authority
				// string, so it must carry its own path, including the leading slash.
				Uri uri = Uri.parse(CONTENT_AUTHORITY_SLASH + cursor.getString(cursor.getColumnIndex(COLUMN_INTRO_FILEURI)));
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_INTRO_TITLE));
				String introContent = cursor.getString(cursor.getColumnIndex(COLUMN_INTRO_INTROCONTENT));
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_INTRO_ID));
				// Runs a second provider query for each row to fetch that entry's detail link.
				String detailUrl = queryDetailUrl(id);
				MyLog.si(TAG, "queWps: " + id + ", " + uri + ", " + title + ", " + introContent + ", " + detailUrl);
				options.add(new SinaWallpaperContent(id, uri, title, introContent, detailUrl));
			}
		} catch (Exception e) {
			MyLog.w(TAG, "queWps: " + e.getMessage());
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return options;
	}

	/**
	 * true writes 0 (VALUE_FREQUENCY_DEFAULT) and false writes -1 (VALUE_FREQUENCY_MANUAL), both
	 * cast to int, to the change-frequency column.
	 */
	public void updateFrequency(boolean isManual) {
		if (mSysContext == null) {
			return;
		}
		try {
			ContentValues cv = new ContentValues();
			int value = 0;
			if (isManual) {
				value = (int) VALUE_FREQUENCY_DEFAULT;
			} else {
				value = (int) VALUE_FREQUENCY_MANUAL;
			}
			cv.put(COLUMN_SETTING_CHANGE_FREQUENCY, value);
			mSysContext.getContentResolver().update(mUriUpdateFrequency, cv, null, null);
		} catch (Exception e) {
			MyLog.w(TAG, "updFreq: " + e.getMessage());
		}
	}
}
