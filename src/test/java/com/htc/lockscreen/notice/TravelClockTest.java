/*
 * Builds a TravelClockView after inserting a home-city location row into a WeatherSyncProvider set
 * up for the test, then reads the city and digital-time text views. The row is tagged with the
 * world clock's home app value, and its time zone id decides which time the card shows. The
 * expected time is formatted from a calendar in that same zone, and the minute before is accepted
 * too, because the minute can roll over between the card's update and the assertion.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.htc.lib2.weather.WeatherUtility;
import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.ui.notification.TravelClockView;
import com.htc.sync.provider.weather.WeatherSyncProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The travel clock card shows the time at home, the world clock's home city. */
@RunWith(RobolectricTestRunner.class)
public class TravelClockTest {

    @Test
    public void theClockShowsTheHomeCityAndItsTime() throws Exception {
        HostExample host = HostExample.start(null);
        Robolectric.setupContentProvider(WeatherSyncProvider.class, WeatherSyncProvider.AUTHORITY);
        ContentValues home = new ContentValues();
        home.put(WeatherUtility.COLUMN_APP, "com.htc.android.worldclock.home");
        home.put(WeatherUtility.COLUMN_NAME, "Auckland");
        home.put(WeatherUtility.COLUMN_TIMEZONE_ID, "Pacific/Auckland");
        host.context.getContentResolver().insert(WeatherUtility.CONTENT_URI_LOCATION, home);

        TravelClockView card = new TravelClockView(host.context);
        // Lets queued work run so the card can pick up the inserted row before its views are read.
        Device.idle(100);

        TextView city = (TextView) card.getView().findViewById(R.id.city_name);
        TextView time = (TextView) card.getView().findViewById(R.id.digital_time);
        Calendar auckland = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Auckland"));
        // "h:mm" gives a 12-hour hour without a leading zero, for example " 9:05"; the expected
        // time carries a leading space and the city a trailing one, matching the text views.
        String now = " " + DateFormat.format("h:mm", auckland);
        auckland.add(Calendar.MINUTE, -1);
        String aMinuteAgo = " " + DateFormat.format("h:mm", auckland);
        assertEquals("Auckland ", city.getText().toString());
        assertTrue(time.getText().toString(), time.getText().toString().equals(now)
                || time.getText().toString().equals(aMinuteAgo));
    }
}
