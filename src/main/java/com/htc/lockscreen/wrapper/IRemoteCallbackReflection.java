/*
 * Forwards a result Bundle to a remote callback by calling the static sendResult method of a
 * wrapper class looked up by name.
 */
package com.htc.lockscreen.wrapper;

import android.os.Bundle;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class IRemoteCallbackReflection {

    private static final String TAG = "IRemoteCallbackReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.IRemoteCallbackWrapper";

    /**
     * ircw is passed through untyped. The null target requires sendResult to be static on the
     * wrapper class; otherwise invoke throws and the failure is only logged. The class and the
     * method are resolved again on every call.
     */
    public static void sendResult(Object ircw, Bundle data)
    {
        try
        {
            Class remoteCallbackClass = Class.forName(mCLASS);
            if(remoteCallbackClass!=null){
                Method method = remoteCallbackClass.getMethod("sendResult",
                        new Class[] { Object.class, Bundle.class });
                if(method!=null){
                    method.invoke(null, ircw, data);
                }
                else{
                    MyLog.e(TAG, "function not found:sendResult");
                }
            }
        }
        catch(Exception e)
        {
            MyLog.w(TAG, "sendResult e: " + e);
        }
    }
}
