/*
 * Shows a masthead widget with a day-of-week text view and a dark location icon, on top of the
 * shared setup done by the superclass. The date arrives as one string holding the date and the
 * weekday; it is split and shown in two views. Clock and weather taps are forwarded to a
 * Masthead.ClickListener.
 */
package com.htc.lib1.masthead.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.htc.lib1.masthead.R;

public class Theme3WidgetLayout extends WidgetLayout {
	private static final String LOG_TAG = Theme3WidgetLayout.class.getSimpleName();

	Theme3WidgetLayout(Context context, View layout, boolean isDualClock,
			int style) {
		super(context, layout, isDualClock, style);
		
		// If the layout has no view with this id, the field stays null, and setDate skips it.
		dayOfWeekTextView = (TextView) layout.findViewById(R.id.day_of_week_text);
		setLocationIcon(R.drawable.clock_weather_icon_location_dark_s);
	}
	
	TextView dayOfWeekTextView; 
	@Override
	void setClockClickListener(final Masthead.ClickListener listener) {
		if (null != mClockView) {
			mClockView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null is checked at tap time, so a null listener still installs a handler
					// that does nothing.
					if (null != listener) {
						listener.onClickClock();
					}
				}
			});
		}
		// Only in single-clock mode does a tap on the info area count as a clock tap.
		if (false == mIsDualClock && null != mInfoAreaView) {
			mInfoAreaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onClickClock();
					}
				}
			});
		}
	}
	@Override
	void setClockTime(int[] values, boolean animate) {
		//always put animation off
		super.setClockTime(values, false, animate);
	}
	
	@Override
	void setDate(CharSequence text) {
		// text holds the date and the day of week, separated by "_____"
		String[] datas = null;
		if (null != text) {
			datas = text.toString().split("_____");
		}
		// "Mar 3_____Tuesday" splits to "Mar 3" and "Tuesday". Null text, or text without the
		// separator, changes nothing. Because split drops trailing empty strings, "Mar 3_____"
		// also yields one part and is ignored.
		if (null != datas && datas.length > 1) {
			if (null != mInfoAreaView) {
				mInfoAreaView.setVisibility(View.VISIBLE);
			}
			if (null != mDateTextView) {
				setTextAndLocale(mDateTextView, datas[0]);
			}
			Logger.d(LOG_TAG, "set date %s", datas[0]);
			if (null != dayOfWeekTextView) {
				String sunStr =toUpperCase(mContext, datas[1]);
				dayOfWeekTextView.setText(sunStr);
			}
		}
	}
	
	@Override
	void setWeatherViewClickListener(final Masthead.ClickListener listener) {
		if (null != mWeatherView) {
			mWeatherView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onClickWeather();
					}
				}
			});
		}
	}



}
