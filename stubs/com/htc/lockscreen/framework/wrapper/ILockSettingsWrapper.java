/*
 * Stand-in for the host framework's ILockSettingsWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/ILockSettingsReflection) to keep its own values, such as the time of the
 * last user activity, in the lock settings; here each call goes to the platform's lock settings
 * service ("lock_settings") for the user the process runs as.
 */
package com.htc.lockscreen.framework.wrapper;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;

import com.android.internal.widget.ILockSettings;

public class ILockSettingsWrapper {
    private final ILockSettings mService =
            ILockSettings.Stub.asInterface(ServiceManager.getService("lock_settings"));

    public long getLong(String key, long defaultValue) throws RemoteException {
        return mService.getLong(key, defaultValue, UserHandle.myUserId());
    }

    public void setLong(String key, long value) throws RemoteException {
        mService.setLong(key, value, UserHandle.myUserId());
    }
}
