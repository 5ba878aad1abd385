/*
 * Stand-in for HTC's weather library location (com.htc.lib2.weather.WeatherLocation), served by no
 * registry: one location an app keeps in the weather sync provider, as WeatherUtility reads it.
 */
package com.htc.lib2.weather;

public class WeatherLocation {
    private final String mName;
    private final String mTimezoneId;

    public WeatherLocation(String name, String timezoneId) {
        mName = name == null ? "" : name;
        mTimezoneId = timezoneId == null ? "" : timezoneId;
    }

    public String getName() {
        return mName;
    }

    public String getTimezoneId() {
        return mTimezoneId;
    }
}
