/*
 * Reads from the secure settings table per user and holds the USER_SETUP_COMPLETE key, read from
 * the wrapper at class initialization ("" if missing). getIntForUser always goes through the
 * wrapper's secure_getIntForUser. getStringForUser uses the wrapper's secure_getStringForUser only
 * when useL51API() is true and Settings.Secure.getString otherwise.
 */
package com.htc.lockscreen.wrapper;

import android.content.ContentResolver;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Method;

public class SettingsReflection$Secure {
    public static final String USER_SETUP_COMPLETE = SettingsReflection.getStringField("Secure_USER_SETUP_COMPLETE");

    /**
     * Returns def both when the wrapper returns def and when any lookup or call fails. For
     * example, getIntForUser(cr, USER_SETUP_COMPLETE, 0) yields 0 if the wrapper class cannot be
     * loaded. def is also forwarded to the wrapper as its third argument.
     */
    public static int getIntForUser(ContentResolver cr, String name, int def) {
        int ret = def;
        try {
            final Class cls = Class.forName(SettingsReflection.CLASS_NAME);
            if (cls != null) {
                final Method func = cls.getMethod("secure_getIntForUser", ContentResolver.class, String.class, int.class);
                if (func != null) {
                    // A null result from the wrapper fails unboxing here and lands in the catch,
                    // which leaves ret at def.
                    ret = (Integer)func.invoke(null, cr, name, def);
                } else
                    MyLog.e("SettingsReflection", "secure_getIntForUser not found");
            }
        }
        catch (Exception e) {
            MyLog.e("SettingsReflection", "secure_getIntForUser Exception:", e);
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
                    final Method func = cls.getMethod("secure_getStringForUser", ContentResolver.class, String.class);
                    if (func != null) {
                        ret = (String)func.invoke(null, cr, name);
                    } else
                        MyLog.e("SettingsReflection", "secure_getStringForUser not found");
                }
            }
            catch (Exception e) {
                MyLog.e("SettingsReflection", "secure_getStringForUser Exception:", e);
            }
        } else {
            ret = Settings.Secure.getString(cr, name);
        }

        return ret;
    }
 }
