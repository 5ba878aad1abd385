/*
 * Reads int and String constants from hidden telephony classes by name through HtcReflector,
 * falling back to -1 or null when a lookup fails. The values are exposed through nested classes
 * whose fields are filled in when each class is first initialized, alongside a few literal
 * strings.
 */
package com.htc.lib3.phonecontacts.telephony;

public class Constants {
	/**
	 * Returns -1 on any exception: a missing class or field, a non-static field, or a value that
	 * is not an Integer. A real field value of -1 therefore looks the same as a failure.
	 */
	public static Integer getIntFieldValue(String className, String fieldName) {
		Integer resultValue;
		try {
			Object object = HtcReflector.invokeField(className, fieldName);
			resultValue = (Integer)object;
		} catch (Exception ex) {
			resultValue = -1;
		}
		return resultValue;
	}

	/**
	 * Returns null on any failure, which is the same result as a field that really holds null.
	 */
	public static String getStringFieldValue(String className, String fieldName) {
		String resultValue;
		try {
			Object object = HtcReflector.invokeField(className, fieldName);
			resultValue = (String)object;
		} catch (Exception ex) {
			resultValue = null;
		}
		return resultValue;
	}

	public static class HtcIccCardConstants {

		/**
		 * Each constant is read once, on the first use of HtcIccCardConstants, and keeps -1 if its
		 * lookup failed.
		 */
		public static final int UICC_TYPE_2G = Constants.getIntFieldValue("com.android.internal.telephony.IccCardConstants","UICC_TYPE_2G");
		public static final int UICC_TYPE_3G = Constants.getIntFieldValue("com.android.internal.telephony.IccCardConstants","UICC_TYPE_3G");
		public static final int UICC_TYPE_4G = Constants.getIntFieldValue("com.android.internal.telephony.IccCardConstants","UICC_TYPE_4G");

		public static final String INTENT_KEY_ICC_PROVISIONED = Constants.getStringFieldValue("com.android.internal.telephony.IccCardConstants","INTENT_KEY_ICC_PROVISIONED");
		public static final String INTENT_KEY_ICC_TYPE = Constants.getStringFieldValue("com.android.internal.telephony.IccCardConstants","INTENT_KEY_ICC_TYPE");
		public static final String INTENT_KEY_ICC_OPERATOR_NUMERIC = Constants.getStringFieldValue("com.android.internal.telephony.IccCardConstants","INTENT_KEY_ICC_OPERATOR_NUMERIC");
	}

	public static class TelephonyIntent {

		public static final String ACTION_EXTRA_SIM_STATE_CHANGED = Constants.getStringFieldValue("com.android.internal.telephony.TelephonyIntents","ACTION_EXTRA_SIM_STATE_CHANGED");
		public static final String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";

		public static final String EXTRA_NETWORK_STATE = "networkState";
	}

}
