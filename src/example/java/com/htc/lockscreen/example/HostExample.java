package com.htc.lockscreen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The start: does the host's part (the system UI keyguard) under Robolectric. It creates the
 * lock screen's KeyguardViewMediator, sends it the host's messages (start, system ready, boot
 * completed, screen turned on, show), puts the lock screen's view in a window, and prints what
 * the lock screen shows; the screenshot goes to target/lockscreen.png. Not a test: README runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    // The host's message codes (HtcKeyguardViewMediatorCallback).
    static final int START = 10000;
    static final int SYSTEM_READY = 10002;
    static final int SCREEN_TURNED_ON = 10004;
    static final int DO_KEYGUARD_TIMEOUT = 10013;
    static final int IS_SECURE = 10017;
    static final int BOOT_COMPLETED = 10021;
    static final int DISMISS = 10016;
    static final int IS_SHOWING = 10009;

    /** Sends one host message; returns what the lock screen put under "return". */
    static Object send(KeyguardViewMediator mediator, int what, Object obj) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj != null ? obj : map;
        mediator.handleMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        return map.get("return");
    }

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
        Context context = RuntimeEnvironment.getApplication();
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();

        KeyguardViewMediator mediator = new KeyguardViewMediator(context, context);
        HtcStatusBarKeyguardViewManager manager = (HtcStatusBarKeyguardViewManager) send(mediator, START, null);
        window.setContentView(manager.getRootView());
        send(mediator, SYSTEM_READY, null);
        send(mediator, BOOT_COMPLETED, null);
        send(mediator, SCREEN_TURNED_ON, null);
        send(mediator, DO_KEYGUARD_TIMEOUT, new android.os.Bundle());

        for (String action : System.getProperty("host.actions", "").split(",")) {
            if (action.equals("dismiss")) {
                send(mediator, DISMISS, null);
            }
        }

        View root = manager.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);

        LSState state = LSState.getInstance();
        List<String> started = new ArrayList<String>();
        for (BaseCtrl ctrl : state.mControls) {
            if (ctrl != null && ctrl.isEnable()) {
                started.add(ctrl.getClass().getSimpleName());
            }
        }
        System.out.println("showing: " + send(mediator, IS_SHOWING, null));
        System.out.println("secure: " + send(mediator, IS_SECURE, null));
        System.out.println("security mode: " + manager.getSecurityMode());
        System.out.println("bouncer showing: " + manager.isBouncerShowing());
        System.out.println("texts: " + texts);
        System.out.println("controllers started: " + started);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/lockscreen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
