/*
 * Receiving side of the reminder service: a Binder subclass that decodes incoming transactions and
 * calls the abstract interface methods a concrete service supplies. asInterface hands callers
 * either the local object itself or an IHtcReminderService$Stub$Proxy around a remote binder, so
 * the same interface works within and across processes. onTransact checks the interface token and
 * reads arguments in the order the proxy wrote them. It then calls the method and writes a
 * no-exception header before any result.
 */
package com.htc.reminderview.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class IHtcReminderService$Stub extends Binder implements IHtcReminderService {
    private static final String DESCRIPTOR = "com.htc.reminderview.service.IHtcReminderService";

    public IHtcReminderService$Stub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
        // it when caller and service share a process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. A local IHtcReminderService is returned directly with no
     * marshalling; otherwise every call goes through a new proxy.
     */
    public static IHtcReminderService asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IHtcReminderService) {
            return ((IHtcReminderService)iin);
        }
        return new IHtcReminderService$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the descriptor query without checking an interface token.
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerClient: {
                // Throws before any argument is read if the request's interface token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                IHtcReminderClient _arg0;
                _arg0 = IHtcReminderClient$Stub.asInterface(data.readStrongBinder());
                int _result = this.registerClient(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_unregisterClient: {
                data.enforceInterface(DESCRIPTOR);
                IHtcReminderClient _arg0;
                _arg0 = IHtcReminderClient$Stub.asInterface(data.readStrongBinder());
                this.unregisterClient(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerViewMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.registerViewMode(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterViewMode: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.unregisterViewMode(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unlock: {
                data.enforceInterface(DESCRIPTOR);
                this.unlock();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getViewMode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getViewMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_sendCommand: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                Bundle _arg1;
                // Mirrors the proxy's marker: 0 means no Bundle was sent, so the method receives
                // null params.
                if ((0 != data.readInt())) {
                    _arg1 = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                Bundle _result = this.sendCommand(_arg0, _arg1);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
        }
        // Any code not listed above goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Each code is FIRST_CALL_TRANSACTION plus a fixed offset shared with the proxy; renumbering
     * one side alone would send calls to the wrong method.
     */
    static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_registerViewMode = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_unregisterViewMode = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_unlock = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getViewMode = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 6;


}
