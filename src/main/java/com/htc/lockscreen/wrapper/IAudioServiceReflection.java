/*
 * Builds an instance of a wrapper class named by string through its public no-arg constructor, and
 * forwards media key events to it by reflection. If the instance can't be built, it stays null and
 * dispatchMediaKeyEvent does nothing.
 */
package com.htc.lockscreen.wrapper;

import android.view.KeyEvent;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class IAudioServiceReflection
{
    private static final String TAG = "IAudioSerRef";
    private Object mInstance;
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.IAudioServiceWrapper";

    /**
     * In a new object mInstance is always null here, so each IAudioServiceReflection builds its
     * own wrapper instance.
     */
    public IAudioServiceReflection()
    {
        if(mInstance == null)
        {
            mInstance = getAudioServiceWrapper();
        }
    }

    private Object getAudioServiceWrapper()
    {
        Object ret = null;
        try
        {
            // Fails into the catch, returning null, if the class is missing, has no public no-arg
            // constructor, or its constructor throws.
            Constructor constructor = Class.forName(CLASS_NAME).getConstructor();
            if(constructor != null)
            {
                ret = constructor.newInstance();
            }
        }
        catch(Exception e)
        {
            MyLog.w(TAG, "getAudioServiceWrapper e: " + e);
        }
        return ret;
    }

    public void dispatchMediaKeyEvent(KeyEvent keypressEvent)
    {
        if(mInstance != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        KeyEvent.class
                };
                // Looked up on every call. Any failure is logged and the event is dropped.
                Method method = Class.forName(CLASS_NAME).getMethod("dispatchMediaKeyEvent", _method_params);
                if(method != null)
                    method.invoke(mInstance, keypressEvent);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "dispatchMediaKeyEvent e: " + e);
            }
        }
    }
}
