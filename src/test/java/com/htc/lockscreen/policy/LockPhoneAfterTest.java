package com.htc.lockscreen.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.android.internal.widget.LockPatternUtils;
import com.htc.lockscreen.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * Lock phone after: with a device admin's time to lock of a minute, a PIN lock screen that was
 * unlocked stays away when the screen goes off; LockPhoneAfterCtrl's DELAYED_KEYGUARD alarm brings
 * it back.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPhoneAfterTest {
    private HostExample host;
    private AlarmManager alarms;

    /** Starts with the time to lock, unlocks, and the screen goes off: returns the alarm set. */
    private ShadowAlarmManager.ScheduledAlarm unlockThenScreenOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, "Admin");
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setMaximumTimeToLock(admin, 60000);
        host = HostExample.start("1234");
        new LockPatternUtils(context).setPowerButtonInstantlyLocks(false, 0);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        host.send(10019, ByPassTest.params(true));
        host.send(10039, ByPassTest.params(2));
        host.send(10040, ByPassTest.params(2, false));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(60000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
        return alarm;
    }

    @Test
    public void theAlarmLocksTheDeviceWhenItFiresNotBefore() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = unlockThenScreenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, host.send(HostExample.IS_SHOWING, null));
    }

    @Test
    public void anAlarmSetBeforeTheScreenCameOnAgainIsVoid() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = unlockThenScreenOff();
        host.send(10041, null);

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, host.send(HostExample.IS_SHOWING, null));
    }
}
