/*
 * Fills an inflated masthead widget view with clock, AM/PM, date, holiday, city, temperature and
 * weather data, and routes taps on its parts to Masthead.ClickListener callbacks. setupView must
 * run first: it looks up the child views by id, sets up the clock, picks the spacing that follows
 * AM/PM, measures AM/PM widths, and stores the theme, display mode, uppercase and dual-clock flags
 * that later setters read. The setters then pass text through toUpperCase and setTextAndLocale and
 * switch views between VISIBLE, INVISIBLE and GONE. A given layout may lack any child view, so
 * most steps check for null before touching one.
 */
package com.htc.lib1.masthead.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.masthead.R;

import java.util.Locale;

public class WidgetLayout {

    /**
     * Shown as the city name only in the dual-clock case, when the location-unavailable string
     * from ResourceHelper is itself null.
     */
    private static final String FALLBACK_TEXT = "??";

    /**
     * Static, so it is shared by every instance. It is cleared after HtcResUtil.toUpperCase throws
     * once, and from then on the process goes straight to String.toUpperCase.
     */
    private static boolean bHtcResUtilToUpperCase = true;

    protected Context mContext;
    private View mView;
    private Masthead.ThemeTemplate mThemeTemplate;
    private Masthead.DisplayMode mDisplayMode;

    protected View mInfoAreaView;

    protected TextView mDateTextView;
    private TextView mHolidayTextView;
    private View mSplitView;
    private TextView mCityNameTextView;

    private TextView mCityNameIconView;
    private View mCityNameTalkbackView; // For TalkBack of location view

    protected TextView mTemperatureDegreeTextView;
    private View mTemperatureLayout;
    private TextView mTemperatureTextView;
    private TextView mTemperatureDegreeSymbolTextView;

    private TextView mWeatherTextView;
    private TextView mCityCommaTextView;

    protected TextView mAmPmTextView;
    protected DigitalClock mClockView;

    protected WeatherDisplay mWeatherView;

    /**
     * Set from setupView's isAnalogClock argument. It decides the fallback city text, which views
     * get which click callbacks, and whether the date is always uppercased.
     */
    protected boolean mIsDualClock;

    private boolean mIsUpperCaseStyle;
    /**
     * Appended to the AM/PM string both when it is shown in setAmPm and when it is measured in
     * getAmPmWidth, so the width the clock reserves matches the text it displays.
     */
    private String mAppendSpace = "";

    private int mLayoutId;

    /**
     * When true, enableWeather leaves the separator view's visibility unchanged.
     */
    private boolean mbTwolineInfo;

    private static final String LOG_TAG = WidgetLayout.class.getSimpleName();

    /**
     * Only stores its arguments. No child view is looked up until setupView runs.
     */
    WidgetLayout(Context context, View view, boolean isTwoLineInfo, int layoutId) {
        mContext = context;
        mView = view;
        mbTwolineInfo = isTwoLineInfo;
        mLayoutId = layoutId;
    }

    /**
     * Returns pixel widths with index 0 for AM and index 1 for PM, or null for the none template.
     * The center template measures with fixed_masthead_05; tradition and advance use
     * custom_fixed_masthead_14 with 0.15 em letter spacing; every other template uses
     * custom_fixed_masthead_02 with no spacing.
     */
    private int[] getAmPmWidth(Masthead.ThemeTemplate themeTemplate, boolean useBold,
            String appendSpace) {
        if (themeTemplate.isNone()) {
            return null;
        }
        Resources resources = mContext.getResources();
        int styleResId = (themeTemplate.isCenter()) ? R.style.fixed_masthead_05
            : ((themeTemplate.isTradition() || themeTemplate.isAdvance())
                ? R.style.custom_fixed_masthead_14 : R.style.custom_fixed_masthead_02);
        float letterSpacing = (themeTemplate.isTradition() || themeTemplate.isAdvance())
            ? 0.15f : 0f;
        return new int[] {
            getTextWidth(resources.getString(R.string.masthead_st_am) + appendSpace, styleResId,
                useBold, letterSpacing),
            getTextWidth(resources.getString(R.string.masthead_st_pm) + appendSpace, styleResId,
                useBold, letterSpacing)
        };
    }

