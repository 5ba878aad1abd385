/*
 * Reads the HTC_MIN_MATCH constant from PhoneNumberUtils by reflection and caches it, with -1
 * meaning not yet read; any lookup failure is logged and rethrown as NoSuchFieldException.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.lang.reflect.Field;

public class PhoneUtils {
	private static int HTC_MIN_MATCH = -1;

	public static int getHtcMinMatch() throws NoSuchFieldException {
		if (HTC_MIN_MATCH != -1) return HTC_MIN_MATCH;
		try {
			Field mutField = PhoneNumberUtils.class.getField("HTC_MIN_MATCH");
			HTC_MIN_MATCH = (Integer) mutField.get(null);
		} catch (NoSuchFieldException e) {
			Log.e("PhoneUtil", "no HTC_MIN_MATCH field");
			throw e;
		} catch (Exception e) {
			Log.e("PhoneUtil", "getHtcMinMatch:exception, " + e.toString());
			throw new NoSuchFieldException();
		}
		return HTC_MIN_MATCH;
	}
}
