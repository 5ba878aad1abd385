/*
 * Stand-in for the masthead library's resource helper (com.htc.lib1.masthead.view.ResourceHelper),
 * served by no registry. The theme in use names the masthead's template (the string resource
 * masthead_theme_template of the theme's package, or of the app without a theme package); the
 * masthead's strings, sizes and weather icons are the app's resources.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.htc.lib1.masthead.R;

final class ResourceHelper {
    private static final String TAG = "ResourceHelper";
    private static String sThemeTemplate = Masthead.ThemeTemplate.Tradition.name();

    private ResourceHelper() {
    }

    /**
     * Reads the template that the theme names: the theme package at themePackagePath (a package
     * name) when given and installed, else the app's own resources.
     */
    static void initThemeResources(Context context, String themePackagePath) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        if (themePackagePath != null && themePackagePath.length() > 0) {
            try {
                res = context.getPackageManager().getResourcesForApplication(themePackagePath);
                packageName = themePackagePath;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(TAG, "no theme package %s", themePackagePath);
            }
        }
        int id = res.getIdentifier("masthead_theme_template", "string", packageName);
        sThemeTemplate = id != 0 ? res.getString(id) : Masthead.ThemeTemplate.Tradition.name();
    }

    static String getThemeTemplate() {
        return sThemeTemplate;
    }

    static String getSharedString(Context context, int resId) {
        return context.getString(resId);
    }

    static int getSharedDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /** The icon for a weather condition id (0: no weather known). */
    static Drawable getWeatherIcon(Context context, int conditionId) {
        return context.getDrawable(conditionId == 0 ? R.drawable.masthead_weather_none
                : R.drawable.masthead_weather);
    }

    static Drawable getNoWeatherIcon(Context context) {
        return getWeatherIcon(context, 0);
    }

    static Drawable getNoWeatherIconWithoutTheme(Context context) {
        return context.getDrawable(R.drawable.masthead_weather_none);
    }
}
