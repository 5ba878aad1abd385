package com.htc.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;

/** Runs the program's components as the system does, for the tests of this folder. */
final class Components {
    private Components() {
    }

    /** Creates the service for the intent and binds it: what a bound caller gets. */
    static IBinder bind(Class<? extends Service> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().get().onBind(intent);
    }

    /** The binder as another process sees it: calls go through its transactions. */
    static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
