package com.htc.lockscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.internal.telephony.IHtcTelephonyInternal;
import com.android.internal.telephony.ISub;
import com.android.internal.telephony.SimCardsStandIn;
import com.android.internal.telephony.SubscriptionsStandIn;
import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.android.server.locksettings.LockSettingsStandIn;
import com.htc.lib3.fingerprintapi.HtcFingerprintManager;
import com.htc.lib3.fingerprintapi.IFingerprintService;
import com.htc.lockscreen.ctrl.BaseCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.keyguard.KeyguardViewMediator;
import com.htc.omadm.OmaDmFunctionProvider;
import com.htc.service.fingerprint.HtcFingerprintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The start: does the host's part (the system UI keyguard) under Robolectric. It creates the
 * lock screen's KeyguardViewMediator, sends it the host's messages (start, system ready, boot
 * completed, screen turned on, show), puts the lock screen's view in a window, and prints what
 * the lock screen shows; the screenshot goes to target/lockscreen.png. Not a test: README runs it,
 * with -Dhost.pin=PIN to give the device a PIN first, -Dhost.actions=dismiss,... for what the
 * host sends after the start (and the user's touches swipe, tap, doubletap, drag:CELL: see
 * Finger.act; keys:DIGITS types on the shown security view's number pad and presses OK), and
 * -Dhost.finger=match:1,nomatch,help for what the fingerprint sensor feels then. The phone's
 * SIM cards, remote device lock and wipe limit come from -Dhost.sim, -Dhost.devicelock and
 * -Dhost.wipe (see installPhone). The tests start the lock screen through start() too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    // The host's message codes (HtcKeyguardViewMediatorCallback).
    public static final int START = 10000;
    public static final int SYSTEM_READY = 10002;
    public static final int SCREEN_TURNED_OFF = 10003;
    public static final int SCREEN_TURNED_ON = 10004;
    public static final int IS_SHOWING = 10009;
    public static final int DO_KEYGUARD_TIMEOUT = 10013;
    public static final int DISMISS = 10016;
    public static final int IS_SECURE = 10017;
    public static final int BOOT_COMPLETED = 10021;

    /** The program's process-wide singletons, dropped so each start begins as a new process. */
    private static final String[] SINGLETONS = {
        "com.htc.lockscreen.ctrl.LSState",
        "com.htc.lockscreen.keyguard.KeyguardUpdateMonitor",
        "com.htc.lockscreen.util.SystemUIRes",
        "com.htc.lockscreen.util.FrameworkRes",
        "com.htc.lockscreen.util.UnlockMethodCache",
        "com.htc.lockscreen.setting.SettingDB",
        "com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection",
        "com.htc.lockscreen.framework.HtcLocalBroadcastManager",
        "com.htc.lib1.upm.HtcUPManager",
        "com.htc.lockscreen.wallpaper.sina.SinaWallpaperDBHelper",
        "com.htc.lockscreen.wallpaper.sina.WallpaperLoader",
    };

    public Context context;
    public Activity window;
    public KeyguardViewMediator mediator;
    public HtcStatusBarKeyguardViewManager manager;
    /** The SIM cards and modem (HostExample.installPhone). */
    public SimCardsStandIn sims;
    /** The OMA-DM client's PIN check (remote device lock). */
    public OmaDmFunctionProvider omadm;
    /** The fingerprint sensor and its service (HtcFingerprintService). */
    public HtcFingerprintServiceStandIn fingerprint;

    /** Sends one host message and runs what it queued; returns what came back under "return". */
    public Object send(int what, Object obj) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj != null ? obj : map;
        mediator.handleMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get("return");
    }

    /**
     * Starts the lock screen as the host does; with a PIN, the device has that screen lock, and
     * the fingerprint sensor has the given fingers (FingerIndex) enrolled.
     */
    public static HostExample start(String pin, int... fingers) throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        HostExample host = new HostExample();
        host.context = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class,
                new LockSettingsStandIn().getService());
        host.fingerprint = new HtcFingerprintServiceStandIn(host.context);
        ShadowServiceManager.addBinderService(HtcFingerprintServiceStandIn.SERVICE_NAME, IFingerprintService.class,
                host.fingerprint);
        for (int finger : fingers) {
            host.fingerprint.enroll(finger, null);
        }
        host.installPhone();
        PackageInfo app = host.context.getPackageManager().getPackageInfo(host.context.getPackageName(),
                PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : app.providers != null ? app.providers : new ProviderInfo[0]) {
            addUserAuthority(provider.authority, 0);
        }
        Launcher.install(host.context);
        if (pin != null) {
            new LockPatternUtils(host.context).setLockCredential(LockscreenCredential.createPin(pin),
                    LockscreenCredential.createNone(), 0);
        }
        // The keyguard's window has the input focus, as the host's window does on a device.
        host.window = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        host.mediator = new KeyguardViewMediator(host.context, host.context);
        host.manager = (HtcStatusBarKeyguardViewManager) host.send(START, null);
        host.window.setContentView(host.manager.getRootView());
        host.send(SYSTEM_READY, null);
        host.send(BOOT_COMPLETED, null);
        host.send(SCREEN_TURNED_ON, null);
        host.send(DO_KEYGUARD_TIMEOUT, new Bundle());
        return host;
    }

    /**
     * As on a device, a uri that names its user (content://USER@authority/..., which the lock
     * screen builds with ContentProvider.maybeAddUserId) reaches the provider of the authority;
     * start() does this for the lock screen's own providers, a run for the other apps' it adds.
     */
    public static void addUserAuthority(String authority, int userId) {
        ShadowContentResolver.registerProviderInternal(userId + "@" + authority,
                ShadowContentResolver.getProvider(Uri.parse("content://" + authority)));
    }

    /**
     * The phone's side that the lock screen reaches through hidden calls: the SIM cards and modem
     * (-Dhost.sim=..., see SimCardsStandIn.insert; TelephonyManager and the active subscriptions
     * follow them), the OMA-DM client (-Dhost.devicelock=PIN: the server locked the phone), the
     * device admin's wipe limit (-Dhost.wipe=N failed attempts). The carrier customization
     * (system properties htc.customization.CATEGORY.KEY, e.g. System.support_dual_sim) is read
     * anew, as a new process would.
     */
    private void installPhone() throws Exception {
        Field customizationRead = Class.forName("com.htc.lockscreen.util.MyProjectSettings").getDeclaredField("S_INIT");
        customizationRead.setAccessible(true);
        customizationRead.setBoolean(null, false);

        sims = new SimCardsStandIn(context);
        ShadowServiceManager.addBinderService(SimCardsStandIn.SERVICE, IHtcTelephonyInternal.class, sims);
        ShadowServiceManager.addBinderService("isub", ISub.class, new SubscriptionsStandIn().getService());
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sims.setListener((slot, subId, simState) -> shadowOf(tm).setSimState(slot, simState));
        String sim = System.getProperty("host.sim");
        if (sim != null) {
            sims.insert(sim);
            List<SubscriptionInfo> subscriptions = new ArrayList<SubscriptionInfo>();
            for (int slot = 0; slot < SimCardsStandIn.SLOTS; slot++) {
                if (sims.getSimState(slot) != TelephonyManager.SIM_STATE_ABSENT) {
                    subscriptions.add(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                            .setId(sims.getSubId(slot)).setSimSlotIndex(slot).buildSubscriptionInfo());
                }
            }
            shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
        }

        omadm = Robolectric.setupContentProvider(OmaDmFunctionProvider.class, OmaDmFunctionProvider.AUTHORITY);
        String deviceLock = System.getProperty("host.devicelock");
        if (deviceLock != null) {
            omadm.lock(deviceLock.isEmpty() ? null : deviceLock, null);
        }

        String wipe = System.getProperty("host.wipe");
        if (wipe != null) {
            DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
            ComponentName admin = new ComponentName("com.example.mdm", "com.example.mdm.AdminReceiver");
            shadowOf(dpm).setActiveAdmin(admin);
            dpm.setMaximumFailedPasswordsForWipe(admin, Integer.parseInt(wipe));
        }
    }

    /**
     * The user types the digits on the shown security view's number pad and presses its OK key, or
     * in its entry and presses Done (-Dhost.actions=dismiss,keys:1234); then the check that it
     * starts is waited for.
     */
    public void keys(String digits) throws InterruptedException {
        View root = manager.getRootView();
        int[] ids = { com.htc.lockscreen.R.id.zero, com.htc.lockscreen.R.id.one, com.htc.lockscreen.R.id.two,
                com.htc.lockscreen.R.id.three, com.htc.lockscreen.R.id.four, com.htc.lockscreen.R.id.five,
                com.htc.lockscreen.R.id.six, com.htc.lockscreen.R.id.seven, com.htc.lockscreen.R.id.eight,
                com.htc.lockscreen.R.id.nine };
        View ok = root.findViewById(com.htc.lockscreen.R.id.ok);
        if (ok == null) {
            // A view without a number pad (password, device lock): typed in its entry, then Done.
            TextView entry = root.findViewById(com.htc.lockscreen.R.id.passwordEntry);
            entry.setText(digits);
            entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            for (char c : digits.toCharArray()) {
                root.findViewById(ids[c - '0']).performClick();
            }
            ok.performClick();
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            settle();
        }
    }

    /**
     * Runs what the main looper and the program's worker threads have queued, until all is done;
     * where a view traversal holds the main queue (a sync barrier), the next frame comes first.
     */
    public void settle() {
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
            if (head != null && head.getTarget() == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }
    }

    /**
     * Feeds the fingerprint sensor what it feels: "match:INDEX" (a finger recognized as that
     * enrolled finger), "nomatch", or "help[:STATUS]" (a capture that gave no verdict); then runs
     * what follows. False when no verify was waiting for a finger.
     */
    public boolean touchSensor(String event) {
        settle();
        String[] parts = event.split(":");
        boolean reported;
        if (parts[0].equals("match")) {
            reported = fingerprint.fingerMatched(Integer.parseInt(parts[1]));
        } else if (parts[0].equals("nomatch")) {
            reported = fingerprint.fingerNotMatched();
        } else if (parts[0].equals("help")) {
            reported = fingerprint.help(parts.length > 1 ? Integer.parseInt(parts[1])
                    : HtcFingerprintManager.FP_STATUS_FINGER_REMOVE_TOO_QUICKLY);
        } else {
            throw new IllegalArgumentException("finger event: " + event);
        }
        settle();
        return reported;
    }

    /** The texts that the lock screen shows now. */
    public List<String> visibleTexts() {
        View root = manager.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    /** Adds the texts that the view and its children show. */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // -Dhost.finger=match:1,nomatch,help: the fingers that match are enrolled (else finger 1).
        String[] fingerEvents = System.getProperty("host.finger", "").split(",");
        List<Integer> enrolled = new ArrayList<Integer>();
        for (String event : fingerEvents) {
            if (event.startsWith("match:")) {
                enrolled.add(Integer.parseInt(event.substring(6)));
            }
        }
        if (enrolled.isEmpty() && !fingerEvents[0].isEmpty()) {
            enrolled.add(1);
        }
        HostExample host = start(System.getProperty("host.pin"), enrolled.stream().mapToInt(Integer::intValue).toArray());
        Finger finger = new Finger(host);
        finger.pause(500);
        for (String action : System.getProperty("host.actions", "").split(",")) {
            if (action.equals("dismiss")) {
                host.send(DISMISS, null);
            } else if (action.startsWith("keys:")) {
                host.keys(action.substring(5));
            } else if (action.startsWith("charge:")) {
                // The user plugs the charger in; the battery is at LEVEL percent.
                host.context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(action.substring(7)))
                        .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
                host.settle();
            } else if (action.startsWith("slot:")) {
                // The dual SIM list's card to unlock (slot:1, slot:2).
                host.manager.getRootView().findViewById(action.equals("slot:1")
                        ? com.htc.lockscreen.R.id.dual_icc_unlock_slot1
                        : com.htc.lockscreen.R.id.dual_icc_unlock_slot2).performClick();
                host.settle();
            } else if (!action.isEmpty()) {
                System.out.println(action + ": " + finger.act(action));
            }
        }
        for (String event : fingerEvents) {
            if (!event.isEmpty()) {
                System.out.println("finger " + event + (host.touchSensor(event) ? "" : ": sensor not waiting"));
            }
        }

        List<String> started = new ArrayList<String>();
        for (BaseCtrl ctrl : LSState.getInstance().mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                started.add(ctrl.getClass().getSimpleName());
            }
        }
        System.out.println("showing: " + host.send(IS_SHOWING, null));
        System.out.println("secure: " + host.send(IS_SECURE, null));
        System.out.println("security mode: " + host.manager.getSecurityMode());
        System.out.println("bouncer showing: " + host.manager.isBouncerShowing());
        System.out.println("texts: " + host.visibleTexts());
        System.out.println("controllers started: " + started);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The keyguard's window lets the home screen show through: a dark backdrop stands for it.
        canvas.drawColor(Color.DKGRAY);
        host.manager.getRootView().draw(canvas);
        File out = new File("target/lockscreen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
