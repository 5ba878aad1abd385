/*
 * Resolves an ISO country code from a weather location's latitude and longitude with the platform
 * Geocoder, and persists the results through storage that subclasses define. update parses the
 * coordinate strings, rejects values that cannot be parsed or are out of range, queries the
 * geocoder, and on success stores the code and the country name. On failure it raises a retry
 * flag, and a geocoder miss also bumps a retry counter kept in the SharedPreferences file named by
 * getPreferenceName. getRetryDelayTime turns that counter into an exponential backoff. isCache
 * decides whether the stored values still fit the new location, and clears them when they don't.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.util.List;

public abstract class CountryCode {
    private static final String DEFAULT_VALUE = "";
    private static final String KEY_NAME = "name_key";
    private static final String KEY_RETRY_TIMES = "retry_times";
    protected static final String LOG_TAG = "CountryCode";
    private static final int MILL_TO_SEC = 1000;
    public static final int OUT_OF_RANGE_VALUE = 999;
    protected Context mContext;
    private static double LATITUDE_MAX = 90.0d;
    private static double LATITUDE_MIN = -90.0d;
    private static double LONGITUDE_MAX = 180.0d;
    private static double LONGITUDE_MIN = -180.0d;
    /**
     * This flag is static, so it is shared by every CountryCode instance of every subclass; an
     * update on one changes isNeedRetry for all the others.
     */
    protected static boolean mIsNeedRetry = false;

    public abstract String getCountryCode();

    public abstract String getPreferenceName();

    public abstract void setCountryCode(String countryCode);

    public CountryCode(Context context) {
        this.mContext = context;
    }

    protected static String getCountryCodeByLatLong(Context context, double latitude, double longitude) {
        Geocoder gcd = new Geocoder(context);
        try {
            // Asks for up to 5 candidate addresses and returns the first one with a non-empty
            // country code. No match, an empty list, a null list (size() then throws) or any
            // exception from the lookup all end in an empty string.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 5);
            if (addresses.size() > 0) {
                for (Address address : addresses) {
                    if (address.getCountryCode() != null && !TextUtils.isEmpty(address.getCountryCode())) {
                        return address.getCountryCode();
                    }
                }
                return "";
            }
            return "";
        } catch (Exception e) {
            Logger.d(LOG_TAG, e, "get country code from Geo coder fail.");
            return "";
        }
    }

    public long getRetryDelayTime() {
        // The base of 300000 ms is doubled per retry. An unset counter reads as 1, so the first
        // delay is 600000 ms. After a reset to 0 it is 300000 ms, and a count of 2 gives 1200000
        // ms.
        long time = (long) (300000 * Math.pow(2.0d, getRetryTimes()));
        Logger.d(LOG_TAG, "retry delay time = " + time);
        return time;
    }

    /**
     * Never returns null despite its name. Null or unparsable input yields 999, which lies outside
     * both coordinate ranges, so update treats it as invalid.
     */
    public static double parseDoubleOrNull(String value) {
        double result = 0.0d;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            Logger.d(LOG_TAG, e, "parse double for update country code fail");
            result = OUT_OF_RANGE_VALUE;
        }
        return result;
    }

    protected void addRetryTimes() {
        SharedPreferences sp = this.mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        // Builds on getRetryTimes, whose default is 1, so the first increment on an unset counter
        // stores 2.
        int times = getRetryTimes() + 1;
        sp.edit().putInt(KEY_RETRY_TIMES, times).apply();
    }

    protected void resetRetryTimes() {
        SharedPreferences sp = this.mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_RETRY_TIMES, 0).apply();
    }

    protected int getRetryTimes() {
        SharedPreferences sp = this.mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        return sp.getInt(KEY_RETRY_TIMES, 1);
    }

    public void update(WeatherLocationInfo info) {
        if (info == null) {
            Logger.d(LOG_TAG, "weather location is null");
            mIsNeedRetry = true;
            return;
        }
        double latitude = parseDoubleOrNull(info.mLatitude);
        double longitude = parseDoubleOrNull(info.mLongitude);
        // The bounds are inclusive, so exactly ±90 latitude and ±180 longitude are accepted.
        boolean isOutOfLatitude = latitude > LATITUDE_MAX || latitude < LATITUDE_MIN;
        boolean isOutOfLongitude = longitude > LONGITUDE_MAX || longitude < LONGITUDE_MIN;
        if (isOutOfLatitude || isOutOfLongitude) {
            Logger.d(LOG_TAG, "latitude or longitude value out of range");
            mIsNeedRetry = true;
            return;
        }
        String countryCode = getCountryCodeByLatLong(this.mContext, latitude, longitude);
        if (!TextUtils.isEmpty(countryCode)) {
            Logger.d(LOG_TAG, "get country code");
            // The code goes to the subclass's store and the country name to SharedPreferences.
            // These are the two values isCache later compares.
            setCountryCode(countryCode);
            setCountryName(info.mCountry);
            mIsNeedRetry = false;
            return;
        }
        // Only a geocoder miss increments the counter. Null info and invalid coordinates set the
        // flag without touching it.
        Logger.d(LOG_TAG, "country code is empty, retry.");
        mIsNeedRetry = true;
        addRetryTimes();
    }

    public boolean isNeedRetry() {
        return mIsNeedRetry;
    }

    public boolean isCache(WeatherLocationInfo info) {
        if (info == null) {
            return false;
        }
        String cachedCountryCode = getCountryCode();
        String cachedCountryName = getCountryName();
        String newCountryName = info.mCountry;
        // A cache hit needs a stored code and either equal country names or no new name.
        // TextUtils.equals also treats two nulls as equal. Example: stored code "X", stored name
        // "Japan", new name "" gives a hit.
        if (!TextUtils.isEmpty(cachedCountryCode) && (TextUtils.equals(cachedCountryName, newCountryName) || TextUtils.isEmpty(newCountryName))) {
            Logger.d(LOG_TAG, "Country Code Cache");
            return true;
        }
        Logger.d(LOG_TAG, "Country Code not Cache");
        // On a miss both stored values are cleared, so a stale code can't survive a country
        // change.
        setCountryCode("");
        setCountryName("");
        return false;
    }

    public String getCountryName() {
        SharedPreferences sp = this.mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        return sp.getString(KEY_NAME, "");
    }

    public void setCountryName(String countryName) {
        SharedPreferences sp = this.mContext.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        sp.edit().putString(KEY_NAME, countryName).apply();
    }
}
