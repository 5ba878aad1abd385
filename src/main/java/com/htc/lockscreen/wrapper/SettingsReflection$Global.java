/*
 * Exposes settings key constants and a string lookup for the global settings table. The constants
 * are read once from the wrapper when this class initializes and become "" if the wrapper lacks
 * them. getStringForUser uses the wrapper's global_getStringForUser when
 * MyProjectSettings.useL51API() is true. Otherwise it reads Settings.Global directly.
 */
package com.htc.lockscreen.wrapper;

import android.content.ContentResolver;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Method;

public class SettingsReflection$Global {
    /**
     * These are evaluated during class initialization, so a failure is logged once and the empty
     * string stays for the life of the process.
     */
    public static final String LOCK_SOUND = SettingsReflection.getStringField("Global_LOCK_SOUND");
    public static final String UNLOCK_SOUND = SettingsReflection.getStringField("Global_UNLOCK_SOUND");
    public static final String TRUSTED_SOUND = SettingsReflection.getStringField("TRUSTED_SOUND");

    /**
     * Returns null both when the wrapper path fails and when the setting is unset.
     */
    public static String getStringForUser(ContentResolver cr, String name) {
        String ret = null;
        if (MyProjectSettings.useL51API()) {
            try {
                final Class cls = Class.forName(SettingsReflection.CLASS_NAME);
                if (cls != null) {
                    final Method func = cls.getMethod("global_getStringForUser", ContentResolver.class, String.class);
                    if (func != null) {
                        ret = (String)func.invoke(null, cr, name);
                    } else
                        MyLog.e("SettingsReflection", "global_getStringForUser not found");
                }
            }
            catch (Exception e) {
                MyLog.e("SettingsReflection", "global_getStringForUser Exception:", e);
            }
        } else {
            // This path passes no user argument to the platform call.
            ret = Settings.Global.getString(cr, name);
        }

        return ret;
    }
}
