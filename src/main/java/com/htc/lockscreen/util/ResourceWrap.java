/*
 * Maps a small set of public request codes to resource IDs and falls back to a default supplied by
 * the caller. The IDs are read once from a typed array that the platform provides. The first getID
 * call runs init with whatever Resources it was given and then marks initialization done. Later
 * calls reuse the cached IDs even if init found nothing. A cached ID that is still 0 makes getID
 * return the default.
 */
package com.htc.lockscreen.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.htc.lockscreen.debug.MyLog;

public class ResourceWrap {
	private final static String LOG_PREFIX = "ResourceWrap";
	
	/**
	 * Request codes accepted by getID; any other value returns defID unchanged.
	 */
	public static final int LONG_PRESS_VIBRATE_PATTERN = 1;
	public static final int FACE_LOCK_AREA_VIEW = 2;
	public static final int ANIMATION_LOCKSCREEN = 3;
	public static final int SHOW_BLUR = 4;
	public static final int STATUS_BAR_HEIGHT = 5;
	public static final int NAVIGATION_BAR_HEIGHT = 6;
	
	/**
	 * Cached IDs filled by init; 0 means not found and makes getID fall back to defID.
	 */
	private static int ID_LONG_PRESS_VIBRATE_PATTERN = 0;
	private static int ID_FACE_LOCK_AREA_VIEW = 0;
	private static int ID_ANIMATION_LOCKSCREEN = 0;
	private static int ID_SHOW_BLUR = 0;
	private static int ID_STATUS_BAR_HEIGHT = 0;
	private static int ID_NAVIGATION_BAR_HEIGHT = 0;
	
	private static boolean S_INIT  = false;
	public static int getID(Resources res, int resCode, int defID) {
		if (!S_INIT) {
			init(res);
			// Set even when init logged a failure, so a null Resources on the first call leaves
			// every code on its default for the rest of the process.
			S_INIT = true;
		}
		int newID;
		switch (resCode) {
		case LONG_PRESS_VIBRATE_PATTERN:
			newID = ID_LONG_PRESS_VIBRATE_PATTERN;
			break;
		case FACE_LOCK_AREA_VIEW:
			newID = ID_FACE_LOCK_AREA_VIEW;
			break;
		case ANIMATION_LOCKSCREEN:
			newID = ID_ANIMATION_LOCKSCREEN;
			break;
		case SHOW_BLUR:
			newID = ID_SHOW_BLUR;
			break;
		case STATUS_BAR_HEIGHT:
			newID = ID_STATUS_BAR_HEIGHT;
			break;
		case NAVIGATION_BAR_HEIGHT:
			newID = ID_NAVIGATION_BAR_HEIGHT;
			break;
		default:
			newID = defID;
			break;
		}
		// Example: with ID_SHOW_BLUR still 0, getID(res, SHOW_BLUR, 7) returns 7; a positive
		// cached ID wins over defID.
		return newID > 0 ? newID : defID;
	}
	
	private static void init(Resources res) {
		
		if (res != null) {
			int arrayID = res.getIdentifier("zzzhtc_lockscreen_res_array", "array", "android");
			if (arrayID > 0) {
				TypedArray array = res.obtainTypedArray(arrayID);
				// All six reads are skipped unless the array holds at least 52 entries; an entry
				// that is not a resource reference reads as 0.
				if (array != null && array.length() > 51) {
					ID_LONG_PRESS_VIBRATE_PATTERN = array.getResourceId(0, 0);
					ID_SHOW_BLUR = array.getResourceId(12, 0);
					ID_STATUS_BAR_HEIGHT = array.getResourceId(22, 0);
					ID_FACE_LOCK_AREA_VIEW = array.getResourceId(32, 0);
					ID_ANIMATION_LOCKSCREEN = array.getResourceId(42, 0);
					ID_NAVIGATION_BAR_HEIGHT = array.getResourceId(23, 0);

					MyLog.i(LOG_PREFIX, "init" + " - ID_LONG_PRESS_VIBRATE_PATTERN = " + ID_LONG_PRESS_VIBRATE_PATTERN 
																		+ ", ID_SHOW_BLUR = " + ID_SHOW_BLUR 
																		+ ", ID_STATUS_BAR_HEIGHT = " + ID_STATUS_BAR_HEIGHT 
																		+ ", ID_FACE_LOCK_AREA_VIEW = " + ID_FACE_LOCK_AREA_VIEW 
																		+ ", ID_ANIMATION_LOCKSCREEN = " + ID_ANIMATION_LOCKSCREEN
																		+ ", ID_NAVIGATION_BAR_HEIGHT = " + ID_NAVIGATION_BAR_HEIGHT
								);
				} else {
					MyLog.w(LOG_PREFIX, "init" + " - array is NULL or size < 52.");
				}
			} else {
				MyLog.w(LOG_PREFIX, "init" + " - arrayID <= 0.");
			}
		} else {
			MyLog.w(LOG_PREFIX, "init" + " - res is NULL.");
		}
	}
}
