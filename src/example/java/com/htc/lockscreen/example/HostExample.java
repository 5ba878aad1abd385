package com.htc.lockscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.android.server.locksettings.LockSettingsStandIn;
import com.htc.lockscreen.ctrl.BaseCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.keyguard.KeyguardViewMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The start: does the host's part (the system UI keyguard) under Robolectric. It creates the
 * lock screen's KeyguardViewMediator, sends it the host's messages (start, system ready, boot
 * completed, screen turned on, show), puts the lock screen's view in a window, and prints what
 * the lock screen shows; the screenshot goes to target/lockscreen.png. Not a test: README runs it,
 * with -Dhost.pin=PIN to give the device a PIN first and -Dhost.actions=dismiss,... for what the
 * host sends after the start. The tests start the lock screen through start() too.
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
    };

    public Context context;
    public Activity window;
    public KeyguardViewMediator mediator;
    public HtcStatusBarKeyguardViewManager manager;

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

    /** Starts the lock screen as the host does; with a PIN, the device has that screen lock. */
    public static HostExample start(String pin) throws Exception {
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
        if (pin != null) {
            new LockPatternUtils(host.context).setLockCredential(LockscreenCredential.createPin(pin),
                    LockscreenCredential.createNone(), 0);
        }
        host.window = Robolectric.buildActivity(Activity.class).setup().get();
        host.mediator = new KeyguardViewMediator(host.context, host.context);
        host.manager = (HtcStatusBarKeyguardViewManager) host.send(START, null);
        host.window.setContentView(host.manager.getRootView());
        host.send(SYSTEM_READY, null);
        host.send(BOOT_COMPLETED, null);
        host.send(SCREEN_TURNED_ON, null);
        host.send(DO_KEYGUARD_TIMEOUT, new Bundle());
        return host;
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

    private static void collectTexts(View view, List<String> texts) {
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
        HostExample host = start(System.getProperty("host.pin"));
        for (String action : System.getProperty("host.actions", "").split(",")) {
            if (action.equals("dismiss")) {
                host.send(DISMISS, null);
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
        host.manager.getRootView().draw(new Canvas(bitmap));
        File out = new File("target/lockscreen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
