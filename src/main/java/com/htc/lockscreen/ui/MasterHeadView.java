package com.htc.lockscreen.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

import java.util.Calendar;

/**
 * The masthead clock of the lock screen: the time and the date, kept in the BF expand view
 * (R.id.masthead) and moved with its container between the lock screen and the bouncer.
 *
 * The clock animates a time change (the old time fades out and the new one fades in) while its
 * animation is enabled; a touch on the lock icon disables it for the length of the drag
 * (changeAnimationState). The display mode (12/24 hours and the date format) belongs to the
 * current user and is read again on a user switch (setDisplayMode).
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
    private static final long CLOCK_ANIMATION_DURATION = 300;

    private static final String M12 = "h:mm";
    private static final String M24 = "k:mm";
    private static final String DATE_FORMAT_SETTING = "date_format_short";
    private static final String DEFAULT_DATE_FORMAT = "EEE, MMM d";

    private TextView mTimeView;
    private TextView mAmPmView;
    private TextView mDateView;

    private int mAnimationState = ENABLE_CLOCK_ANIMATION;
    private ObjectAnimator mClockAnimator;

    private boolean mIs24Hours;
    private String mDateFormat = DEFAULT_DATE_FORMAT;
    private CharSequence mShownTime;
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
        initView(context);
        readDisplayMode();
        updateTime();
    }

    private void initView(Context context) {
        LinearLayout head = new LinearLayout(context);
        head.setId(R.id.htc_mast_head);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout timeLine = new LinearLayout(context);
        timeLine.setOrientation(LinearLayout.HORIZONTAL);
        timeLine.setGravity(Gravity.BOTTOM);

        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        mTimeView.setSingleLine();
        mAmPmView = new TextView(context);
        mAmPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mAmPmView.setSingleLine();
        timeLine.addView(mTimeView);
        timeLine.addView(mAmPmView);

        mDateView = new TextView(context);
        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDateView.setSingleLine();

        head.addView(timeLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        head.addView(mDateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(head, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /** Reads the current user's 12/24-hour choice and date format. */
    private void readDisplayMode() {
        Context context = getContext();
        mIs24Hours = DateFormat.is24HourFormat(context);
        String format = null;
        try {
            format = Settings.System.getString(context.getContentResolver(), DATE_FORMAT_SETTING);
        } catch (Exception e) {
            MyLog.w(TAG, "readDisplayMode e: " + e);
        }
        mDateFormat = TextUtils.isEmpty(format) ? DEFAULT_DATE_FORMAT : format;
    }

    /**
     * Reads the display mode again (the current user's 12/24 hours and date format) and redraws
     * the clock in it.
     */
    public void setDisplayMode() {
        readDisplayMode();
        MyLog.d(TAG, "setDisplayMode 24h:" + mIs24Hours + " date:" + mDateFormat);
        // The format changed, so the next update must not animate from the old text.
        mShownTime = null;
        refreshTime();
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
        if (state == DISABLE_CLOCK_ANIMATION && mClockAnimator != null && mClockAnimator.isRunning()) {
            mClockAnimator.end();
        }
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

    public CharSequence getTimeText() {
        return mTimeView.getText();
    }

    public CharSequence getDateText() {
        return mDateView.getText();
    }

    final void updateTime() {
        Calendar cal = Calendar.getInstance();
        final CharSequence time = DateFormat.format(mIs24Hours ? M24 : M12, cal);
        final CharSequence amPm = mIs24Hours ? "" : DateFormat.format("a", cal);
        CharSequence date;
        try {
            date = DateFormat.format(mDateFormat, cal);
        } catch (Exception e) {
            date = DateFormat.format(DEFAULT_DATE_FORMAT, cal);
        }

        boolean changed = mShownTime != null && !TextUtils.equals(mShownTime, time);
        mShownTime = time;
        mAmPmView.setText(amPm);
        mAmPmView.setVisibility(mIs24Hours ? GONE : VISIBLE);
        mDateView.setText(date);

        if (changed && mAnimationState == ENABLE_CLOCK_ANIMATION && isShown()) {
            playTimeChange(time);
        } else {
            if (mClockAnimator != null && mClockAnimator.isRunning()) {
                mClockAnimator.cancel();
            }
            mTimeView.setAlpha(1.0f);
            mTimeView.setText(time);
        }
    }

    /** The old time fades out, then the new one fades in. */
    private void playTimeChange(final CharSequence time) {
        if (mClockAnimator != null && mClockAnimator.isRunning()) {
            mClockAnimator.cancel();
        }
        mClockAnimator = ObjectAnimator.ofFloat(mTimeView, "alpha", 1.0f, 0.0f);
        mClockAnimator.setDuration(CLOCK_ANIMATION_DURATION / 2);
        mClockAnimator.setRepeatCount(1);
        mClockAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mClockAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                mTimeView.setText(time);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTimeView.setText(time);
                mTimeView.setAlpha(1.0f);
            }
        });
        mClockAnimator.start();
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
            try {
                getContext().registerReceiver(mTimeReceiver, filter, null, mUIHandler,
                        Context.RECEIVER_EXPORTED);
                mReceiverRegistered = true;
            } catch (Exception e) {
                MyLog.w(TAG, "registerReceiver e: " + e);
            }
        }
        setDisplayMode();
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
        if (mClockAnimator != null) {
            mClockAnimator.cancel();
        }
    }
}
