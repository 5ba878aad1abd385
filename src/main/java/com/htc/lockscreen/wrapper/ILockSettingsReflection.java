/*
 * Wraps a lock-settings helper class found by name. The constructor creates one instance through
 * its public no-arg constructor, and getLong and setLong forward to it by reflection. When the
 * helper can't be built, getLong returns the caller's default and setLong does nothing. Failures
 * are logged, never thrown.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ILockSettingsReflection
{
    private static final String TAG = "ILockSettingReg";
    private Object mInstance;
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.ILockSettingsWrapper";

    public ILockSettingsReflection()
    {
        if(mInstance == null)
        {
            mInstance = getLockSettingsWrapper();
        }
    }

    /**
     * Returns null after logging when the class is missing, lacks a public no-arg constructor, or
     * that constructor throws.
     */
    private Object getLockSettingsWrapper()
    {
        Object ret = null;
        try
        {
            Constructor constructor = Class.forName(CLASS_NAME).getConstructor();
            if(constructor != null)
                ret = constructor.newInstance();
            else
                MyLog.e(TAG, "getLockSettingsWrapper constructor is null");
        }
        catch(Exception e)
        {
            MyLog.w(TAG, "getLockSettingsWrapper e: " + e);
        }
        return ret;
    }

    public long getLong(String key, long defaultValue)
    {
        if(mInstance != null)
        {
            try
            {
                // long.class rather than Long.class, so the lookup matches a primitive long
                // parameter.
                Class[] _method_params = new Class[] {
                        String.class, long.class
                };
                Method method = Class.forName(CLASS_NAME).getMethod("getLong", _method_params);
                // defaultValue is both passed to the helper and overwritten with its answer. For
                // example, getLong(key, 5) returns 5 if the lookup or call fails. A null answer
                // fails on unboxing before the assignment, so 5 is kept there too.
                if(method != null)
                    defaultValue = (Long)method.invoke(mInstance, key, defaultValue);
                else
                    MyLog.e(TAG, "getLong method not found");
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "getLong e: " + e);
            }
        }
        return defaultValue;
    }

    public void setLong(String key, long value)
    {
        if(mInstance != null)
        {
            try
            {
                Class[] _method_params = new Class[] {
                        String.class, long.class
                };
                // Looked up on every call; a failure is logged and the value is not stored.
                Method method = Class.forName(CLASS_NAME).getMethod("setLong", _method_params);
                if(method != null)
                    method.invoke(mInstance, key, value);
                else
                    MyLog.e(TAG, "setLong method not found");
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "setLong e: " + e);
            }
        }
    }
}
