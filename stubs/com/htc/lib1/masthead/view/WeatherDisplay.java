/*
 * Stand-in for the masthead library's weather view (com.htc.lib1.masthead.view.WeatherDisplay),
 * served by no registry: the weather's icon above its text, and the web page of the forecast that
 * a tap opens.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class WeatherDisplay extends TextView {
    private String mUrl;
    private boolean mWidgetEnabled;

    public WeatherDisplay(Context context) {
        super(context);
    }

    public WeatherDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setWeatherIcon(Drawable icon) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
    }

    void setWeatherText(String text) {
        setText(text);
    }

    String getURL() {
        return mUrl;
    }

    void setURL(String url) {
        mUrl = url;
    }

    void setWidgetEnabled(boolean enabled) {
        mWidgetEnabled = enabled;
    }
}
