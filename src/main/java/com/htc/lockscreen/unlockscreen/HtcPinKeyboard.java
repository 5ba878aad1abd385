/*
 * Turns this layout into an on-screen PIN keypad whose taps edit a separate target view. It
 * inflates the keypad into itself and becomes the click and touch listener for ten digit buttons,
 * an OK button and a backspace button. Digits and OK become virtual-keyboard key events, injected
 * into the target through ViewRootImplReflection as if they came from an input method. Backspace
 * instead edits the target's text directly. Each click also reports user activity to the
 * PowerManager and may give haptic feedback, and each touch-down vibrates when setVibrate has
 * enabled it. setTargetView must be called before taps have any effect.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.ImageUtil;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.wrapper.PowerManagerReflection;
import com.htc.lockscreen.wrapper.ViewRootImplReflection;

import java.util.HashMap;
import java.util.Map;

public class HtcPinKeyboard extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "HtcPinKeyboard";

    private View[] mNumberButtons;
    private View mOk;
    private View mDel;

    /**
     * One above the largest platform key code, so it cannot match any real KeyEvent code.
     */
    public static final int KEYCODE_CANCEL = KeyEvent.getMaxKeyCode() + 1;
    /**
     * Cached for the whole process; -1 means it has not been read successfully yet.
     */
    private static int S_VIBRATION_DURATION = -1;
    /**
     * Read once in initView from LockUtils; it is the only gate for doHapticKeyClick.
     */
    private boolean mEnableHaptics;
    private PowerManager mPM;
    private Vibrator mVibrator;
    /**
     * Vibration length in milliseconds for each touch-down; 0 turns it off. Only setVibrate
     * changes it.
     */
    private long mVibratePattern = 0L;

    // Characters '0'..'9' sent to the target view for each number button
    private int mKeyMapCode[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /**
     * mLsState is a field initializer, so it is already set when this body runs. If LSState has no
     * instance, mSysContext and mVibrator stay null, and so does mPM in initView.
     */
    public HtcPinKeyboard(Context context) {
        super(context);
        mContext = context;
        if (mLsState != null) {
            mSysContext = mLsState.getSystemUIContext();
            mVibrator = (Vibrator) mSysContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        initView();
    }

    public HtcPinKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mLsState != null) {
            mSysContext = mLsState.getSystemUIContext();
            mVibrator = (Vibrator) mSysContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        initView();
    }

    /**
     * Recolours a theme drawable by rebuilding it as a bitmap tinted with the given colour; a null
     * drawable is returned unchanged.
     */
    private Drawable getDrawable(Drawable theme_drawable, int color) {
        if (theme_drawable != null) {
            theme_drawable = new BitmapDrawable(getResources(), ImageUtil.getBitmap(
                    theme_drawable, color));
        }
        return theme_drawable;
    }

    /**
     * Reads "vibration_duration" from the "System" customization reader, with a default of 15. If
     * no reader is available the value stays -1, so the lookup is tried again on the next call.
     */
    public static int getSystemVibrationDurationInt() {
        if (S_VIBRATION_DURATION < 0) {
            HtcWrapCustomizationManager manager = new HtcWrapCustomizationManager();
            if (manager != null) {
                HtcWrapCustomizationReader customization = manager.getCustomizationReader(
                        "System", 1, false);
                if (customization != null) {
                    S_VIBRATION_DURATION = customization.readInteger("vibration_duration", 15);
                }
            }
        }
        return S_VIBRATION_DURATION;
    }

    private void handleBackspace() {
        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
    }

    private void handleCharacter(int keyChar) {
        sendKeyEventsToTarget(keyChar);
    }

    /**
     * The layout must be inflated first, or none of the findViewById lookups below can succeed.
     */
    private void initView() {
        retrieveLayoutFromLockScreen(mContext);

        mEnableHaptics = new LockUtils(mContext).isTactileFeedbackEnabled();

        if (mSysContext != null) {
            mPM = (PowerManager) mSysContext.getSystemService(Context.POWER_SERVICE);
        }

        // An exception here, such as a button missing from the layout, is only logged, and the
        // wiring after the failing step is skipped.
        try {

            // Array index i is digit i. onClick relies on this order for both mKeyMapCode[i] and
            // the appended Integer.toString(i).
            mNumberButtons = new View[] { findViewById(R.id.zero), findViewById(R.id.one),
                    findViewById(R.id.two), findViewById(R.id.three), findViewById(R.id.four),
                    findViewById(R.id.five), findViewById(R.id.six), findViewById(R.id.seven),
                    findViewById(R.id.eight), findViewById(R.id.nine) };

            for (int i = 0; i < mNumberButtons.length; i++) {
                mNumberButtons[i].setOnClickListener(this);
                mNumberButtons[i].setOnTouchListener(this);
            }

            mOk = findViewById(R.id.ok);
            mOk.setOnClickListener(this);
            mOk.setOnTouchListener(this);
            // The OK and backspace icons are recoloured white only when the layout uses
            // HtcIconButton for them.
            if (mOk instanceof HtcIconButton) {
                Drawable theme_drawable = getResources().getDrawable(R.drawable.icon_btn_enter_light);
                theme_drawable = getDrawable(theme_drawable, Color.WHITE);
                ((HtcIconButton) mOk).setCompoundDrawablesWithIntrinsicBounds(theme_drawable,
                        null, null, null);
            }

            mDel = findViewById(R.id.backspace);
            mDel.setVisibility(View.VISIBLE);
            mDel.setOnClickListener(this);
            mDel.setOnTouchListener(this);
            if (mDel instanceof HtcIconButton) {
                Drawable theme_drawable = getResources().getDrawable(R.drawable.icon_btn_bksp_light);
                theme_drawable = getDrawable(theme_drawable, Color.WHITE);
                ((HtcIconButton) mDel).setCompoundDrawablesWithIntrinsicBounds(theme_drawable,
                        null, null, null);
            }
            // A long press on backspace clears the whole target text. Without a target view
            // nothing is cleared.
            mDel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {

                    if (mTargetView != null && mTargetView.isEnabled()
                            && (mTargetView instanceof TextView)) {
                        ((TextView) mTargetView).setText("");
                    }

                    // These run even when nothing was cleared, so the long press still gives
                    // feedback and keeps the device awake.
                    doHapticKeyClick();
                    userActivity();

                    // Returning true consumes the long press, so the normal click that would
                    // delete one character does not follow it.
                    return true;
                }
            });

        } catch (Exception e) {
            MyLog.w(TAG, "initView e: " + e);
        }
    }

    /**
     * Turns one character into the down/up key events the virtual keyboard map would produce, then
     * injects each one into the target.
     */
    private void sendKeyEventsToTarget(int keyChar) {

        if (mTargetView == null) {
            MyLog.i(TAG, "sendKeyEventsToTarget no target");
            return;
        }

        // A view with no handler is not attached to a window, so no events are sent to it.
        if (mTargetView.getHandler() == null) {
            MyLog.i(TAG, "sendKeyEventsToTarget no target handler");
            return;
        }

        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(
                new char[] { (char) keyChar });
        // getEvents returns null for a character the map cannot produce, and in that case nothing
        // is sent.
        if (events != null) {
            final int N = events.length;

            for (int i = 0; i < N; i++) {
                KeyEvent event = events[i];

                // The soft-keyboard and keep-touch-mode flags are added so the events look as if
                // an input method typed them.
                KeyEvent tmpEvent = KeyEvent.changeFlags(event, event.getFlags()
                        | KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

                ViewRootImplReflection.dispatchKeyFromIme(mTargetView, tmpEvent);
            }
        }

    }

    /**
     * Extra buttons registered through addKey, keyed by view. Access is synchronized on the map
     * itself.
     */
    private Map<View, Integer> mExtraButtonMap = new HashMap<View, Integer>();

    /**
     * Stores the key code for the view and routes the view's clicks to onClick. Registering the
     * same view again overwrites its code.
     */
    public void addKey(final View view, int keyCode) {
        synchronized (mExtraButtonMap) {
            mExtraButtonMap.put(view, keyCode);
            view.setOnClickListener(this);
        }
    }

    /**
     * Edits the text directly instead of sending KEYCODE_DEL. For example, "1234" becomes "123",
     * empty text is left alone, and a target that is not a TextView is ignored.
     */
    public void deleteLastChar() {

        if (mTargetView instanceof TextView) {

            final String val = ((TextView) mTargetView).getText().toString();

            if (val != null) {
                int len = val.length();

                if (len > 0) {
                    len--;
                    final String newVal = val.substring(0, len);
                    ((TextView) mTargetView).setText(newVal);
                }
            }
        }
    }

    /**
     * The ignore flags make feedback fire whatever the view's or the system's haptic setting is,
     * so mEnableHaptics alone decides.
     */
    public void doHapticKeyClick() {
        if (mEnableHaptics) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private LSState mLsState = LSState.getInstance();
    private Context mContext;
    private Context mSysContext;

    /**
     * Called on every touch-down, before the click is handled.
     */
    public void handleKeyDown() {
        if (mVibrator != null && mVibratePattern > 0) {
            mVibrator.vibrate(mVibratePattern);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mOk) {
            // newline character
            handleCharacter(10);
        } else if (view == mDel) {
            // A disabled target is left unchanged.
            if (mTargetView != null && mTargetView.isEnabled()) {
                deleteLastChar();
            }
        } else {
            for (int i = 0; i < mNumberButtons.length; i++) {
                if (view == mNumberButtons[i]) {
                    // The key event types the digit into an editable target; a target that is
                    // not a text editor gets it appended instead. The append casts to TextView
                    // without a type check.
                    handleCharacter(mKeyMapCode[i]);

                    if (mTargetView != null) {
                        if (mTargetView.isEnabled() && !mTargetView.onCheckIsTextEditor()) {
                            ((TextView) mTargetView).append(Integer.toString(i));
                        }
                    }
                }
            }
        }

        // Every click reports user activity and gives haptic feedback, including clicks that
        // matched no button.
        userActivity();

        doHapticKeyClick();
    }

    /**
     * Returning false lets the view's normal click handling go on after the vibration.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleKeyDown();
        }
        return false;
    }

    /**
     * Also clears the view's click listener, so it no longer reaches onClick.
     */
    public void removeKey(final View view) {
        synchronized (mExtraButtonMap) {
            mExtraButtonMap.remove(view);
            view.setOnClickListener(null);
        }
    }

    /**
     * Inflating with this as the root attaches the keypad to this layout. Any inflation error is
     * swallowed and null is returned.
     */
    public View retrieveLayoutFromLockScreen(Context context) {

        View keyboardView = null;

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            keyboardView = inflater.inflate(R.layout.specific_lockscreen_pin_keyboard, this);
        } catch (Exception e) {
        }
        return keyboardView;
    }

    public void sendDownUpKeyEvents(int keyEventCode) {

        if (mTargetView == null) {
            MyLog.w(TAG, "sendDownUpKeyEvents no target");
            return;
        }

        // The down and up events share this one timestamp and carry no repeat count or meta state.
        long eventTime = SystemClock.uptimeMillis();

        if (mTargetView.getHandler() == null) {
            MyLog.w(TAG, "sendDownUpKeyEvents no target handler");
            return;
        }

        ViewRootImplReflection.dispatchKeyFromIme(mTargetView, new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        ViewRootImplReflection.dispatchKeyFromIme(mTargetView, new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_UP, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * Package-visible. It may be null, and methods that use it check for null or for its type
     * before acting.
     */
    View mTargetView;

    public void setTargetView(View view) {
        mTargetView = view;
    }

    public void setVibrate() {
        boolean enable = false;

        // A missing setting reads as 0. A failure, including a null mSysContext, is logged and
        // treated as disabled.
        try {
            enable = Settings.System.getInt(mSysContext.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;

        } catch (Exception e) {
            MyLog.w(TAG, "setVibrate e: " + e);
        }

        setVibrate(enable);
    }

    /**
     * When enabled, the customized duration becomes the vibration length, for example 15 gives 15
     * ms. A duration that is not positive leaves the previous value in place.
     */
    public void setVibrate(boolean enable) {

        if (enable) {
            long d = getSystemVibrationDurationInt();

            if (d > 0) {
                mVibratePattern = d;
            }
        } else {
            mVibratePattern = 0;
        }
    }

    /**
     * mPM is passed as is, so it can be null when LSState had no instance at construction.
     */
    public void userActivity() {
        PowerManagerReflection.userActivity(mPM, SystemClock.uptimeMillis(), false);
    }
}
