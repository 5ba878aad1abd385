/*
 * Sends car-mode, dock and quick-boot broadcasts under the app permission and runs the loopers the
 * work passes through. It then reads the resulting UI mode and car-or-home intent back from the
 * LSState singleton.
 */
package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** util.LSModeMonitor: dock, car and automotive modes, reported to LSState and its controls. */
@RunWith(RobolectricTestRunner.class)
public class ModeMonitorTest {
    /**
     * The receiver permission for every broadcast here: receivers that do not hold it do not get
     * them.
     */
    private static final String PERMISSION = "com.htc.permission.APP_DEFAULT";

    @Test
    public void carDockIsReportedAndTheCarHomeChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName carHome = new ComponentName("com.example.car", "com.example.car.CarHome");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_CAR_DOCK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a home activity with MAIN, CAR_DOCK and DEFAULT, so the package manager has
        // one to resolve when getCarOrHomeIntent(true) asks for the car home.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(carHome);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(carHome, filter);
        HostExample host = HostExample.start(null);
        LSState state = LSState.getInstance();
        assertEquals(0, state.getUIMode());

        ((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).enableCarMode(0);
        app.sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE), PERMISSION);
        app.sendBroadcast(new Intent("com.htc.dockmode.DESK_DOCK_EVENT").putExtra("event_type", 0), PERMISSION);
        // Runs the main looper, then LSState's non-UI looper, then main again. Work that hops from
        // the receivers to the non-UI thread and back has then all run before the mode is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(state.getNonUILooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, state.getUIMode());
        Intent home = state.getCarOrHomeIntent(true);
        assertTrue(home.hasCategory(Intent.CATEGORY_CAR_DOCK));
    }

    @Test
    public void quickBootPowerOffLeavesTheDock() throws Exception {
        HostExample host = HostExample.start(null);
        LSState state = LSState.getInstance();
        host.context.sendBroadcast(new Intent("com.htc.dockmode.DESK_DOCK_EVENT").putExtra("event_type", 0), PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        // Here the dock event alone, with no car-mode broadcast, also gives mode 2.
        assertEquals(2, state.getUIMode());

        host.context.sendBroadcast(new Intent("com.htc.intent.action.QUICKBOOT_POWEROFF"), PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state.getUIMode());
    }
}
