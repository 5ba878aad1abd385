/*
 * Binds the reminder service as another process would, with its helper's bind of the command
 * service answered by an in-process command binder. It then registers a recording client and view
 * modes. Each test checks the order of callbacks, the mode in force and whether the bouncer shows.
 */
package com.htc.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.htc.lockscreen.LockScreenCommandService;
import com.htc.lockscreen.example.HostExample;
import com.htc.reminderview.service.IHtcReminderClient;
import com.htc.reminderview.service.IHtcReminderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A reminder app binds HtcReminderService, registers its client and view modes, and unlocks. */
@RunWith(RobolectricTestRunner.class)
public class HtcReminderServiceTest {
    private static final int NONE = HtcReminderServiceHelper.VIEW_MODE_NONE;

    /**
     * Callbacks in arrival order, as "mode N" or "unlock". JUnit builds a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> mCalls = new ArrayList<String>();
    private final IHtcReminderClient mClient = new IHtcReminderClient.Stub() {
        public void onViewModeChange(int viewMode) {
            mCalls.add("mode " + viewMode);
        }

        public void unlock() {
            mCalls.add("unlock");
        }
    };

    /** The reminder service as a reminder app binds it; its keyguard helper binds the command service. */
    private static IHtcReminderService bindReminderService() {
        Application app = RuntimeEnvironment.getApplication();
        // The command service throws SecurityException for callers without this permission, so it
        // is granted before the helper binds.
        shadowOf(app).grantPermissions(LockScreenCommandServiceTest.APP_HSP);
        Intent command = new Intent().setClassName("com.htc.lockscreen", LockScreenCommandService.class.getName());
        // Makes a bindService call for exactly this command intent deliver the command service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(command, command.getComponent(),
                Components.bind(LockScreenCommandService.class, command));
        // Wrapped by Components.remote, so asInterface returns a proxy and every call, the client
        // binder included, goes through parcels.
        IHtcReminderService service = IHtcReminderService.Stub.asInterface(Components.remote(
                Components.bind(HtcReminderService.class, new Intent(app, HtcReminderService.class))));
        // Runs whatever binding queued on the main looper before the test calls the service.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void clientIsToldOfViewModeAndUnlockAndUnlockShowsUnlockScreen() throws Exception {
        HostExample host = HostExample.start("1234");
        IHtcReminderService service = bindReminderService();

        // registerClient returns the mode in force, which is NONE before any mode is registered.
        assertEquals(NONE, service.registerClient(mClient));
        service.registerViewMode(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.getViewMode());

        service.unlock();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("mode 3", "unlock", "mode " + NONE), mCalls);
        assertEquals(NONE, service.getViewMode());
        assertTrue(host.manager.isBouncerShowing());
    }

    /** The mode in force is the latest still registered; a client registered twice is told once. */
    @Test
    public void viewModeFollowsRegistrationsAndClientIsKeptOnce() throws Exception {
        HostExample.start(null);
        IHtcReminderService service = bindReminderService();
        service.registerClient(mClient);
        service.registerClient(mClient);

        // Modes 3 and 5 are registered, and the client is told 3, then 5. Removing 3 leaves 5 as
        // the latest, so no call follows, and removing 7, never registered, changes nothing.
        service.registerViewMode(3);
        service.registerViewMode(5);
        service.unregisterViewMode(3);
        service.unregisterViewMode(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, service.getViewMode());

        service.unregisterViewMode(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the client is unregistered, mode 8 takes effect but the client hears nothing, so
        // the list ends at NONE.
        service.unregisterClient(mClient);
        service.registerViewMode(8);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8, service.getViewMode());
        assertEquals(Arrays.asList("mode 3", "mode 5", "mode " + NONE), mCalls);
    }
}
