/*
 * Binder interface through which HtcFingerprintService reports enroll and verify events back to an
 * HtcFingerprintManager. Written by hand in the shape aidl generates: the manager implements Stub,
 * the service holds a Proxy. The call is one-way, so the service never waits for the client, and
 * the Stub runs onEvent on a binder thread.
 */
package com.htc.lib3.fingerprintapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFingerprintEventListener extends IInterface {

	void onEvent(FingerprintEvent event) throws RemoteException;

	abstract class Stub extends Binder implements IFingerprintEventListener {
		private static final String DESCRIPTOR = "com.htc.lib3.fingerprintapi.IFingerprintEventListener";
		static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IFingerprintEventListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IFingerprintEventListener) {
				return (IFingerprintEventListener) iin;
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
			case TRANSACTION_onEvent:
				data.enforceInterface(DESCRIPTOR);
				FingerprintEvent event = null;
				if (data.readInt() != 0) {
					event = FingerprintEvent.CREATOR.createFromParcel(data);
				}
				onEvent(event);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IFingerprintEventListener {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onEvent(FingerprintEvent event) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (event != null) {
						data.writeInt(1);
						event.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
