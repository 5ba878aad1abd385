/*
 * Receives lock-screen requests as Handler messages and turns each message code into a call on one
 * of its own public methods. Arguments and results travel in a Bundle carried in msg.obj: inputs
 * are read from "param1" and "param2", and query answers are written back under "return" for the
 * sender to read once the message has been handled. Callback objects arriving in msg.obj are held
 * by the inner wrapper classes, which later call the matching method on a framework class found by
 * name through reflection. The methods here do nothing and the queries return false, so any real
 * behaviour has to come from a subclass that overrides them.
 */
package com.htc.lockscreen.wrapper;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class HtcKeyguardViewMediatorReflection implements Handler.Callback
{
    /**
     * Bundle keys shared with the message sender: inputs come from param1 and param2, and query
     * results go to return.
     */
    private static final String PARA_KEY_1 = "param1";
    private static final String PARA_KEY_2 = "param2";
    private static final String RETURN_KEY = "return";
    /**
     * Message codes, one per dispatched method, starting at 10001. A sender must use these same
     * numbers as msg.what; any other code falls to the default case and is ignored.
     */
    private static final int METHOD_isShowing = 10001;
    private static final int METHOD_isSecure = 10002;
    private static final int METHOD_isShowingAndNotHidden = 10003;
    private static final int METHOD_isInputRestricted = 10004;
    private static final int METHOD_verifyUnlock = 10005;
    private static final int METHOD_keyguardDone = 10006;
    private static final int METHOD_setHidden = 10007;
    private static final int METHOD_dismiss = 10008;
    private static final int METHOD_onDreamingStarted = 10009;
    private static final int METHOD_onDreamingStopped = 10010;
    private static final int METHOD_onScreenTurnedOff = 10011;
    private static final int METHOD_onScreenTurnedOn = 10012;
    private static final int METHOD_setKeyguardEnabled = 10013;
    private static final int METHOD_isDismissable = 10014;
    private static final int METHOD_onSystemReady = 10015;
    private static final int METHOD_doKeyguardTimeout = 10016;
    private static final int METHOD_setCurrentUser = 10017;
    private static final int METHOD_showAssistant = 10018;
    private static final int METHOD_dispatch = 10019;
    private static final int METHOD_launchCamera = 10020;
    private static final int METHOD_onBootCompleted = 10021;
    private static final int METHOD_setTransparent = 10022;
    private static final int METHOD_doKeyguardAction = 10023;
    private static final int METHOD_cleanup = 10024;
    private static final int METHOD_onAppUpdated = 10025;
    private static final int METHOD_setHtcKeyguardActionCallback = 10026;

    private static final String TAG = "HtcKeyguardViewMediatorReflection";

    /**
     * Runs on the thread of the Handler that owns this callback. For the query codes, msg.obj must
     * be a non-null Bundle, because the cast and the put are not guarded. Returning false means
     * the Handler also runs its own handleMessage for every message.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Reused by each case that carries its arguments or result in a Bundle.
        Bundle b = null;
        switch(msg.what)
        {
            case METHOD_isShowing:
                b = (Bundle)msg.obj;
                // The answer is stored in the sender's own Bundle, so a sender that keeps that
                // reference reads it under "return" after dispatch.
                b.putBoolean(RETURN_KEY, isShowing());
                break;
            case METHOD_isSecure:
                b = (Bundle)msg.obj;
                b.putBoolean(RETURN_KEY, isSecure());
                break;
            case METHOD_isShowingAndNotHidden:
                b = (Bundle)msg.obj;
                b.putBoolean(RETURN_KEY, isShowingAndNotHidden());
                break;
            case METHOD_isInputRestricted:
                b = (Bundle)msg.obj;
                b.putBoolean(RETURN_KEY, isInputRestricted());
                break;
            case METHOD_verifyUnlock:
                // msg.obj is passed on without a cast; the wrapper only holds it and calls back
                // into it by reflection.
                verifyUnlock(new HtcRefKeyguardExitCallback(msg.obj));
                break;
            case METHOD_keyguardDone:
                b = (Bundle)msg.obj;
                // param1 becomes authenticated and param2 becomes wakeup. A missing key reads as
                // false, following Bundle.getBoolean.
                keyguardDone(b.getBoolean(PARA_KEY_1), b.getBoolean(PARA_KEY_2));
                break;
            case METHOD_setHidden:
                b = (Bundle)msg.obj;
                setHidden(b.getBoolean(PARA_KEY_1));
                break;
            case METHOD_dismiss:
                dismiss();
                break;
            case METHOD_onDreamingStarted:
                onDreamingStarted();
                break;
            case METHOD_onDreamingStopped:
                onDreamingStopped();
                break;
            case METHOD_onScreenTurnedOff:
                b = (Bundle)msg.obj;
                // Bundle.getInt returns 0 for an absent key, so a missing reason arrives as 0.
                onScreenTurnedOff(b.getInt(PARA_KEY_1));
                break;
            case METHOD_onScreenTurnedOn:
                onScreenTurnedOn(new HtcRefKeyguardShowCallback(msg.obj));
                break;
            case METHOD_setKeyguardEnabled:
                b = (Bundle)msg.obj;
                setKeyguardEnabled(b.getBoolean(PARA_KEY_1));
                break;
            case METHOD_isDismissable:
                b = (Bundle)msg.obj;
                b.putBoolean(RETURN_KEY, isDismissable());
                break;
            case METHOD_onSystemReady:
                onSystemReady();
                break;
            case METHOD_doKeyguardTimeout:
                // The whole Bundle is forwarded as the options argument, and it may be null if the
                // sender put nothing in msg.obj.
                doKeyguardTimeout((Bundle)msg.obj);
                break;
            case METHOD_setCurrentUser:
                b = (Bundle)msg.obj;
                setCurrentUser(b.getInt(PARA_KEY_1));
                break;
            case METHOD_showAssistant:
                showAssistant();
                break;
            case METHOD_dispatch:
                // msg.obj must be a MotionEvent here; any other type throws ClassCastException out
                // of handleMessage.
                dispatch((MotionEvent)msg.obj);
                break;
            case METHOD_launchCamera:
                launchCamera();
                break;
            case METHOD_onBootCompleted:
                onBootCompleted();
                break;
            case METHOD_setTransparent:
                b = (Bundle)msg.obj;
                setTransparent(b.getBoolean(PARA_KEY_1));
                break;
            case METHOD_doKeyguardAction:
                doKeyguardAction((Bundle)msg.obj);
                break;
            case METHOD_cleanup:
                cleanup();
                break;
            case METHOD_onAppUpdated:
                onAppUpdated();
                break;
            case METHOD_setHtcKeyguardActionCallback:
                setHtcKeyguardActionCallback(new HtcRefKeyguardActionCallback(msg.obj));
                break;
            default:
                break;
        }        
        return false;
    }

    /**
     * The base query answers false. An override supplies the real state, and handleMessage stores
     * whatever it returns.
     */
    public boolean isShowing()
    {
        return false;
    }

    public boolean isSecure()
    {
        return false;
    }

    public boolean isShowingAndNotHidden()
    {
        return false;
    }

    public boolean isInputRestricted()
    {
        return false;
    }

    /**
     * The stub never calls the callback, so the sender's exit callback gets no result unless this
     * method is overridden.
     */
    public void verifyUnlock(HtcRefKeyguardExitCallback callback)
    {
    }

    public void keyguardDone(boolean authenticated, boolean wakeup)
    {
    }

    public void setHidden(boolean isHidden)
    {
    }

    public void dismiss()
    {
    }

    public void onDreamingStarted()
    {
    }

    public void onDreamingStopped()
    {
    }

    public void onScreenTurnedOff(int why)
    {
    }

    /**
     * The stub never calls onShown, so the sender's show callback stays silent unless this method
     * is overridden.
     */
    public void onScreenTurnedOn(HtcRefKeyguardShowCallback callback)
    {
    }

    public void setKeyguardEnabled(boolean enabled)
    {
    }

    public boolean isDismissable()
    {
        return false;
    }

    public void onSystemReady()
    {
    }

    public void doKeyguardTimeout(Bundle options)
    {
    }

    public void setCurrentUser(int newUserId)
    {
    }

    public void showAssistant()
    {
    }

    public void dispatch(MotionEvent event)
    {
    }

    public void launchCamera()
    {
    }

    public void onBootCompleted()
    {
    }

    public void setTransparent(boolean masqueraded)
    {
    }

    public void doKeyguardAction(Bundle bundle)
    {
    }

    public void cleanup()
    {
    }

    public void onAppUpdated()
    {
    }

    /**
     * The stub drops the callback, so nothing keeps it for a later onKeyguardDone.
     */
    public void setHtcKeyguardActionCallback(HtcRefKeyguardActionCallback callback)
    {
    }

    /**
     * Holds the sender's opaque callback and forwards onKeyguardExitResult to it by reflection,
     * naming the target class as a string so that no compile-time reference to it is needed.
     */
    public class HtcRefKeyguardExitCallback
    {
        private Object mInvoke;
        public HtcRefKeyguardExitCallback(Object o)
        {
            mInvoke = o;
        }

        public void onKeyguardExitResult(boolean success)
        {
            // The class and the method are looked up again on every call. Any failure is logged as
            // a warning and the result is dropped: a missing class or method, a wrapped object of
            // the wrong type, or a null wrapped object, which makes invoke throw.
            try
            {
                Class[] _method_params = new Class[]{
                        boolean.class
                };
                // getMethod finds public methods only, including inherited ones, and must match
                // the single primitive boolean parameter.
                Method method = Class.forName("com.htc.lockscreen.pretest.framework.HtcWrapKeyguardExitCallback").getMethod("onKeyguardExitResult", _method_params);
                if(method != null)
                    method.invoke(mInvoke, success);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "onKeyguardExitResult e: " + e);
            }
        }
    }

    public class HtcRefKeyguardShowCallback
    {
        private Object mInvoke;

        /**
         * Leaves mInvoke null, so onShown on such an instance does nothing.
         */
        public HtcRefKeyguardShowCallback()
        {
        }

        public HtcRefKeyguardShowCallback(Object o)
        {
            mInvoke = o;
        }

        public void onShown(IBinder windowToken)
        {
            // Unlike the exit callback, this checks for a null target first, so nothing is looked
            // up or logged in that case.
            if(mInvoke != null)
            {
                try
                {
                    Class[] _method_params = new Class[]{
                            IBinder.class
                    };
                    Method method = Class.forName("com.htc.lockscreen.pretest.framework.HtcWrapKeyguardShowCallback").getMethod("onShown", _method_params);
                    if(method != null)
                        method.invoke(mInvoke, windowToken);
                }
                catch(Exception e)
                {
                    MyLog.w(TAG, "onShown e: " + e);
                }
            }
        }
    }

    public class HtcRefKeyguardActionCallback
    {
        private Object mInvoke;
        public HtcRefKeyguardActionCallback(Object o)
        {
            mInvoke = o;
        }

        public void onKeyguardDone(boolean authenticated, boolean wakeup)
        {
            if(mInvoke != null)
            {
                try
                {
                    Class[] _method_params = new Class[]{
                            boolean.class, boolean.class
                    };
                    // The two boolean values are boxed for invoke and unboxed again to match the
                    // two primitive boolean parameters looked up above.
                    Method method = Class.forName("com.htc.lockscreen.pretest.framework.HtcKeyguardActionCallback").getMethod("onKeyguardDone", _method_params);
                    if(method != null)
                        method.invoke(mInvoke, authenticated, wakeup);
                }
                catch(Exception e)
                {
                    MyLog.w(TAG, "onKeyguardDone e: " + e);
                }
            }
        }
    }
}
