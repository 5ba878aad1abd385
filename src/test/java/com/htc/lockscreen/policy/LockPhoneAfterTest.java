package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.android.internal.widget.LockPatternUtils;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * Lock phone after: with "power button instantly locks" off, a PIN lock screen that was unlocked
 * stays away when the screen goes off; LockPhoneAfterCtrl's DELAYED_KEYGUARD alarm brings it back
 * after the user's lock-after timeout, capped by a device admin's time to lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPhoneAfterTest {
    private static final int OFF_BECAUSE_OF_ADMIN = 1;
    private static final int OFF_BECAUSE_OF_USER = 2;
    private HostExample host;
    private AlarmManager alarms;

    /**
     * Starts with the admin's time to lock (0: none) and the user's lock-after timeout, unlocks,
     * and the screen goes off for the reason given.
     */
    private void unlockThenScreenOff(long adminLimit, int lockAfter, int why) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (adminLimit > 0) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = new ComponentName(context, "Admin");
            shadowOf(dpm).setActiveAdmin(admin);
            dpm.setMaximumTimeToLock(admin, adminLimit);
        }
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCK_SCREEN_LOCK_AFTER_TIMEOUT, lockAfter);
        host = HostExample.start("1234");
        new LockPatternUtils(context).setPowerButtonInstantlyLocks(false, 0);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        host.send(10019, ByPassTest.params(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The user's last touch, which the lock settings keep: the timeout counts from it.
        LSState.getInstance().mLockPhoneAfterCtrl.setLastUserActivityToDB();
        host.send(10039, ByPassTest.params(why));
        host.send(10040, ByPassTest.params(why, false));
        host.send(HostExample.SCREEN_TURNED_OFF, null);
    }

    /** The alarm set, after checking that it fires in the given time. */
    private ShadowAlarmManager.ScheduledAlarm alarmIn(long millis) {
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(millis, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
        return alarm;
    }

    @Test
    public void theAlarmLocksTheDeviceAfterTheUsersTimeoutNotBefore() throws Exception {
        unlockThenScreenOff(0, 30000, OFF_BECAUSE_OF_USER);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmIn(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void anAlarmSetBeforeTheScreenCameOnAgainIsVoid() throws Exception {
        unlockThenScreenOff(0, 30000, OFF_BECAUSE_OF_USER);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmIn(30000);
        host.send(10041, null);
        host.send(HostExample.SCREEN_TURNED_ON, null);

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void theAdminsTimeToLockCapsTheUsersTimeout() throws Exception {
        unlockThenScreenOff(60000, 600000, OFF_BECAUSE_OF_USER);
        alarmIn(60000);
    }

    @Test
    public void aTimeoutOf0LocksAtOnce() throws Exception {
        unlockThenScreenOff(0, 0, OFF_BECAUSE_OF_USER);
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void anAdminsLockNowLocksAtOnce() throws Exception {
        unlockThenScreenOff(0, 30000, OFF_BECAUSE_OF_ADMIN);
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }
}
