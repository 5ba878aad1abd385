package com.htc.lockscreen.notice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.ServiceState;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

/**
 * The device state the notice tests set as a phone's system does: the telephony broadcasts of a
 * SIM slot, the customization that the lock screen reads, and the passing of time.
 */
final class Device {
    private Device() {
    }

    /**
     * Time passes, in steps: the main looper and the lock screen's background looper run what
     * falls due, so work that goes back and forth between them goes on.
     */
    static void idle(long ms) {
        long step = Math.max(100, ms / 20);
        for (long t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
            shadowOf(LSState.getInstance().getNonUILooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user turns the screen off and on again, as the host reports it (the power key: 2). */
    static void screenOffAndOn(HostExample host) {
        HashMap<String, Object> sleep = new HashMap<String, Object>();
        sleep.put("param1", 2);
        sleep.put("param2", false);
        host.send(10039, sleep);
        host.send(10040, sleep);
        host.send(HostExample.SCREEN_TURNED_OFF, null);
        host.send(10041, null);
        host.send(HostExample.SCREEN_TURNED_ON, null);
        idle(300);
    }

    /** SIM_STATE_CHANGED for the slot: "ABSENT", "READY", or "LOCKED" with reason "PIN"/"PUK". */
    static void sim(Context context, int slot, String state, String reason) {
        Intent intent = slotIntent("android.intent.action.SIM_STATE_CHANGED", slot);
        intent.putExtra("ss", state);
        if (reason != null) {
            intent.putExtra("reason", reason);
        }
        context.sendBroadcast(intent);
    }

    /** SERVICE_STATE for the slot's network registration. */
    static void service(Context context, int slot, int state, boolean emergencyOnly) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        serviceState.setEmergencyOnly(emergencyOnly);
        Bundle extras = new Bundle();
        serviceState.fillInNotifierBundle(extras);
        Intent intent = slotIntent("android.intent.action.SERVICE_STATE", slot);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /** SPN_STRINGS_UPDATED: the network (PLMN) and provider (SPN) names to show; null shows none. */
    static void carrier(Context context, int slot, String plmn, String spn) {
        Intent intent = slotIntent("android.provider.Telephony.SPN_STRINGS_UPDATED", slot);
        intent.putExtra("showPlmn", plmn != null);
        intent.putExtra("plmn", plmn);
        intent.putExtra("showSpn", spn != null);
        intent.putExtra("spn", spn);
        context.sendBroadcast(intent);
    }

    private static Intent slotIntent(String action, int slot) {
        Intent intent = new Intent(action);
        intent.putExtra("slot", slot);
        intent.putExtra("subscription", slot + 1);
        return intent;
    }

    /** Sets (or with null clears) a customization key; MyProjectSettings reads them again. */
    static void customize(String category, String key, String value) throws Exception {
        String name = "htc.customization." + category + "." + key;
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
        Field init = MyProjectSettings.class.getDeclaredField("S_INIT");
        init.setAccessible(true);
        init.setBoolean(null, false);
    }
}
