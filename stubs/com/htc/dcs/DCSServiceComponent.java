/*
 * Stand-in for HTC's data collection service interface (com.htc.dcs.DCSServiceComponent), served
 * by no registry. Only the call the lock screen makes; DCSUtilityService is the service behind it.
 * Stub.asInterface gives the service's own object for a binder of this process, null otherwise.
 */
package com.htc.dcs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DCSServiceComponent extends IInterface {

    /**
     * Answers the first count requests, one answer bundle each ("status": 1 for success). A
     * request of "type" "1" asks for the images at "path" (files, or folders, gone into when
     * "recursive"), each at most "maxWidth" x "maxHeight": they come back under "images".
     */
    Bundle[] fetchData(int flags, Bundle[] requests, int count) throws RemoteException;

    abstract class Stub extends Binder implements DCSServiceComponent {
        public static final String DESCRIPTOR = "com.htc.dcs.DCSServiceComponent";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DCSServiceComponent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof DCSServiceComponent ? (DCSServiceComponent) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
