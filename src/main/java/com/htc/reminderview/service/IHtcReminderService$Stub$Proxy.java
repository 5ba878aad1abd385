/*
 * Client side of the reminder service: turns each interface call into a synchronous Binder
 * transaction on the wrapped IBinder. Every method obtains a request Parcel and a reply Parcel,
 * writes the interface token and then its arguments, and transacts with the matching code from
 * IHtcReminderService$Stub. It then rethrows any remote exception through readException, reads the
 * result, and recycles both parcels in finally. The write order in each method must match the read
 * order in IHtcReminderService$Stub.onTransact exactly.
 */
package com.htc.reminderview.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IHtcReminderService$Stub$Proxy implements IHtcReminderService {

    /**
     * The remote object every call goes through. It is set once, by the constructor that
     * IHtcReminderService$Stub.asInterface calls when the binder is not local.
     */
    private IBinder mRemote;

    IHtcReminderService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.htc.reminderview.service.IHtcReminderService";
    }

    @Override
    public int registerClient(IHtcReminderClient client) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            // A null client is sent as a null binder, which the receiving side turns back into
            // null.
            data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
            // Flags 0 makes the call two-way, so it blocks until the reply has been filled.
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_registerClient, data, reply, 0);
            // Must come before reading the result: it throws if the remote side reported an
            // exception, so the reply's int is read only on success.
            reply.readException();
            result = reply.readInt();
        }
        finally {
            // Runs on every path, including a thrown RemoteException, so both obtained parcels are
            // always recycled.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void unregisterClient(IHtcReminderClient client) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_unregisterClient, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerViewMode(int viewMode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            data.writeInt(viewMode);
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_registerViewMode, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unregisterViewMode(int viewMode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            data.writeInt(viewMode);
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_unregisterViewMode, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unlock() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_unlock, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getViewMode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_getViewMode, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public Bundle sendCommand(String cmd, Bundle params) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle result;
        try {
            data.writeInterfaceToken("com.htc.reminderview.service.IHtcReminderService");
            data.writeString(cmd);
            // A 1 or 0 marker precedes the optional Bundle so the receiver knows whether one
            // follows; for example, null params send only the 0 and no bundle data.
            if ((params != null)) {
                data.writeInt(1);
                params.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            mRemote.transact(IHtcReminderService$Stub.TRANSACTION_sendCommand, data, reply, 0);
            reply.readException();
            // The reply uses the same marker: 0 gives a null result without reading any further.
            if ((0 != reply.readInt())) {
                result = Bundle.CREATOR.createFromParcel(reply);
            }
            else {
                result = null;
            }
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

}
