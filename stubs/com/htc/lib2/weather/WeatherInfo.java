/*
 * Stand-in for the weather data of HTC's weather library (com.htc.lib2.weather), served by no
 * registry: what the weather sync provider keeps for one request, as
 * WeatherUtility.loadWeatherData reads it.
 */
package com.htc.lib2.weather;

public class WeatherInfo {
    private final String mName;
    private final String mTimezoneId;
    private final String mSunset;

    public WeatherInfo(String name, String timezoneId, String sunset) {
        mName = name == null ? "" : name;
        mTimezoneId = timezoneId == null ? "" : timezoneId;
        mSunset = sunset == null ? "" : sunset;
    }

    /** The place's name. */
    public String getName() {
        return mName;
    }

    public String getTimezoneId() {
        return mTimezoneId;
    }

    /** Today's sunset at the place, "HH:mm" in its local time; "" when unknown. */
    public String getSunset() {
        return mSunset;
    }
}
