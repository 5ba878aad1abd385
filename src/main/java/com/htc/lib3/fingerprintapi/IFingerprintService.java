/*
 * Binder interface of the platform's HtcFingerprintService, which HtcFingerprintManager looks up
 * through ServiceManager under "HtcFingerprintService". Written by hand in the shape aidl
 * generates: the service implements Stub, the manager talks to it through the Proxy that
 * Stub.asInterface returns. enroll and verify pass the manager's listener so the service can send
 * its events back.
 */
package com.htc.lib3.fingerprintapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFingerprintService extends IInterface {

	/** Returns the sensor type, one of HtcFingerprintManager.FP_SENSOR_*. */
	int hasFingerprint() throws RemoteException;

	int enroll(int fingerIndex, IFingerprintEventListener listener) throws RemoteException;

	boolean cancel() throws RemoteException;

	int verify(IFingerprintEventListener listener) throws RemoteException;

	boolean delete(int fingerIndex) throws RemoteException;

	/** Returns the bit-mask of enrolled fingers, see FingerMask. */
	int getEnrolledFingerList() throws RemoteException;

	abstract class Stub extends Binder implements IFingerprintService {
		private static final String DESCRIPTOR = "com.htc.lib3.fingerprintapi.IFingerprintService";
		/**
		 * The Proxy sends these same codes, so each method must keep one code on both sides; if
		 * two got swapped, a call would run the wrong case in onTransact.
		 */
		static final int TRANSACTION_hasFingerprint = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_enroll = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_verify = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getEnrolledFingerList = IBinder.FIRST_CALL_TRANSACTION + 5;

		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface find it in the same
		 * process, so asInterface hands back the object itself there.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives a null service. A binder owned by this process returns its own Stub,
		 * and any other is wrapped in a Proxy that marshals each call.
		 */
		public static IFingerprintService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IFingerprintService) {
				return (IFingerprintService) iin;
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
			// Binder uses this code to ask an object for its interface name, so the descriptor is
			// the whole answer.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_hasFingerprint: {
				// This checks the token that the Proxy's newCall writes first, so a parcel meant
				// for another interface is refused before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int result = hasFingerprint();
				// The reply order, a no-exception marker and then the int, is what callForInt
				// reads back with readException and then readInt.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_enroll: {
				data.enforceInterface(DESCRIPTOR);
				int fingerIndex = data.readInt();
				// A null binder from the caller becomes a null listener here, through
				// asInterface's null check.
				IFingerprintEventListener listener = IFingerprintEventListener.Stub.asInterface(data.readStrongBinder());
				int result = enroll(fingerIndex, listener);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_cancel: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = cancel();
				reply.writeNoException();
				// Booleans travel as 1 or 0, and the Proxy turns the int back with != 0.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_verify: {
				data.enforceInterface(DESCRIPTOR);
				IFingerprintEventListener listener = IFingerprintEventListener.Stub.asInterface(data.readStrongBinder());
				int result = verify(listener);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_delete: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = delete(data.readInt());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getEnrolledFingerList: {
				data.enforceInterface(DESCRIPTOR);
				int result = getEnrolledFingerList();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			// Unknown codes fall to Binder's default handling, which returns false for codes it
			// does not know.
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IFingerprintService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends one call whose arguments are already in data and returns the reply's int. */
			private int callForInt(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 make the call synchronous: the caller waits for the service's reply,
					// unlike the one-way onEvent of the listener.
					mRemote.transact(code, data, reply, 0);
					// Any exception the service wrote into the reply is rethrown here, before the
					// int is read.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					// The request parcel is recycled here as well, so a caller hands it over and
					// must not use it after the call; each method builds a fresh one with newCall.
					data.recycle();
				}
			}

			/**
			 * Every request starts with the interface token, which the Stub checks with
			 * enforceInterface before reading arguments.
			 */
			private Parcel newCall() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public int hasFingerprint() throws RemoteException {
				return callForInt(TRANSACTION_hasFingerprint, newCall());
			}

			@Override
			public int enroll(int fingerIndex, IFingerprintEventListener listener) throws RemoteException {
				Parcel data = newCall();
				data.writeInt(fingerIndex);
				// With no listener, a null binder is written, and the Stub then passes a null
				// listener to the service.
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				return callForInt(TRANSACTION_enroll, data);
			}

			@Override
			public boolean cancel() throws RemoteException {
				return callForInt(TRANSACTION_cancel, newCall()) != 0;
			}

			@Override
			public int verify(IFingerprintEventListener listener) throws RemoteException {
				Parcel data = newCall();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				return callForInt(TRANSACTION_verify, data);
			}

			@Override
			public boolean delete(int fingerIndex) throws RemoteException {
				Parcel data = newCall();
				data.writeInt(fingerIndex);
				return callForInt(TRANSACTION_delete, data) != 0;
			}

			@Override
			public int getEnrolledFingerList() throws RemoteException {
				return callForInt(TRANSACTION_getEnrolledFingerList, newCall());
			}
		}
	}
}
