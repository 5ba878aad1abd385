/*
 * Handles lock-screen shortcuts that arrive as broadcasts: gesture-sensor codes, the camera key,
 * voice-launcher recording states, and an easy-access request that may carry a PendingIntent. For
 * each one it wakes the screen, dismisses or bypasses the keyguard, and launches the camera, the
 * home or feed page, the voice launcher, the voice assistant or the emergency dialer. `init` must
 * run before `onStartCtrl`, which builds the black window and registers the receivers;
 * `onStopCtrl` unregisters them. Screen turn-on is timed with delayed messages on the UI handler,
 * each paired with a view-mode wake lock that is taken before the message is sent and released
 * when it fires or when `wakeUp` cancels it. Flags set by the shortcuts are consumed or reset by
 * the lifecycle callbacks, and quick-tips service calls run on a background handler.
 */
package com.htc.lockscreen.ctrl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardActivityLauncher;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.keyguard.KeyguardActivityLauncher;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel.SecurityMode;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.WakeLockUtil;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.PendingIntentReflection;
import com.htc.lockscreen.wrapper.PowerManagerReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

import java.util.Locale;

public class EasyAccessCtrl extends BaseCtrl {

	/**
	 * Receives gesture codes in the `INTENT_EXTRA_ACTION` extra of `EASY_ACCESS_ACTION` and also
	 * the camera-key broadcast; both are registered in `register` for all users and require the
	 * `APPDEFAULTPERMISSION` sender permission.
	 */
	private class EasyAccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "onReceive>");
			if (intent == null) {
				return;
			}
			if (EASY_ACCESS_ACTION.equals(intent.getAction())) {
				// A missing extra reads as 0, which matches no `SENSOR_ACTION` constant, so it
				// only logs in the default branch.
				int action = intent.getIntExtra(INTENT_EXTRA_ACTION, 0);
				boolean keyguardShow = false;
				switch (action) {
				case SENSOR_ACTION_UP:
					MyLog.i(TAG, "SENSOR_ACTION_UP");
					snapToPage(ScrollDirection.ScrollToUp);
					break;
				case SENSOR_ACTION_RIGHT:
					MyLog.i(TAG, "SENSOR_ACTION_RIGHT");
					snapToPage(ScrollDirection.ScrollToRight);
					break;
				case SENSOR_ACTION_LEFT:
					MyLog.i(TAG, "SENSOR_ACTION_LEFT");
					snapToPage(ScrollDirection.ScrollToLeft);
					break;
				case SENSOR_ACTION_CAMERA_LANDSCAPE:
					MyLog.i(TAG, "SENSOR_ACTION_CAMERA_LANDSCAPE");
					launchCamera(context, false);
					break;
				case SENSOR_ACTION_DOUBLETOUCH: {
					MyLog.i(TAG, "SENSOR_ACTION_DOUBLETOUCH");
					boolean isScreenStart = false;
					boolean isScreenHidden = false;
					if (mLSState != null) {
						isScreenStart = mLSState.isScreenStart();
						isScreenHidden = mLSState.getScreenHidden();
					}
					// Unlike `isKeyguardShow`, this requires the keyguard to be started and
					// hidden, for example started with an app on top of it.
					keyguardShow = isScreenStart && isScreenHidden;
					// When `isCameraAtTop` holds in that state, the wake lock is held and wake-up
					// waits for window focus (`onWindowFocusChanged`) or the 2000 ms fallback
					// timeout; in every other case the screen wakes at once.
					if (MyUtil.isCameraAtTop(context) && keyguardShow) {
						WakeLockUtil.viewModeWakeLock(mSysContext, true);
						forceWakeUpWhenShow();
					} else {
						wakeUp();
					}
				}
					break;
				case SENSOR_ACTION_DOWN:
					MyLog.d(TAG, "SENSOR_ACTION_DOWN");
					// With Hidi support, swiping down opens the bottom page, which
					// `scrollToLaunch` maps to `launchHidi`, except in kid mode, where it unlocks
					// upward instead; without Hidi the gesture starts the voice launcher.
					if (MyProjectSettings.isSupportHidi()) {
						if (!isKidMode()) {
							snapToPage(ScrollDirection.ScrollToBottom);
						} else {
							snapToPage(ScrollDirection.ScrollToUp);
						}
					} else {
						startHtcSpeakerLaucher();
					}
					break;
				default:
					MyLog.d(TAG, "Unknow Sensor Action");
					break;
				}
			} else if (CAMERA_KEY_ACTION.equals(intent.getAction())) {
				MyLog.i(TAG, "CAMERA_KEY_ACTION");
				launchCamera(context, true);
			}
		}
	}

	/**
	 * Shows a full-screen black layout over the keyguard and hides it later, possibly after a
	 * delay. `mShowing` makes repeated show or hide calls no-ops. `new Handler()` binds to the
	 * looper of the constructing thread, so this must be built on a thread that has one.
	 */
	class BlackWindow {
		View mView;
		private Context mPluginContext;
		private Context mSysContext;
		boolean mShowing = false;
		private WindowManager mWM;
		private Handler mWindowUIHander;
		/**
		 * Posted by `hide`; it only acts if a view has been fetched and is marked showing.
		 */
		private Runnable mCloseWindowRunnable = new Runnable() {
			@Override
			public void run() {
				if (mView != null && mShowing) {
					MyLog.i(BLACK_WINDOW_TAG, "hide window");
					mView.setVisibility(View.GONE);
					mShowing = false;
				}
			}
		};

		public BlackWindow(Context pluginContext, Context sysContext) {
			mPluginContext = pluginContext;
			mSysContext = sysContext;
			mWindowUIHander = new Handler();
		}

		/**
		 * A positive timeout replaces any pending hide, so the last call wins; for example,
		 * `show()` followed by `hide(2000)` hides 2 s later unless `show` runs again. A zero or
		 * negative timeout hides at once.
		 */
		public void hide(long timeout) {
			MyLog.i(BLACK_WINDOW_TAG, "hide timeout:" + timeout);
			if (timeout > 0) {
				mWindowUIHander.removeCallbacks(mCloseWindowRunnable);
				mWindowUIHander.postDelayed(mCloseWindowRunnable, timeout);
			} else {
				mWindowUIHander.removeCallbacks(mCloseWindowRunnable);
				mCloseWindowRunnable.run();
			}

		}

		/**
		 * Cancelling the pending hide first means a `show` after `hide(800)` keeps the window up.
		 * The first call only fetches the view from the keyguard view manager and leaves its
		 * visibility as it is; later calls set it `VISIBLE`.
		 */
		public void show() {
			mWindowUIHander.removeCallbacks(mCloseWindowRunnable);
			if (!mShowing) {
				MyLog.i(BLACK_WINDOW_TAG, "show window");
				if (mView == null) {
					mView = LSState.getInstance()
							.getHtcStatusBarKeyguardViewManager().getBlackLayout();
				} else {
					mView.setVisibility(View.VISIBLE);
				}
				mShowing = true;
			}
		}
	}

	/**
	 * Runs quick-tips service start and stop on the non-UI looper that `init` takes from
	 * `LSState`.
	 */
	private class BGHandler extends Handler {

		public BGHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_BG_STARTQUICKTIPS: {
				handleStartQuickTipsService();
			}
				break;
			case WHAT_BG_STOPQUICKTIPS:
				handleStopQuickTipsService();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Turns the voice launcher's recording state into hint actions, but only when the `MODE` extra
	 * equals `RECORDING_START_MODE_IN_LOCKSCREEN`. Missing extras default to `RECORDING_UNKNOWN`
	 * (0), so they produce no action.
	 */
	private class HtcSpeakerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "HtcSpeakerReceiver - onReceive- " + intent);
			if (intent != null
					&& INTENT_ACTION_RECORDING_STATE.equals(intent.getAction())) {
				int mode = intent.getIntExtra(EXTRA_RECORDING_MODE,
						RECORDING_UNKNOWN);
				int state = intent.getIntExtra(EXTRA_RECORDING_STATE,
						RECORDING_UNKNOWN);
				MyLog.d(TAG, "HtcSpeakerReceiver - mode = " + mode
						+ ", state: " + state);
				if (mode == RECORDING_START_MODE_IN_LOCKSCREEN) {
					if (state == RECORDING_START) {
						sendAction(EasyAccessCtrl.ACTION_SHOW_SPEAKER_HINT);
					} else if (state == RECORDING_INITIAL) {
						sendAction(EasyAccessCtrl.ACTION_SHOW_SPEAKER_INITIAL_ENGINE_HINT);
					} else if (state == RECORDING_STOP) {
						sendAction(EasyAccessCtrl.ACTION_HIDE_SPEAKER_HINT);
					}
				}
			}
		}

	}

	/**
	 * Handles the easy-access request broadcast, which needs the sender permission passed in
	 * `register`. Without a PendingIntent it can only unlock upward and schedule a screen turn-on.
	 * With one, it opens the emergency dialer if the network lock is stuck. Otherwise it acts only
	 * when the PendingIntent targets an activity, branching on the unlock and bypass extras; any
	 * other PendingIntent is ignored.
	 */
	private class LockScreenEasyAccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (TextUtils.equals(INTENT_ACTION_LOCKSCREEN_EASYACCESS, intent.getAction())) {
				boolean unlock = intent.getBooleanExtra(EXTRA_UNLOCK, false);
				boolean bypass_keyguard = intent.getBooleanExtra(
						EXTRA_BYPASS_KEYGUARD, false);
				boolean turnOnScreen = intent.getBooleanExtra(
						EXTRA_TURNON_SCREEN, false);
				// A missing delay extra falls back to `mDefault_TurnOn_Screen_DelayTime`, 100 ms.
				int turnOn_Screen_delayTime = intent.getIntExtra(
						EXTRA_TURNON_SCREEN_DELAY_TIME,
						mDefault_TurnOn_Screen_DelayTime);
				PendingIntent activity_launch_pending_intent = intent
						.getParcelableExtra(EXTRA_ACTIVITY_PENDINGINTENT);
				MyLog.d(
						TAG,
						"LockScreenEasyAccessReceiver - unlock:" + unlock
								+ ", bypass_keyguard: " + bypass_keyguard
								+ ", turnOn_Screen: " + turnOnScreen
								+ ", turnOn_Screen_delayTime: "
								+ turnOn_Screen_delayTime
								+ ", activity_launch_pending_intent: "
								+ activity_launch_pending_intent);
				if (activity_launch_pending_intent == null) {
					if (unlock) {
						snapToPage(ScrollDirection.ScrollToUp);
					}
					if (turnOnScreen) {
						// Removing the message before sending leaves one pending turn-on, so
						// repeated broadcasts keep only the latest delay.
						MyUtil.removeMessage(mUIHandler, WHAT_UI_TURNON_SCREEN);
						MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN,
								turnOn_Screen_delayTime);
					}
				} else {
					boolean stuckInNetworkLock = false;
					if (mLSState != null) {
						HtcStatusBarKeyguardViewManager mGvm = mLSState
								.getHtcStatusBarKeyguardViewManager();
						// The mode stays `Invalid` when no view manager exists, which counts as
						// not stuck.
						SecurityMode secMode = SecurityMode.Invalid;
						if (mGvm != null) {
							secMode = mGvm.getSecurityMode();
						}
						MyLog.i("scrollToLaunch:" + secMode);
						stuckInNetworkLock = (SecurityMode.NetworkLockStuck == secMode);
					}
					MyLog.i("LockScreenEasyAccessReceiver - stuckInNetworkLock:"
							+ stuckInNetworkLock);
					// With a stuck network lock, the PendingIntent is never sent; only the dialer,
					// or call resume, runs, followed by the optional turn-on.
					if (stuckInNetworkLock) {
						MyLog.d(TAG, "stuckInNetworkLock");
						takeEmergencyCallAction();
						toTurnOnScreen(turnOnScreen, turnOn_Screen_delayTime);
					} else if (PendingIntentReflection
							.isActivity(activity_launch_pending_intent)) {
						if (unlock) {
							if (bypass_keyguard) {
								if (turnOnScreen) {
									// For unlock plus bypass with turn-on: if no keyguard is
									// showing, the screen wakes now. Otherwise the wake lock is
									// held and a 3000 ms fallback is armed; `onKeyguardGone` or
									// `onScreenHidden` can complete it sooner because
									// `mWakeUpWhenUnlock` is set.
									boolean isKeyguardShow = isKeyguardShow();
									if (!isKeyguardShow) {
										wakeUp();
									} else {
										WakeLockUtil.viewModeWakeLock(
												mSysContext, true);
										if (isKeyguardShow) {
											forceWakeUpWhenUnlock(3000);
										} else {
											MyLog.i(TAG,
													"launchCamera wake up in no lock screen");
											MyUtil.removeMessage(mUIHandler,
													WHAT_UI_TURNON_SCREEN);
											MyUtil.sendMessage(mUIHandler,
													WHAT_UI_TURNON_SCREEN,
													turnOn_Screen_delayTime);
										}
									}
								}
								// Runs whether or not turn-on was requested, so with
								// `turnOnScreen` false the activity launches without waking the
								// screen.
								launchPendingIntentFromEasyAccess(
										activity_launch_pending_intent);
							} else {
								// For unlock without bypass: a secure keyguard gets a forced
								// bypass for next time plus the requested turn-on; an insecure one
								// holds the wake lock and either covers the screen with the black
								// window or arms the 2000 ms forced wake-up. If the state manager
								// is missing, only the turn-on is scheduled.
								HtcKeyguardViewStateManager mGvm = mLSState
										.getKeyguardViewStateManager();
								if (mGvm != null) {
									boolean issecure = (mGvm
											.getSecurityMode() != SecurityMode.None);
									if (issecure) {
										mLSState.mByPassCtrl
												.forceByPassNextTime(true);
										toTurnOnScreen(turnOnScreen,
												turnOn_Screen_delayTime);
									} else {
										WakeLockUtil.viewModeWakeLock(
												mSysContext, true);
										boolean prismAtTop = MyUtil
												.isPrismAtTop(mSysContext);
										// With `isPrismAtTop`, the black window covers the
										// transition and `mPassKeyguardDraw` is set.
										// `passWaitKeyguardDrawn` then reports true, and
										// `closeBlackWindow` delays its hide by 800 ms.
										if (prismAtTop) {
											if (mBlackWindow != null) {
												mBlackWindow.show();
											}
											mPassKeyguardDraw = true;
											if (turnOnScreen) {
												MyUtil.removeMessage(mUIHandler,
														WHAT_UI_TURNON_SCREEN);
												MyUtil.sendMessage(mUIHandler,
														WHAT_UI_TURNON_SCREEN,
														turnOn_Screen_delayTime);
											}
										} else {
											forceWakeUpWhenUnlock();
										}
									}
								} else {
									toTurnOnScreen(turnOnScreen,
											turnOn_Screen_delayTime);
								}
								launchPendingIntentFromEasyAccess(
										activity_launch_pending_intent);
							}
						} else {
							// A request without unlock sends the PendingIntent directly and leaves
							// the keyguard alone.
							toTurnOnScreen(turnOnScreen, turnOn_Screen_delayTime);
							sendPendingIntent(activity_launch_pending_intent);
						}
					}
				}
			}
		}

	}

	/**
	 * Created in a field initializer with no looper argument, so it runs on the thread that
	 * constructs this controller. Every delayed action in this class comes through here.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_UI_HTCSPEAKER_TO_DISMISS:
				dismissKeyguard();
				break;

			case WHAT_UI_HTCSPEAKER_TO_LAUNCH_WIDGETHOME:
				launchWidgetHome();
				break;

			case WHAT_UI_HTCSPEAKER_TO_LAUNCH_BLINKFEED:
				launchBlinkFeed();
				break;

			// The timeout and turn-on messages both end by releasing the view-mode wake lock taken
			// when they were scheduled. `wakeUp`'s own release only fires when another message is
			// still queued, since this one has already been dequeued.
			case WHAT_UI_FORCE_WAKEUP_TIMEOUT:
				MyLog.w(TAG, "WHAT_UI_FORCE_WAKEUP_TIMEOUT");
				wakeUp();
				WakeLockUtil.viewModeWakeLock(mSysContext, false);
				break;
			case WHAT_UI_TURNON_SCREEN:
				wakeUp();
				WakeLockUtil.viewModeWakeLock(mSysContext, false);
				break;
			case WHAT_UI_SCROLL_TO_LAUNCH: {
				// `obj` must hold a `ScrollDirection`; anything else throws `ClassCastException`
				// on the cast.
				ScrollDirection d = (ScrollDirection) msg.obj;
				scrollToLaunch(d);
			}
				break;
			default:
				break;
			}
		}

	}

	private static final int WHAT_UI_HTCSPEAKER_TO_DISMISS = 10006;

	private static final int WHAT_UI_HTCSPEAKER_TO_LAUNCH_WIDGETHOME = 10007;

	private static final int WHAT_UI_HTCSPEAKER_TO_LAUNCH_BLINKFEED = 10008;

	private static final int WHAT_UI_FORCE_WAKEUP_TIMEOUT = 10003;

	private static final int WHAT_UI_TURNON_SCREEN = 10004;

	private static final int WHAT_UI_SCROLL_TO_LAUNCH = 10005;

	private static final int WHAT_BG_STARTQUICKTIPS = 20001;

	private static final int WHAT_BG_STOPQUICKTIPS = 20002;

	private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

	/**
	 * Action codes handed to `sendAction` for voice-launcher hints.
	 */
	public static int ACTION_SHOW_SPEAKER_HINT = 100;

	public static int ACTION_HIDE_SPEAKER_HINT = 101;

	public static int ACTION_SHOW_NOT_SUPPORT_SPEAKER_HINT = 102;

	public static int ACTION_SHOW_SPEAKER_INITIAL_ENGINE_HINT = 103;

	private static final String CAMERA_KEY_ACTION = "com.htc.intent.lockscreen.action.camera_key";

	/**
	 * Gesture codes carried in `INTENT_EXTRA_ACTION`; no case handles `SENSOR_ACTION_UNKNOW`, so
	 * it falls to the default branch.
	 */
	public static final int SENSOR_ACTION_UP = 1;

	public static final int SENSOR_ACTION_RIGHT = 2;

	public static final int SENSOR_ACTION_LEFT = 3;

	public static final int SENSOR_ACTION_CAMERA_LANDSCAPE = 4;

	public static final int SENSOR_ACTION_DOUBLETOUCH = 5;

	public static final int SENSOR_ACTION_DOWN = 6;

	public static final int SENSOR_ACTION_UNKNOW = -1;

	/**
	 * Compared with the result of `MyUtil.isSupportedLocaleEx`. `RESULT_NOT_INSTALL` has no branch
	 * in `startHtcSpeakerLaucher`, so it neither launches nor shows a hint; only the screen wakes.
	 */
	private static final int RESULT_SUPPORT = 0;
	private static final int RESULT_NOT_INSTALL = 1;
	private static final int RESULT_NOT_SUPPORT = 2;

	private static final int mDefault_TurnOn_Screen_DelayTime = 100;
	private static final String INTENT_ACTION_LOCKSCREEN_EASYACCESS = "com.htc.intent.lockscreen.action.easyaccess";
	private static final String EXTRA_ACTIVITY_PENDINGINTENT = "extra_activity_pending_intent";
	private static final String EXTRA_BYPASS_KEYGUARD = "extra_bypass_keyguard";
	private static final String EXTRA_UNLOCK = "extra_unlock";
	private static final String EXTRA_TURNON_SCREEN = "extra_turnon_screen";
	private static final String EXTRA_TURNON_SCREEN_DELAY_TIME = "extra_turnon_screen_delay_time";
	private static final String EXTRA_ANIMATION_TYPE = "extra_animation_type";

	private static final String EASY_ACCESS_ACTION = "com.htc.intent.action.EASY_ACCESS";
	private static final String INTENT_EXTRA_ACTION = "easy_access_action";
	private static final String INTENT_EXTRA_DISMISS = "dismiss";

	private static String INTENT_ACTION_RECORDING_STATE = "com.htc.HTCSpeaker.RECORDING_STATE";
	private static final String EXTRA_RECORDING_MODE = "MODE";
	private static final String EXTRA_RECORDING_STATE = "STATE";
	private static final String RECORDING_PERMISSIOM = "com.htc.HTCSpeaker.GET_RECORDING_STATE";
	private static final int RECORDING_UNKNOWN = 0;
	private static final int RECORDING_START = 1;
	private static final int RECORDING_STOP = 2;
	private static final int RECORDING_INITIAL = 3;
	/**
	 * Compared with the `MODE` extra, not the `STATE` extra, so sharing the value 3 with
	 * `RECORDING_INITIAL` causes no clash.
	 */
	private static final int RECORDING_START_MODE_IN_LOCKSCREEN = 3;
	private static final String APPDEFAULTPERMISSION = "com.htc.permission.APP_DEFAULT";

	private static final String INTENT_ACTION_DOTMATRIX = "com.htc.HtcDotMatrix.LAUNCH_HTCSPEAKER";
	private static final String INTENT_EXTRA_ACTION_FROM_EASYACCESS = "LaunchBy";

	private static final String ACTION_QUICKTIPS = "com.htc.intent.action.SHOW_QUICKTIPS";
	private static final String QUICKTIP_FLAG_FOR_WAKEUP = "com.htc.keyguard.wakeup";
	private static final String QUICKTIP_FLAG_FOR_HOMESCREEN = "com.htc.keyguard.homescreen";
	private static final String QUICKTIP_FLAG_FOR_RECENT_APP = "com.htc.keyguard.recentapp";
	private static final String QUICKTIP_FLAG_FOR_BLINKFEED = "com.htc.keyguard.blinkfeed";
	private static final String DIRECTION_QUICKTIPS = "Direction";
	private static final String TAG = "EasyAccessCtrl";

	private static final String BLACK_WINDOW_TAG = "BlackWindow";
	public static final String KEYCODE_EXTRA = "keycode";
	public static final String KEY_STATE = "state";
	public static final String SCREEN_ON = "screen_on";

	private static final String EXTRAPANELTYPE = "EXTRA_PANEL_TYPE";

	private static final String WIDGETPANEL = "widgetPanel";
	private static final String BLINKFEED = "blinkFeed";

	private Context mPluginContext;
	private Context mSysContext;
	private LockUtils mLockPatternUtils;

	public boolean mUpdateMonitorEasyAccessFlag = false;
	private BroadcastReceiver mEasyAccessReceiver;
	private boolean mIsSupportEasyAccess = false;
	private boolean mSetupWizardHasRun = false;
	private boolean mIsEnableEasyAccess = false;
	private LSState mLSState;
	private Handler mBGHandler;
	private Handler mUIHandler = new UIHandler();
	private BlackWindow mBlackWindow;
	private boolean mScreenTurnedOn = false;

	private boolean mHtcSpeakerStarted = false;
	private boolean mHtcSpeakerToDismiss = false;
	private boolean mIsEnableQuickCall = false;
	/**
	 * Set by `launchCamera` when the keyguard shows while the screen is off; `mCallback` launches
	 * the camera on the next screen-on and clears it.
	 */
	boolean mPaddingLaunchCamera = false;
	private BroadcastReceiver mHtcSpeakerReceiver;
	private PowerManager mPM;

	private BroadcastReceiver mLockScreenEasyAccessReceiver;

	/**
	 * Registered with `KeyguardUpdateMonitor` in `register`; it fires the deferred camera launch.
	 */
	private KeyguardUpdateMonitorCallback mCallback = new KeyguardUpdateMonitorCallback() {
		@Override
		public void onScreenTurnedOn() {
			super.onScreenTurnedOn();
			if (mPaddingLaunchCamera) {
				launchCameraAp();
				mPaddingLaunchCamera = false;
			}
		}
	};
	/**
	 * Blocks repeated dismiss calls. `onScreenTurnedOff` resets it, and `scrollToLaunch` resets it
	 * before a password-showing dismiss.
	 */
	private boolean mDismissingKeyguard = false;
	private boolean mKeyguardStart = false;
	private boolean mIsQuickTipsShow = false;
	private boolean mPassKeyguardDraw = false;
	/**
	 * Set by `forceWakeUpWhenUnlock` and `snapToPage` and cleared by `wakeUp`. While set,
	 * `onKeyguardGone` and `onScreenHidden` wake the screen before the fallback timeout.
	 */
	private boolean mWakeUpWhenUnlock = false;
	/**
	 * Set by `forceWakeUpWhenShow` and cleared by `wakeUp`; `onWindowFocusChanged` uses it to wake
	 * once the keyguard window has focus.
	 */
	private boolean mWakeUpWhenShow = false;
	private BroadcastReceiver mCoverStateReceiver;

	/**
	 * Hides at once unless the keyguard draw was passed. In that case it hides at once only when
	 * the screen is on and the keyguard is not started; otherwise it waits 800 ms, for example
	 * right after `onScreenRestart`.
	 */
	private void closeBlackWindow() {
		if (mBlackWindow != null) {
			if (!mPassKeyguardDraw) {
				mBlackWindow.hide(0);
			} else {
				if (mScreenTurnedOn && !mKeyguardStart) {
					mBlackWindow.hide(0);
				} else {
					mBlackWindow.hide(800);
				}
			}
		}
	}

	private void forceWakeUpWhenShow() {
		forceWakeUpWhenShow(2000);
	}

	/**
	 * Arms wake-on-show and a fallback. If focus never arrives, the timeout message fires after
	 * `delay` ms (2000 by default), wakes the screen and releases the wake lock.
	 */
	private void forceWakeUpWhenShow(long delay) {
		mWakeUpWhenShow = true;
		MyUtil.removeMessage(mUIHandler, WHAT_UI_FORCE_WAKEUP_TIMEOUT);
		MyUtil.sendMessage(mUIHandler, WHAT_UI_FORCE_WAKEUP_TIMEOUT, delay);
	}

	private void forceWakeUpWhenUnlock() {
		forceWakeUpWhenUnlock(2000);
	}

	/**
	 * Same pattern for the unlock path. `launchCamera` passes 0, so the fallback message is sent
	 * with no delay.
	 */
	private void forceWakeUpWhenUnlock(long delay) {
		mWakeUpWhenUnlock = true;
		MyUtil.removeMessage(mUIHandler, WHAT_UI_FORCE_WAKEUP_TIMEOUT);
		MyUtil.sendMessage(mUIHandler, WHAT_UI_FORCE_WAKEUP_TIMEOUT, delay);
	}

	/**
	 * Does nothing unless `isShowQuickTips` returns true. A non-null component from the start call
	 * records the service as shown, which is what later allows a stop.
	 */
	private void handleStartQuickTipsService() {
		if (!isShowQuickTips()) {
			return;
		}
		MyLog.d(TAG, "handleStartQuickTipsService");
		Intent intent = new Intent(ACTION_QUICKTIPS);
		intent.setPackage("com.htc.sense.easyaccessservice");
		intent.putExtra(DIRECTION_QUICKTIPS, 5);
		ComponentName mName = null;
		if (mSysContext != null) {
			mName = ContextReflection.startServiceAsUser(mSysContext, intent,
					UserHandleReflection.getUserHandle(mLockPatternUtils
							.getCurrentUser()));
		}
		if (null != mName) {
			mIsQuickTipsShow = true;
		}
	}

	/**
	 * Skips the stop unless a start succeeded. Clearing the flag first makes a second stop a
	 * no-op.
	 */
	private void handleStopQuickTipsService() {
		MyLog.d(TAG, "handleStopQuickTipsService>");
		if (!mIsQuickTipsShow) {
			return;
		}
		mIsQuickTipsShow = false;
		Intent intent = new Intent(ACTION_QUICKTIPS);
		intent.setPackage("com.htc.sense.easyaccessservice");
		if (mSysContext != null) {
			ContextReflection.stopServiceAsUser(mSysContext, intent,
					UserHandleReflection.getUserHandle(mLockPatternUtils
							.getCurrentUser()));
		}
	}

	/**
	 * Needs a ready SIM, finished setup, quick call enabled, and no kid mode, stuck network lock
	 * or device lock. `mHtcSpeakerStarted` blocks a relaunch until `stopHtcSpeakerLaucher` clears
	 * it. Returns false when `mLSState` is null.
	 */
	private boolean isCanLaunchHtcSpeaker() {
		boolean isCanLaunch = false;
		if (mLSState != null) {
			boolean isSimReady = isSimReady();
			boolean isKidMode = isKidMode();
			boolean isoobedone = mLSState.isOOBEDone();
			boolean isdevicelock = mLSState.isDevicelock();
			boolean isStuckNetworkLock = mLSState.getCurrentSecurityMode() == SecurityMode.NetworkLockStuck;

			isCanLaunch = isSimReady && !isKidMode && isoobedone
					&& !isStuckNetworkLock && !mHtcSpeakerStarted && !isdevicelock
					&& mIsEnableQuickCall;

			MyLog.i(TAG, "isCanLaunchSpeaker - isSimReady: " + isSimReady + 
					", isKidMode: " + isKidMode + ", isoobedone: " + isoobedone +
					", isStuckNetworkLock: " + isStuckNetworkLock + ", mHtcSpeakerStarted: " + 
					mHtcSpeakerStarted + ", isdevicelock: " + isdevicelock + 
					", mIsEnableQuickCall: " + mIsEnableQuickCall +
					", isCanLaunch: " + isCanLaunch);
		}
		return isCanLaunch;
	}

	/**
	 * True only for a security mode other than `None` and `Invalid`; false when `mLSState` is
	 * null.
	 */
	private boolean isInSecure() {
		boolean isSecure = false;
		if (mLSState != null) {
			SecurityMode securityMode = mLSState.getSecurityMode();
			isSecure = securityMode != SecurityMode.None
					&& securityMode != SecurityMode.Invalid;
		}
		return isSecure;
	}

	/**
	 * The keyguard counts as showing only when started and not hidden.
	 */
	private boolean isKeyguardShow() {
		boolean isKeyguardShowing = false;
		if (mLSState != null) {
			boolean isScreenStart = mLSState.isScreenStart();
			boolean isScreenHidden = mLSState.getScreenHidden();
			isKeyguardShowing = isScreenStart && !isScreenHidden;
		}
		return isKeyguardShowing;
	}

	private boolean isKidMode() {
		boolean isKidChildMode = false;
		if (mLSState != null) {
			isKidChildMode = mLSState.isKidMode();
		}
		return isKidChildMode;
	}

	private boolean isSimReady() {

		boolean simReady = false;
		TelephoneStateCtrl mTelephoneStateCtrl = LSState.getInstance().mTelephoneStateCtrl;
		KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mSysContext);
		
		boolean isSupportDualPhone = MyProjectSettings.isSupportDualPhone();
		IccCardConstants.State state = IccCardConstants.State.INVALID;
		IccCardConstants.State subState = IccCardConstants.State.INVALID;
		
		// On dual-phone projects either slot being `READY` is enough; for example, main `ABSENT`
		// with sub `READY` gives true. On single-SIM projects `subState` stays `INVALID`, so only
		// the monitor's state counts.
		if (isSupportDualPhone) {
			subState = mTelephoneStateCtrl.getSimState(TelephoneStateCtrl.DUAL_SUB_SLOT);
			state = mTelephoneStateCtrl.getSimState(TelephoneStateCtrl.DUAL_MAIN_SLOT);
		} else {
			state = monitor.getSimState();
		}
		
		MyLog.d(TAG, "isSimReady - isSupportDualPhone: " + isSupportDualPhone + 
				", simState: " + state + ", subSimState: " + subState);
		simReady = (state == IccCardConstants.State.READY || subState == IccCardConstants.State.READY);

		return simReady;
	}

	private void launchCamera(Context context, boolean fromKeycode) {
		boolean keyguardShow = isKeyguardShow();
		// The camera path runs when the camera is not at the top or the keyguard shows. If the
		// camera is already at the top and no keyguard shows, the screen just wakes.
		if (!MyUtil.isCameraAtTop(context) || keyguardShow) {
			WakeLockUtil.viewModeWakeLock(mSysContext, true);
			if (keyguardShow) {
				forceWakeUpWhenUnlock(0);
				// The black window flashes for 2 s to cover the keyguard, but not while the
				// keyguard is occluded.
				if (mBlackWindow != null && !LSState.getInstance().isOccluded()) {
					mBlackWindow.show();
					mBlackWindow.hide(2000);
				}
			} else {
				MyLog.i(TAG, "launchCamera wake up in no lock screen");
				// With no keyguard, the screen turns on 200 ms later through the UI handler, which
				// also releases the wake lock taken above.
				MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN, 200);
			}
			// with the keyguard showing and the screen off, the camera is launched once the screen is on
			if (keyguardShow && !mScreenTurnedOn) {
				mPaddingLaunchCamera = true;
			} else {
				launchCameraAp();
			}
		} else {
			wakeUp();
		}
	}
	

    /**
     * Builds the camera intent with `SCREEN_ON` false and starts it through the keyguard-waiting
     * path of `launchActivityfromEasyAccess`.
     */
    final void launchCameraAp() {
    	MyLog.i(TAG, "launchCameraAp");
        final Intent cameraIntent = HtcKeyguardActivityLauncher.getCameraIntent(mSysContext);
        cameraIntent.putExtra(SCREEN_ON, false);
        launchActivityfromEasyAccess(cameraIntent, true);
    }

	/**
	 * Each receiver is registered at most once, for all users, because of the null checks;
	 * `unregister` nulls them so a later call can register again. The third argument to each
	 * registration is the permission a sender must hold.
	 */
	private void register() {
		if (mSysContext != null) {
			if (mEasyAccessReceiver == null) {
				mEasyAccessReceiver = new EasyAccessReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(EASY_ACCESS_ACTION);
				filter.addAction(CAMERA_KEY_ACTION);
				ContextReflection.registerReceiverAsUser(mSysContext,
						mEasyAccessReceiver, UserHandleReflection.ALL, filter,
						APPDEFAULTPERMISSION, null);
			}
			if (mHtcSpeakerReceiver == null) {
				mHtcSpeakerReceiver = new HtcSpeakerReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(INTENT_ACTION_RECORDING_STATE);
				ContextReflection.registerReceiverAsUser(mSysContext,
						mHtcSpeakerReceiver, UserHandleReflection.ALL, filter,
						RECORDING_PERMISSIOM, null);
			}
			if (mLockScreenEasyAccessReceiver == null) {
				mLockScreenEasyAccessReceiver = new LockScreenEasyAccessReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(INTENT_ACTION_LOCKSCREEN_EASYACCESS);
				ContextReflection.registerReceiverAsUser(mSysContext,
						mLockScreenEasyAccessReceiver,
						UserHandleReflection.ALL, filter,
						"com.htc.sense.permission.APP_HSP", null);
			}
			KeyguardUpdateMonitor
					.getInstance(mSysContext).registerCallback(mCallback);
		}
	}

	/**
	 * A null PendingIntent is ignored; a cancelled one is logged and dropped, so callers never see
	 * the failure.
	 */
	private void sendPendingIntent(PendingIntent pendingIntent) {
		try {
			if (pendingIntent != null) {
				pendingIntent.send();
			}
		} catch (PendingIntent.CanceledException e) {
			MyLog.w(TAG, "sendPendingIntent e: " + e);
		}
	}

	/**
	 * When an activity launcher exists, the keyguard is told to wait for the launched activity to
	 * draw; otherwise the keyguard is dismissed before sending.
	 */
	private void launchPendingIntentFromEasyAccess(PendingIntent pendingIntent) {
		KeyguardActivityLauncher mLauncher = getActivityLauncher();
		if (mLauncher != null) {
			mLauncher.keyguardWaitingForActivityDrawn();
		} else {
			dismissKeyguard();
		}
		sendPendingIntent(pendingIntent);
	}

	/**
	 * Adds `NEW_TASK` and `CLEAR_TOP` and starts the activity for the current user. Any exception
	 * is logged and swallowed.
	 */
	private void startActivity(Intent intent) {
		try {
			if (mSysContext != null && intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ContextReflection.startActivityAsUser(mSysContext, intent,
						UserHandleReflection.getUserHandle(mLockPatternUtils
								.getCurrentUser()));
			}
		} catch (Exception e) {
			MyLog.w(TAG, "startActivity e: " + e);
		}
	}

	/**
	 * The wake lock and the turn-on message are sent in every case. If the launcher starts, the
	 * turn-on waits 250 ms; if the locale is unsupported, a hint is shown and the delay stays 0;
	 * if launching is not allowed, the screen just wakes.
	 */
	private void startHtcSpeakerLaucher() {
		
		int isSupportedLocaleEx = MyUtil.isSupportedLocaleEx(mSysContext,
				Locale.getDefault());
		
		int delayTime = 0;
		
		boolean isKeyguardShow = isKeyguardShow();
		if (isCanLaunchHtcSpeaker()) {
			if (isSupportedLocaleEx == RESULT_SUPPORT) {
				if (mSysContext != null) {
					mHtcSpeakerStarted = true;
					boolean isKeyguardSecure = false;
					boolean isLockscreenDisable = false;
					if (mLSState != null) {
						SecurityMode securitymode = mLSState.getSecurityMode();
						isKeyguardSecure = ((securitymode != SecurityMode.None) && 
								(securitymode != SecurityMode.Invalid));
						isLockscreenDisable = !mLSState.isScreenStart();
					}
					
					MyLog.d(TAG, "startHtcSpeakerLaucher - isSupportedLocaleEx: " + isSupportedLocaleEx
							+ ", isKeyguardShow: " + isKeyguardShow + ", isSecure: " + isKeyguardSecure + 
							", isLockscreenDisable: " + isLockscreenDisable);
					Intent launchHtcSpeakerIntent = new Intent(
							"com.htc.HTCSpeaker.HtcSpeakLauncher_QuickCall");
					launchHtcSpeakerIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_NO_HISTORY);
					launchHtcSpeakerIntent.putExtra(
							INTENT_EXTRA_ACTION_FROM_EASYACCESS,
							"LockScreen");
					// The extra calls `isKeyguardShow()` again instead of using the value read at
					// the top of the method.
					launchHtcSpeakerIntent.putExtra("isKeyguardShow", isKeyguardShow());
					launchHtcSpeakerIntent.putExtra("isKeyguardSecure", isKeyguardSecure);
					launchHtcSpeakerIntent.putExtra("isLockscreenDisable", isLockscreenDisable);
					
					startActivity(launchHtcSpeakerIntent);
					delayTime = 250;
				}
			} else if (isSupportedLocaleEx == RESULT_NOT_SUPPORT) {
				sendAction(ACTION_SHOW_NOT_SUPPORT_SPEAKER_HINT);
			}
		} 
		
		WakeLockUtil.viewModeWakeLock(mSysContext, true);
		MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN, delayTime);
		
	}

	/**
	 * Removes any queued start or stop so only this final stop runs on the background handler.
	 */
	private void stopQuickTipsService() {
		MyUtil.removeMessage(mBGHandler, WHAT_BG_STARTQUICKTIPS);
		MyUtil.removeMessage(mBGHandler, WHAT_BG_STOPQUICKTIPS);
		MyUtil.sendMessage(mBGHandler, WHAT_BG_STOPQUICKTIPS);
	}

	/**
	 * Does nothing when `turnOnScreen` is false; otherwise it takes the wake lock that the turn-on
	 * message releases.
	 */
	private void toTurnOnScreen(boolean turnOnScreen, int turnOn_Screen_delayTime) {
		if (turnOnScreen) {
			WakeLockUtil.viewModeWakeLock(mSysContext, true);
			MyUtil.removeMessage(mUIHandler, WHAT_UI_TURNON_SCREEN);
			MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN,
					turnOn_Screen_delayTime);
		}
	}

	private void unregister() {
		if (mSysContext != null) {
			if (mEasyAccessReceiver != null) {
				mSysContext.unregisterReceiver(mEasyAccessReceiver);
				mEasyAccessReceiver = null;
			}
			if (mHtcSpeakerReceiver != null) {
				mSysContext.unregisterReceiver(mHtcSpeakerReceiver);
				mHtcSpeakerReceiver = null;
			}
			if (mLockScreenEasyAccessReceiver != null) {
				mSysContext.unregisterReceiver(mLockScreenEasyAccessReceiver);
				mLockScreenEasyAccessReceiver = null;
			}
			// `mCoverStateReceiver` is only unregistered in this class.
			if (mCoverStateReceiver != null) {
				mSysContext.unregisterReceiver(mCoverStateReceiver);
				mCoverStateReceiver = null;
			}
		}
	}

	/**
	 * Clears both wake-up flags and cancels pending timeouts and turn-ons, then pokes the wake
	 * lock. The view-mode wake lock is released only if a timed message was pending, because that
	 * message would otherwise have released it.
	 */
	private void wakeUp() {
		mWakeUpWhenUnlock = false;
		mWakeUpWhenShow = false;
		boolean pending = mUIHandler.hasMessages(WHAT_UI_FORCE_WAKEUP_TIMEOUT)
				|| mUIHandler.hasMessages(WHAT_UI_TURNON_SCREEN);
		MyUtil.removeMessage(mUIHandler, WHAT_UI_FORCE_WAKEUP_TIMEOUT);
		MyUtil.removeMessage(mUIHandler, WHAT_UI_TURNON_SCREEN);
		LSState.getInstance().pokeWakeLock();
		if (pending) {
			WakeLockUtil.viewModeWakeLock(mSysContext, false);
		}
	}

	/**
	 * Runs once per screen-on unless reset. The flag is set only when a state manager exists, so a
	 * call made without one can be retried.
	 */
	public void dismissKeyguard() {
		if (!mDismissingKeyguard && mLSState != null) {
			HtcKeyguardViewStateManager mStateManager = mLSState.getKeyguardViewStateManager();
			if (mStateManager != null) {
				mDismissingKeyguard = true;
				mStateManager.dismiss(false);
			}
		}
	}
	

	/**
	 * Stops any running voice launcher, then puts the device to sleep at the current uptime. This
	 * happens only when easy access is supported and the double-tap setting is on.
	 */
	public void doubleTapToSleep() {
		if (isSupportDoubleTap()) {
			stopHtcSpeakerLaucher();
			if (mPM != null) {
				PowerManagerReflection.goToSleep(mPM, SystemClock.uptimeMillis());
			}
		}
	}

	/**
	 * Returns null when `mLSState` or its state manager is missing; callers then fall back to
	 * `dismissKeyguard`.
	 */
	public KeyguardActivityLauncher getActivityLauncher() {
		KeyguardActivityLauncher mLauncher = null;
		if (mLSState != null) {
			HtcKeyguardViewStateManager mGvm = mLSState.getKeyguardViewStateManager();
			if (mGvm != null) {
				mLauncher = mGvm.getActivityLauncher();
			}
		}
		return mLauncher;
	}

	/**
	 * Must precede `onStartCtrl`, which does nothing while `mLSState` is null. It also creates the
	 * background handler on `LSState`'s non-UI looper.
	 */
	@Override
	public void init(Context sysContext, Context pluginContext,
			LockUtils lockPatternUtils) {
		mSysContext = sysContext;
		mPluginContext = pluginContext;
		mLockPatternUtils = lockPatternUtils;
		mLSState = LSState.getInstance();
		mBGHandler = new BGHandler(mLSState.getNonUILooper());
	}

	public boolean isShowQuickTips() {
		return false;
	}

	/**
	 * Depends on `mIsSupportEasyAccess`, which is only set in `onStartCtrl`.
	 */
	public boolean isSupportDoubleTap() {
		return mIsSupportEasyAccess
				&& LSState.getInstance().mSettingObserver
						.isDoubleTapTurnOffScreen();
	}

	public boolean isWakeUpWhenUnlock() {
		return mWakeUpWhenUnlock;
	}

	/**
	 * Makes the keyguard wait for the activity to draw, or dismisses it when no launcher exists,
	 * then starts the intent as the current user.
	 */
	public void launchActivityfromEasyAccess(Intent launchActivityIntent,
			boolean isBypassKeyguard) {
		KeyguardActivityLauncher mLauncher = getActivityLauncher();
		if (mLauncher != null) {
			mLauncher.keyguardWaitingForActivityDrawn();
		} else {
			dismissKeyguard();
		}
		startActivity(launchActivityIntent);
	}

	/**
	 * Uses `getCarOrHomeIntent(true)`, while `launchWidgetHome` passes false.
	 */
	public void launchBlinkFeed() {
		if (mLSState != null) {
			Intent launchIntent = mLSState.getCarOrHomeIntent(true);
			launchActivityfromEasyAccess(launchIntent, false);
		}
	}

	/**
	 * When the `com.htc.cn.voice` package is absent, it only dismisses the keyguard.
	 */
	public void launchHidi() {
		MyLog.d(TAG, "launchHidi");

		if (MyProjectSettings.isAppExisted(mSysContext,
				"com.htc.cn.voice")) {
			
			Intent intent = HtcKeyguardActivityLauncher
					.getHidiIntent(mSysContext);
			launchActivityfromEasyAccess(intent, false);
		} else {
			dismissKeyguard();
			MyLog.e(TAG, "onScreenTurnedOn" + " Hidi ap not existed.");
		}
	}

	public void launchWidgetHome() {
		if (mLSState != null) {
			Intent launchIntent = mLSState.getCarOrHomeIntent(false);
			launchActivityfromEasyAccess(launchIntent, false);
		}
	}

	@Override
	public void onKeyguardDone(boolean authenticated) {
		super.onKeyguardDone(authenticated);
		MyLog.d(TAG, "onKeyguardDone");
		stopQuickTipsService();
	}

	/**
	 * Closes the black window and completes a forced unlock wake-up before its fallback timeout.
	 */
	@Override
	public void onKeyguardGone() {
		super.onKeyguardGone();
		MyLog.d(TAG, "onKeyguardGone");
		closeBlackWindow();
		if (mWakeUpWhenUnlock) {
			wakeUp();
		}
	}

	/**
	 * When the keyguard hides with an unlock wake-up armed, the screen turns on after 10 ms. Any
	 * hide also stops quick tips, closes the black window and stops the voice launcher.
	 */
	@Override
	public void onScreenHidden(boolean hidden) {
		MyLog.d(TAG, "onScreenHidden" + " hidden = " + hidden);
		if (hidden && mWakeUpWhenUnlock) {
			MyUtil.sendMessage(mUIHandler,
					WHAT_UI_TURNON_SCREEN, 10);
		}
		if (hidden) {
			stopQuickTipsService();
		}
		if (hidden) {
			closeBlackWindow();
			stopHtcSpeakerLaucher();
		}
	}

	@Override
	public void onScreenPause() {
		super.onScreenPause();
		mKeyguardStart = false;
		closeBlackWindow();
	}

	/**
	 * Settings are re-read only when easy access is supported. The speaker hint is hidden on every
	 * restart.
	 */
	@Override
	public void onScreenRestart() {
		MyLog.i(TAG, "onScreenRestart");
		mKeyguardStart = true;
		if (mIsSupportEasyAccess && mLSState != null) {
			SettingObserver settingObserver = mLSState.getSettingObserver();
			if (settingObserver != null) {
				mIsEnableEasyAccess = settingObserver.isEnableEasyAccess();
				mIsEnableQuickCall = settingObserver.isEnableQuickCall();
			}
			mSetupWizardHasRun = mLSState.isOOBEDone();
			MyLog.i(TAG, "mIsEnableEasyAccess = " + mIsEnableEasyAccess
					+ ", mIsEnableQuickCall = " + mIsEnableQuickCall
					+ ", mSetupWizardHasRun = " + mSetupWizardHasRun);
		}
		sendAction(ACTION_HIDE_SPEAKER_HINT);
	}

	/**
	 * Resets the per-screen-on flags so that the next screen-on starts clean, and stops quick tips
	 * and the voice launcher.
	 */
	@Override
	public void onScreenTurnedOff(int why) {
		MyLog.d(TAG, "onScreenTurnedOff");
		super.onScreenTurnedOff(why);
		mPassKeyguardDraw = false;
		mDismissingKeyguard = false;
		mScreenTurnedOn = false;
		stopQuickTipsService();
		stopHtcSpeakerLaucher();
	}

	/**
	 * `mScreenTurnedOn` decides whether `launchCamera` defers the camera and how
	 * `closeBlackWindow` times its hide.
	 */
	@Override
	public void onScreenTurnedOn() {
		MyLog.d(TAG, "onScreenTurnedOn");
		super.onScreenTurnedOn();
		mScreenTurnedOn = true;
		boolean showingKeyguard = isKeyguardShow();
		if (showingKeyguard) {
			startQuickTipsService();
		}
	}

	/**
	 * Only the quick-call setting is refreshed here; `onScreenRestart` refreshes the easy-access
	 * setting too.
	 */
	public void onSettingChanged() {
		if (mIsSupportEasyAccess && mLSState != null) {
			SettingObserver settingObserver = mLSState.getSettingObserver();
			if (settingObserver != null) {
				mIsEnableQuickCall = settingObserver.isEnableQuickCall();
			}
			MyLog.i(TAG, "onSettingChanged() - IsEnableQuickCall = " + mIsEnableQuickCall);
		}
	}

	/**
	 * The black window is built here, so its handler binds to this thread's looper. Easy-access
	 * support depends on the `com.htc.sense.easyaccessservice` package.
	 */
	@Override
	public void onStartCtrl() {
		if (mLSState != null) {
			mBlackWindow = new BlackWindow(mPluginContext, mSysContext);
			if (mSysContext != null) {
				mPM = (PowerManager) mSysContext
						.getSystemService(Context.POWER_SERVICE);

				mIsSupportEasyAccess = MyProjectSettings.isSupportEasyAccess(
						mSysContext, "com.htc.sense.easyaccessservice");
			}
			register();
		}
	}

	@Override
	public void onStopCtrl() {
		unregister();
	}

	/**
	 * Completes the double-touch path: focus with `mWakeUpWhenShow` set marks the keyguard draw as
	 * passed and wakes, cancelling the 2000 ms fallback.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mWakeUpWhenShow) {
			mPassKeyguardDraw = true;
			wakeUp();
		}
	}

	public boolean passWaitKeyguardDrawn() {
		return mPassKeyguardDraw;
	}

	/**
	 * `ScrollToDefault` matches no branch in `scrollToLaunch` and is not a bypass direction in
	 * `snapToPage`.
	 */
	public enum ScrollDirection {
		ScrollToDefault, 
		ScrollToUp, 
		ScrollToBottom, 
		ScrollToLeft, 
		ScrollToRight
	}

	public void scrollToLaunch(ScrollDirection d) {
		scrollToLaunch(d, false);
	}

	/**
	 * A stuck network lock opens the emergency dialer instead. Otherwise the voice launcher is
	 * stopped first; if it was running, `mHtcSpeakerToDismiss` is now true and the action is
	 * deferred 120 ms through the UI handler. For example, a left swipe while it runs posts
	 * `WHAT_UI_HTCSPEAKER_TO_LAUNCH_WIDGETHOME`.
	 */
	public void scrollToLaunch(ScrollDirection d, boolean showPassword) {
		boolean stuckInNetworkLock = false;
		if (mLSState != null) {
			HtcStatusBarKeyguardViewManager mGvm = mLSState.getHtcStatusBarKeyguardViewManager();
			SecurityMode secMode = SecurityMode.Invalid;
			if (mGvm != null) {
				secMode = mGvm.getSecurityMode();
			}
			MyLog.i("scrollToLaunch:" + secMode);
			stuckInNetworkLock = (SecurityMode.NetworkLockStuck == secMode);
		}
		MyLog.i("scrollToLaunch stuckInNetworkLock:" + stuckInNetworkLock);
		if (stuckInNetworkLock) {
			MyLog.d(TAG, "stuckInNetworkLock");
			takeEmergencyCallAction();
		} else {
			stopHtcSpeakerLaucher();
			if (d == ScrollDirection.ScrollToUp) {
				if (mHtcSpeakerToDismiss) {
					mHtcSpeakerToDismiss = false;
					MyUtil.sendMessage(mUIHandler,
							WHAT_UI_HTCSPEAKER_TO_DISMISS, 120);
				} else if (showPassword) {
					mDismissingKeyguard = false;
					dismissKeyguard();
				}
			} else if (d == ScrollDirection.ScrollToLeft) {
				if (mHtcSpeakerToDismiss) {
					mHtcSpeakerToDismiss = false;
					MyUtil.sendMessage(mUIHandler,
							WHAT_UI_HTCSPEAKER_TO_LAUNCH_WIDGETHOME, 120);
				} else {
					launchWidgetHome();
				}
			} else if (d == ScrollDirection.ScrollToRight) {
				if (mHtcSpeakerToDismiss) {
					mHtcSpeakerToDismiss = false;
					MyUtil.sendMessage(mUIHandler,
							WHAT_UI_HTCSPEAKER_TO_LAUNCH_BLINKFEED, 120);
				} else {
					launchBlinkFeed();
				}
			} else if (d == ScrollDirection.ScrollToBottom) {
				launchHidi();
			}
		}
	}

	public void snapToPage(ScrollDirection d) {
		if (mLSState != null) {
			KeyguardUpdateMonitor updateMonitor = KeyguardUpdateMonitor
					.getInstance(mSysContext);
			// The bouncer is needed when the keyguard is secure and the current user cannot skip
			// it; this shortens the turn-on delay from 300 ms to 100 ms.
			boolean needsBouncer = (mLSState.isSecure() && !updateMonitor
					.getUserCanSkipBouncer(KeyguardUpdateMonitor
							.getCurrentUser()));
			HtcKeyguardViewStateManager mGvm = mLSState.getKeyguardViewStateManager();
			if (mGvm != null) {
				boolean isBypass = false;
				// Left, right and bottom force a keyguard bypass next time; up does not.
				if (d == ScrollDirection.ScrollToLeft
						|| d == ScrollDirection.ScrollToRight
						|| d == ScrollDirection.ScrollToBottom) {
					isBypass = true;
				}
				WakeLockUtil.viewModeWakeLock(mSysContext, true);
				mLSState.mByPassCtrl.forceByPassNextTime(isBypass);
				mPassKeyguardDraw = true;
				// Arms the unlock wake-up so `onKeyguardGone` or `onScreenHidden` can wake before
				// the scheduled turn-on.
				mWakeUpWhenUnlock = true;
				int animDuration = needsBouncer
						? 100 : 300;
				dismissKeyguard();
				MyUtil.sendMessage(mUIHandler, WHAT_UI_TURNON_SCREEN,
						animDuration);
				mGvm.setNextScrollDirection(d);
				// Car mode always scrolls up, so it only unlocks whatever the gesture direction.
				if (mLSState.isEnableCarMode()) {
					scrollToLaunch(ScrollDirection.ScrollToUp);
				} else {
					scrollToLaunch(d);
				}
			}
		}
	}

	/**
	 * Removing queued start and stop messages means only the latest request reaches the background
	 * handler.
	 */
	public void startQuickTipsService() {
		MyUtil.removeMessage(mBGHandler, WHAT_BG_STARTQUICKTIPS);
		MyUtil.removeMessage(mBGHandler, WHAT_BG_STOPQUICKTIPS);
		MyUtil.sendMessage(mBGHandler, WHAT_BG_STARTQUICKTIPS);
	}

	/**
	 * Marks `mHtcSpeakerToDismiss` so the next `scrollToLaunch` defers its action. It then
	 * broadcasts the stop to the current user, limited to receivers holding
	 * `APPDEFAULTPERMISSION`.
	 */
	public void stopHtcSpeakerLaucher() {
		if (mHtcSpeakerStarted && mSysContext != null) {
			MyLog.d(TAG, "stopHtcSpeakerLaucher");
			mHtcSpeakerToDismiss = true;
			mHtcSpeakerStarted = false;
			Intent stopService = new Intent(
					"com.htc.intent.action.Stop_HtcSpeakLauncher");
			UserHandle userHandle = UserHandleReflection.getUserHandle(mLockPatternUtils.getCurrentUser());
			mSysContext.sendBroadcastAsUser(stopService, userHandle,
					APPDEFAULTPERMISSION);
		}
	}

	public void takeEmergencyCallAction() {
		if (mLockPatternUtils != null && mSysContext != null) {
			TelephonyManager telephonyManager = (TelephonyManager) mSysContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If a call is off-hook it is resumed; otherwise, including when no `TelephonyManager`
			// is returned, the emergency dialer starts in a new task kept out of recents.
			if (telephonyManager != null
					&& telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				mLockPatternUtils.resumeCall();
			} else {
				Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				ContextReflection.startActivityAsUser(mSysContext, intent,
						UserHandleReflection.getUserHandle(mLockPatternUtils
								.getCurrentUser()));
			}
		}
	}
}
