/*
 * Supplies telephony intent action and extra name strings. Nine of them are read from public
 * static fields of a wrapper class: loadClass resolves that class, caches a Field per name in
 * sTelephonyIntentsMap, and getSringField reads each cached field. The other two come from
 * ReflectionUtils against the platform's internal TelephonyIntents class, with literal fallbacks.
 * All the public constants are fixed during static initialisation, which runs in textual order.
 * The name array and the map are declared above the constants, so they already exist when the
 * first getSringField runs.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TelephonyIntentsReflection {
    private static String LOG_PREFIX = "TelephonyIntentsReflection";
    /**
     * Holds the loaded Class, typed as Object; a non-null value marks loading as done. If loading
     * fails it stays null, and each later getSringField call tries loadClass again.
     */
    private static Object mTelephonyIntentsConstants;
    /**
     * Filled only by loadClass. Each key is an entry of TELEPHONY_INTENTS_FIELD_NAMES.
     */
    private static HashMap<String, Field> sTelephonyIntentsMap = new HashMap<String, Field>();

    public static final String HTC_TECHNOLOGY_INTENTS_CLASS = "com.htc.lockscreen.framework.wrapper.TelephonyIntentsWrapper";

    /**
     * Each value is both the field name looked up on the wrapper class and the key used in
     * sTelephonyIntentsMap.
     */
    private static final String FAILED_ACTION_RADIO_TECHNOLOGY_CHANGED = "ACTION_RADIO_TECHNOLOGY_CHANGED";
    private static final String FAILED_ACTION_SIM_STATE_CHANGED = "ACTION_SIM_STATE_CHANGED";
    private static final String FAILED_ACTION_SIM_STATE_CHANGED_EXT = "ACTION_SIM_STATE_CHANGED_EXT";
    private static final String FAILED_SPN_STRINGS_UPDATED_ACTION = "SPN_STRINGS_UPDATED_ACTION";
    private static final String FAILED_EXTRA_NETWORK_STATE ="EXTRA_NETWORK_STATE";
    private static final String FAILED_EXTRA_SHOW_PLMN = "EXTRA_SHOW_PLMN";
    private static final String FAILED_EXTRA_PLMN = "EXTRA_PLMN";
    private static final String FAILED_EXTRA_SHOW_SPN = "EXTRA_SHOW_SPN";
    private static final String FAILED_EXTRA_SPN = "EXTRA_SPN";

    private static String[] TELEPHONY_INTENTS_FIELD_NAMES = {
        FAILED_ACTION_RADIO_TECHNOLOGY_CHANGED,
        FAILED_ACTION_SIM_STATE_CHANGED,
        FAILED_ACTION_SIM_STATE_CHANGED_EXT,
        FAILED_SPN_STRINGS_UPDATED_ACTION,
        FAILED_EXTRA_NETWORK_STATE,
        FAILED_EXTRA_SHOW_PLMN,
        FAILED_EXTRA_PLMN,
        FAILED_EXTRA_SHOW_SPN,
        FAILED_EXTRA_SPN
    };

    /**
     * Each constant is the wrapper field's value, or an empty string when the field was not mapped
     * or could not be read.
     */
    public final static String ACTION_RADIO_TECHNOLOGY_CHANGED = getSringField(FAILED_ACTION_RADIO_TECHNOLOGY_CHANGED);
    public final static String ACTION_SIM_STATE_CHANGED = getSringField(FAILED_ACTION_SIM_STATE_CHANGED);
    public final static String ACTION_SIM_STATE_CHANGED_EXT = getSringField(FAILED_ACTION_SIM_STATE_CHANGED_EXT);
    public final static String SPN_STRINGS_UPDATED_ACTION = getSringField(FAILED_SPN_STRINGS_UPDATED_ACTION);
    public final static String EXTRA_NETWORK_STATE = getSringField(FAILED_EXTRA_NETWORK_STATE);
    public final static String EXTRA_SHOW_PLMN = getSringField(FAILED_EXTRA_SHOW_PLMN);
    public final static String EXTRA_PLMN = getSringField(FAILED_EXTRA_PLMN);
    public final static String EXTRA_SHOW_SPN = getSringField(FAILED_EXTRA_SHOW_SPN);
    public final static String EXTRA_SPN = getSringField(FAILED_EXTRA_SPN);
    /**
     * The last argument is the default handed to ReflectionUtils.getStringField for this field of
     * the internal class.
     */
    public final static String ACTION_SUBINFO_RECORD_UPDATED=ReflectionUtils.getStringField("com.android.internal.telephony.TelephonyIntents","ACTION_SUBINFO_RECORD_UPDATED" ,"android.intent.action.ACTION_SUBINFO_RECORD_UPDATED");
    
    /** Action for broadcasting a change to the current service state. */
    public final static String ACTION_SERVICE_STATE_CHANGED=ReflectionUtils.getStringField("com.android.internal.telephony.TelephonyIntents","ACTION_SERVICE_STATE_CHANGED","android.intent.action.SERVICE_STATE");

    /**
     * Lazily triggers loadClass, then reads the cached static field. A name with no map entry
     * makes get return null, and the resulting NullPointerException falls to the last catch, so
     * the value stays empty.
     */
    private static String getSringField(String fieldName) {
        String value;

        if (mTelephonyIntentsConstants == null) {
            loadClass();
        }
        value = "";
        try {
            // For a static field, Field.get ignores its object argument, so the empty string
            // passed here has no effect.
            value = (String)sTelephonyIntentsMap.get(fieldName).get("");
            MyLog.w(LOG_PREFIX, "getField " + fieldName + ": " + value);
        } catch (final IllegalAccessException e) {
            MyLog.w(LOG_PREFIX, "getSringField: " + fieldName + " e: " + e);
        } catch (final IllegalArgumentException e) {
            MyLog.w(LOG_PREFIX, "getSringField: " + fieldName + " e: " + e);
        } catch (final Exception e) {
            MyLog.w(LOG_PREFIX, "getSringField: " + fieldName + " e: " + e);
        }
        return value;
    }

    private static void loadClass() {
        try {
            // Loads through the class loader of IccCardConstants rather than Class.forName.
            // ClassLoader.loadClass throws when the class is absent, so that case reaches the
            // outer catch.
            mTelephonyIntentsConstants = IccCardConstants.class.getClassLoader().loadClass(HTC_TECHNOLOGY_INTENTS_CLASS);
            if (mTelephonyIntentsConstants != null) {
                for (int index = 0; index < TELEPHONY_INTENTS_FIELD_NAMES.length; index++) {
                    // getField throws NoSuchFieldException rather than returning null, so the
                    // first missing field ends the loop through the catch; names after it stay
                    // unmapped and read as empty.
                    Field field = ((Class<?>)mTelephonyIntentsConstants).getField(
                        TELEPHONY_INTENTS_FIELD_NAMES[index]);
                    if (field != null) {
                        sTelephonyIntentsMap.put(TELEPHONY_INTENTS_FIELD_NAMES[index], field);
                    } else {
                        MyLog.w(LOG_PREFIX,
                            "loadClass field can't find:" + TELEPHONY_INTENTS_FIELD_NAMES[index]);
                    }
                }
            } else {
                MyLog.w(LOG_PREFIX, "loadClass class can't find:" + HTC_TECHNOLOGY_INTENTS_CLASS);
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "loadClass e: " + e);
        }
    }
}
