/*
 * Stand-in for the old host's keyguard view (com.android.internal.policy.impl
 * .LockPatternKeyguardView), which Android 15 no longer has. It holds the lock screen that a
 * plug-in gives it, tells it when the display goes off and on, and answers its
 * KeyguardScreenCallback: it keeps which screen the keyguard is in (the lock screen or the unlock
 * screen), until when the display is kept on, whether the unlock screen is laid under the lock
 * screen, and the screens' requests to be built again. The unlock screen itself (pattern, PIN)
 * is not part of this stand-in: going to it pauses and hides the lock screen.
 */
package com.android.internal.policy.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

public class LockPatternKeyguardView extends FrameLayout implements KeyguardScreenCallback {

    /** What the host calls on a screen beyond KeyguardScreen: the display went on or off. */
    public interface IKeyguardScreenCallback {
        void onScreenRestart();

        void onScreenPause();
    }

    public enum Mode {
        LockScreen,
        UnlockScreen
    }

    static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

    private final KeyguardUpdateMonitor mUpdateMonitor;
    private View mLockScreen;
    private Mode mMode = Mode.LockScreen;
    private boolean mUnlockScreenShown = false;
    private long mWakeUntil = 0;
    private int mRecreateRequests = 0;
    private Configuration mRecreateConfiguration;

    public LockPatternKeyguardView(Context context, KeyguardUpdateMonitor updateMonitor) {
        super(context);
        mUpdateMonitor = updateMonitor;
    }

    public KeyguardUpdateMonitor getUpdateMonitor() {
        return mUpdateMonitor;
    }

    /** Shows the lock screen (a View that is a KeyguardScreen) in place of any before it. */
    public void showLockScreen(View screen) {
        if (mLockScreen != null) {
            ((KeyguardScreen) mLockScreen).cleanUp();
            removeView(mLockScreen);
        }
        mLockScreen = screen;
        mMode = Mode.LockScreen;
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        screen.setVisibility(View.VISIBLE);
        ((KeyguardScreen) screen).onResume();
        screen.requestFocus();
    }

    public void onScreenTurnedOff() {
        if (mLockScreen != null && mMode == Mode.LockScreen) {
            ((KeyguardScreen) mLockScreen).onPause();
            if (mLockScreen instanceof IKeyguardScreenCallback) {
                ((IKeyguardScreenCallback) mLockScreen).onScreenPause();
            }
        }
    }

    public void onScreenTurnedOn() {
        if (mLockScreen != null && mMode == Mode.LockScreen) {
            if (mLockScreen instanceof IKeyguardScreenCallback) {
                ((IKeyguardScreenCallback) mLockScreen).onScreenRestart();
            }
            ((KeyguardScreen) mLockScreen).onResume();
        }
    }

    public Mode getMode() {
        return mMode;
    }

    public boolean isUnlockScreenShown() {
        return mUnlockScreenShown;
    }

    /** Until when (SystemClock.uptimeMillis) the display is kept on. */
    public long getWakeUntil() {
        return mWakeUntil;
    }

    public int getRecreateRequests() {
        return mRecreateRequests;
    }

    public Configuration getRecreateConfiguration() {
        return mRecreateConfiguration;
    }

    @Override
    public void goToUnlockScreen() {
        if (mMode == Mode.UnlockScreen) {
            return;
        }
        mMode = Mode.UnlockScreen;
        mUnlockScreenShown = true;
        if (mLockScreen != null) {
            ((KeyguardScreen) mLockScreen).onPause();
            mLockScreen.setVisibility(View.GONE);
        }
    }

    @Override
    public void pokeWakelock(int millis) {
        mWakeUntil = Math.max(mWakeUntil, SystemClock.uptimeMillis() + millis);
    }

    @Override
    public void takeEmergencyCallAction() {
        Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(intent);
    }

    @Override
    public void recreateAll(Configuration config) {
        mRecreateRequests++;
        mRecreateConfiguration = config;
    }

    @Override
    public void recreateMe(Configuration config) {
        mRecreateRequests++;
        mRecreateConfiguration = config;
    }

    @Override
    public void showUnlockScreen(boolean show, boolean userActivity) {
        mUnlockScreenShown = show;
        if (userActivity) {
            pokeWakelock(5000);
        }
    }
}
