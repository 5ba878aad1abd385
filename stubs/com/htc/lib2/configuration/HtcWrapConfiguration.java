/*
 * Stand-in for HTC's lib2 configuration wrapper, served by no registry: HTC's own font scale. Here
 * the font scale is the platform's (Settings.System.FONT_SCALE), applied to a context's
 * configuration.
 */
package com.htc.lib2.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

public class HtcWrapConfiguration {

    private static float userFontScale(Context context) {
        return Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
    }

    /** Whether the user's font scale differs from the activity's; recreates it then if asked. */
    public static boolean checkHtcFontscaleChanged(Activity activity, boolean recreate) {
        boolean changed = activity.getResources().getConfiguration().fontScale != userFontScale(activity);
        if (changed && recreate) {
            activity.recreate();
        }
        return changed;
    }

    /** Applies the user's font scale to the context's resources; true when it changed them. */
    public static boolean applyHtcFontscale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        float scale = userFontScale(context);
        if (config.fontScale == scale) {
            return false;
        }
        config.fontScale = scale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return true;
    }
}
