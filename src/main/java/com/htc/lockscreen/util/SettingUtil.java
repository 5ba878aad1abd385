/*
 * Reads per-user system and secure settings through SettingsReflection and turns their string
 * values into booleans.
 */
package com.htc.lockscreen.util;

import android.content.ContentResolver;

import com.htc.lockscreen.wrapper.SettingsReflection;

public class SettingUtil {
    // Any stored value other than "0" counts as true.
    public static class System {       
        public static boolean getBoolean(ContentResolver resolver, String key, boolean defaultValue) {
            String value = SettingsReflection.System.getStringForUser(resolver, key);
            // A missing setting (null) yields defaultValue; for example "1" or "true" gives true,
            // and only "0" gives false.
            return value != null ? !"0".equals(value) : defaultValue;
        }
    }
    
    /**
     * Same rule as System, reading through SettingsReflection.Secure.
     */
    public static class Secure {
        public static boolean getBoolean(ContentResolver resolver, String key, boolean defaultValue) {
            String value = SettingsReflection.Secure.getStringForUser(resolver, key);
            return value != null ? !"0".equals(value) : defaultValue;
        }
    }
}