    @SuppressLint("NewApi")
    private int getTextWidth(String text, int styleResId, boolean useBold, float letterSpacing) {
        TextView textView = new TextView(mContext);
        textView.setTextAppearance(mContext, styleResId);
        if (useBold) {
            textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
        }
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        // setLetterSpacing exists only from API 21, which is why the NewApi lint is suppressed. On
        // older releases the width is measured without letter spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            textView.setLetterSpacing(letterSpacing);
        }
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredWidth();
    }

    /**
     * The comma view follows the description: it is shown with any non-null text, including an
     * empty string, and hidden with null.
     */
    private void setWeatherDescriptionText(CharSequence text) {
        if (mWeatherTextView != null) {
            if (text != null) {
                mWeatherTextView.setVisibility(View.VISIBLE);
                setTextAndLocale(mWeatherTextView, toUpperCase(this.mContext, text));

                if (mCityCommaTextView != null) {
                    mCityCommaTextView.setVisibility(View.VISIBLE);
                }
            } else {
                setTextAndLocale(mWeatherTextView, null);
                mWeatherTextView.setVisibility(View.GONE);

                if (mCityCommaTextView != null) {
                    mCityCommaTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks which text to show. If the view is clickable and location is disabled, mText2 is used;
     * if it is clickable with location on but auto sync off, mText3 is used; otherwise mText is
     * used. When both flags are false, the location check wins, and a non-clickable view always
     * shows mText.
     */
    private void setWeatherText(WeatherTimeKeeper.WeatherInfo weatherInfo) {
        if (mWeatherView != null) {
            boolean isClickable = mWeatherView.isClickable();
            if (isClickable && !weatherInfo.mIsLocationEnabled) {
                mWeatherView.setWeatherText(toString(weatherInfo.mText2));
            } else if (isClickable && !weatherInfo.mIsAutoSync) {
                mWeatherView.setWeatherText(toString(weatherInfo.mText3));
            } else {
                mWeatherView.setWeatherText(toString(weatherInfo.mText));
            }
        }
    }

    private String toString(CharSequence text) {
        return (text == null ? null : text.toString());
    }

    private String toUpperCase(Context context, CharSequence text, boolean isDualClock) {
        return (text == null ? null : toUpperCase(context, text.toString(), isDualClock));
    }

    /**
     * Uppercases only when the uppercase style is on or the caller passes isDualClock, and returns
     * the text unchanged otherwise. It tries HtcResUtil first and falls back to
     * String.toUpperCase(), which uses the default locale. Null input returns null.
     */
    private String toUpperCase(Context context, String text, boolean isDualClock) {
        if (text != null && (mIsUpperCaseStyle || isDualClock)) {
            if (bHtcResUtilToUpperCase) {
                try {
                    return HtcResUtil.toUpperCase(context, text);
                } catch (Exception e) {
                    e.printStackTrace();
                    bHtcResUtilToUpperCase = false;
                }
            }
            return text.toUpperCase();
        }
        return text;
    }

    /**
     * The weather view gets INVISIBLE instead of GONE, so it keeps its space in the layout while
     * the other weather parts collapse.
     */
    void enableWeather(boolean bEnable) {
        int visibility = (bEnable) ? View.VISIBLE : View.GONE;

        if(mSplitView != null && !mbTwolineInfo) {
            mSplitView.setVisibility(visibility);
        }

        if (mCityNameTextView != null) {
            mCityNameTextView.setVisibility(visibility);
        }

        if(mCityNameIconView != null) {
            mCityNameIconView.setVisibility(visibility);
        }
        if (mWeatherTextView != null) {
            mWeatherTextView.setVisibility(visibility);
        }
        if (mTemperatureLayout != null) {
            mTemperatureLayout.setVisibility(visibility);
        }
        if (mWeatherView != null) {
            mWeatherView.setVisibility((!bEnable) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    void forceClockNoAnimation(boolean bNoAnim) {
        if (mClockView != null) {
            mClockView.forceNoAnimation(bNoAnim);
        }
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    String getWeatherWebLink() {
        return (mWeatherView == null ? null : mWeatherView.getURL());
    }

    /**
     * 0 selects AM and 1 selects PM; any other value gives an empty label. The label is made
     * INVISIBLE only for negative values, so a value of 2 leaves a visible but empty label. The
     * clock view also receives the raw value.
     */
    void setAmPm(int amPm, boolean bAnim) {
        Resources resource = mContext.getResources();
        if (resource != null) {
            if (amPm == 0) {
                setTextAndLocale(mAmPmTextView, resource.getString(R.string.masthead_st_am) + mAppendSpace);
            } else if (amPm == 1) {
                setTextAndLocale(mAmPmTextView, resource.getString(R.string.masthead_st_pm) + mAppendSpace);
            } else {
                setTextAndLocale(mAmPmTextView, "");
            }

            if (mAmPmTextView != null) {
                mAmPmTextView.setVisibility((amPm < 0) ? View.INVISIBLE : View.VISIBLE);
            }

            if (mClockView != null) {
                mClockView.setAmPm(amPm, bAnim);
            }
            Logger.d(LOG_TAG, "set AM/PM %d", amPm);
        }
    }

    /**
     * In single-clock mode, null text hides the city name, its icon and the separator, then
     * returns. In dual-clock mode, null text is replaced by the location-unavailable string.
     * bTempArea can only make the separator visible, never hide it.
     */
    void setCityNameText(CharSequence text, boolean bTempArea) {
        CharSequence cityNameText = text;

        if (cityNameText == null) {
            if (mIsDualClock) {
                cityNameText = ResourceHelper.getSharedString(mContext, R.string.location_unavailable);
            } else {
                if (mCityNameTextView != null) {
                    mCityNameTextView.setVisibility(View.GONE);
                }
                if(mCityNameIconView != null) {
                    mCityNameIconView.setVisibility(View.GONE);
                }
                if (mSplitView != null) {
                    mSplitView.setVisibility(View.GONE);
                }
                return;
            }
        }

        if (bTempArea && mSplitView != null) {
            mSplitView.setVisibility(View.VISIBLE);
        }

        String cityNameShowText = (cityNameText == null ? FALLBACK_TEXT : cityNameText.toString());

        if (mCityNameTextView != null) {
            mCityNameTextView.setVisibility(View.VISIBLE);
            cityNameShowText = toUpperCase(this.mContext, cityNameShowText);
            setTextAndLocale(mCityNameTextView, cityNameShowText);
            // The TalkBack view gets the same uppercased text as the visible city name, so spoken
            // and shown names match.
            if (mCityNameTalkbackView != null) {
                mCityNameTalkbackView.setContentDescription(cityNameShowText);
            }
        }
        if(mCityNameIconView != null) {
            mCityNameIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Focusability is set together with clickability on each view, so keyboard and accessibility
     * focus follow the same rule as taps.
     */
    void setClickable(boolean bClickable) {
        if (mClockView != null) {
            mClockView.setClickable(bClickable);
            mClockView.setFocusable(bClickable);
        }

        if(mInfoAreaView != null) {
            mInfoAreaView.setClickable(bClickable);
            mInfoAreaView.setFocusable(bClickable);
        }

        if (mWeatherView != null) {
            mWeatherView.setClickable(bClickable);
            mWeatherView.setFocusable(bClickable);
        }
    }

    /**
     * The clock view always reports onClickClock. The info area does so only outside dual-clock
     * and center layouts, because setWeatherViewClickListener and setHomeWeatherViewClickListener
     * give it their own callbacks there. This method reads mThemeTemplate, so setupView must run
     * first. The listener is checked for null at tap time, not here.
     */
    void setClockClickListener(final Masthead.ClickListener listener) {
        if (mClockView != null) {
            mClockView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickClock();
                    }
                }
            });
        }

        if (!mIsDualClock && !mThemeTemplate.isCenter()) {
            if (mInfoAreaView != null) {
                mInfoAreaView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickClock();
                        }
                    }
                });
            }
        }

        // A tap on the TalkBack city view opens settings, not the clock. This view is only looked
        // up when the widget is enabled.
        if (mCityNameTalkbackView != null) {
            mCityNameTalkbackView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickSettings();
                    }
                }
            });
        }
    }

    /**
     * The AM/PM label is appended directly, with no separator, and includes any trailing
     * mAppendSpace. The label is read from the view, so call setAmPm first to describe the current
     * period.
     */
    void setClockContentDescription(CharSequence contentDescription) {
        if (mClockView != null) {
            CharSequence amPmContent = (mAmPmTextView == null) ? null : mAmPmTextView.getText();
            if (TextUtils.isEmpty(amPmContent)) {
                mClockView.setContentDescription(contentDescription);
            } else {
                mClockView.setContentDescription(contentDescription + amPmContent.toString());
            }
            Logger.d(LOG_TAG, "onTimeChanged %s ", contentDescription);
        }
    }

    /**
     * Passes a fixed true as the second argument to DigitalClock.setTime and isNoAnim as the
     * third, while the protected overload below passes isNoAnim and isTwoLine in those positions.
     */
    void setClockTime(int[] time, boolean isNoAnim) {
        if (mClockView != null) {
            mClockView.setVisibility(View.VISIBLE);
            mClockView.setTime(time, true, isNoAnim);
        }
    }

    protected void setClockTime(int[] time, boolean isNoAnim, boolean isTwoLine) {
            if (mClockView != null) {
                mClockView.setVisibility(View.VISIBLE);
                mClockView.setTime(time, isNoAnim, isTwoLine);
                 }
   }

    /**
     * Also reveals the info area. The date is uppercased in dual-clock mode even when the
     * uppercase style is off.
     */
    void setDate(CharSequence date) {
        if (mInfoAreaView != null) {
            mInfoAreaView.setVisibility(View.VISIBLE);
        }
        if (mDateTextView != null) {
            setTextAndLocale(mDateTextView, toUpperCase(this.mContext, date, mIsDualClock));
        }

        Logger.d(LOG_TAG, "set date %s", date);
    }

    /**
     * Null hides the holiday view. In the specific_theme3 4x1 layout the view's visibility is left
     * as it is, and only its text is updated.
     */
    void setHoliday(CharSequence holidayText) {
        if (mHolidayTextView != null) {
            if (holidayText != null) {
                if (mLayoutId != R.layout.specific_theme3_weather_clock_4x1) {
                    mHolidayTextView.setVisibility(View.VISIBLE);
                }
                String text = holidayText.toString();
                // Add white space between 'holiday name' and 'date' //
                if(!TextUtils.isEmpty(text)) {
                    // Prefixing a space lets the holiday name read apart from the date, so "X"
                    // becomes " X". An empty string is left as it is.
                    text = " ".concat(text);
                }
                setTextAndLocale(mHolidayTextView, toUpperCase(this.mContext, text));
            } else {
                mHolidayTextView.setVisibility(View.GONE);
            }
        }

        Logger.d(LOG_TAG, "set holiday %s", holidayText);
    }

    /**
     * In dual-clock mode the info area reports onClickHomeWeather. The weather view always does,
     * which replaces any listener set by setWeatherViewClickListener; whichever of the two is
     * called last wins.
     */
    void setHomeWeatherViewClickListener(final Masthead.ClickListener listener) {
        if (mIsDualClock) {
            if (mInfoAreaView != null) {
                mInfoAreaView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickHomeWeather();
                        }
                    }
                });
            }
        }

        if (mWeatherView != null) {
            mWeatherView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickHomeWeather();
                    }
                }
            });
        }
    }

    /**
     * Puts the drawable on the dedicated icon view if there is one; otherwise it goes at the left
     * of the city name text. A resId of 0 removes the drawable.
     */
    void setLocationIcon(int resId) {
        if(mCityNameIconView != null) {
            mCityNameIconView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        } else if(mCityNameTextView != null) {
            mCityNameTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    /**
     * Multiplies each view's current pixel size, so repeated calls compound: 0.9 applied twice
     * gives 0.81 of the original. The clock and AM/PM views are not scaled here.
     */
    void setScale(float scale) {
        if (mDateTextView != null) {
            mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDateTextView.getTextSize() * scale);
        }
        if (mHolidayTextView != null) {
            mHolidayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHolidayTextView.getTextSize() * scale);
        }

        if (mCityNameTextView != null) {
            mCityNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCityNameTextView.getTextSize() * scale);
        }

        if (mTemperatureTextView != null) {
            mTemperatureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTemperatureTextView.getTextSize() * scale);
        }

        if (mTemperatureDegreeTextView != null) {
            mTemperatureDegreeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTemperatureDegreeTextView.getTextSize() * scale);
        }

        if (mTemperatureDegreeSymbolTextView != null) {
            mTemperatureDegreeSymbolTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTemperatureDegreeSymbolTextView.getTextSize() * scale);
        }
        if (mCityCommaTextView != null) {
            mCityCommaTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCityCommaTextView.getTextSize() * scale);
        }
    }

    /**
     * The temperature is shown only when it is non-null and bShowTempInfo is true; otherwise the
     * whole temperature block is hidden. The temperature is uppercased but the degree unit text is
     * not.
     */
    void setTemperatureText(CharSequence temperatureText, CharSequence degreeText, boolean bShowTempInfo) {
        if (mTemperatureLayout != null) {
            if (temperatureText != null && bShowTempInfo) {
                temperatureText = toUpperCase(this.mContext, temperatureText);
                setTextAndLocale(mTemperatureTextView, temperatureText);
                setTextAndLocale(mTemperatureDegreeTextView, degreeText);
                mTemperatureLayout.setVisibility(View.VISIBLE);
            } else {
                mTemperatureLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like setText, but also sets the textView's text locale to the current configuration locale
     *
     * @param textView the target textView
     * @param text the char sequence to be shown in textView
     */
    protected void setTextAndLocale(TextView textView, CharSequence text) {
        // The locale is changed only when the configuration locale is non-null and differs from
        // the view's current one. The text is set either way. A null view or context is only
        // logged at warning level.
        if (textView != null && textView.getContext() != null) {
            Context context = textView.getContext();
            Locale oldLocale = textView.getTextLocale();
            Locale newLocale = context.getResources().getConfiguration().locale;
            Logger.d(LOG_TAG, "setTextAndLocale %s, %s", oldLocale, newLocale);
            if (newLocale != null && !newLocale.equals(oldLocale)) {
                textView.setTextLocale(newLocale);
            }
            textView.setText(text);
        } else {
            Logger.w(LOG_TAG, "Fail setTextAndLocale %s, %s", text, textView);
        }
    }

    void setVisibility(int visibility) {
        if(mView != null) {
            mView.setVisibility(visibility);
        }
    }

    /**
     * Returns whether weatherInfo.mId is non-zero. A missing icon is filled into the caller's
     * weatherInfo object: the themed no-weather icon for the center template, or the unthemed one
     * in dual-clock mode. It reads mThemeTemplate and mDisplayMode, so setupView must run first.
     */
    boolean setWeather(WeatherTimeKeeper.WeatherInfo weatherInfo, boolean bShowCityInfo) {
        Logger.d(LOG_TAG, "[setWeather] info.mIcon=" + weatherInfo.mIcon);

        boolean hasWeatherId = weatherInfo.mId != 0;

        if (mWeatherView != null) {
            if (weatherInfo.mIcon == null) {
                if (mThemeTemplate.isCenter()) {
                    weatherInfo.mIcon = ResourceHelper.getNoWeatherIcon(mContext);
                } else if (mIsDualClock) {
                    weatherInfo.mIcon = ResourceHelper.getNoWeatherIconWithoutTheme(mContext);
                }
            }
            // The icon is shown only when it is present and there is a weather id, a center
            // template or a dual clock. For example, a single-clock, non-center widget with mId 0
            // clears the icon and shows text through setWeatherText.
            if(weatherInfo.mIcon != null
                   && ((hasWeatherId || mThemeTemplate.isCenter() || mIsDualClock))) {
               mWeatherView.setWeatherIcon(weatherInfo.mIcon);
               mWeatherView.setWeatherText((String) null);
            } else {
               mWeatherView.setWeatherIcon(null);
               setWeatherText(weatherInfo);
            }
            mWeatherView.setContentDescription(weatherInfo.mText);
            mWeatherView.setURL(weatherInfo.mWeatherWebLink);
        }
        // bShowCityInfo controls both the separator in setCityNameText and whether the temperature
        // is shown.
        setCityNameText(weatherInfo.mCity, bShowCityInfo);
        setTemperatureText(weatherInfo.mTemperature, weatherInfo.mTempSymbol, bShowCityInfo);

        if (bShowCityInfo) {
            mInfoAreaView.setVisibility(View.VISIBLE);
            mInfoAreaView.requestLayout();
        }

        // The weather description line is filled only in simple display mode.
        if (mDisplayMode.isSimple() && mWeatherTextView != null) {
            setWeatherDescriptionText(weatherInfo.mText);
        }

        return hasWeatherId;
    }

    void setWeatherAnimation(Object anim) {
        if (mWeatherView != null) {
            mWeatherView.setAnimation(null);
        }
    }

    /**
     * The info area reports onClickWeather only in dual-clock or center layouts, matching the
     * cases where setClockClickListener leaves it alone. The weather view always reports
     * onClickWeather.
     */
    void setWeatherViewClickListener(final Masthead.ClickListener listener) {
        if (mIsDualClock || mThemeTemplate.isCenter()) {
            if (mInfoAreaView != null) {
                mInfoAreaView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClickWeather();
                        }
                    }
                });
            }
        }

        if (mWeatherView != null) {
            mWeatherView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickWeather();
                    }
                }
            });
        }
    }

    void setupView(Masthead.ThemeTemplate themeTemplate, final Masthead.DisplayMode displayMode,
                   boolean widgetAnimation, boolean bForceNoAnimation, boolean isAnalogClock,
                   final boolean bUseFontReplace, final boolean isUseUpperCaseStyle, boolean isWidgetEnabled) {
        View timeWeatherView = mView;

        // time and weather block
        mInfoAreaView = timeWeatherView.findViewById(R.id.info_temp_area);
        mDateTextView = (TextView) timeWeatherView.findViewById(R.id.week_date);
        mHolidayTextView = (TextView) timeWeatherView.findViewById(R.id.holiday_name);

        mSplitView = timeWeatherView.findViewById(R.id.separatrix);
        mCityNameTextView = (TextView) timeWeatherView.findViewById(R.id.city_name);
        mCityNameIconView = (TextView) timeWeatherView.findViewById(R.id.city_name_icon);

        // When the widget is not enabled the TalkBack city view is never looked up, so on a first
        // call it stays null and gets neither a content description nor a settings tap.
        if(isWidgetEnabled)
            mCityNameTalkbackView = timeWeatherView.findViewById(R.id.city_name_t);

        mWeatherTextView = (TextView) timeWeatherView.findViewById(R.id.info_weather_text);

        mTemperatureLayout = timeWeatherView.findViewById(R.id.temp_block);
        mTemperatureTextView = (TextView) timeWeatherView.findViewById(R.id.temperature);
        mTemperatureDegreeSymbolTextView = (TextView) timeWeatherView.findViewById(R.id.temperature_degree_symbol);
        mTemperatureDegreeTextView = (TextView) timeWeatherView.findViewById(R.id.temperature_degree_c_f);

        if(null != mInfoAreaView)
            mCityCommaTextView = (TextView)mInfoAreaView.findViewById(R.id.comma);

        mClockView = (DigitalClock) timeWeatherView.findViewById(R.id.digital_clock);
        mAmPmTextView = (TextView) timeWeatherView.findViewById(R.id.digital_am_pm);

        mWeatherView = (WeatherDisplay) timeWeatherView.findViewById(R.id.sun_block);
        if(mWeatherView != null)
            mWeatherView.setWidgetEnabled(isWidgetEnabled);

        if (mClockView != null) {
            mClockView.initThemeRes(themeTemplate, displayMode, isAnalogClock);
            mClockView.setWidgetEnabled(isWidgetEnabled);
        }

        // Power-saving mode hides the weather parts and forces the clock to run without animation,
        // whatever the caller passed.
        if (displayMode.isPowersaving()) {
            enableWeather(false);
            bForceNoAnimation = true;
        }

        if ((bForceNoAnimation || !widgetAnimation) && mClockView != null) {
            mClockView.forceNoAnimation(true);
        }

        // Only normal display mode adds spacing after AM/PM: two spaces for digital mask, one for
        // tradition or advance, none otherwise.
        if (displayMode.isNormal()) {
            if (themeTemplate.isDigitalMask()) {
                mAppendSpace = "  ";
            } else if (themeTemplate.isTradition()) {
                mAppendSpace = " ";
            } else if (themeTemplate.isAdvance()) {
                mAppendSpace = " ";
            } else {
                mAppendSpace = "";
            }
        } else {
            mAppendSpace = "";
        }

        // With font replacement on, the AM/PM label becomes italic, and the date does too but only
        // for the dual clock. The AM/PM widths are then measured with italic as well, so the
        // clock's reserved width fits the styled text. Widths are measured only in normal display
        // mode.
        if(bUseFontReplace) {
            if(mAmPmTextView != null) {
                mAmPmTextView.setTypeface(mAmPmTextView.getTypeface(), Typeface.ITALIC);
            }

            if(mDateTextView != null && isAnalogClock) {
                mDateTextView.setTypeface(mDateTextView.getTypeface(), Typeface.ITALIC);
            }

            if (mClockView != null && displayMode.isNormal()) {
                mClockView.setAmPmWidth(getAmPmWidth(themeTemplate, true, mAppendSpace));
            }
        } else if (mClockView != null && displayMode.isNormal()) {
            mClockView.setAmPmWidth(getAmPmWidth(themeTemplate, false, mAppendSpace));
        }

        // These are stored last. Setters such as setWeather, setCityNameText, setDate and the
        // click-listener methods read them afterwards.
        mThemeTemplate = themeTemplate;
        mDisplayMode = displayMode;
        mIsUpperCaseStyle = isUseUpperCaseStyle;
        mIsDualClock = isAnalogClock;
    }

    /**
     * Passes false for isDualClock, so only the uppercase style flag decides. The date path uses
     * the three-argument form with mIsDualClock instead.
     */
    protected String toUpperCase(Context context, CharSequence text) {
        return (text == null ? null : toUpperCase(context, text.toString(), false));
    }
}
