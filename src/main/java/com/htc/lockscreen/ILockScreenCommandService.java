package com.htc.lockscreen;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is lockscreen's wrapped service to support hsp now.
 * In this service implementation, it makes the APIs:
 * 1. send broadcast to lockscreen activity, 
 *     ex: forceDismiss, reminder action
 * 2. OTHER OPERATION PLEASE CONSULT KEYGUARD SENIOR.
 * 
 * Notify: DO NOT MAINTAIN THIS INTERFACE FOR PREVENT OTHER APPLICATIONS TO REFERENCE.
 * @htc.internal
 */
public interface ILockScreenCommandService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements
            ILockScreenCommandService {
        /**
         * Both sides must use this exact string; enforceInterface rejects a transaction whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.htc.lockscreen.ILockScreenCommandService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILockScreenCommandService interface,
         * generating a proxy if needed.
         */
        public static ILockScreenCommandService asInterface(IBinder obj) {
            // A null binder gives null, not a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the local object is returned directly, so calls skip parceling.
            IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILockScreenCommandService))) {
                return ((ILockScreenCommandService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers descriptor queries with the token this stub was attached with.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_doKeyguardAction: {
                // Reads must mirror the proxy's write order: token, action string, flag int, then
                // the bundle.
                data.enforceInterface(DESCRIPTOR);
                String action = null;
                action = data.readString();
                Bundle extra = null;
                // A nonzero flag means a bundle follows; zero leaves extras null.
                if (0 != data.readInt()) {
                    extra = Bundle.CREATOR.createFromParcel(data);
                }
                // No reply is written; the proxy sends one-way and passes no reply parcel.
                doKeyguardAction(action, extra);
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            }

        }

        private static class Proxy implements ILockScreenCommandService {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void doKeyguardAction(String action, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // One-way call returns without waiting, so exceptions thrown by the service,
                    // including a SecurityException, never reach the caller.
                    mRemote.transact(Stub.TRANSACTION_doKeyguardAction, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the parcel is released even if transact throws.
                    data.recycle();
                }
            }
        }

        /**
         * The transaction code is part of the wire contract; both sides must agree on it.
         */
        static final int TRANSACTION_doKeyguardAction = IBinder.FIRST_CALL_TRANSACTION + 0;

    }

    /**
     * Simply dispatch the action which is used for lockscreen really.
     *
     * @param action
     * @param extras
     */
    public void doKeyguardAction(String action, Bundle extras)
            throws RemoteException;
}
