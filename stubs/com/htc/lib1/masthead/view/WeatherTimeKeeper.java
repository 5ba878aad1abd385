/*
 * Stand-in for the masthead library's time and weather keeper
 * (com.htc.lib1.masthead.view.WeatherTimeKeeper), served by no registry: the clock's digits and
 * the date in the phone's format, and the weather of the current place as the weather app keeps
 * it (read through the com.htc.lib2.weather library).
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import com.htc.lib2.weather.WeatherRequest;
import com.htc.lib2.weather.WeatherUtility;

import java.util.Calendar;

final class WeatherTimeKeeper {
    private static boolean sIs24Hours;

    private WeatherTimeKeeper() {
    }

    /** What the masthead shows of the weather. */
    static class WeatherInfo {
        Drawable mIcon;
        int mId;
        CharSequence mText;
        /** Shown on a clickable masthead while location is off. */
        CharSequence mText2;
        /** Shown on a clickable masthead while auto sync is off. */
        CharSequence mText3;
        boolean mIsLocationEnabled = true;
        boolean mIsAutoSync = true;
        String mWeatherWebLink;
        CharSequence mCity;
        CharSequence mTemperature;
        CharSequence mTempSymbol;
    }

    /** Reads the phone's 12/24-hour choice again (HEP devices keep it the same way). */
    static void runChangeTimeFormat(Context context, boolean isHEP) {
        sIs24Hours = DateFormat.is24HourFormat(context);
    }

    static boolean is24Hours() {
        return sIs24Hours;
    }

    /** The clock's four digits, hours then minutes: 9:05 gives {0, 9, 0, 5}. */
    static int[] getTimeDigits(Calendar calendar) {
        int hour = calendar.get(sIs24Hours ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
        if (!sIs24Hours && hour == 0) {
            hour = 12;
        }
        int minute = calendar.get(Calendar.MINUTE);
        return new int[] {hour / 10, hour % 10, minute / 10, minute % 10};
    }

    /** 0 (AM) or 1 (PM), or -1 on a 24-hour clock. */
    static int getAmPm(Calendar calendar) {
        return sIs24Hours ? -1 : calendar.get(Calendar.AM_PM);
    }

    /** The date with its weekday, e.g. "Fri, Dec 18" (with the year: "Fri, Dec 18, 2026"). */
    static CharSequence formatDateString(Context context, Calendar calendar, boolean withYear) {
        String skeleton = withYear ? "EEEMMMdyyyy" : "EEEMMMd";
        return DateFormat.format(DateFormat.getBestDateTimePattern(
                context.getResources().getConfiguration().getLocales().get(0), skeleton), calendar);
    }

    /** The date without the weekday, e.g. "Dec 18". */
    static CharSequence formatDateStringWithoutWeek(Context context, Calendar calendar) {
        return DateFormat.format(DateFormat.getBestDateTimePattern(
                context.getResources().getConfiguration().getLocales().get(0), "MMMd"), calendar);
    }

    /** The weather app's latest weather of the current place, or null when it keeps none. */
    static WeatherInfo loadWeather(Context context) {
        com.htc.lib2.weather.WeatherInfo data = WeatherUtility.loadWeatherData(context.getContentResolver(),
                WeatherRequest.generateWeatherRequestForCurrentLocation());
        if (data == null) {
            return null;
        }
        WeatherInfo info = new WeatherInfo();
        info.mCity = data.getName();
        return info;
    }
}
