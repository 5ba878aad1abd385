/*
 * The reminder view's client binder interface. A reminder client registers it with
 * IHtcReminderService and the lock screen calls it back when the view mode changes or when it
 * unlocks. Written in the usual AIDL shape: Stub on the client side, Proxy marshalling the two
 * one-way calls across processes.
 */
package com.htc.reminderview.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHtcReminderClient extends IInterface {

    void onViewModeChange(int viewMode) throws RemoteException;

    void unlock() throws RemoteException;

    abstract class Stub extends Binder implements IHtcReminderClient {
        private static final String DESCRIPTOR = "com.htc.reminderview.service.IHtcReminderClient";
        static final int TRANSACTION_onViewModeChange = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unlock = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHtcReminderClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHtcReminderClient) {
                return (IHtcReminderClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onViewModeChange:
                    data.enforceInterface(DESCRIPTOR);
                    onViewModeChange(data.readInt());
                    return true;
                case TRANSACTION_unlock:
                    data.enforceInterface(DESCRIPTOR);
                    unlock();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHtcReminderClient {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onViewModeChange(int viewMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(viewMode);
                    mRemote.transact(TRANSACTION_onViewModeChange, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unlock() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_unlock, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
