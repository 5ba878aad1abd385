/*
 * Splits milliseconds into days, hours, minutes and seconds, then picks a localized string for the
 * largest non-zero unit. Once that unit is 2 or more it is shown alone, rounded by the next unit.
 * Below 2 it is shown together with the next unit, whose string is chosen by whether that unit is
 * singular.
 */
package com.htc.lockscreen.util;

import android.content.Context;

import com.htc.lockscreen.R;

/**
 * Utility class to format elapsed times to localized strings.
 */
public final class Formatter {

    private static final int SECONDS_PER_DAY   = 60*60*24;
    private static final int SECONDS_PER_HOUR  = 60*60;
    private static final int SECONDS_PER_MINUTE = 60;

    public static String formatShortElapsedTime(Context context, long millis) {
        // Sub-second remainders are truncated, so 1999 ms counts as 1 second. A negative input
        // fails every check below and falls through to durationSeconds.
        long secondsLong = millis / 1000;

        int days = 0, hours = 0, minutes = 0;
        if (secondsLong >= SECONDS_PER_DAY) {
            days = (int)(secondsLong / SECONDS_PER_DAY);
            secondsLong -= days * SECONDS_PER_DAY;
        }
        if (secondsLong >= SECONDS_PER_HOUR) {
            hours = (int)(secondsLong / SECONDS_PER_HOUR);
            secondsLong -= hours * SECONDS_PER_HOUR;
        }
        if (secondsLong >= SECONDS_PER_MINUTE) {
            minutes = (int)(secondsLong / SECONDS_PER_MINUTE);
            secondsLong -= minutes * SECONDS_PER_MINUTE;
        }
        int seconds = (int)secondsLong;

        // For example, 2 days 13 hours gives (13+12)/24 = 1, so the result is "3 days"; with 11
        // hours the result stays 2 days.
        if (days >= 2) {
            // If we are in days, then it is time to round.
            days += (hours+12)/24;
            return context.getString(R.string.durationDays, days);
        } else if (days > 0) {
            if (hours == 1) {
                return context.getString(R.string.durationDayHour, days, hours);
            }
            return context.getString(R.string.durationDayHours, days, hours);
        }

        if (hours >= 2) {
            // If we are in hours, then it is time to round.
            hours += (minutes+30)/60;
            return context.getString(R.string.durationHours, hours);
        } else if (hours > 0) {
            if (minutes == 1) {
                return context.getString(R.string.durationHourMinute, hours, minutes);
            }
            return context.getString(R.string.durationHourMinutes, hours, minutes);
        }

        if (minutes >= 2) {
            // If we are in minutes, then it is time to round.
            minutes += (seconds+30)/60;
            return context.getString(R.string.durationMinutes, minutes);
        } else if (minutes > 0) {
            if (seconds == 1) {
                return context.getString(R.string.durationMinuteSecond, minutes, seconds);
            }
            return context.getString(R.string.durationMinuteSeconds, minutes, seconds);
        }

        if (seconds == 1) {
            return context.getString(R.string.durationSecond, seconds);
        }
        return context.getString(R.string.durationSeconds, seconds);
    }
}
