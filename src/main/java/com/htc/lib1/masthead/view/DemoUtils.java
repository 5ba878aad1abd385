/*
 * Builds a static preview of the weather-clock masthead from values the caller supplies in
 * DemoConfig rather than from live data. inflateLayout loads theme resources from the config's
 * theme package path, maps the theme template to one of four layouts, and adjusts the height.
 * setupView then fills in the date, city, temperature, clock digits and weather icon through a
 * WidgetLayout, or a Theme3WidgetLayout for the advance layout. getLayoutId must run before
 * setupView, because it sets layoutId and mIsUpperCaseStyle, which setupView reads.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.masthead.R;

import java.util.Calendar;
import java.util.Locale;

public class DemoUtils {
    private static String LOG_TAG = "DemoUtils";
    private static final String DEFAULT_FLIPFONT_TYPEFACE_FILENAME = "default";
    /**
     * Derived from the string hash of the default typeface name, plus one. It is compared with the
     * flipfont system property to detect the default font.
     */
    private static final String DEFAULT_FLIPFONT_VALUE = Integer.toString(Math.abs(DEFAULT_FLIPFONT_TYPEFACE_FILENAME.hashCode()) + 1);
    private static final String SYSTEM_PROPERTIES_KEY_FONT_HASH = "persist.sys.flipfont_hashcode";
    private Context mContext;
    private int layoutId;
    private Masthead.ThemeTemplate mThemeTemplate = Masthead.ThemeTemplate.Tradition;
    private boolean mIsUpperCaseStyle = false;

    public static class DemoConfig {
        public int ampm;
        public Calendar calendar;
        public String cityName;
        @Deprecated
        public String date;
        public int[] digits;

        @Deprecated
        public String dayOfWeek;
        public String degreeCF;
        public String temp;
        public String themePackagePath;
        public int weatherConditionIconId;
    }

    /**
     * Has side effects on layoutId and mIsUpperCaseStyle. Unknown templates fall back to the
     * theme0 layout, and only the digital-mask template turns upper case off.
     */
    private int getLayoutId(Masthead.ThemeTemplate themeTemplate) {
        this.layoutId = 0;
        if (themeTemplate.isTradition()) {
            this.layoutId = R.layout.specific_theme0_weather_clock_4x1;
            this.mIsUpperCaseStyle = true;
        } else if (themeTemplate.isCenter()) {
            this.layoutId = R.layout.specific_theme1_weather_clock_4x1;
            this.mIsUpperCaseStyle = true;
        } else if (themeTemplate.isDigitalMask()) {
            this.layoutId = R.layout.specific_theme2_weather_clock_4x1;
            this.mIsUpperCaseStyle = false;
        } else if (themeTemplate.isAdvance()) {
            this.layoutId = R.layout.specific_theme3_weather_clock_4x1;
            this.mIsUpperCaseStyle = true;
        } else {
            this.layoutId = R.layout.specific_theme0_weather_clock_4x1;
            this.mIsUpperCaseStyle = true;
        }
        return this.layoutId;
    }

    private boolean isDefaultFontStyle() {
        String flipFontHash = DEFAULT_FLIPFONT_VALUE;
        boolean isDefaultFont = false;
        String getProp = Masthead.getSystemProperties(SYSTEM_PROPERTIES_KEY_FONT_HASH, flipFontHash);
        if (DEFAULT_FLIPFONT_VALUE.equals(getProp)) {
            isDefaultFont = true;
        }
        Logger.d(LOG_TAG, "isDefaultFontStyle %s, %b", flipFontHash, Boolean.valueOf(isDefaultFont));
        return isDefaultFont;
    }

    private boolean isItalicFontStyle() {
        // Italic applies only with the default font and the Tradition, DigitalMask or Advance
        // templates, so Center is never italic.
        return isDefaultFontStyle() && (this.mThemeTemplate.isTradition() || this.mThemeTemplate.isDigitalMask() || this.mThemeTemplate.isAdvance());
    }

    public View inflateLayout(Context context, ViewGroup parent, boolean attachToRoot, DemoConfig demoConfig) {
        this.mContext = context;
        LayoutInflater li = LayoutInflater.from(this.mContext);
        // A null inflater yields a null view, which the caller must handle.
        if (li == null) {
            return null;
        }
        // The template is read from ResourceHelper after initThemeResources has loaded the
        // config's theme package, so this order must hold.
        ResourceHelper.initThemeResources(this.mContext, demoConfig.themePackagePath);
        String theme = ResourceHelper.getThemeTemplate();
        this.mThemeTemplate = Masthead.ThemeTemplate.getThemeTemplate(theme);
        View view = li.inflate(getLayoutId(this.mThemeTemplate), parent, attachToRoot);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // LayoutInflater gives no layout params when the parent is null, so the height is
        // overridden only when a parent is supplied.
        if (params != null) {
            params.height = ResourceHelper.getSharedDimensionPixelSize(this.mContext, R.dimen.libmasthead_masthead_height);
            view.setLayoutParams(params);
        }
        setupView(view, demoConfig);
        return view;
    }

    private void setupView(View view, DemoConfig demoConfig) {
        Masthead.DisplayMode mode = Masthead.DisplayMode.Normal;
        boolean isItalicFont = isItalicFontStyle();
        WeatherTimeKeeper.runChangeTimeFormat(this.mContext, HDKLib0Util.isHEPDevice(this.mContext));
        WidgetLayout embeddedLayout = null;
        String date = "";
        // The advance layout shows the date without the weekday, a "_____" separator, then the
        // abbreviated weekday. If the date part is "3/5" and the day is "Tue", the result is
        // "3/5_____Tue".
        if (this.layoutId == R.layout.specific_theme3_weather_clock_4x1) {
            embeddedLayout = new Theme3WidgetLayout(this.mContext, view, false, this.layoutId);
            // A null calendar falls back to the current time in the English locale.
            Calendar calendar = demoConfig.calendar == null ? Calendar.getInstance(Locale.ENGLISH) : demoConfig.calendar;
            CharSequence withoutWE = WeatherTimeKeeper.formatDateStringWithoutWeek(this.mContext, calendar);
            String formatStr = "";
            if (withoutWE != null) {
                formatStr = "" + withoutWE.toString();
            }
            date = formatStr + "_____" + DateFormat.format("EEE", calendar).toString();
        } else {
            Calendar calendar = demoConfig.calendar == null ? Calendar.getInstance(Locale.ENGLISH) : demoConfig.calendar;
            CharSequence charSequence = WeatherTimeKeeper.formatDateString(this.mContext, calendar, false);
            String firstSeq = "";
            if (charSequence != null) {
                firstSeq = charSequence.toString();
            }
            date = firstSeq;
            embeddedLayout = new WidgetLayout(this.mContext, view, false, this.layoutId);
        }
        // Passes on the italic and upper-case choices made earlier.
        embeddedLayout.setupView(this.mThemeTemplate, mode, false, false, false, isItalicFont, this.mIsUpperCaseStyle, false);
        embeddedLayout.setDate(date);
        embeddedLayout.setCityNameText(demoConfig.cityName, true);
        embeddedLayout.setTemperatureText(demoConfig.temp, demoConfig.degreeCF, true);
        embeddedLayout.setClockTime(demoConfig.digits, true);
        // The icon is set only when the inflated layout contains a sun_block view.
        WeatherDisplay weatherIconUi = (WeatherDisplay) view.findViewById(R.id.sun_block);
        if (weatherIconUi != null) {
            weatherIconUi.setVisibility(View.VISIBLE);
            weatherIconUi.setWeatherIcon(ResourceHelper.getWeatherIcon(this.mContext, demoConfig.weatherConditionIconId));
        }
        embeddedLayout.setVisibility(View.VISIBLE);
    }
}
