/*
 * Checks the sunset notice by faking both the time of day and the weather provider's stored
 * sunset. itIsNow shifts the default time zone so local time is a chosen hour,
 * weatherAppKeepsSunset inserts one row into a WeatherSyncProvider set up inside the test, and
 * sunsetTexts filters the visible texts down to sunset lines. The default zone is saved before and
 * restored after every test, because itIsNow changes a setting shared by the whole JVM.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;

import com.htc.lib2.weather.WeatherRequest;
import com.htc.lib2.weather.WeatherUtility;
import com.htc.lockscreen.example.HostExample;
import com.htc.sync.provider.weather.WeatherSyncProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The sunset notice: from an hour before the sunset that the weather app keeps until it. */
@RunWith(RobolectricTestRunner.class)
public class SunsetNoticeTest {
    /**
     * One hour in milliseconds; 24 * HOUR is the day length used for the modulo arithmetic in
     * itIsNow.
     */
    private static final long HOUR = 3600 * 1000L;
    private TimeZone mZone;

    @Before
    public void keepZone() {
        mZone = TimeZone.getDefault();
    }

    @After
    public void back() {
        TimeZone.setDefault(mZone);
    }

    /** The phone is in a time zone where it is exactly this hour of the day now. */
    private static void itIsNow(int hour) {
        // The wanted hour minus the current UTC time of day, reduced modulo one day; Java's %
        // keeps the sign, so the result lies strictly between minus and plus one day. Example:
        // wanting 12:00 at 20:00 UTC gives 12h - 20h = -8h, a zone of UTC-8.
        long offset = (hour * HOUR - System.currentTimeMillis() % (24 * HOUR)) % (24 * HOUR);
        // Folds the offset into (-12h, +12h] so it stays a plausible zone offset. Example: wanting
        // 20:00 at 02:00 UTC gives +18h, which becomes -6h, and local time is 20:00 on the
        // previous day.
        if (offset > 12 * HOUR) {
            offset -= 24 * HOUR;
        } else if (offset <= -12 * HOUR) {
            offset += 24 * HOUR;
        }
        // The int cast cannot overflow, since the offset is at most 12 hours, 43,200,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Here"));
    }

    /** The weather app keeps today's sunset ("HH:mm", local time) at the current place. */
    private static void weatherAppKeepsSunset(String time) {
        Robolectric.setupContentProvider(WeatherSyncProvider.class, WeatherSyncProvider.AUTHORITY);
        ContentValues values = new ContentValues();
        // The request column ties the row to the current location, the place whose sunset the
        // notice is about.
        values.put(WeatherUtility.COLUMN_REQUEST, WeatherRequest.generateWeatherRequestForCurrentLocation().toString());
        values.put(WeatherUtility.COLUMN_NAME, "Taipei");
        values.put(WeatherUtility.COLUMN_SUNSET, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(WeatherUtility.CONTENT_URI_DATA, values);
    }

    private static List<String> sunsetTexts(HostExample host) {
        List<String> found = new ArrayList<String>();
        for (String text : host.visibleTexts()) {
            if (text.startsWith("Sunset today at ")) {
                found.add(text);
            }
        }
        return found;
    }

    @Test
    public void anHourBeforeSunsetTheNoticeShowsAndAfterSunsetItGoes() throws Exception {
        itIsNow(12);
        // A 12:30 sunset at 12:00 lies inside the one-hour window, so the notice is expected right
        // after start.
        weatherAppKeepsSunset("12:30");
        HostExample host = HostExample.start(null);
        Device.idle(500);

        assertEquals(host.visibleTexts().toString(), "[Sunset today at 12:30 PM]", sunsetTexts(host).toString());

        // Moves the fake clock to 12:31, one minute past the 12:30 sunset, so the notice must be
        // gone.
        Device.idle(31 * 60 * 1000);
        assertEquals(host.visibleTexts().toString(), 0, sunsetTexts(host).size());
    }

    /** A time zone change reads the sunset again; exactly an hour before it counts as before. */
    @Test
    public void exactlyAnHourBeforeSunsetInTheNewTimeZoneTheNoticeShows() throws Exception {
        // At 20:00 the 13:00 sunset is already past, so no sunset text is expected after start.
        itIsNow(20);
        weatherAppKeepsSunset("13:00");
        HostExample host = HostExample.start(null);
        Device.idle(500);
        assertEquals(0, sunsetTexts(host).size());

        // Local time becomes 12:00, exactly one hour before the 13:00 sunset, the edge case the
        // test checks.
        itIsNow(12);
        host.context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Device.idle(500);

        assertEquals(host.visibleTexts().toString(), "[Sunset today at 1:00 PM]", sunsetTexts(host).toString());
    }
}
