/*
 * Stand-in for HTC's common-control resource utility (com.htc.lib1.cc.util.res.HtcResUtil),
 * served by no registry: text in upper case for the language the context shows, as HTC's
 * upper-case text styles use it.
 */
package com.htc.lib1.cc.util.res;

import android.content.Context;

import java.util.Locale;

public class HtcResUtil {
    private HtcResUtil() {
    }

    /** The text in upper case by the rules of the context's language; null stays null. */
    public static String toUpperCase(Context context, String text) {
        if (text == null) {
            return null;
        }
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        return text.toUpperCase(locale);
    }
}
