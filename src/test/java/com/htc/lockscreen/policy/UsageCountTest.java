package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.htc.lib1.upm.HtcUPManager;
import com.htc.lockscreen.example.Finger;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * BICtrl: the day's usage counts, written through HtcUPManager into htc_upm.db. BICtrl is
 * instrumented so that its wall clock is the test's, which can move a day on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.htc.lockscreen.ctrl.BICtrl")
public class UsageCountTest {
    private static final String SWIPE_UP = "swipe: type=Swipe_Up&count=%d&package=null&index=null";

    /** The lock screen's unlock records, oldest first, each as "action: data". */
    private static List<String> unlockRecords(HostExample host) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.context.getDatabasePath(HtcUPManager.DATABASE_NAME)
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> records = new ArrayList<String>();
        try (Cursor cursor = db.rawQuery("SELECT action, data FROM " + HtcUPManager.TABLE_RECORDS
                + " WHERE actor_type = ? AND actor_id = ? ORDER BY _id",
                new String[] { "com.htc.lockscreen", "unlock" })) {
            while (cursor.moveToNext()) {
                records.add(cursor.getString(0) + ": " + cursor.getString(1));
            }
        }
        db.close();
        return records;
    }

    /** A day passes, then the screen comes on: BICtrl reports the day's counts. */
    private static List<String> aDayLater(HostExample host) {
        ShadowSystemClock.advanceBy(Duration.ofDays(1).plusMinutes(1));
        host.send(10041, null);
        return unlockRecords(host);
    }

    @Test
    public void aLockScreenShownAndUnlockedAddsToTheDaysCounts() throws Exception {
        HostExample host = HostExample.start(null);
        new Finger(host).act("swipe");
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));

        List<String> records = aDayLater(host);
        assertTrue(records.toString(), records.contains("null: Swipe_Up=1&Swipe_Shortcuts=0"));
        assertTrue(records.toString(), records.contains(String.format(SWIPE_UP, 1)));

        // The counts start again for the next day.
        records = aDayLater(host);
        assertEquals(String.format(SWIPE_UP, 0), records.get(records.size() - 1));
    }
}
