/*
 * Holds a location's name, code, country, coordinates and time zone id as strings, plus an update
 * flag.
 */
package com.htc.lib1.masthead.view;

public class WeatherLocationInfo {
    public String mName;
    public String mCode;
    public String mCountry;

    public String mLatitude;
    public String mLongitude;
    public String mTimezoneId;
    public boolean mIsNeedUpdate = true;

    /**
     * Resets every field except mCountry, and sets the update flag back to true.
     */
    public void clear() {
        mName = null;
        mCode = null;
        mLatitude = null;
        mLongitude = null;
        mTimezoneId = null;
        mIsNeedUpdate = true;
    }
}
