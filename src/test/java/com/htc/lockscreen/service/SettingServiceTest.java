/*
 * Checks that SettingService writes the shortcut visibility setting and that the lock screen's
 * shortcut views follow it. run starts the service the way the system would, with an action and a
 * value, then advances time so delayed work finishes. shortcuts walks the view tree and returns
 * one entry per ShortcutSphere, in tree order. The test installs the launcher bar first, hides the
 * shortcuts, then shows them again and reads their titles.
 */
package com.htc.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.example.Launcher;
import com.htc.lockscreen.setting.SettingDB;
import com.htc.lockscreen.setting.SettingService;
import com.htc.lockscreen.ui.footer.ShortcutSphere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lock screen settings start SettingService; the lock screen's shortcuts show or hide as it writes. */
@RunWith(RobolectricTestRunner.class)
public class SettingServiceTest {

    /** Runs the service's request as the system does, then what it set off, ShortcutCtrl's delay included. */
    private static void run(HostExample host, String action, int value) {
        Intent intent = new Intent(SettingDB.SETTING_SERVICE)
                .setClassName(host.context, SettingService.class.getName())
                .putExtra(SettingService.EXTRA_ACTION, action)
                .putExtra(SettingService.EXTRA_VALUE, value);
        // create and then startCommand run onCreate and onStartCommand on this thread, with flags
        // 0 and start id 1.
        Robolectric.buildService(SettingService.class, intent).create().startCommand(0, 1);
        // Four rounds of 300 ms advance the main clock by 1.2 s in all. Each round also drains
        // every other looper whose thread is alive, so work passed between threads and back has
        // finished.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    private static void collect(View view, List<String> titles) {
        if (view instanceof ShortcutSphere) {
            ShortcutSphere sphere = (ShortcutSphere) view;
            // A hidden sphere gives "hidden" and a shown one gives its shortcut title, or an empty
            // string when it has no shortcut info; isShown also requires every ancestor to be
            // visible.
            titles.add(!sphere.isShown() ? "hidden" : sphere.getShortcutInfo() != null ? sphere.getShortcutInfo().getTitle() : "");
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so list positions follow layout order; views
            // that are neither a sphere nor a group add nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    private static List<String> shortcuts(HostExample host) {
        List<String> titles = new ArrayList<String>();
        collect(host.manager.getRootView(), titles);
        return titles;
    }

    @Test
    public void visibilityIsWrittenAndShortcutsFollowTheLauncherBar() throws Exception {
        HostExample host = HostExample.start(null);
        Launcher.install(host.context);

        run(host, SettingDB.ACTION_UPDATE_SHORTCUT_VISIBILITY, 0);

        // The value lands in Settings.System under SETTING_DB_SHORTCUT_VISIBILITY, and SettingDB
        // reads the same value back.
        assertEquals(0, Settings.System.getInt(host.context.getContentResolver(),
                SettingDB.SETTING_DB_SHORTCUT_VISIBILITY));
        assertEquals(0, SettingDB.getInstance().getShortcutVisibility(host.context));
        assertEquals("hidden", shortcuts(host).get(0));

        run(host, SettingDB.ACTION_UPDATE_SHORTCUT_VISIBILITY, 1);
        assertEquals(1, SettingDB.getInstance().getShortcutVisibility(host.context));
        List<String> shown = shortcuts(host);
        // Positions 0 and 3 hold the launcher bar's phone and camera entries.
        assertEquals("Phone", shown.get(0));
        assertEquals("Camera", shown.get(3));
    }
}
