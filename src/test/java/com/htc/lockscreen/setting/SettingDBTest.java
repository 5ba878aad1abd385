/*
 * Checks how SettingDB turns launcher bar rows into shortcut infos. A row inserted at cellX 1 with
 * only a title gets no intent or package, and its view stays invisible. The phone at cell 0 keeps
 * its own intent and its visible view, with nothing carried over between the rows.
 */
package com.htc.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.view.View;

import com.htc.launcher.settings.LauncherBarProvider;
import com.htc.lockscreen.example.Finger;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.example.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock screen's shortcuts are the launcher's bar, read row by row. */
@RunWith(RobolectricTestRunner.class)
public class SettingDBTest {

    @Test
    public void barRowWithoutIntentStaysEmptyAndTakesNothingFromTheRowBefore() throws Exception {
        HostExample host = HostExample.start(null);
        // cell 1 holds an item the launcher keeps without an intent, after the phone in cell 0
        ContentValues values = new ContentValues();
        values.put("title", "Empty");
        values.put("cellX", 1);
        host.context.getContentResolver().insert(LauncherBarProvider.CONTENT_URI, values);
        Finger finger = new Finger(host);
        // Half a second lets the provider change reach the lock screen's views before they are
        // inspected.
        finger.pause(500);

        ShortcutInfo empty = SettingDB.getInstance().getShortcutInfos(host.context).get(1);
        assertNull(empty.getIntent());
        assertNull(empty.getPackageName());
        // The cell without an intent is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, finger.shortcut(1).getVisibility());
        assertEquals(Launcher.PHONE.getComponent(),
                SettingDB.getInstance().getShortcutInfos(host.context).get(0).getIntent().getComponent());
        assertEquals(View.VISIBLE, finger.shortcut(0).getVisibility());
    }
}
