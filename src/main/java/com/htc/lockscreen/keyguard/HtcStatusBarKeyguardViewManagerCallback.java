package com.htc.lockscreen.keyguard;

import android.os.Handler;
import android.os.Message;

/**
 * The host's objects the lock screen talks back to, each a Handler.Callback of the host wrapped
 * so that a call becomes a Message handed to it at once (as FalsingManagerWrapper does).
 */
public class HtcStatusBarKeyguardViewManagerCallback {

    /**
     * Code of the message that tells the host the keyguard has drawn, sent after onScreenTurningOn.
     */
    private static final int METHOD_keyguarddrawn_onDrawn = 50001;

    /**
     * Tells the host, once, that the keyguard has drawn itself after the screen started turning
     * on. A null callback drops the report.
     */
    public static class IKeyguardDrawnCallbackWrapper {
        private final Handler.Callback mCallback;

        public IKeyguardDrawnCallbackWrapper(Handler.Callback callback) {
            mCallback = callback;
        }

        public void onDrawn() {
            Message msg = Message.obtain();
            msg.what = METHOD_keyguarddrawn_onDrawn;
            if (mCallback != null) {
                mCallback.handleMessage(msg);
            }
        }
    }

    /** The host's status bar window manager. */
    public static class StatusBarWindowManagerWrapper {
        final Handler.Callback mCallback;

        public StatusBarWindowManagerWrapper(Handler.Callback callback) {
            mCallback = callback;
        }
    }

    /** The host's scrim controller for the dozing (ambient) display. */
    public static class DozeScrimControllerWrapper {
        final Handler.Callback mCallback;

        public DozeScrimControllerWrapper(Handler.Callback callback) {
            mCallback = callback;
        }
    }

    /** The host's scrim controller, which dims what lies behind the keyguard. */
    public static class ScrimControllerWrapper {
        final Handler.Callback mCallback;

        public ScrimControllerWrapper(Handler.Callback callback) {
            mCallback = callback;
        }
    }

    /** The host's phone status bar. */
    public static class PhoneStatusBarWrapper {
        final Handler.Callback mCallback;

        public PhoneStatusBarWrapper(Handler.Callback callback) {
            mCallback = callback;
        }
    }
}
