/*
 * Stand-in for HTC's automated-test middleware controller
 * (com.htc.lib1.autotest.middleware.CSRController), served by no registry. An app subclasses it to
 * take commands from a test harness: the harness injects CSREvents, which the controller carries
 * out on its handler's thread, and reads the controller's spy.
 */
package com.htc.lib1.autotest.middleware;

import android.os.Handler;

public abstract class CSRController {
    /** What the controller acts on (the app's own callback object). */
    protected final Object mControlCallback;
    /** The handler of the app's main thread. */
    protected final Handler mMainHandler;

    protected CSRController(Object callback, Handler mainHandler) {
        mControlCallback = callback;
        mMainHandler = mainHandler;
    }

    /** The action strings the harness would log for this event; null when there are none. */
    public abstract String[] genActionString(CSREvent event);

    /** The handler whose thread carries out injected events. */
    public abstract Handler getHandler();

    public abstract ISRSpy getSpy();

    /** Carries out one command from the harness. */
    public abstract void injectEvent(CSREvent event);
}
