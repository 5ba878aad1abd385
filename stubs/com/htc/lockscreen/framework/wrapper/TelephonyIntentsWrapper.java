/*
 * Stand-in for the host framework's TelephonyIntentsWrapper (com.htc.lockscreen.framework.wrapper),
 * which wrapper/TelephonyIntentsReflection reads by reflection: the actions and extras of the
 * telephony broadcasts (SIM state, carrier name, radio technology) as the platform sends them.
 * TelephonyIntentsReflection reads the fields in this order and stops at the first one missing.
 */
package com.htc.lockscreen.framework.wrapper;

import com.android.internal.telephony.TelephonyIntents;

public class TelephonyIntentsWrapper {
    public static final String ACTION_RADIO_TECHNOLOGY_CHANGED = TelephonyIntents.ACTION_RADIO_TECHNOLOGY_CHANGED;
    public static final String ACTION_SIM_STATE_CHANGED = TelephonyIntents.ACTION_SIM_STATE_CHANGED;
    /** HTC's extended SIM state broadcast (lib3 phonecontacts' Constants names the same action). */
    public static final String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";
    /** The carrier name broadcast and its extras, as telephony sent them before they moved to TelephonyManager. */
    public static final String SPN_STRINGS_UPDATED_ACTION = "android.provider.Telephony.SPN_STRINGS_UPDATED";
    public static final String EXTRA_NETWORK_STATE = "networkState";
    public static final String EXTRA_SHOW_PLMN = "showPlmn";
    public static final String EXTRA_PLMN = "plmn";
    public static final String EXTRA_SHOW_SPN = "showSpn";
    public static final String EXTRA_SPN = "spn";
}
