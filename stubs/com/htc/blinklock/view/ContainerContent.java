/*
 * Stand-in for the launcher's BlinkFeed content on the lock screen (com.htc.launcher's
 * com.htc.blinklock.view.ContainerContent), another app's class that no registry serves. The lock
 * screen (bfcontent.HtcBFContainerViewManager through ContainerMediator) loads it by reflection
 * from the launcher's package context and builds it with (lock screen context, launcher context,
 * the lock screen's Handler.Callback); the two sides then talk by Messages:
 * - to the lock screen: INIT (obj: this content's own callback) once built; SHOW_HINT (obj: the
 *   animator that brings the card in, data: the feed's wallpaper) when stories come; ENTER_CONTENT
 *   (obj: the expand animator, arg1: its length, data: the indication to show) when the card is
 *   tapped; EXIT_CONTENT when the user closes the feed;
 * - from the lock screen: CONTENT_TO_HINT (arg1: why), HIDE_HINT, EXIT_CONTENT, THEME_CHANGE,
 *   DESTROY_CONTAINER.
 * Here the feed is the stories given to publish(), one line each under the card's title.
 */
package com.htc.blinklock.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContainerContent extends LinearLayout {
    /* The message codes and keys both sides use. */
    public static final int MSG_INIT = 0;
    public static final int MSG_SHOW_HINT = 1;
    public static final int MSG_HIDE_HINT = 2;
    public static final int MSG_ENTER_CONTENT = 3;
    public static final int MSG_EXIT_CONTENT = 4;
    public static final int MSG_CONTENT_TO_HINT = 5;
    public static final int MSG_THEME_CHANGE = 7;
    public static final int MSG_DESTROY_CONTAINER = 8;
    public static final String KEY_WALLPAPER = "Wallpaper";
    public static final String KEY_LAUNCH_INDICATOR = "Launch_indicator";

    /** Where the card is: none shown, the card (hint) over the lock screen, or the whole feed. */
    public enum State { NONE, HINT, EXPANDED }

    private static final long DURATION = 400;
    /** How far down the card waits while it is only a hint, as a part of the height. */
    private static final float HINT_POSITION = 0.6f;

    private final Handler.Callback mLockScreen;
    private final TextView mTitle;
    private State mState = State.NONE;
    private boolean mDestroyed;
    private int mThemeChanges;

    private final Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onLockScreenMessage(msg);
            return true;
        }
    };

    public ContainerContent(Context context, Context launcherContext, Handler.Callback lockScreen) {
        super(context);
        mLockScreen = lockScreen;
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setText("BlinkFeed");
        addView(mTitle);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
        send(MSG_INIT, mCallback, 0, null);
    }

    public State getState() {
        return mState;
    }

    public int getThemeChanges() {
        return mThemeChanges;
    }

    /** New stories came: they fill the card, which comes in over the lock screen as a hint. */
    public void publish(String wallpaperUri, String... stories) {
        if (mDestroyed) {
            return;
        }
        removeViews(1, getChildCount() - 1);
        for (String story : stories) {
            TextView line = new TextView(getContext());
            line.setText(story);
            addView(line);
        }
        Bundle data = new Bundle();
        if (wallpaperUri != null) {
            data.putString(KEY_WALLPAPER, wallpaperUri);
        }
        mState = State.HINT;
        AnimatorSet in = new AnimatorSet();
        in.playTogether(ObjectAnimator.ofFloat(this, "translationY", getHeight(), getHeight() * HINT_POSITION),
                ObjectAnimator.ofFloat(this, "alpha", 0f, 1f));
        in.setDuration(DURATION);
        send(MSG_SHOW_HINT, in, 0, data);
    }

    /** The card was tapped: the whole feed opens. */
    public void expand() {
        if (mDestroyed || mState != State.HINT) {
            return;
        }
        mState = State.EXPANDED;
        AnimatorSet open = new AnimatorSet();
        open.play(ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0f));
        open.setDuration(DURATION);
        Bundle data = new Bundle();
        data.putString(KEY_LAUNCH_INDICATOR, "Swipe down to close BlinkFeed");
        send(MSG_ENTER_CONTENT, open, (int) DURATION, data);
    }

    /** The user closed the feed: nothing of it stays on the lock screen. */
    public void close() {
        if (mDestroyed || mState == State.NONE) {
            return;
        }
        mState = State.NONE;
        send(MSG_EXIT_CONTENT, null, 0, null);
    }

    private void onLockScreenMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONTENT_TO_HINT:
                // The lock screen moved the feed away (a swipe, the screen going off): the card
                // is a hint again.
                if (mState == State.EXPANDED) {
                    mState = State.HINT;
                }
                break;
            case MSG_HIDE_HINT:
            case MSG_EXIT_CONTENT:
                mState = State.NONE;
                break;
            case MSG_THEME_CHANGE:
                mThemeChanges++;
                break;
            case MSG_DESTROY_CONTAINER:
                mDestroyed = true;
                mState = State.NONE;
                break;
            default:
                break;
        }
    }

    private void send(int what, Object obj, int arg1, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        if (data != null) {
            msg.setData(data);
        }
        mLockScreen.handleMessage(msg);
    }
}
