/*
 * Shows a keyguard security screen that stops accidental unlocks by asking the user to draw a
 * gesture, which is matched against a gesture library loaded from a raw resource. onFinishInflate
 * wires the overlay and loads the library, and onResume shows the attempt count read from the
 * protect controller. Each finished gesture goes to onGesturePerformed. A best score above 6.0
 * dismisses protection through the controller. A lower score shows a hint, draws the stroke in red
 * and disables the overlay until a delayed handler message restores it.
 */
package com.htc.lockscreen.unlockscreen;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.MisTriggerProtectCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreen.keyguard.KeyguardSecurityView;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.GestureUtil;
import com.htc.lockscreen.util.LockUtils;

public class HtcMistriggerUnlockView extends LinearLayout implements
		GestureOverlayView.OnGesturePerformedListener, KeyguardSecurityView {

	private final String TAG = "HtcMistriggerUnlockView";

	protected KeyguardSecurityCallback mCallback;
	protected LockUtils mLockPatternUtils;
	protected KeyguardUpdateMonitor mUpdateMonitor;
	private MisTriggerProtectCtrl mMistriggerCtrl;
	private TextView mHintMesg;
	private TextView mAttemptMsg;
	private Drawable mPatternDrawable;
	private int mAttemptCount;
	private GestureLibrary mGestureLib; // for Gesture lock.
	private Context mContext;
	private Resources mResources;
	private int mGestureViewWidth;
	private int mGestureViewHeight;
	private int mGestureStrokeWidth;
	GestureOverlayView mGestureView;

	private LSState mLSState;
	
	/**
	 * Message code for the handler; WRONG_PATTERN_DELAY is in milliseconds, so 2000 gives a
	 * two-second lockout after a wrong gesture.
	 */
	private final int UI_MESSAGE_WRONG_PATTERN_DELAY = 1;
	private final int WRONG_PATTERN_DELAY = 2000;
	private Handler mUIHandler;

	public HtcMistriggerUnlockView(Context context) {
		super(context);
		mLSState = LSState.getInstance();
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public HtcMistriggerUnlockView(Context context, AttributeSet attrs) {
		// Of the three constructors, only this one sets mResources, the controller, the drawable,
		// the sizes and the handler, which onFinishInflate, onResume and onGesturePerformed use.
		super(context, attrs);
		mLSState = LSState.getInstance();
		mContext = context;
		mResources = mContext.getResources();
		
		mMistriggerCtrl = mLSState.getMisTriggerProtectCtrl();
		
		mPatternDrawable = mContext.getResources().getDrawable(
				R.drawable.lockscreen_misstrigger_lock);

		// Pixel sizes used to render a rejected gesture as a bitmap of this width and height.
		mGestureViewWidth = mResources
				.getDimensionPixelSize(R.dimen.mistrigger_unlock_gesture_view_width);
		mGestureViewHeight = mResources
				.getDimensionPixelSize(R.dimen.mistrigger_unlock_gesture_view_height);
		mGestureStrokeWidth = mResources
				.getDimensionPixelSize(R.dimen.mistrigger_unlock_gesture_view_gesture_width);

		initHandler();
	}

	public HtcMistriggerUnlockView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mLSState = LSState.getInstance();
		mContext = context;
	}

	private void initHandler() {
		// The no-argument Handler constructor binds to the Looper of the thread running this
		// constructor, so the delayed message is handled on that thread.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case UI_MESSAGE_WRONG_PATTERN_DELAY:
						// refresh lock pattern view
						MyLog.d("TAG", "UI_MESSAGE_WRONG_PATTERN_DELAY");
						// Undoes the wrong-gesture state: input is accepted again, and
						// removeAllViews drops the red ImageView added to the overlay.
						mGestureView.setEnabled(true);
						mGestureView.removeAllViews();
						break;
					default:
						break;
					}
				}
			}
		};

	}

	@Override
	public boolean needsInput() {
		// Gesture drawing needs no soft keyboard.
		return false;
	}

	@Override
	public void setKeyguardCallback(KeyguardSecurityCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setLockPatternUtils(LockUtils utils) {
		mLockPatternUtils = utils;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void showUsabilityHint() {

	}

	@Override
	public void onResume(int reason) {
		// for update mistrigger protect info
		if (mMistriggerCtrl != null) {
			// The count fills the format argument of the hint string, and the result replaces the
			// attempt text each time the view resumes.
			mAttemptCount = mMistriggerCtrl.getAttempCount();
			if (mResources != null) {
				// Any exception while formatting or setting the text is only logged, so
				// userActivity below still runs.
				try {
					String msg = mResources.getString(
							R.string.keyguard_mistrigger_attempt_amount_hint,
							mAttemptCount);
					mAttemptMsg.setText(msg);
				} catch (Exception e) {
					MyLog.w(TAG, "onResume e: " + e);
				}
			}
		}
		if (mCallback != null) {
			// Reports interaction to the keyguard.
			mCallback.userActivity();
		}
	}

	@Override
	public void showMessage(String message, int color) {

	}

	@Override
	public KeyguardSecurityCallback getCallback() {
		return mCallback;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHintMesg = (TextView) findViewById(R.id.hint_message);
		mAttemptMsg = (TextView) findViewById(R.id.attempt_message);
		mGestureView = (GestureOverlayView) findViewById(R.id.gestures_overlay);
		// getDimension keeps the fractional value here, while the constructor's copy is rounded to
		// whole pixels for the bitmap.
		mGestureView
				.setGestureStrokeWidth(mResources
						.getDimension(R.dimen.mistrigger_unlock_gesture_view_gesture_width));
		mGestureView.addOnGesturePerformedListener(this);
		// With fading off, the finished stroke stays on screen instead of disappearing.
		mGestureView.setFadeEnabled(false);
		mGestureLib = GestureLibraries.fromRawResource(mContext, R.raw.gestures);
		// A failed load is only logged; the overlay still takes gestures.
		if (!mGestureLib.load()) {
			MyLog.d(TAG, "Gesture lib not load");
		}

		mGestureView.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
			@Override
			public void onGestureStarted(GestureOverlayView overlay,
					MotionEvent event) {
				MyLog.d(TAG, "onGestureStart");
				// Starting or ending a stroke reports user activity, but a cancelled stroke does
				// not.
				if (mCallback != null) {
					mCallback.userActivity();
				}
			}

			@Override
			public void onGestureEnded(GestureOverlayView overlay,
					MotionEvent event) {
				MyLog.d(TAG, "onGestureEnded");
				if (mCallback != null) {
					mCallback.userActivity();
				}
			}

			@Override
			public void onGestureCancelled(GestureOverlayView overlay,
					MotionEvent event) {
				MyLog.d(TAG, "onGestureCancelled");

			}

			@Override
			public void onGesture(GestureOverlayView overlay, MotionEvent event) {

			}
		});
	}

	@Override
	public void startAppearAnimation() {
		// There is no appear animation, so the end is reported at once.
		if (mCallback != null) {
			mCallback.onStartAnimationEnd();
		}
	}

	@Override
	public boolean startDisappearAnimation(Runnable finishRunnable) {
		// No disappear animation runs, and finishRunnable is not called here.
		return false;
	}

	@Override
	public void showPromptReason(int reason) {

	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		MyLog.d(TAG, "onGesturePerformed:");
		try {
			ArrayList<Prediction> predictions = mGestureLib
					.recognize(gesture);
			
			// An empty prediction list (nothing loaded or nothing similar) does nothing at all: no
			// hint, no red stroke, no delay. Otherwise only the best prediction (the library
			// sorts them by score, best first) is checked.
			if (!predictions.isEmpty()) {
				Prediction p = predictions.get(0);
				MyLog.d(TAG, "onGesturePerformed: score = " + p.score);
				
				// A score above 6.0 counts as a match.
				if (p.score > 6.0 ) {
					if (mMistriggerCtrl != null) {
						// gesture recognized: dismiss the mistrigger protection
						mMistriggerCtrl.dimiss();
					}
				} else {
					// Example: a best score of 4.2 is not above 6.0, so this branch shows the
					// wrong-pattern hint and blocks new strokes.
					mHintMesg.setText(mResources
							.getString(R.string.lockscreen_pattern_wrong));
					mGestureView.setEnabled(false);
					// draw the wrong gesture in red.
					Bitmap bitmap = GestureUtil.toBitmap(gesture, mGestureViewWidth, mGestureViewHeight, Color.RED, mGestureStrokeWidth, overlay);
					ImageView imgView = new ImageView(mContext);
					imgView.setImageBitmap(bitmap);
					mGestureView.addView(imgView);

					// The delayed message re-enables the overlay and removes the red stroke.
					mUIHandler.sendEmptyMessageDelayed(UI_MESSAGE_WRONG_PATTERN_DELAY, WRONG_PATTERN_DELAY);
				}
			}
		} catch (Exception e) {
			// Any exception from recognition, dismissal or drawing is logged and not rethrown.
			MyLog.d(TAG, "onGesturePerformed e: " + e);
		}
	}

}
