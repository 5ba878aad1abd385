/*
 * Stand-in for the masthead library's view (com.htc.lib1.masthead.view.Masthead), served by no
 * registry: HTC's clock and weather header. It inflates the layout of the theme's template
 * (specific_theme0..3_weather_clock_4x1), binds it with the library's WidgetLayout
 * (Theme3WidgetLayout for the Advance template) to show the time, the date and the current
 * place's weather; its host tells it when the time (updateTime) or the weather (updateWeather)
 * has changed.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.lib1.masthead.R;

import java.util.Calendar;

public class Masthead extends FrameLayout {
    private static final String TAG = "Masthead";

    /** The look of the masthead that the theme picks. */
    public enum ThemeTemplate {
        None, Tradition, Center, DigitalMask, Advance;

        public boolean isNone() {
            return this == None;
        }

        public boolean isTradition() {
            return this == Tradition;
        }

        public boolean isCenter() {
            return this == Center;
        }

        public boolean isDigitalMask() {
            return this == DigitalMask;
        }

        public boolean isAdvance() {
            return this == Advance;
        }

        /** The template of this name (any case); Tradition for an unknown or no name. */
        public static ThemeTemplate getThemeTemplate(String name) {
            for (ThemeTemplate template : values()) {
                if (template.name().equalsIgnoreCase(name)) {
                    return template;
                }
            }
            return Tradition;
        }
    }

    /** How much the masthead shows: all, the simple form, or the least (power saving). */
    public enum DisplayMode {
        Normal, Simple, Powersaving;

        public boolean isNormal() {
            return this == Normal;
        }

        public boolean isSimple() {
            return this == Simple;
        }

        public boolean isPowersaving() {
            return this == Powersaving;
        }
    }

    /** What a tap on a part of the masthead asks for. */
    public interface ClickListener {
        void onClickClock();

        void onClickSettings();

        void onClickHomeWeather();

        void onClickWeather();
    }

    /** A system property of the phone, or def where it is not set. */
    public static String getSystemProperties(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    private final ThemeTemplate mThemeTemplate;
    private final WidgetLayout mWidgetLayout;
    private final View mContent;
    private DisplayMode mDisplayMode = DisplayMode.Normal;
    private boolean mAnimation = true;

    public Masthead(Context context) {
        this(context, null);
    }

    public Masthead(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResourceHelper.initThemeResources(context, null);
        mThemeTemplate = ThemeTemplate.getThemeTemplate(ResourceHelper.getThemeTemplate());
        int layoutId = mThemeTemplate.isCenter() ? R.layout.specific_theme1_weather_clock_4x1
                : mThemeTemplate.isDigitalMask() ? R.layout.specific_theme2_weather_clock_4x1
                : mThemeTemplate.isAdvance() ? R.layout.specific_theme3_weather_clock_4x1
                : R.layout.specific_theme0_weather_clock_4x1;
        mContent = LayoutInflater.from(context).inflate(layoutId, this, false);
        addView(mContent);
        mWidgetLayout = mThemeTemplate.isAdvance()
                ? new Theme3WidgetLayout(context, mContent, false, layoutId)
                : new WidgetLayout(context, mContent, false, layoutId);
        setup();
    }

    private void setup() {
        boolean upperCase = mThemeTemplate.isTradition() || mThemeTemplate.isCenter() || mThemeTemplate.isAdvance();
        mWidgetLayout.setupView(mThemeTemplate, mDisplayMode, mAnimation, !mAnimation, false, false, upperCase, false);
        WeatherTimeKeeper.runChangeTimeFormat(getContext(), false);
        updateTime();
        updateWeather();
    }

    public ThemeTemplate getThemeTemplate() {
        return mThemeTemplate;
    }

    /** Shows all, the simple form, or the least; the masthead is set up again for it. */
    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        setup();
    }

    /** Whether a new time fades in. */
    public void setClockAnimationEnabled(boolean enabled) {
        mAnimation = enabled;
        mWidgetLayout.forceClockNoAnimation(!enabled);
    }

    public void setClickListener(ClickListener listener) {
        mWidgetLayout.setClickable(listener != null);
        mWidgetLayout.setClockClickListener(listener);
        mWidgetLayout.setWeatherViewClickListener(listener);
    }

    /** Reads the 12/24-hour choice again and shows the time in it. */
    public void onTimeFormatChanged() {
        WeatherTimeKeeper.runChangeTimeFormat(getContext(), false);
        updateTime();
    }

    /** Shows the time and the date of now. */
    public void updateTime() {
        Calendar now = Calendar.getInstance();
        int amPm = WeatherTimeKeeper.getAmPm(now);
        mWidgetLayout.setAmPm(amPm, mAnimation);
        mWidgetLayout.setClockTime(WeatherTimeKeeper.getTimeDigits(now), !mAnimation);
        CharSequence date = WeatherTimeKeeper.formatDateString(getContext(), now, false);
        if (mWidgetLayout.getLayoutId() == R.layout.specific_theme3_weather_clock_4x1) {
            // Theme3WidgetLayout takes the date and the weekday apart.
            date = WeatherTimeKeeper.formatDateStringWithoutWeek(getContext(), now) + "_____"
                    + DateFormat.format("EEE", now);
        }
        mWidgetLayout.setDate(date);
        mWidgetLayout.setClockContentDescription(DateFormat.getTimeFormat(getContext()).format(now.getTime()));
    }

    /** Shows the current place's weather, or none when the weather app keeps none. */
    public void updateWeather() {
        WeatherTimeKeeper.WeatherInfo info = WeatherTimeKeeper.loadWeather(getContext());
        boolean show = info != null && !mDisplayMode.isPowersaving();
        mWidgetLayout.enableWeather(show);
        if (show) {
            mWidgetLayout.setWeather(info, true);
        }
        Logger.d(TAG, "updateWeather %s", show ? info.mCity : "none");
    }
}
