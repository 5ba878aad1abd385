/*
 * Stand-in for the host framework's SettingsWrapper (com.htc.lockscreen.framework.wrapper), which
 * the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/SettingsReflection) for the current user's settings; here each read is the
 * platform's own read of the settings table, for the user the process runs as.
 */
package com.htc.lockscreen.framework.wrapper;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsWrapper {
    public static final String LOCK_SCREEN_LOCK_AFTER_TIMEOUT = Settings.Secure.LOCK_SCREEN_LOCK_AFTER_TIMEOUT;

    public static String global_getStringForUser(ContentResolver cr, String name) {
        return Settings.Global.getString(cr, name);
    }

    public static String system_getStringForUser(ContentResolver cr, String name) {
        return Settings.System.getString(cr, name);
    }

    public static int secure_getIntForUser(ContentResolver cr, String name, int def) {
        return Settings.Secure.getInt(cr, name, def);
    }

    public static String secure_getStringForUser(ContentResolver cr, String name) {
        return Settings.Secure.getString(cr, name);
    }
}
