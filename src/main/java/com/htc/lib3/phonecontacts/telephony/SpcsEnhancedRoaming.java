package com.htc.lib3.phonecontacts.telephony;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class SpcsEnhancedRoaming {
    private static final String TAG = "SpcsEnhancedRoaming";
    public static final String VOICE_ROAMING_BLOCKED =
        "voice_roaming_blocked";
    public static final String DATA_ROAMING_BLOCKED =
        "data_roaming_blocked";
    public static final String VOICE_ROAMING_GUARD_BLOCKED =
        "voice_roaming_guard_blocked";
    public static final String DATA_ROAMING_GUARD_BLOCKED =
        "data_roaming_guard_blocked";
    public static final String SMS_ROAMING_GUARD_ALLOWED =
        "sms_roaming_guard_allowed";
    /** A switch to allow/disable domestic voice roaming */
    public static final String SPRINT_DOMESTIC_VOICE_ROAMING =
        "sprint_domestic_voice_roaming";
    /** A switch to allow/disable domestic data roaming */
    public static final String SPRINT_DOMESTIC_DATA_ROAMING =
        "sprint_domestic_data_roaming";
    /** A switch to allow/disable international voice roaming */
    public static final String SPRINT_INTERNATIONAL_VOICE_ROAMING =
        "sprint_international_voice_roaming";
    /** A switch to allow/disable international data roaming */
    public static final String SPRINT_INTERNATIONAL_DATA_ROAMING =
        "sprint_international_data_roaming";
    /** Setting of domestic voice guard */
    public static final String SPRINT_DOMESTIC_VOICE_GUARD =
        "sprint_domestic_voice_guard";
    /** Setting of domestic data guard */
    public static final String SPRINT_DOMESTIC_DATA_GUARD =
        "sprint_domestic_data_guard";
    /** Setting of international voice guard */
    public static final String SPRINT_INTERNATIONAL_VOICE_GUARD =
        "sprint_international_voice_guard";
    /** Setting of international data guard */
    public static final String SPRINT_INTERNATIONAL_DATA_GUARD =
        "sprint_international_data_guard";
    /** Setting of gsm voice guard */
    public static final String SPRINT_GSM_VOICE_GUARD =
        "sprint_gsm_voice_guard";
    /** Setting of gsm data guard */
    public static final String SPRINT_GSM_DATA_GUARD =
        "sprint_gsm_data_guard";

    public static final String ROAMING_TYPE_DOMESTIC = "domestic";
    public static final String ROAMING_TYPE_INTERNATIONAL = "international";
    public static final String ROAMING_TYPE_GSM = "gsm";

    /** Utility methods for parsing comma-delimited lists stored in a single string */
    public static boolean delimitedStringContains(String delimitedString, char delimiter,
            String item) {
        if (TextUtils.isEmpty(delimitedString) || TextUtils.isEmpty(item)) {
            return false;
        }
        int pos = -1;
        final int length = delimitedString.length();
        // The loop retries from pos+1 so it can skip partial matches, such as "1" inside "21,1".
        while ((pos = delimitedString.indexOf(item, ++pos)) != -1) {
            // A match counts only if it starts the string or follows the delimiter.
            if (pos > 0 && delimitedString.charAt(pos - 1) != delimiter) {
                continue;
            }
            int expectedDelimiterPos = pos + item.length();
            if (expectedDelimiterPos == length) {
                // Match at end of string
                return true;
            }
            if (delimitedString.charAt(expectedDelimiterPos) == delimiter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any stored value other than "0" reads as true, so "2" or "true" are true. An absent setting
     * returns def.
     */
    public static boolean getBoolean(ContentResolver contentResolver,
        String contentName, boolean def) {
        String setting = Settings.Secure.getString(contentResolver,
                contentName);
        if (setting != null) {
            return !"0".equals(setting);
        }
        return def;
    }

    /**
     * Stores booleans as "1" or "0", matching getBoolean above.
     */
    public static boolean putBoolean(ContentResolver contentResolver,
        String contentName, boolean b) {
        return Settings.Secure.putString(contentResolver,
               contentName, b ? "1" : "0");
    }

    /**
     * Check if the user want to allow domestic data roaming, or international
     * data roaming.
     *
     * @param contentResolver
     * @param providerType:"domestic" or "international"
     */
    public static final boolean isDataRoamingAllowed(
        ContentResolver contentResolver, String providerType) {
        // providerType must be non-null, or equals throws. Unknown types log an error and return
        // false.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_DATA_ROAMING;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_DATA_ROAMING;
        } else {
            Log.e(TAG, "isDataRoamingAllowed error, unknown provider: " +
                    providerType);
            return false;
        }

        return getBoolean(contentResolver, contentName, false);
    }

    /** Set domestic data roaming and international data roaming.
     *
     * @param contentResolver
     * @param providerType:"domestic" or "international"
     */
    public static final void setDataRoamingAllowed(
        ContentResolver contentResolver, String providerType, boolean allow) {
        // An unknown provider type is logged and nothing is written.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_DATA_ROAMING;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_DATA_ROAMING;
        } else {
            Log.e(TAG, "setDataRoamingAllowed error, unknown provider: " +
                    providerType);
            return;
        }

        putBoolean(contentResolver, contentName, allow);
    }

    /**
     * Check if the user want to block roaming data with the given mcc.
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     */
    public static final boolean isDataRoamingBlocked(
        ContentResolver contentResolver, String mcc) {

            // The stored value is read as a comma-separated list of MCCs, and membership is
            // checked by whole token.
            String threeGPPDataBlocked = Settings.Secure.getString(
                    contentResolver, DATA_ROAMING_BLOCKED);

            return delimitedStringContains(threeGPPDataBlocked, ',', mcc);
    }

    /**
     * Allow/Block roaming-data with the given mcc.
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     * @param blocked: true blocks roaming data with the given mcc; false allows
     *       roaming data with the given mcc;
     */
    public static final void setDataRoamingBlocked(
        ContentResolver contentResolver, String mcc, boolean blocked) {

            // Writes a single token prefixed with "+" to block or "-" to allow, for example
            // "+310". It does not write the full list that the reader parses.
            mcc = (blocked ? "+" : "-") + mcc;
            Settings.Secure.putString(contentResolver, DATA_ROAMING_BLOCKED,
                    mcc);
    }

    /**
     * Check if the user want to block roaming calls with the given mcc
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     */
   public static final boolean isVoiceRoamingBlocked(
        ContentResolver contentResolver, String mcc) {

            // Same comma-list lookup as the data case, but under the voice key.
            String threeGPPVoiceBlocked = Settings.Secure.getString(
                    contentResolver, VOICE_ROAMING_BLOCKED);

            return delimitedStringContains(threeGPPVoiceBlocked, ',', mcc);
    }

    /**
     * Allow/Block roaming-calls with the given mcc.
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     * @param blocked: true blocks roaming calls with the given mcc; false allows
     *       roaming calls with the given mcc;
     */
    public static final void setVoiceRoamingBlocked(
        ContentResolver contentResolver, String mcc,
             boolean blocked) {

        // Writes one signed token, for example "-310" to allow, in the same form as
        // setDataRoamingBlocked.
        mcc = (blocked ? "+" : "-") + mcc;
        Settings.Secure.putString(contentResolver, VOICE_ROAMING_BLOCKED,
                mcc);

    }

    /**
     * Check if the roaming SMS guard is allowed for the given country code.
     *
     * @param contentResolver
     * @param isoCountryCode: ISO country code to check.
     */
    public static final boolean isSmsRoamingGuardAllowed(
        ContentResolver contentResolver, String isoCountryCode) {

            // Membership is tested by whole token against the comma-separated list of ISO country
            // codes.
            String allowed = Settings.Secure.getString(
                    contentResolver, SMS_ROAMING_GUARD_ALLOWED);

            return delimitedStringContains(allowed, ',', isoCountryCode);
    }

    /**
     * Allow/Disallow the roaming SMS guard for the given country code.
     *
     * @param contentResolver
     * @param isoCountryCode: ISO country code to update.
     * @param allowed: true allows the guard for the given country code; false
     *       disallows it;
     */
    public static final void setSmsRoamingGuardAllowed(
        ContentResolver contentResolver, String isoCountryCode,
             boolean allowed) {

        // Writes one token such as "+us" or "-us" rather than a full list.
        isoCountryCode = (allowed ? "+" : "-") + isoCountryCode;
        Settings.Secure.putString(contentResolver, SMS_ROAMING_GUARD_ALLOWED,
                isoCountryCode);

    }

    /**
     * Check if the user want to allow domestic voice roaming, or international
     * voice roaming.
     *
     * @param contentResolver
     * @param providerType:"domestic" or "international"
     */
    public static final boolean isVoiceRoamingAllowed(
        ContentResolver contentResolver, String providerType) {
        // Only "domestic" and "international" are accepted. "gsm" is rejected here even though the
        // guard methods accept it.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_VOICE_ROAMING;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_VOICE_ROAMING;
        } else {
            Log.e(TAG, "isVoiceRoamingAllowed error, unknown provider: " +
                    providerType);
            return false;
        }

        return getBoolean(contentResolver, contentName, false);
    }

    /** Set domestic voice roaming and international voice roaming.
     *
     * @param contentResolver
     * @param providerType:"domestic" or "international"
     */
    public static final void setVoiceRoamingAllowed(
        ContentResolver contentResolver, String providerType, boolean allow) {
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_VOICE_ROAMING;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_VOICE_ROAMING;
        } else {
            Log.e(TAG, "setVoiceRoamingAllowed error, unknown provider: " +
                    providerType);
            return;
        }

        putBoolean(contentResolver, contentName, allow);
    }

    /**
     * @param contentResolver
     * @param providerType: "gsm", "domestic", or "international"
     */
    public static final boolean isVoiceRoamingGuardAllowed(
        ContentResolver contentResolver, String providerType) {

        // The guard variants also accept "gsm". Unknown types return false.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_GSM)) {
            contentName = SPRINT_GSM_VOICE_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_VOICE_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_VOICE_GUARD;
        } else {
            Log.e(TAG, "isVoiceRoamingGuardAllowed error, unknown provider: " +
                    providerType);
            return false;
        }

        return getBoolean(contentResolver, contentName, false);
    }

    /**
     * @param contentResolver
     * @param providerType: "gsm", "domestic", or "international"
     */
   public static final void setVoiceRoamingGuardAllowed(
        ContentResolver contentResolver, String providerType, boolean allow) {
        // An unknown provider type leaves the setting unchanged.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_GSM)) {
            contentName = SPRINT_GSM_VOICE_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_VOICE_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_VOICE_GUARD;
        } else {
            Log.e(TAG, "Settings.setVoiceRoamingGuardAllowed error, unknown provider: " +
                    providerType);
            return;
        }

        putBoolean(contentResolver, contentName, allow);
    }

   /**
     * Check if the user want to block the roaming calls guard with the given mcc
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     */
   public static final boolean isVoiceRoamingGuardBlocked(
        ContentResolver contentResolver, String mcc) {

            // Same whole-token lookup, under the voice guard key.
            String threeGPPVoiceBlocked = Settings.Secure.getString(
                    contentResolver, VOICE_ROAMING_GUARD_BLOCKED);

            return delimitedStringContains(threeGPPVoiceBlocked, ',', mcc);
    }

    /**
     * Allow/Block the roaming calls guard with the given mcc.
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     * @param blocked: true blocks the roaming calls guard with the given mcc;
     *       false allows it;
     */
    public static final void setVoiceRoamingGuardBlocked(
        ContentResolver contentResolver, String mcc,
             boolean blocked) {

        // Writes one signed MCC token, for example "+310", to the voice guard key.
        mcc = (blocked ? "+" : "-") + mcc;
        Settings.Secure.putString(contentResolver, VOICE_ROAMING_GUARD_BLOCKED,
                mcc);

    }

    /**
     * @param contentResolver
     * @param providerType: "gsm", "domestic", or "international"
     */
    public static final boolean isDataRoamingGuardAllowed(
        ContentResolver contentResolver, String providerType) {

        // Accepts "gsm", "domestic" or "international". Anything else is logged and returns false.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_GSM)) {
            contentName = SPRINT_GSM_DATA_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_DATA_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_DATA_GUARD;
        } else {
            Log.e(TAG, "isDataRoamingGuardAllowed error, unknown provider: " +
                    providerType);
            return false;
        }

        return getBoolean(contentResolver, contentName, false);
    }

    /**
     * @param contentResolver
     * @param providerType: "gsm", "domestic", or "international"
     */
    public static final void setDataRoamingGuardAllowed(
        ContentResolver contentResolver, String providerType, boolean allow) {
        // An unknown provider type is logged and nothing is written.
        String contentName = "";
        if (providerType.equals(ROAMING_TYPE_GSM)) {
            contentName = SPRINT_GSM_DATA_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_DOMESTIC)) {
            contentName = SPRINT_DOMESTIC_DATA_GUARD;
        } else if (providerType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            contentName = SPRINT_INTERNATIONAL_DATA_GUARD;
        } else {
            Log.e(TAG, "setDataRoamingGuardAllowed error, unknown provider: " +
                    providerType);
            return;
        }

        putBoolean(contentResolver, contentName, allow);
    }

    /**
     * Check if the user want to block the roaming data guard with the given mcc
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     */
    public static final boolean isDataRoamingGuardBlocked(
        ContentResolver contentResolver, String mcc) {

        // Whole-token MCC lookup in the data guard list. A missing setting means not blocked.
        String dataBlocked = Settings.Secure.getString(
                contentResolver, DATA_ROAMING_GUARD_BLOCKED);

        return delimitedStringContains(dataBlocked, ',', mcc);
    }

    /**
     * Allow/Block the roaming data guard with the given mcc.
     *
     * @param contentResolver
     * @param mcc: mcc which is obtained from network operator.
     * @param blocked: true blocks the roaming data guard with the given mcc;
     *       false allows it
     */
    public static final void setDataRoamingGuardBlocked(
        ContentResolver contentResolver, String mcc, boolean blocked) {

            // Writes one signed MCC token, such as "-310", to the data guard key.
            mcc = (blocked ? "+" : "-") + mcc;
            Settings.Secure.putString(contentResolver,
                    DATA_ROAMING_GUARD_BLOCKED, mcc);
    }
}
