package com.htc.lockscreen.util;

import android.content.Context;

import com.htc.lib2.weather.WeatherInfo;
import com.htc.lib2.weather.WeatherRequest;
import com.htc.lib2.weather.WeatherUtility;
import com.htc.lockscreen.debug.MyLog;

/**
 * The weather of the phone's current location as the weather app keeps it, read through the
 * weather library: updateCurrentWeatherData() reads it again, the other calls answer from what
 * was read last. The sunset comes as {hour of day, minute}.
 */
public class WeatherData {
    private static final String TAG = "WeatherData";

    private final Context mContext;
    private final WeatherRequest mRequest = WeatherRequest.generateWeatherRequestForCurrentLocation();

    private boolean mHasData = false;
    private int[] mSunsetInfo = new int[] {0, 0};

    public WeatherData(Context context) {
        mContext = context;
        updateCurrentWeatherData();
    }

    /** Reads the current location's weather again from the weather app's store. */
    public synchronized void updateCurrentWeatherData() {
        WeatherInfo info = null;
        if (mContext != null) {
            info = WeatherUtility.loadWeatherData(mContext.getContentResolver(), mRequest);
        }
        int[] sunset = info != null ? parseTime(info.getSunset()) : null;
        mHasData = sunset != null;
        if (sunset != null) {
            mSunsetInfo = sunset;
        }
        MyLog.d(TAG, "update hasData:" + mHasData + (mHasData
                ? " sunset " + mSunsetInfo[0] + ":" + mSunsetInfo[1] + " at " + info.getName() : ""));
    }

    /** Whether the last read found the current location's weather with its sunset. */
    public synchronized boolean hasWeatherData() {
        return mHasData;
    }

    /** Today's sunset as {hour of day, minute}; {0, 0} before any data was read. */
    public synchronized int[] getSunsetInfo() {
        return new int[] {mSunsetInfo[0], mSunsetInfo[1]};
    }

    /** "18:05" gives {18, 5}; null for anything that is not a time of day. */
    private static int[] parseTime(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[] {hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
