/*
 * Checks the masthead in two tests. At start it shows the time and the upper-cased date, and it
 * shows the place name once the weather provider has a row and its result broadcast is sent. The
 * same masthead view moves into the bouncer's container on DISMISS and back on reset, and moves
 * there again on a STATE_ON_BOUNCER change.
 */
package com.htc.lockscreen.notice;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib2.weather.WeatherRequest;
import com.htc.lib2.weather.WeatherUtility;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.HtcKeyguardMastHeadViewManager;
import com.htc.sync.provider.weather.WeatherSyncProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The masthead over the lock screen: the time, the date, and the place the weather app knows. */
@RunWith(RobolectricTestRunner.class)
public class MastheadTest {

    @Test
    public void showsTheTimeTheDateAndThenThePlace() throws Exception {
        HostExample host = HostExample.start(null);
        Calendar now = Calendar.getInstance();
        List<String> texts = host.visibleTexts();
        // Either the current minute or the one before it is accepted, because the clock may tick
        // over between drawing and reading.
        assertTrue(texts.toString(), texts.contains(DateFormat.format("h:mm", now).toString())
                || texts.contains(DateFormat.format("h:mm", now.getTimeInMillis() - 60000).toString()));
        assertTrue(texts.toString(), texts.contains(DateFormat.format("EEE, MMM d", now).toString().toUpperCase())
                || texts.contains(DateFormat.format("EEE, MMM d", now.getTimeInMillis() - 60000).toString().toUpperCase()));

        // Registers the weather provider so the insert reaches it; the row is keyed by the
        // current-location request.
        Robolectric.setupContentProvider(WeatherSyncProvider.class, WeatherSyncProvider.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(WeatherUtility.COLUMN_REQUEST, WeatherRequest.generateWeatherRequestForCurrentLocation().toString());
        values.put(WeatherUtility.COLUMN_NAME, "Taipei");
        host.context.getContentResolver().insert(WeatherUtility.CONTENT_URI_DATA, values);
        // After the result broadcast and some idle time, the place shows upper-cased.
        host.context.sendBroadcast(new Intent("com.htc.sync.provider.weather.result"));
        Device.idle(300);

        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("TAIPEI"));
    }

    @Test
    public void goesOverTheUnlockScreenAndBack() throws Exception {
        HostExample host = HostExample.start("1234");
        View masthead = host.manager.getRootView().findViewById(R.id.masthead_view);
        // Remembers the masthead's lock-screen parent so its return can be checked.
        ViewGroup lockScreenPlace = (ViewGroup) masthead.getParent();

        host.send(HostExample.DISMISS, null);
        // DISMISS moves this same view into the bouncer's masthead container, where it still
        // shows.
        assertSame(LSState.getInstance().getKeyguardViewStateManager().getBouncer().getMastHeadContainner(), masthead.getParent());
        assertTrue(masthead.isShown());

        // reset puts the view back in its lock-screen parent.
        host.manager.reset();
        assertSame(lockScreenPlace, masthead.getParent());

        HtcKeyguardMastHeadViewManager mastheads = LSState.getInstance().getKeyguardViewStateManager().getHtcKeyguardMastHeadViewManager();
        // changeState with STATE_ON_BOUNCER moves the view into the bouncer's container directly,
        // without a DISMISS.
        mastheads.changeState(HtcKeyguardMastHeadViewManager.STATE_ON_BOUNCER, true);
        assertSame(LSState.getInstance().getKeyguardViewStateManager().getBouncer().getMastHeadContainner(), masthead.getParent());
    }
}
