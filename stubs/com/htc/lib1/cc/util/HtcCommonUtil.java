/*
 * Stand-in for HTC's common-controls theme utility (com.htc.lib1.cc.util.HtcCommonUtil), served by
 * no registry. On HTC phones it knows the user's Sense theme and tells observers when it changes.
 * Here the theme is kept in Settings.System: "htc_theme_path" names the current theme's folder and
 * a change of "htc_theme_changed_TYPE" tells the observers of that theme type.
 */
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

public class HtcCommonUtil {
    public static final String SETTING_THEME_PATH = "htc_theme_path";
    public static final String SETTING_THEME_CHANGED = "htc_theme_changed_";

    public interface ThemeChangeObserver {
        void onThemeChange(int themeType);
    }

    private static Context sContext;
    private static final List<Registration> sRegistrations = new ArrayList<Registration>();

    private static final class Registration extends ContentObserver {
        final int type;
        final ThemeChangeObserver observer;

        Registration(int type, ThemeChangeObserver observer) {
            super(new Handler(Looper.getMainLooper()));
            this.type = type;
            this.observer = observer;
        }

        @Override
        public void onChange(boolean selfChange) {
            observer.onThemeChange(type);
        }
    }

    /** The style of the user's theme for a category; the app's own theme where none is set. */
    public static int getHtcThemeId(Context context, int category) {
        int theme = context.getApplicationInfo() != null ? context.getApplicationInfo().theme : 0;
        return theme != 0 ? theme : android.R.style.Theme_DeviceDefault;
    }

    public static void initTheme(ContextThemeWrapper context, int category) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        context.getTheme().applyStyle(getHtcThemeId(context, category), true);
    }

    public static void initTheme(ContextThemeWrapper context, int category, int userId, boolean force) {
        initTheme(context, category);
    }

    /** One of the theme's common colours: the theme's accent colour. */
    public static int getCommonThemeColor(Context context, int index) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
        try {
            return a.getColor(0, 0xff808080);
        } finally {
            a.recycle();
        }
    }

    /** The current theme's folder, ending in '/', or null when the default theme is used. */
    public static String getCurrentThemePath() {
        if (sContext == null) {
            return null;
        }
        String path = Settings.System.getString(sContext.getContentResolver(), SETTING_THEME_PATH);
        if (path == null || path.isEmpty()) {
            return null;
        }
        return path.endsWith("/") ? path : path + "/";
    }

    public static void registerThemeChangeObserver(Context context, int type, ThemeChangeObserver observer, int userId) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Registration registration = new Registration(type, observer);
        synchronized (sRegistrations) {
            sRegistrations.add(registration);
        }
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(SETTING_THEME_CHANGED + type), false, registration);
    }

    public static void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer, int userId) {
        synchronized (sRegistrations) {
            for (int i = sRegistrations.size() - 1; i >= 0; i--) {
                Registration registration = sRegistrations.get(i);
                if (registration.type == type && registration.observer == observer) {
                    sRegistrations.remove(i);
                    if (sContext != null) {
                        sContext.getContentResolver().unregisterContentObserver(registration);
                    }
                }
            }
        }
    }
}
