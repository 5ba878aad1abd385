/*
 * Stand-in for HTC's hidden internal telephony interface ("htctelephonyinternal" service), which
 * lib3.phonecontacts.telephony.HtcTelephonyManager reaches by reflection: a generic getter and
 * setter keyed by a command name, each taking and giving a Bundle. Only these two calls are made
 * by the lock screen. The service behind it is SimCardsStandIn.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHtcTelephonyInternal extends IInterface {

    Bundle generalGetter(String key, Bundle in) throws RemoteException;

    Bundle generalSetter(String key, Bundle in) throws RemoteException;

    /** The service side, living in the same process here: asInterface hands out the local object. */
    abstract class Stub extends Binder implements IHtcTelephonyInternal {
        public static final String DESCRIPTOR = "com.android.internal.telephony.IHtcTelephonyInternal";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHtcTelephonyInternal asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHtcTelephonyInternal ? (IHtcTelephonyInternal) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
