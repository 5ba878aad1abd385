package com.htc.lockscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.policy.impl.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.LockPatternKeyguardView;
import com.android.internal.widget.LockPatternUtils;
import com.htc.dcs.DCSUtilityService;
import com.htc.lockscreen.HtcLockScreen;
import com.htc.lockscreen.LSState;
import com.htc.service.music.HtcMediaPlaybackService;
import com.htc.service.music.IHtcMediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The older lock screen's start: does its host's part (the old system UI keyguard,
 * LockPatternKeyguardView with its KeyguardUpdateMonitor, both stand-ins) under Robolectric. It
 * creates HtcLockScreen through that host on a WVGA screen, shows it, and prints what it shows;
 * the screenshot goes to target/old_lockscreen.png. The device has two tracks in its Music
 * folder, the music app's playback service and HTC's DCS service to bind to. Not a test: README
 * runs it, with -Dhost.actions=ACTION,... for what comes after the start: alarm, timer,
 * calendar, call (a missed call), battery (10%), nosim, music (the music app's notification),
 * unlock (a drag down through the unlock area). The tests start the old lock screen through start() too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OldHostExample {
    public static final String ACTION_ALARM = "com.htc.intent.action.alarm_time";
    public static final String ACTION_TIMER = "com.htc.intent.action.timer_time";
    public static final String ACTION_CALENDAR = "com.htc.intent.action.calendar_reminder";
    public static final String ACTION_NOTIFICATION_ADD = "android.intent.action.NOTIFICATION_ADD";
    public static final String ACTION_NOTIFICATION_REMOVE = "android.intent.action.NOTIFICATION_REMOVE";
    /** What the lock screen answers an alarm or timer with, and a calendar reminder with. */
    public static final String ACTION_STOP_ALARM = "com.htc.intent.lockscreen.StopAlarmRinging";
    public static final String ACTION_CLEAR_CALENDAR = "com.htc.intent.lockscreen.ClearCalendarReminder";

    public Application context;
    public Activity window;
    public KeyguardUpdateMonitor monitor;
    public LockPatternKeyguardView host;
    public HtcLockScreen screen;
    public File music;
    /** The music app's playback service. */
    public IHtcMediaPlaybackService playback;
    /** The thread on which the screen does its slower work. */
    private Looper background;

    /** Starts the old lock screen as its host did, on a device with two tracks in Music. */
    public static OldHostExample start() throws Exception {
        Field instance = LSState.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        OldHostExample run = new OldHostExample();
        run.context = RuntimeEnvironment.getApplication();
        run.music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Album");
        run.music.mkdirs();
        new File(run.music, "01 Morning.mp3").createNewFile();
        new File(run.music, "02 Evening.mp3").createNewFile();
        Bitmap cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(new File(run.music, "cover.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the system's part: the music app's and HTC's DCS services, which the lock screen binds to
        run.playback = IHtcMediaPlaybackService.Stub.asInterface(run.install(
                new ComponentName("com.htc.music", HtcMediaPlaybackService.class.getName()),
                HtcMediaPlaybackService.class, new Intent(IHtcMediaPlaybackService.class.getName())));
        run.install(new ComponentName("com.htc.dcs", DCSUtilityService.class.getName()), DCSUtilityService.class,
                new Intent("com.htc.dcs.DCSServiceComponent").addCategory("DCSUtilityService"));

        ActivityController<Activity> keyguardWindow = Robolectric.buildActivity(Activity.class);
        keyguardWindow.get().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        run.window = keyguardWindow.setup().get();
        run.monitor = new KeyguardUpdateMonitor(run.context);
        run.host = new LockPatternKeyguardView(run.context, run.monitor);
        run.host.setBackgroundColor(Color.rgb(20, 40, 60)); // the wallpaper behind the keyguard
        run.window.setContentView(run.host);
        run.screen = new HtcLockScreen(run.context, new LockPatternUtils(run.context), run.monitor, run.host, run.context);
        run.host.showLockScreen(run.screen);
        Field looper = HtcLockScreen.class.getDeclaredField("mHandlerLooper");
        looper.setAccessible(true);
        run.background = (Looper) looper.get(run.screen);
        // the screen sets itself up on a thread of its own: wait until it listens for the alerts
        run.await(() -> !shadowOf(run.context).getReceiversForIntent(new Intent(ACTION_ALARM)).isEmpty());
        run.idle(500);
        return run;
    }

    /** Installs a service that answers the intent given, as its app would on a device. */
    private IBinder install(ComponentName name, Class<? extends Service> type, Intent intent) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addServiceIfNotPresent(name);
        IntentFilter filter = new IntentFilter(intent.getAction());
        if (intent.getCategories() != null) {
            for (String category : intent.getCategories()) {
                filter.addCategory(category);
            }
        }
        pm.addIntentFilterForService(name, filter);
        Intent bound = new Intent(intent).setComponent(name);
        IBinder binder = Robolectric.buildService(type, bound).create().get().onBind(bound);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bound, name, binder);
        return binder;
    }

    /** Lets ms go by on the clock, running what the screen's main and background threads have due. */
    public void idle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        do {
            main.idleFor(Duration.ofMillis(Math.min(50, Math.max(0, end - SystemClock.uptimeMillis()))));
            if (background.getThread().isAlive()) {
                shadowOf(background).idle();
            }
            main.idle();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Waits (up to 5 s of real time) for work the screen does on threads of its own. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /** Sends a broadcast as the system does, and runs what it sets off. */
    public void send(Intent intent) {
        context.sendBroadcast(intent);
        idle(1000);
    }

    public static Intent alarm(int id, String description) {
        return new Intent(ACTION_ALARM).putExtra("alarm_id", id).putExtra("alarm_description", description);
    }

    public static Intent calendar(long id, String what, String where) {
        return new Intent(ACTION_CALENDAR).putExtra("event_id", id).putExtra("event_description", what)
                .putExtra("event_where", where);
    }

    /** HTC's status bar says that package pkg posted (or updated) notification id. */
    public static Intent notificationAdded(String pkg, int id, Notification notification) {
        return new Intent(ACTION_NOTIFICATION_ADD).putExtra("pkg", pkg).putExtra("id", id)
                .putExtra("notification", notification);
    }

    public static Intent notificationRemoved(String pkg, int id) {
        return new Intent(ACTION_NOTIFICATION_REMOVE).putExtra("pkg", pkg).putExtra("id", id);
    }

    /** A missed-call notification of the phone app, with the texts it gives the lock screen. */
    public static Notification missedCall(int count, String title, String text) {
        Notification n = new Notification();
        n.icon = android.R.drawable.stat_notify_missed_call;
        n.number = count;
        n.when = System.currentTimeMillis();
        n.extras.putString("lockscreen_title", title);
        n.extras.putString("lockscreen_text", text);
        return n;
    }

    /** The music app's notification (id 1): music is playing. */
    public static Notification musicPlaying() {
        Notification n = new Notification();
        n.icon = android.R.drawable.ic_media_play;
        return n;
    }

    public static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    public static Intent simState(String state, String reason) {
        return new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state).putExtra("reason", reason);
    }

    public static Intent serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        android.os.Bundle extras = new android.os.Bundle();
        serviceState.fillInNotifierBundle(extras);
        return new Intent(Intent.ACTION_SERVICE_STATE).putExtras(extras);
    }

    public static Intent operator(String plmn, String spn) {
        return new Intent(TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED)
                .putExtra(TelephonyManager.EXTRA_SHOW_PLMN, plmn != null).putExtra(TelephonyManager.EXTRA_PLMN, plmn)
                .putExtra(TelephonyManager.EXTRA_SHOW_SPN, spn != null).putExtra(TelephonyManager.EXTRA_SPN, spn);
    }

    /** A finger drags down the screen from y = fromY to y = toY (in 10 moves), then lifts. */
    public void drag(int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            idle(16);
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    240, fromY + (toY - fromY) * i / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, toY, 0));
        idle(500);
    }

    /** Taps the view of the screen whose id is given. */
    public void tap(int id) {
        screen.findViewById(id).performClick();
        idle(1000);
    }

    /** The broadcasts that the lock screen sent with the action given, oldest first. */
    public List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** The texts that the lock screen shows now. */
    public List<String> visibleTexts() {
        View root = window.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<String>();
        HostExample.collectTexts(host, texts);
        return texts;
    }

    /** Ends the fade-out of views that are hidden (no frames are drawn here to run it). */
    private static void endFadeOuts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.clearAnimation();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endFadeOuts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void show() throws Exception {
        OldHostExample run = start();
        run.send(operator("Example Telecom", null));
        run.send(serviceState(ServiceState.STATE_IN_SERVICE));
        System.out.println("texts: " + run.visibleTexts());
        run.idle(6000);
        System.out.println("texts after the unlock hint: " + run.visibleTexts());
        for (String action : System.getProperty("host.actions", "").split(",")) {
            if (action.isEmpty()) {
                continue;
            }
            if (action.equals("alarm")) {
                run.send(alarm(7, "Wake up"));
            } else if (action.equals("timer")) {
                run.send(new Intent(ACTION_TIMER));
            } else if (action.equals("calendar")) {
                run.send(calendar(42, "Team meeting", "Room 5"));
            } else if (action.equals("call")) {
                run.send(notificationAdded("com.android.phone", 6001, missedCall(1, "Missed call", "Alice")));
            } else if (action.equals("battery")) {
                run.send(battery(10, 0));
            } else if (action.equals("nosim")) {
                run.send(simState("ABSENT", null));
            } else if (action.equals("music")) {
                run.send(notificationAdded("com.htc.music", 1, musicPlaying()));
                run.await(() -> run.screen.findViewById(com.htc.lockscreen.R.id.track_name) != null
                        && ((TextView) run.screen.findViewById(com.htc.lockscreen.R.id.track_name)).length() > 0);
            } else if (action.equals("unlock")) {
                run.drag(500, 750);
            } else {
                System.out.println("unknown action: " + action);
                continue;
            }
            System.out.println(action + ": " + run.visibleTexts());
        }
        for (String answer : new String[] {ACTION_STOP_ALARM, ACTION_CLEAR_CALENDAR}) {
            for (Intent intent : run.sent(answer)) {
                System.out.println("answered: " + intent + " " + intent.getExtras());
            }
        }
        System.out.println("host: " + run.host.getMode() + ", unlock screen shown: " + run.host.isUnlockScreenShown());

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        endFadeOuts(run.host);
        run.host.draw(new Canvas(bitmap));
        File out = new File("target/old_lockscreen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
