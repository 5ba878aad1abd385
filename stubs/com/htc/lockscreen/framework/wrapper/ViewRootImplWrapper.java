/*
 * Stand-in for the host framework's ViewRootImplWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/ViewRootImplReflection) to deliver a key from an on-screen keypad as if an
 * input method had sent it. Here the key goes straight to the given view, which handles it as a
 * key of its own window would (an editable text view types the character; Enter runs its editor
 * action).
 */
package com.htc.lockscreen.framework.wrapper;

import android.view.KeyEvent;
import android.view.View;

public class ViewRootImplWrapper {

    public static void dispatchKeyFromIme(View view, KeyEvent event) {
        if (view != null && event != null) {
            view.dispatchKeyEvent(event);
        }
    }
}
