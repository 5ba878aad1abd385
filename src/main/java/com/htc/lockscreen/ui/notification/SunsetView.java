/*
 * Shows today's sunset time on the lockscreen inside a localized "sunset_info" string. The
 * constructor takes SunsetCtrl from LSState, inflates the layout, loads the AM/PM labels,
 * registers the view and runs updateUI once. Each updateUI reads the system 12/24-hour setting,
 * then formats the hour and minute pair from SunsetCtrl. A missing or short pair is shown as
 * "0:00". Without a SunsetCtrl, updateUI does nothing and the text keeps its layout default.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.NotificationViewCtrl;
import com.htc.lockscreen.ctrl.SunsetCtrl;
import com.htc.lockscreen.debug.MyLog;

import java.util.Calendar;

public class SunsetView extends NotificationViewBase {

    private static String TAG = "SunsetView";
    private View mSunsetView;
    private TextView mSunsetInfo;

    /**
     * Labels indexed by Calendar.AM_PM, 0 for AM and 1 for PM.
     */
    private CharSequence[] mAmPmOfDay;

    private SunsetCtrl mSunsetCtrl;

    private boolean mIs24Hours = false;

    public SunsetView(Context context) {
        super(context);

        mSunsetCtrl = LSState.getInstance().mSunsetCtrl;
        initView();
    }

    @Override
    public NotificationViewCtrl.ViewMode getViewMode() {
        return NotificationViewCtrl.ViewMode.SUNSET_MODE;
    }

    /**
     * Returns null when the labels failed to load; String.format then appends the text "null".
     */
    private String getAmPmString(Calendar cal) {
        if (mAmPmOfDay == null)
            return null;
        int result = cal.get(Calendar.AM_PM);
        return mAmPmOfDay[result].toString();
    }

    protected void initView() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (inflater != null) {
            mSunsetView = inflater.inflate(R.layout.specific_lockscreen_sunsetview, null);
        }

        if (mSunsetView != null) {
            mSunsetInfo = (TextView)mSunsetView.findViewById(R.id.sunset_info);
        }

        Resources r = mContext.getResources();
        if (r != null) {
            mAmPmOfDay = r.getTextArray(R.array.common_am_pm_of_day);
        }

        setNotificationView(mSunsetView);

        updateUI();
    }

    /**
     * Re-read on every updateUI, so a change to the system clock format shows on the next refresh.
     */
    private void updateDateFormat() {
        if (mContext != null) {
            mIs24Hours = android.text.format.DateFormat.is24HourFormat(mContext);
        }
    }

    private void updateTime() {
        if (mContext == null)
            return;

        // Expected as {hourOfDay, minute}, with the hour from 0 to 23.
        int[] sunsetInfo = mSunsetCtrl.getSunsetInfo();
        StringBuffer sunsetStr = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        if (sunsetInfo != null && sunsetInfo.length > 1) {
            MyLog.i(TAG, "updateUI sunsetinfo:" + sunsetInfo[0] + ":" + sunsetInfo[1]);

            int sunsetHour = sunsetInfo[0];
            int sunsetMinute = sunsetInfo[1];

            if (mIs24Hours) {
                // In 24-hour mode {18, 5} becomes "18:05".
                sunsetStr.append(String.format("%d:%02d", sunsetHour, sunsetMinute));
            } else {
                // Convert to a 12-hour clock; midnight is shown as 12.
                if (sunsetHour > 12) {
                    // In 12-hour mode {18, 5} becomes hour 6. Hours from 1 to 12 are left as they
                    // are, so 12 stays 12.
                    sunsetHour -= 12;
                } else if (sunsetHour == 0) {
                    sunsetHour = 12;
                }
                // The AM/PM marker belongs to the sunset hour, not the current time.
                cal.set(Calendar.HOUR_OF_DAY, sunsetInfo[0]);
                // Hour 18 sets AM_PM to 1, so the result reads "6:05 " followed by the PM label.
                sunsetStr.append(String.format("%d:%02d", sunsetHour, sunsetMinute)).append(" ").append(getAmPmString(cal));
            }

        } else {
            sunsetStr.append("0:00");
            MyLog.w(TAG, "updateUI sunsetinfo is abnormal.");
        }

        Resources r = mContext.getResources();
        if (mSunsetInfo != null && r != null) {
            if (!sunsetStr.toString().isEmpty()) {
                // The formatted time fills the string resource's placeholder.
                mSunsetInfo.setText(r.getString(R.string.sunset_info, sunsetStr.toString()));
            }
        }
    }

    @Override
    public void updateUI() {
        if (mSunsetCtrl != null) {
            updateDateFormat();
            updateTime();
        }
    }
}
