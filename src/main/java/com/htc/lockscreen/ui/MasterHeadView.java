package com.htc.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.htc.lib1.masthead.view.Masthead;
import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

/**
 * The masthead of the lock screen: HTC's masthead (com.htc.lib1.masthead.view.Masthead: the time,
 * the date and the current place's weather, in the theme's template, R.id.htc_mast_head), kept in
 * the BF expand view (R.id.masthead) and moved with its container between the lock screen and the
 * bouncer. It tells the masthead when the time, the time zone or the weather changed.
 *
 * A new time fades in while the clock animation is enabled; a touch on the lock icon disables it
 * for the length of the drag (changeAnimationState). The 12/24-hour display belongs to the current
 * user and is read again on a user switch (setDisplayMode).
 */
public class MasterHeadView extends FrameLayout {
    private static final String TAG = "MasterHeadView";

    /** changeAnimationState: time changes are shown with the fade animation. */
    public static final int ENABLE_CLOCK_ANIMATION = 0;
    /** changeAnimationState: a running animation ends at once, time changes are shown plainly. */
    public static final int DISABLE_CLOCK_ANIMATION = 1;

    private static final int WHAT_UI_UPDATE_TIME = 10001;
    /** How long delayUIUpdate() holds back a time update. */
    private static final long DELAY_UI_UPDATE_MS = 500;
    /** The weather app's broadcast that it has new weather. */
    private static final String ACTION_WEATHER_RESULT = "com.htc.sync.provider.weather.result";

    private final Masthead mMasthead;
    private int mAnimationState = ENABLE_CLOCK_ANIMATION;
    private long mDelayUpdateUntil = 0;
    private boolean mReceiverRegistered = false;

    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == WHAT_UI_UPDATE_TIME) {
                updateTime();
            }
        }
    };

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                setDisplayMode();
            } else if (ACTION_WEATHER_RESULT.equals(action)) {
                mMasthead.updateWeather();
            } else {
                refreshTime();
            }
        }
    };

    public MasterHeadView(Context context) {
        this(context, null);
    }

    public MasterHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MasterHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMasthead = new Masthead(context);
        mMasthead.setId(R.id.htc_mast_head);
        addView(mMasthead, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Reads the display mode again (the current user's 12/24 hours) and redraws the clock in it.
     */
    public void setDisplayMode() {
        MyLog.d(TAG, "setDisplayMode");
        mMasthead.onTimeFormatChanged();
    }

    /**
     * ENABLE_CLOCK_ANIMATION or DISABLE_CLOCK_ANIMATION; any other value is ignored. Disabling
     * ends a running time animation, so the clock shows the current time at full alpha.
     */
    public void changeAnimationState(int state) {
        if (state != ENABLE_CLOCK_ANIMATION && state != DISABLE_CLOCK_ANIMATION) {
            MyLog.w(TAG, "changeAnimationState unknown: " + state);
            return;
        }
        if (mAnimationState != state) {
            MyLog.d(TAG, "changeAnimationState: " + state);
        }
        mAnimationState = state;
        mMasthead.setClockAnimationEnabled(state == ENABLE_CLOCK_ANIMATION);
    }

    public int getAnimationState() {
        return mAnimationState;
    }

    /**
     * Holds back time updates for a short while (e.g. while the lock screen animates); a pending
     * update runs when the delay ends.
     */
    public void delayUIUpdate() {
        mDelayUpdateUntil = System.currentTimeMillis() + DELAY_UI_UPDATE_MS;
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_TIME);
        MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_TIME, DELAY_UI_UPDATE_MS);
    }

    /** Shows the current time now, or after a delay that delayUIUpdate asked for. */
    public void refreshTime() {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_TIME);
        long wait = mDelayUpdateUntil - System.currentTimeMillis();
        if (wait > 0) {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_TIME, wait);
        } else if (Looper.myLooper() == mUIHandler.getLooper()) {
            updateTime();
        } else {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_TIME);
        }
    }

    final void updateTime() {
        mMasthead.updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(ACTION_WEATHER_RESULT);
            try {
                getContext().registerReceiver(mTimeReceiver, filter, null, mUIHandler,
                        Context.RECEIVER_EXPORTED);
                mReceiverRegistered = true;
            } catch (Exception e) {
                MyLog.w(TAG, "registerReceiver e: " + e);
            }
        }
        setDisplayMode();
        mMasthead.updateWeather();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiverRegistered) {
            try {
                getContext().unregisterReceiver(mTimeReceiver);
            } catch (Exception e) {
                MyLog.w(TAG, "unregisterReceiver e: " + e);
            }
            mReceiverRegistered = false;
        }
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_TIME);
    }
}
