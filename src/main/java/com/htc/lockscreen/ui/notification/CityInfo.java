/*
 * Plain holder that pairs a city's display name with its timezone ID.
 */
package com.htc.lockscreen.ui.notification;

class CityInfo {
    public String cityname;
    public String timezoneId;
}
