/*
 * Proxies an object pool that this code reaches by class name, as one instance per process. The
 * private constructor fetches the pool through its static getInstance, and get, put and remove
 * forward to it by reflection using String keys. The Method objects that are found are cached by
 * name in mMethodPool, so later calls skip the lookup. If the pool can't be obtained, get and
 * remove return null and put does nothing. Three key constants are offered for callers to use.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class HtcLocalObjectPoolReflection 
{
    private static final String TAG = "HtcLocalObjectPoolReflection";

    private static HtcLocalObjectPoolReflection sInstance;
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.HtcLocalObjectPool";
    private Object mReflectionObject;

    /**
     * Cache keyed only by method name, so parameter types are not part of the key and each name
     * maps to one Method.
     */
    private HashMap<String, Method> mMethodPool = new HashMap<String, Method>();
    
    private HtcLocalObjectPoolReflection()
    {
        try
        {
            // Null parameter types ask getDeclaredMethod for a no-arg method. The field
            // initializer for mMethodPool has already run by this point, so the cache can be used
            // here.
            Method method = getMethod("getInstance", null);
            if(method != null)
                mReflectionObject = method.invoke(null);
        }
        catch(Exception e)
        {
            MyLog.w(TAG, "getInstance e: " + e);
        }
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized HtcLocalObjectPoolReflection getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new HtcLocalObjectPoolReflection();
        }
        
        return sInstance;
    }
    
    public static final String KEY_CURRENT_USER = "current_user";
    public static final String KEY_ACTIVITY_STARTER = "activity_starter";
    public static final String KEY_LSSTATE = "lsstate";
    
    /**
     * Returns the cached Method when there is one. Otherwise it looks the method up on the named
     * class, caches it, and returns it. A failed lookup is logged, returns null and is not cached,
     * so it is tried again on the next call.
     */
    private Method getMethod(String methodName, Class[] methodParams)
    {
        Method method = null;
        try
        {
            method = mMethodPool.get(methodName);
            if(method == null)
            {
                method = Class.forName(CLASS_NAME).getDeclaredMethod(methodName, methodParams);
                if(method != null)
                    mMethodPool.put(methodName, method);
            }
        }
        catch(Exception e)
        {
            MyLog.w(TAG, "getMethod: " + methodName + " e: " + e);
        }
        
        return method;
    }
    
    public Object get(String key)
    {
        Object ret = null;
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        String.class
                };
                Method method = getMethod("get", _method_params);
                if(method != null)
                    ret = method.invoke(mReflectionObject, key);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "get e: " + e);
            }
        }
        return ret;
    }

    public void put(String key, Object value)
    {
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        String.class, Object.class
                };
                Method method = getMethod("put", _method_params);
                // The value is passed as a plain Object, so any type can be stored under a key.
                if(method != null)
                    method.invoke(mReflectionObject, key, value);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "put e: " + e);
            }
        }
    }
    public Object remove(String key)
    {
        Object ret = null;
        if(mReflectionObject != null)
        {
            try
            {
                Class[] _method_params = new Class[]{
                        String.class
                };
                Method method = getMethod("remove", _method_params);
                if(method != null)
                    ret = method.invoke(mReflectionObject, key);
            }
            catch(Exception e)
            {
                MyLog.w(TAG, "remove e: " + e);
            }
        }
        return ret;
    }
}
