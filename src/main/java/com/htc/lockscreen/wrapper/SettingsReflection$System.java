/*
 * Reads from the system settings table per user and holds the LOCKSCREEN_SOUNDS_ENABLED key, read
 * from the wrapper at class initialization ("" if missing). getIntForUser always calls the
 * wrapper's system_getIntForUser. getStringForUser calls system_getStringForUser when useL51API()
 * holds and Settings.System.getString otherwise.
 */
package com.htc.lockscreen.wrapper;

import android.content.ContentResolver;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Method;

public class SettingsReflection$System {

    public static final String LOCKSCREEN_SOUNDS_ENABLED = SettingsReflection.getStringField("System_LOCKSCREEN_SOUNDS_ENABLED");

    /**
     * Falls back to def on any failure; for example, getIntForUser(cr, LOCKSCREEN_SOUNDS_ENABLED,
     * 1) returns 1 when the wrapper method is missing. Unlike getStringForUser it has no
     * useL51API() branch, so it returns a non-default value only when the wrapper is present.
     */
    public static int getIntForUser(ContentResolver cr, String name, int def) {
        int ret = def;
        try {
            final Class cls = Class.forName(SettingsReflection.CLASS_NAME);
            if (cls != null) {
                final Method func = cls.getMethod("system_getIntForUser", ContentResolver.class, String.class, int.class);
                if (func != null) {
                    // The Integer result is unboxed; a null result throws here and leaves ret at
                    // def.
                    ret = (Integer)func.invoke(null, cr, name, def);
                } else
                    MyLog.e("SettingsReflection", "system_getIntForUser not found");
            }
        }
        catch (Exception e) {
            MyLog.e("SettingsReflection", "system_getIntForUser Exception: ", e);
        }

        return ret;
    }

    /**
     * Returns null both on a wrapper failure and for an unset setting.
     */
    public static String getStringForUser(ContentResolver cr, String name) {
        String ret = null;
        if (MyProjectSettings.useL51API()) {
            try {
                final Class cls = Class.forName(SettingsReflection.CLASS_NAME);
                if (cls != null) {
                    final Method func = cls.getMethod("system_getStringForUser", ContentResolver.class, String.class);
                    if (func != null) {
                        ret = (String)func.invoke(null, cr, name);
                    } else
                        MyLog.e("SettingsReflection", "system_getStringForUser not found");
                }
            }
            catch (Exception e) {
                MyLog.e("SettingsReflection", "system_getStringForUser Exception:", e);
            }
        } else {
            ret = Settings.System.getString(cr, name);
        }

        return ret;
    }
}
