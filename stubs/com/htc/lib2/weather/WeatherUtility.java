/*
 * Stand-in for HTC's weather library helper (com.htc.lib2.weather.WeatherUtility), served by no
 * registry. It reads the locations an app (e.g. the world clock's "home", the location service's
 * current place) keeps in the weather sync provider, content://com.htc.sync.provider.weather/location
 * with columns app, name and timezoneId, and the weather data kept for a request (e.g. the current
 * location's), content://com.htc.sync.provider.weather/data with columns request (the request's
 * text form), name, timezoneId and sunset ("HH:mm", the place's local time).
 */
package com.htc.lib2.weather;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class WeatherUtility {
    public static final Uri CONTENT_URI_LOCATION =
            Uri.parse("content://com.htc.sync.provider.weather/location");
    public static final String COLUMN_APP = "app";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TIMEZONE_ID = "timezoneId";
    public static final Uri CONTENT_URI_DATA =
            Uri.parse("content://com.htc.sync.provider.weather/data");
    public static final String COLUMN_REQUEST = "request";
    public static final String COLUMN_SUNSET = "sunset";

    /** The locations kept for this app, in the provider's order; empty when there are none. */
    public static WeatherLocation[] loadLocations(ContentResolver resolver, String app) {
        List<WeatherLocation> list = new ArrayList<WeatherLocation>();
        if (resolver != null && app != null) {
            Cursor c = null;
            try {
                c = resolver.query(CONTENT_URI_LOCATION,
                        new String[] {COLUMN_NAME, COLUMN_TIMEZONE_ID},
                        COLUMN_APP + "=?", new String[] {app}, null);
                while (c != null && c.moveToNext()) {
                    list.add(new WeatherLocation(c.getString(0), c.getString(1)));
                }
            } catch (RuntimeException e) {
                // No weather provider on this device: no locations.
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return list.toArray(new WeatherLocation[list.size()]);
    }

    /**
     * The weather data kept for this request (its latest row), or null when the provider keeps
     * none or there is no provider.
     */
    public static WeatherInfo loadWeatherData(ContentResolver resolver, WeatherRequest request) {
        WeatherInfo info = null;
        if (resolver != null && request != null) {
            Cursor c = null;
            try {
                c = resolver.query(CONTENT_URI_DATA,
                        new String[] {COLUMN_NAME, COLUMN_TIMEZONE_ID, COLUMN_SUNSET},
                        COLUMN_REQUEST + "=?", new String[] {request.toString()}, null);
                if (c != null && c.moveToLast()) {
                    info = new WeatherInfo(c.getString(0), c.getString(1), c.getString(2));
                }
            } catch (RuntimeException e) {
                // No weather provider on this device: no data.
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return info;
    }
}
