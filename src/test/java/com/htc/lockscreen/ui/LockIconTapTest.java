package com.htc.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.Finger;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on the lock icon plays the hint arrows, then the footer comes back. */
@RunWith(RobolectricTestRunner.class)
public class LockIconTapTest {

    @Test
    public void tapPlaysUpArrowThenShowsShortcutsAgain() throws Exception {
        HostExample host = HostExample.start(null);
        View root = host.manager.getRootView();
        View up = root.findViewById(R.id.arrows_up);
        Finger finger = new Finger(host);
        finger.pause(500);

        finger.tap(root.findViewById(R.id.touch_space));
        finger.pause(300);

        assertEquals(View.VISIBLE, up.getVisibility());
        // the footer turns off the side arrows: only the up one shows
        assertEquals(View.INVISIBLE, root.findViewById(R.id.arrows_left).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.arrows_right).getVisibility());
        // the arrow (after its target's place) bounces
        assertNotEquals(0f, ((ViewGroup) up).getChildAt(1).getTranslationY(), 0f);
        assertEquals(0f, root.findViewById(R.id.shortcut_panel).getAlpha(), 0f);

        finger.pause(2000);

        assertEquals(View.GONE, up.getVisibility());
        assertEquals(1f, root.findViewById(R.id.shortcut_panel).getAlpha(), 0f);
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }
}
