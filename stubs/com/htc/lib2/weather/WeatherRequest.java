/*
 * Stand-in for HTC's weather library request (com.htc.lib2.weather.WeatherRequest), served by no
 * registry. A request names what the weather sync provider is asked for; its text form is what
 * the provider's result broadcast ("com.htc.sync.provider.weather.result") carries as category,
 * so a receiver can filter on the request it cares about.
 */
package com.htc.lib2.weather;

public class WeatherRequest {
    public static final int TYPE_CURRENT_LOCATION = 1;
    public static final int TYPE_LOCATION_CODE = 2;

    private final int mType;
    private final String mParam;

    private WeatherRequest(int type, String param) {
        mType = type;
        mParam = param == null ? "" : param;
    }

    /** A request for the weather where the phone is now. */
    public static WeatherRequest generateWeatherRequestForCurrentLocation() {
        return new WeatherRequest(TYPE_CURRENT_LOCATION, "");
    }

    @Override
    public String toString() {
        return "weather_request_" + mType + "_" + mParam;
    }
}
