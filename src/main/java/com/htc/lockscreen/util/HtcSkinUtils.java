/*
 * Thin static wrappers over the HTC theme and font-scale libraries, with theme lookups always
 * falling back to the baseline theme 0.
 */
package com.htc.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class HtcSkinUtils {

    public static final int THEME_BASELINE = 0;

    private static boolean checkHtcFontscaleChanged(Activity activity, boolean recreate) {
        return HtcWrapConfiguration.checkHtcFontscaleChanged(activity, recreate);
    }

    /**
     * Only the font-scale check decides the result; themeID is not consulted.
     */
    public static boolean checkSkinChange(Activity activity, boolean bRecreate, int themeID) {
        return checkHtcFontscaleChanged(activity, bRecreate);
    }

    public static int getHtcThemeID(Context context) {
        return HtcCommonUtil.getHtcThemeId(context, THEME_BASELINE);
    }

    /**
     * Wraps the context in the current HTC theme id, or returns null when the context is null.
     */
    public static Context getThemeContext(Context context) {
        Context result = null;

        if (context != null) {

            int id = HtcCommonUtil.getHtcThemeId(context, THEME_BASELINE);

            result = new ContextThemeWrapper(context, id);
        }
        return result;
    }

    public static boolean initHtcFontScale(Context context) {
        return HtcWrapConfiguration.applyHtcFontscale(context);
    }
}
