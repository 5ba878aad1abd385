/*
 * Calls the public getPhoneType and getVoiceRoaming methods of a ServiceState by reflection and
 * unboxes their results. Any lookup or invocation failure surfaces as IllegalArgumentException
 * from HtcReflector.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.telephony.ServiceState;

public class HtcServiceState {

	private static final String AndroidClassName = "android.telephony.ServiceState";

	public static int getPhoneType(ServiceState ss) {
		// Null args and null types mean a method with no parameters, called with no arguments.
		Object object = HtcReflector.invokeMethod(ss, null, "getPhoneType", null);
		return ((Integer)object).intValue();
	}

	public static boolean getVoiceRoaming(ServiceState ss) {
		Object object = HtcReflector.invokeMethod(ss, null, "getVoiceRoaming", null);
		return ((Boolean)object).booleanValue();
	}
}
