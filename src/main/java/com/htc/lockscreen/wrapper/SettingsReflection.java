/*
 * Reads and writes Android settings through a wrapper class resolved by reflection. The nested
 * Global, System and Secure classes fill their name constants once from the wrapper's public
 * static String fields. They route per-user getters to wrapper static methods prefixed global_,
 * system_ or secure_. String getters use the wrapper only when MyProjectSettings.useL51API() is
 * true and otherwise call the public Settings getters; int getters always use the wrapper. Every
 * failure is caught and logged rather than thrown.
 */
package com.htc.lockscreen.wrapper;

import android.content.ContentResolver;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SettingsReflection {
    public static final String FRAMEWORK_SETTINGS_SECURE_CLASS_NAME = "android.provider.Settings$Secure";
    public static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.SettingsWrapper";

    private static final String TAG = "SettingsReflection";

    /**
     * Resolves the wrapper class and field on each call. Any failure leaves the empty-string
     * default, which is what the nested constants hold when their wrapper field is absent.
     */
    private static String getStringField(String fieldName) {
        String ret = "";
        try {
            Class<?> klass = Class.forName(CLASS_NAME);
            if (klass != null) {
                Field f = klass.getField(fieldName);

                if (f != null) {
                    ret = (String) f.get(null);
                } else {
                    MyLog.e(TAG, (fieldName + " not found"));
                }
            }
        } catch (Exception e) {
            MyLog.w(TAG, "getStringField: " + fieldName + " e: " + e);
}

        return ret;
    }

    public static class Global {
        /**
         * Initialised when Global is first used, not when SettingsReflection is, since each nested
         * class has its own static initialisation.
         */
        public static final String LOCK_SOUND = getStringField("Global_LOCK_SOUND");
        public static final String UNLOCK_SOUND = getStringField("Global_UNLOCK_SOUND");
        public static final String TRUSTED_SOUND = getStringField("TRUSTED_SOUND");

        public static String getStringForUser(ContentResolver cr, String name) {
            String ret = null;

            // With the flag on, the resolver and name go to the wrapper's global_getStringForUser;
            // a failure there returns null rather than falling back to the public API.
            if (MyProjectSettings.useL51API()) {
                try {
                    Class<?> klass = Class.forName(CLASS_NAME);

                    if (klass != null) {
                        Method m = klass.getMethod("global_getStringForUser",
                            new Class[] {
                                    ContentResolver.class, String.class
                            });

                        if (m != null) {
                            ret = (String) m.invoke(null, cr, name);
                        } else {
                            MyLog.e(TAG, "global_getStringForUser not found");
                        }
                    }
                } catch (Exception e) {
                    MyLog.w(TAG, "global_getStringForUsere: " + e);
                }
            } else {
                // Without the flag the public Settings.Global getter is used, which returns null
                // for a setting that has no value.
                ret = Settings.Global.getString(cr, name);
            }

            return ret;
        }
    }

    public static class System {
        public static final String LOCKSCREEN_SOUNDS_ENABLED = getStringField("System_LOCKSCREEN_SOUNDS_ENABLED");

        /**
         * Unlike the string getters, this always routes through the wrapper regardless of the API
         * flag. def is both passed to the wrapper and kept as the result if the call fails.
         */
        public static int getIntForUser(ContentResolver cr, String name, int def) {
            int ret = def;

            try {
                Class<?> klass = Class.forName(CLASS_NAME);

                if (klass != null) {
                    Method m = klass.getMethod("system_getIntForUser",
                        new Class[] {
                                ContentResolver.class, String.class, int.class
                        });

                    if (m != null) {
                        ret = (Integer) m.invoke(null, cr, name, def);
                    } else {
                        MyLog.e(TAG, "system_getIntForUser not found");
                    }
                }
            } catch (Exception e) {
                // Logs with the throwable attached, so the stack trace is kept, whereas the string
                // getters log only the exception's text.
                MyLog.e(TAG, "system_getIntForUser Exception: ", e);
            }

            return ret;
        }

        public static String getStringForUser(ContentResolver cr, String name) {
            String ret = null;

            // Same flag check as Global.getStringForUser, calling system_getStringForUser on the
            // wrapper or Settings.System.getString directly.
            if (MyProjectSettings.useL51API()) {
                try {
                    Class<?> klass = Class.forName(CLASS_NAME);

                    if (klass != null) {
                        Method m = klass.getMethod("system_getStringForUser",
                            new Class[] {
                                    ContentResolver.class, String.class
                            });

                        if (m != null) {
                            ret = (String) m.invoke(null, cr, name);
                        } else {
                            MyLog.e(TAG, "system_getStringForUser not found");
                        }
                    }
                } catch (Exception e) {
                    MyLog.w(TAG, "system_getStringForUser e: " + e);
                }
            } else {
                ret = Settings.System.getString(cr, name);
            }

            return ret;
        }
    }

    /**
     * Besides reading, Secure can write an int, and that write goes straight to the platform
     * Settings.Secure class rather than the wrapper.
     */
    public static class Secure {
        public static final String USER_SETUP_COMPLETE = getStringField("Secure_USER_SETUP_COMPLETE");
        public static final String LOCK_SCREEN_LOCK_AFTER_TIMEOUT = getStringField("LOCK_SCREEN_LOCK_AFTER_TIMEOUT");

        public static int getIntForUser(ContentResolver cr, String name, int def) {
            int ret = def;

            try {
                Class<?> klass = Class.forName(CLASS_NAME);

                if (klass != null) {
                    Method m = klass.getMethod("secure_getIntForUser",
                        new Class[] {
                                ContentResolver.class, String.class, int.class
                        });

                    if (m != null) {
                        ret = (Integer) m.invoke(null, cr, name, def);
                    } else {
                        MyLog.e(TAG, "secure_getIntForUser not found");
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, "secure_getIntForUser Exception:", e);
            }

            return ret;
        }

        public static void putIntForUser(ContentResolver cr, String name, int value, int userHandle) {
            try {
                Class<?> klass = Class.forName(FRAMEWORK_SETTINGS_SECURE_CLASS_NAME);

                if (klass != null) {
                    // getDeclaredMethod looks only at methods declared on Settings.Secure itself,
                    // including non-public ones. It matches exact parameter types: resolver, name,
                    // int value and int user handle.
                    Method m = klass.getDeclaredMethod("putIntForUser",
                        new Class[] {
                                ContentResolver.class, String.class, int.class, int.class
                        });

                    if (m != null) {
                        // The result of the write is discarded and a failure is only logged, so
                        // callers get no signal when the value was not stored.
                        m.invoke(null, cr, name, value, userHandle);
                    } else {
                        MyLog.e(TAG, "putIntForUser not found");
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, "putIntForUser Exception:", e);
            }
        }

        public static String getStringForUser(ContentResolver cr, String name) {
            String ret = null;

            // Flag off means Settings.Secure.getString directly; flag on means
            // secure_getStringForUser on the wrapper, with null on any failure.
            if (MyProjectSettings.useL51API()) {
                try {
                    Class<?> klass = Class.forName(CLASS_NAME);

                    if (klass != null) {
                        Method m = klass.getMethod("secure_getStringForUser",
                            new Class[] {
                                    ContentResolver.class, String.class
                            });

                        if (m != null) {
                            ret = (String) m.invoke(null, cr, name);
                        } else {
                            MyLog.e(TAG, "secure_getStringForUser not found");
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "secure_getStringForUser Exception:", e);
                }
            } else {
                ret = Settings.Secure.getString(cr, name);
            }

            return ret;
        }

    }

}
