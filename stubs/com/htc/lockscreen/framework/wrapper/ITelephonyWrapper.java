/*
 * Stand-in for the host framework's ITelephonyWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI gives the plug-in and no registry serves; wrapper/ITelephonyReflection calls
 * it by reflection to hand a SIM PIN or PUK to the phone and learn the result. On a device it goes
 * to the telephony service; here it goes to the phone's SIM cards (SimCardsStandIn, registered as
 * the "htctelephonyinternal" service). Each answer is {PhoneConstants.PIN_* result, attempts left},
 * or null when there is no phone.
 */
package com.htc.lockscreen.framework.wrapper;

import android.os.IBinder;
import android.os.ServiceManager;

import com.android.internal.telephony.IHtcTelephonyInternal;
import com.android.internal.telephony.SimCardsStandIn;

public class ITelephonyWrapper {

    private static SimCardsStandIn sims() {
        IBinder binder = ServiceManager.getService(SimCardsStandIn.SERVICE);
        Object local = binder != null ? binder.queryLocalInterface(IHtcTelephonyInternal.Stub.DESCRIPTOR) : null;
        return local instanceof SimCardsStandIn ? (SimCardsStandIn) local : null;
    }

    public static int[] supplyPinReportResult(int subId, String pin) {
        SimCardsStandIn sims = sims();
        return sims != null ? sims.supplyPinReportResult(subId, pin) : null;
    }

    /** For the default subscription (the first slot's). */
    public static int[] supplyPinReportResult(String pin) {
        SimCardsStandIn sims = sims();
        return sims != null ? sims.supplyPinReportResult(sims.getSubId(0), pin) : null;
    }

    public static int[] supplyPukReportResult(int subId, String puk, String pin) {
        SimCardsStandIn sims = sims();
        return sims != null ? sims.supplyPukReportResult(subId, puk, pin) : null;
    }

    public static int[] supplyPukReportResult(String puk, String pin) {
        SimCardsStandIn sims = sims();
        return sims != null ? sims.supplyPukReportResult(sims.getSubId(0), puk, pin) : null;
    }
}
