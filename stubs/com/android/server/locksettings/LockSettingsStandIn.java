/*
 * Stand-in for the platform's lock settings service ("lock_settings", ILockSettings), which
 * Robolectric lacks. It keeps each user's screen lock credential and the lock settings in memory,
 * and checks a credential against the stored one, so that LockPatternUtils (and util.LockUtils
 * over it) work as on a device. The host example and the tests register getService() as the
 * "lock_settings" service of the device that Robolectric plays.
 */
package com.android.server.locksettings;

import android.os.Binder;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;
import com.android.internal.widget.VerifyCredentialResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class LockSettingsStandIn implements InvocationHandler {
    private final Map<Integer, byte[]> mCredentials = new HashMap<Integer, byte[]>();
    private final Map<Integer, Integer> mCredentialTypes = new HashMap<Integer, Integer>();
    private final Map<String, Object> mSettings = new HashMap<String, Object>();
    private final Binder mBinder = new Binder();
    private final ILockSettings mService;

    /** A new, empty lock settings service: no user has a screen lock yet. */
    public LockSettingsStandIn() {
        mService = (ILockSettings) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                new Class<?>[] { ILockSettings.class }, this);
        mBinder.attachInterface(mService, "com.android.internal.widget.ILockSettings");
    }

    public ILockSettings getService() {
        return mService;
    }

    private boolean matches(LockscreenCredential credential, int userId) {
        byte[] stored = mCredentials.get(userId);
        return stored == null ? credential.getType() == LockPatternUtils.CREDENTIAL_TYPE_NONE
                : Arrays.equals(stored, credential.getCredential());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "asBinder":
                return mBinder;
            case "getCredentialType": {
                Integer type = mCredentialTypes.get((Integer) args[0]);
                return type != null ? type : LockPatternUtils.CREDENTIAL_TYPE_NONE;
            }
            case "getPinLength": {
                byte[] stored = mCredentials.get((Integer) args[0]);
                return stored != null ? stored.length : -1;
            }
            case "setLockCredential": {
                LockscreenCredential credential = (LockscreenCredential) args[0];
                LockscreenCredential saved = (LockscreenCredential) args[1];
                int userId = (Integer) args[2];
                // As on the platforms this plug-in was written for, the system's own callers may
                // change the credential without the current one (an untrusted reset, which
                // password recovery makes); a wrong current credential is refused.
                if (saved.getType() != LockPatternUtils.CREDENTIAL_TYPE_NONE && !matches(saved, userId)) {
                    return false;
                }
                if (credential.getType() == LockPatternUtils.CREDENTIAL_TYPE_NONE) {
                    mCredentials.remove(userId);
                    mCredentialTypes.remove(userId);
                } else {
                    mCredentials.put(userId, credential.getCredential().clone());
                    mCredentialTypes.put(userId, credential.getType());
                }
                return true;
            }
            case "checkCredential":
            case "verifyCredential":
                return matches((LockscreenCredential) args[0], (Integer) args[1])
                        ? VerifyCredentialResponse.OK : VerifyCredentialResponse.ERROR;
            case "setBoolean":
            case "setLong":
            case "setString":
                mSettings.put(args[2] + "/" + args[0], args[1]);
                return null;
            case "getBoolean":
            case "getLong":
            case "getString": {
                Object value = mSettings.get(args[2] + "/" + args[0]);
                return value != null ? value : args[1];
            }
            case "hasSecureLockScreen":
                return true;
            default:
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                } else if (type == int.class) {
                    return 0;
                } else if (type == long.class) {
                    return 0L;
                }
                return null;
        }
    }
}
