/*
 * Proxies a broadcast manager that this code reaches only by class name. The private constructor
 * calls that class's static getInstance(Context) through reflection and keeps the returned object,
 * and each public method looks up the method of the same name and invokes it on that object. If
 * the first lookup fails, the held object stays null, every later call does nothing, and
 * sendBroadcast returns false. Failures are logged as warnings and never thrown.
 */
package com.htc.lockscreen.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class HtcLocalBroadcastManagerReflection
{
    private static final String TAG = "HtcLocalBroadcastManagerReflection";

    /**
     * Created lazily and assigned only inside the synchronized getInstance.
     */
    private static HtcLocalBroadcastManagerReflection sInstance;
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.HtcLocalBroadcastManager";
    private Object mReflectionObject;

    private HtcLocalBroadcastManagerReflection(Context context)
    {
        try
        {
            Class[] _method_params = new Class[]{
                    Context.class
            };
            // getDeclaredMethod searches only that class, finding public or non-public methods but
            // no inherited ones. The null target calls getInstance as a static method.
            Method method = Class.forName(CLASS_NAME).getDeclaredMethod("getInstance", _method_params);
            if(method != null)
                mReflectionObject = method.invoke(null, context);
        }
        catch(Exception e)
        {
            MyLog.w(TAG, "getInstance e: " + e);
        }
    }
    
    /**
     * The Context from the first call builds the single instance. Later calls return that same
     * object and ignore their argument.
     */
    public static synchronized HtcLocalBroadcastManagerReflection getInstance(Context context)
    {
        if(sInstance == null)
        {
            sInstance = new HtcLocalBroadcastManagerReflection(context);
        }
        
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        BroadcastReceiver.class, IntentFilter.class
                };
                // The method is looked up again on every call; nothing is cached.
                Method method = Class.forName(CLASS_NAME).getDeclaredMethod("registerReceiver", _method_params);
                if(method != null)
                    method.invoke(mReflectionObject, receiver, filter);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "registerReceiver e: " + e);
            }
        }
    }
    public boolean sendBroadcast(Intent intent)
    {
        boolean ret = false;
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        Intent.class
                };
                Method method = Class.forName(CLASS_NAME).getDeclaredMethod("sendBroadcast", _method_params);
                if(method != null)
                    ret = (Boolean)method.invoke(mReflectionObject, intent);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "sendBroadcast e: " + e);
            }
        }
        return ret;
    }
    public void sendBroadcastSync(Intent intent)
    {
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        Intent.class
                };
                Method method = Class.forName(CLASS_NAME).getDeclaredMethod("sendBroadcastSync", _method_params);
                // Same lookup as sendBroadcast, but any return value is discarded.
                if(method != null)
                    method.invoke(mReflectionObject, intent);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "sendBroadcastSync e: " + e);
            }
        }
    }
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        BroadcastReceiver.class
                };
                Method method = Class.forName(CLASS_NAME).getDeclaredMethod("unregisterReceiver", _method_params);
                if(method != null)
                    method.invoke(mReflectionObject, receiver);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "unregisterReceiver e: " + e);
            }
        }
    }
}
