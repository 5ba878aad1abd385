/*
 * Shows a clock on the lockscreen with digital time, an AM/PM marker, a formatted date and an
 * optional city name, for the default time zone or a chosen one. While attached to a window, it
 * registers with KeyguardUpdateMonitor, and each time-change callback posts one update message to
 * a Handler, which then calls updateTime. The setters only store the format, 24-hour flag and time
 * zone; nothing is redrawn until the next updateTime.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.util.MyUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockView extends FrameLayout {

    private static final String TAG = "ClockView";

    static final int WHAT_UI_UPDATE_TIME = 10001;

    /**
     * AM/PM labels from resources, indexed by Calendar.AM_PM, which is 0 for AM and 1 for PM.
     */
    private CharSequence[] mAmPmOfDay;

    private Context mContext;
    /**
     * Context from MyUtil.getSystemContext, used only to obtain the KeyguardUpdateMonitor
     * instance.
     */
    private Context mSysContext;
    private TextView mDigitalTime;
    private TextView mAmPm;
    private TextView mWeekDate;
    private TextView mCityNameLabel;

    private static final String M12 = "h:mm";
    private static final String M24 = "k:mm";
    private static final String DEFAULT_DATE_FORAMT = "MM/dd/yy";

    private boolean mIs24Hours = false;
    private String mDateFormat = DEFAULT_DATE_FORAMT;
    private String mTimezoneId = null;
    private String mCityName = "";

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public ClockView(Context context) {
        super(context);

        initView(context);
    }

    /**
     * Appends one trailing space to a non-empty city name; an empty name yields an empty label.
     */
    private CharSequence formatCity(String city) {
        StringBuffer cityNameBuffer = new StringBuffer();
        if (!city.isEmpty()) {
            cityNameBuffer.append(city).append(" ");
        }
        return cityNameBuffer;
    }

    /**
     * Returns the date formatted with format and prefixed by one space, for example " 03/07/24"
     * with the default "MM/dd/yy"; a null calendar or empty format yields "".
     */
    private CharSequence formatDate(Calendar cal, String format) {
        if (cal == null || format.isEmpty()) {
            return "";
        }

        CharSequence shortDate = DateFormat.format(format, cal);
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder();
        if (dateBuilder.length() == 0 && shortDate != null) {
            dateBuilder.append(" ").append(shortDate);
        }
        return dateBuilder;
    }

    /**
     * Prefixes a non-empty time string with one space.
     */
    private CharSequence formatTime(String time) {
        StringBuffer timeBuffer = new StringBuffer();
        if (!time.isEmpty()) {
            timeBuffer.append(" ").append(time);
        }
        return timeBuffer;
    }

    /**
     * Returns null when the labels failed to load, which leaves the AM/PM view with empty text.
     */
    private String getAmPmString(Calendar cal) {
        if (mAmPmOfDay == null)
            return null;
        int result = cal.get(Calendar.AM_PM);
        return mAmPmOfDay[result].toString();
    }

    private void initView(Context context) {
        mContext = context;
        mSysContext = MyUtil.getSystemContext();

        if (mContext != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (inflater != null) {
                // Inflates straight into this FrameLayout, so the findViewById calls below search
                // this view's own children.
                inflater.inflate(R.layout.specific_lockscreen_clockview, this);
            }

            Resources r = mContext.getResources();
            if (r != null) {
                mAmPmOfDay = r.getTextArray(R.array.common_am_pm_of_day);
            }

            mDigitalTime = (TextView)findViewById(R.id.digital_time);
            mAmPm = (TextView)findViewById(R.id.am_pm);
            mWeekDate = (TextView)findViewById(R.id.week_date);
            mCityNameLabel = (TextView)findViewById(R.id.city_name);
        }
    }

    /**
     * Registration is paired with removal in onDetachedFromWindow, so the monitor holds this
     * callback only while the view is on screen.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSysContext != null) {
            KeyguardUpdateMonitor keyguardUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
            if (keyguardUpdateMonitor != null) {
                keyguardUpdateMonitor.registerCallback(mUpdateMonitor);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSysContext != null) {
            KeyguardUpdateMonitor keyguardUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
            if (keyguardUpdateMonitor != null) {
                keyguardUpdateMonitor.removeCallback(mUpdateMonitor);
            }
        }
    }

    private KeyguardUpdateMonitorCallback mUpdateMonitor = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onTimeChanged() {
            // Removing any pending message before sending a new one merges a burst of time changes
            // into a single redraw.
            MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_TIME);
            MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_TIME);
        }
    };

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_UI_UPDATE_TIME:
                    updateTime();
                    break;
            }
        }
    }

    /**
     * Created with no Looper argument, so messages run on the thread that built this view.
     */
    Handler mUIHandler = new UIHandler();

    public void setDateFormat(String format) {
        if (!TextUtils.isEmpty(format)) {
            mDateFormat = format;
        } else {
            mDateFormat = DEFAULT_DATE_FORAMT;
        }
    }

    /**
     * Takes effect on the next updateTime: true hides the AM/PM view, keeping its space, and uses
     * the "k:mm" pattern.
     */
    public void setIs24Hourts(boolean is24Hours) {
        mIs24Hours = is24Hours;
    }

    /**
     * An empty or null timeZoneId makes updateTime use the device default zone.
     */
    public void setTimezoneInfo(String cityName, String timeZoneId) {
        mTimezoneId = timeZoneId;
        mCityName = cityName;
    }

    public void updateTime() {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise.
        Calendar cal = Calendar.getInstance(TextUtils.isEmpty(mTimezoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(mTimezoneId));
        if (cal != null) {
            if (mDigitalTime != null) {
                mDigitalTime.setText(formatTime(DateFormat.format(mIs24Hours ? M24 : M12, cal).toString()));
            }
            if (mAmPm != null) {
                if (mIs24Hours) {
                    mAmPm.setVisibility(View.INVISIBLE);
                } else {
                    mAmPm.setVisibility(View.VISIBLE);
                    mAmPm.setText(getAmPmString(cal));
                }
            }
            if (mWeekDate != null) {
                CharSequence week = formatDate(cal, mDateFormat);
                mWeekDate.setText(week);
            }
        }
        if (mCityNameLabel != null) {
            mCityNameLabel.setText(formatCity(mCityName));
        }
    }
}
