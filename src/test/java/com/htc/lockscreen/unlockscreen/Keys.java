package com.htc.lockscreen.unlockscreen;

import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.example.HostExample;
import com.htc.lockscreen.keyguard.KeyguardSecurityView;

import java.util.HashSet;
import java.util.Set;

/** What a user does on the shown security view: its number pad, its entry, its buttons. */
final class Keys {
    private static final int[] DIGITS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine };

    private Keys() {
    }

    /** The security view the bouncer shows now, or null. */
    static View shown(HostExample host) {
        return find(host.manager.getRootView());
    }

    private static View find(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof KeyguardSecurityView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the digits on the view's number pad and presses its OK key. */
    static void enter(HostExample host, String digits) throws InterruptedException {
        View view = shown(host);
        for (char c : digits.toCharArray()) {
            view.findViewById(DIGITS[c - '0']).performClick();
        }
        click(host, view.findViewById(R.id.ok));
    }

    /** Types the text into the view's entry and presses Done, as with the soft keyboard. */
    static void typeAndDone(HostExample host, int entryId, String text) throws InterruptedException {
        TextView entry = (TextView) shown(host).findViewById(entryId);
        entry.setText(text);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(host, before);
    }

    /** Clicks the view, then waits for the checks it started on other threads and what follows. */
    static void click(HostExample host, View view) throws InterruptedException {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        view.performClick();
        await(host, before);
    }

    private static void await(HostExample host, Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !(thread instanceof HandlerThread) && !thread.isDaemon()) {
                thread.join(5000);
            }
        }
        host.settle();
    }

    /** The visible texts of the lock screen, joined with '|'. */
    static String texts(HostExample host) {
        return String.join("|", host.visibleTexts());
    }
}
