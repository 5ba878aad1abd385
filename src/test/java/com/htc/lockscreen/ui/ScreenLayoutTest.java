/*
 * Checks where lock screen views land in the window; top reads a view's y coordinate from
 * getLocationInWindow. The first test sends a sticky battery broadcast for 57% on USB, then checks
 * that the charging hint shows, lies inside the root and sits just above the lock icon. The second
 * opens the PIN view and checks that the masthead has a height and ends above the message area.
 */
package com.htc.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where the lock screen's parts lie on the screen: on it, and not over each other. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutTest {

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void hintLineLiesJustAboveTheLockIcon() throws Exception {
        HostExample host = HostExample.start(null);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        // Sticky, so a receiver that registers after the send still gets it; settle runs the
        // resulting work before the layout is read.
        host.context.sendStickyBroadcast(battery);
        host.settle();
        host.visibleTexts();
        View root = host.manager.getRootView();
        View hint = root.findViewById(R.id.hint_layout);
        View icon = root.findViewById(R.id.lock_icon);

        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Charging (57%)", ((TextView) root.findViewById(R.id.bottom_hint)).getText().toString());
        assertTrue(top(hint) >= top(root));
        // The hint's bottom must be at or above the icon's top, but within one icon height of it.
        // With the icon's top at 1000 and a height of 120, the hint's bottom must fall between 881
        // and 1000.
        assertTrue(top(hint) + hint.getHeight() <= top(icon));
        assertTrue(top(hint) + hint.getHeight() > top(icon) - icon.getHeight());
    }

    @Test
    public void mastheadLiesAboveThePinViewsPrompt() throws Exception {
        HostExample host = HostExample.start("1234");
        host.send(HostExample.DISMISS, null);
        // The delete key's text being visible shows that the PIN view is up before any positions
        // are read.
        assertTrue(host.visibleTexts().contains(host.context.getString(R.string.pin_keyboard_delete)));
        View root = host.manager.getRootView();
        View masthead = root.findViewById(R.id.masthead_view);

        assertTrue(masthead.getHeight() > 0);
        assertTrue(top(masthead) + masthead.getHeight() <= top(root.findViewById(R.id.keyguard_message_area)));
    }
}
