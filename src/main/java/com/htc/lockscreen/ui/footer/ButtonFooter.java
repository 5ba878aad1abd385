/*
 * Runs a lock-screen footer view that holds a shortcut panel, a lock icon, a hint line, an
 * optional info panel and a fingerprint message area. Fingerprint controller state changes reach
 * onStateChange, which picks a UIState; updateUIState then cross-fades between the finger layout
 * and the normal layout, and a Handler returns to the normal layout after 3000 ms. Lock icon and
 * info panel callbacks go through updateFooterVisibility, which tracks mShowShortcut and keeps one
 * footer fade animator at a time. The no-argument init() must run after inflation to look up the
 * children and register with the drag and fingerprint controllers. cleanUp() undoes the
 * fingerprint registration and clears mInflated, so the next show() runs init() again, while
 * attach and detach add and remove the remaining listeners.
 */
package com.htc.lockscreen.ui.footer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DeviceLockCtrl;
import com.htc.lockscreen.ctrl.EasyAccessCtrl;
import com.htc.lockscreen.ctrl.FingerprintCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.drag.DragController;
import com.htc.lockscreen.drag.GestureEvent;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.KeyguardSecurityModel;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitorCallback;
import com.htc.lockscreen.ui.FakeMediaView;
import com.htc.lockscreen.ui.OperatorView;
import com.htc.lockscreen.ui.footer.sina.SinaInfoPanel;
import com.htc.lockscreen.util.KeyguardIndicationController;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.UnlockMethodCache;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperContent;
import com.htc.lockscreen.widget.lockiconview.LockIconView;

/**
 * Listens to the fingerprint controller, the info panel, the unlock method cache and the lock
 * icon, and turns their events into footer fades and layout switches.
 */
public class ButtonFooter extends Footer implements FingerprintCtrl.Callback, SinaInfoPanel.SinaInfoPanelListener, UnlockMethodCache.OnUnlockMethodChangedListener, LockIconView.LockIconListener {
	/**
	 * Log tag passed to every MyLog call in this class.
	 */
	private static final String PREFIX = "ButFooter";

	private LockIconView mLockIconView;
	private View mBottomMsg;
	private OperatorView mOperatorView;
	private Context mContext;
	private ShortcutPanel mShortcutPanel;
	private SinaInfoPanel mSinaInfoPanel;
	private DragController mDragController;
        private Context mSysContext;
    private KeyguardUpdateMonitor mUpdateMonitor;

	private KeyguardSecurityModel mSecurityModel;
	KeyguardIndicationController mKeyguardIndicationController;

	private TextView mHint;
	View mHintLayout;

	/**
	 * Taken from the singleton when the object is built; many methods still check it for null
	 * before use.
	 */
	private LSState mLSState = LSState.getInstance();
	/**
	 * Set at the end of init() and cleared in cleanUp(), so child lookup and listener registration
	 * run once per inflate and cleanup cycle.
	 */
	private boolean mInflated = false;
	private Animator mHideSinaInfoAnimator;
	private Animator mShortcutAnimator;
	private HtcKeyguardViewStateManager mViewStateManager;
	private UnlockMethodCache mUnlockMethodCache;
	/**
	 * Read in onStateChange: while true, fingerprint failures never switch the footer to the
	 * FingerPrint layout.
	 */
	boolean mBouncerShow = false;
	/**
	 * Last shown state requested of updateFooterVisibility. It is compared there to skip repeated
	 * animated requests, and it is read again when the fade animations end to decide whether to
	 * hide the info panel.
	 */
	boolean mShowShortcut = true;
	CountDownTimer mCountdownTimer = null;

	private View mFingerLayout;
	private View mNormalLayout;
	private TextView mFingerLabel;
    private ImageView mFingerIcon;

	/**
	 * The cross-fade currently running between the finger and normal layouts; it is cancelled
	 * before a new one is built.
	 */
	private AnimatorSet mFingerAnimation;
	private AnimatorSet mFingerArrowAnime = new AnimatorSet();
	private static final long TRANSIENT_FP_ERROR_TIMEOUT = 1300;
	/**
	 * Message codes for mUIHandler; updateUIState removes both before each layout change.
	 */
	private static final int WHAT_UI_FINGER_FAIL = 200;
	private static final int WHAT_UI_FINGER_TIMEOUT = 201;
	/**
	 * Length in ms of the footer fade animations and of the lock icon fade.
	 */
	private static final long FADE_DURATION = 100;

	private final long RATIO = 1;
	private final long FADE_IN = 300;
	private final long STOP = 2000;
	private final long FADE_OUT = 300;

	/**
	 * Chooses which fade updateFooterVisibility runs. None sets the alphas at once, and the two
	 * HideSinaInfoView kinds also start the info panel's scroll-down animator.
	 */
	private enum FooterAnimation {
		None,
		Shortcut,
		ShortcutLockIcon,
		HideSinaInfoView_ShowLockIcon,
		HideSinaInfoView_ShortcutLockIcon,
	};

	/**
	 * Says which of the finger layout or the normal layout is faded in.
	 */
	enum UIState {
		FingerPrint, Normal
	}

	/**
	 * Holds a Configuration orientation constant, compared in onConfigurationChanged to react only
	 * to real orientation changes.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private FakeMediaView mFakeMediaView;

	public ButtonFooter(Context context) {
		super(context);
		init(context);
	}

	public ButtonFooter(Context context, AttributeSet set) {
		super(context, set);
		init(context);
	}

	public ButtonFooter(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init(context);
	}

	/**
	 * Runs from every constructor, before any child view exists, so it only stores the contexts
	 * and fetches the update monitor singleton; the no-argument init() does the view wiring later.
	 */
	private void init(Context context) {
		mContext = context;
		mSysContext = MyUtil.getSystemContext();
		mUpdateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
	}

	/**
	 * Only a switch to portrait does work: it cancels any drag, rebuilds the shortcut layout and
	 * resets the footer; a switch to landscape only updates mOrientation in the caller.
	 */
	private void handleConfigurationChanged(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mDragController != null) {
				mDragController.cancelDragging();
			}

			if (mShortcutPanel != null) {
				mShortcutPanel.forceRecreateShortcutLayout();
			}

			resetViewStatus("Configuration");
		}
	}

	/**
	 * Starts as Normal. A delayed return to Normal leaves it at FingerPrint until the handler
	 * message arrives.
	 */
	private UIState mUIState = UIState.Normal;

	private boolean isSinaInfoViewShowing() {
		return mSinaInfoPanel != null ? mSinaInfoPanel.isSinaInfoViewShowing() : false;
	}

	/**
	 * Formats a string resource with one integer argument; the device-lock countdown passes the
	 * seconds left this way.
	 */
	private void setFingerUnlockHint(int resId, int unlockId) {
		if (mContext != null) {
			Resources res = mContext.getResources();
			String hint = res != null ? res.getString(resId, unlockId) : null;

			setFingerUnlockHint(hint);
		}
	}

	private void setFingerUnlockHint(int resId) {
		if (mContext != null) {
			Resources res = mContext.getResources();
			String hint = (res != null) ? res.getString(resId) : null;

			setFingerUnlockHint(hint);
		}
	}

	private void setFingerUnlockHint(String hint) {
		if (mFingerLabel != null) {
			// A null hint becomes an empty string, so passing null clears the label, as
			// mHideTransientIndicationRunnable does.
			hint = hint != null ? hint : "";
			mFingerLabel.setText(hint);
		}
	}

	/**
	 * Switches the given view to a software layer; a null view is ignored.
	 */
	private void setSoftlayer(View view) {
        if (view != null) {
        	view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}

	/**
	 * Fades v1 in and v2 out together over 300 ms. A running cross-fade is cancelled first so two
	 * sets do not fight over the same views' alpha, and the start delay is applied only when
	 * positive.
	 */
	private void playTransferAnimation(final View v1, final View v2, long delay) {
		long duration = 300;

		if(mFingerAnimation != null && mFingerAnimation.isRunning()) {
			mFingerAnimation.cancel();
		}

		ObjectAnimator animator1 = ObjectAnimator.ofFloat(v1, "Alpha", 0f, 1f);
		animator1.setDuration(duration);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(v2, "Alpha", 1f, 0f);
		animator2.setDuration(duration);

                mFingerAnimation = new AnimatorSet();
                mFingerAnimation.playTogether(animator2, animator1);

        if(delay > 0) mFingerAnimation.setStartDelay(delay);

        mFingerAnimation.start();
    }

	/**
	 * Switches the footer between layouts. A NONE state forces Normal and an immediate switch, and
	 * nothing changes unless the requested UIState differs from mUIState. Going to FingerPrint
	 * fades the finger layout in at once and posts a 3000 ms timeout. Going to Normal is immediate
	 * only when asked; otherwise a WHAT_UI_FINGER_FAIL message is posted for 3000 ms later. For
	 * example, a FAIL shows the finger layout, and a following non-failure state keeps it up for
	 * three more seconds.
	 */
	final void updateUIState(UIState uiState, FingerprintCtrl.State state, boolean immediate) {
		if(state == FingerprintCtrl.State.NONE) {
			uiState = UIState.Normal;
			immediate = true;
		}

		if(mUIState != uiState) {
			MyLog.d(PREFIX, "updUIState uiState:" + uiState + " state:" + state + " immediate:" + immediate);
			// Pending messages are removed so an earlier timer cannot flip the layout after this
			// change.
			MyUtil.removeMessage(this.mUIHandler, WHAT_UI_FINGER_FAIL);
			MyUtil.removeMessage(this.mUIHandler, WHAT_UI_FINGER_TIMEOUT);

			if(uiState == UIState.FingerPrint) {
				playTransferAnimation(mFingerLayout, mNormalLayout, 0);

				mUIState = uiState;
				// If no other state arrives, the timeout returns to Normal through the NONE path
				// 3000 ms later.
				MyUtil.sendMessage(mUIHandler, WHAT_UI_FINGER_TIMEOUT, 3000);

				// An info panel that is intercepting touches gets a full reset; one that is merely
				// showing is scrolled down while the shortcuts and lock icon fade back in.
				boolean needToClearSinaInfo = mSinaInfoPanel != null ? mSinaInfoPanel.needToInterceptTouchEvent() : false;


				if(needToClearSinaInfo) {
					resetViewStatus("FingerPrint");
				} else if (isSinaInfoViewShowing()) {
					updateFooterVisibility(true, FooterAnimation.HideSinaInfoView_ShortcutLockIcon);
				}
			} else {
				if(immediate) {
					playTransferAnimation(mNormalLayout, mFingerLayout, 0);
					mUIState = uiState;
				} else {
					// mUIState stays FingerPrint here, so each further non-immediate call during
					// the wait removes and re-posts the message, restarting the three seconds.
					MyUtil.sendMessage(mUIHandler, WHAT_UI_FINGER_FAIL, 3000);
				}

			}
		}

        // The label is refreshed on every FingerPrint call, even when the layout did not change,
        // so each new failure shows the controller's latest error message.
        if(mFingerLabel != null) {
        	if(uiState == UIState.FingerPrint) {
        		setFingerUnlockHint(mLSState.mFingerprintCtrl.getErrorMessage());
        	}
        }
    }

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the footer. It carries out the delayed returns to the normal layout.
	 */
	private class UIHandler extends Handler {
		public UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case WHAT_UI_FINGER_FAIL:
							// The VERIFY_WAIT state with immediate = true performs the cross-fade at
							// once and stays clear of the NONE path.
							updateUIState(UIState.Normal, FingerprintCtrl.State.VERIFY_WAIT, true);
						break;
					// NONE makes updateUIState force Normal and switch at once.
					case WHAT_UI_FINGER_TIMEOUT:
							updateUIState(UIState.Normal, FingerprintCtrl.State.NONE, true);
						break;
					default:
						break;
				}
			}
		}
	}

	private UIHandler mUIHandler = new UIHandler();

	/**
	 * Returns the footer to the normal layout at once through the same VERIFY_WAIT path as
	 * WHAT_UI_FINGER_FAIL.
	 */
	private final Runnable mTransientFpErrorClearRunnable = new Runnable() {
		public void run() {
			updateUIState(UIState.Normal, FingerprintCtrl.State.VERIFY_WAIT, true);
		}
	};

	/**
	 * Clears the fingerprint label through the null-to-empty rule of setFingerUnlockHint.
	 */
	private final Runnable mHideTransientIndicationRunnable = new Runnable() {
		public void run() {
			setFingerUnlockHint((String) null);
		}
	};

	/**
	 * Releases the shortcut panel and the fingerprint callback, then clears mInflated so a later
	 * show() redoes the no-argument init() before the superclass cleanup runs.
	 */
	@Override
	public void cleanUp() {
		if (mShortcutPanel != null) {
			mShortcutPanel.cleanUp();
		}
		if(mLSState != null){
			mLSState.mFingerprintCtrl.unregisterCallback(this);
		}
		mInflated = false;
		super.cleanUp();
	}

	/**
	 * Every event goes to the drag controller before normal dispatch, so drag tracking sees events
	 * that a child later consumes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(mDragController != null) {
			mDragController.handleTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}

	public void dispatchTouchToLockIcon(MotionEvent event) {
		if (mLockIconView != null) {
			mLockIconView.dispatchTouchToLockIcon(event);
		}
	}

	/**
	 * The hint animation now built or running, or null when none. The arrow animation's end
	 * listener and onShowTextHint set it back to null.
	 */
	Animator mHintAnimator;

	public Animator getHintAnimator() {
		return mHintAnimator;
	}

	public ShortcutPanel getShortcutPanel() {
		return mShortcutPanel;
	}

	/**
	 * super.init() always runs, but the rest runs only while mInflated is false. It finds the
	 * children, hooks the lock icon and info panel listeners, takes the drag controller from the
	 * view state manager and registers for fingerprint callbacks. The view state manager must be
	 * available by then, since it is used without a check.
	 */
	@Override
	public void init() {
		super.init();
		if (mInflated) {
			return;
		}

		if (mLSState != null) {
			mViewStateManager = mLSState.getKeyguardViewStateManager();
		}

		mShortcutPanel = (ShortcutPanel) findViewById(R.id.shortcut_panel);
		mLockIconView = (LockIconView)findViewById(R.id.lockiconview);

		mBottomMsg = findViewById(R.id.bottom_msg);
		mOperatorView = (OperatorView) findViewById(R.id.operator_name);
		mHint = (TextView) findViewById(R.id.bottom_hint);
		mHintLayout = findViewById(R.id.hint_layout);

		mFingerLayout = findViewById(R.id.finger_layout);
		mNormalLayout = findViewById(R.id.normal_layout);
		mFingerLabel = (TextView) findViewById(R.id.finger_message);
	    mFingerIcon = (ImageView) findViewById(R.id.finger_icon);
		maybeSetFingerprintTextSize();
		// The info panel lookup and cast sit in a try block, so a failure is logged and init
		// continues without the panel listener.
		try{
			mSinaInfoPanel = (SinaInfoPanel)findViewById(R.id.sina_wp_info_panel);

			if(mSinaInfoPanel != null){
				mSinaInfoPanel.setSinaInfoPanelListener(this);
			}
			MyLog.i(PREFIX,"init: " + mSinaInfoPanel);
		}catch(Exception e){
			MyLog.w(PREFIX,"init e: " + e);
		}

		if(mLockIconView != null) {
			mLockIconView.setLockIconListener(this);
			updateArrowEnable();
		}

		// Turning off motion event splitting keeps a multi-touch gesture with a single child.
		initDragLayout();

        // The controller from the view state manager replaces any one passed to setup(), and this
        // footer becomes its drag layer.
        mDragController = mViewStateManager.getDragController();
		if(mDragController != null) {
			mDragController.setDragLayer(this);
		}
		if (mLSState != null) {
			mLSState.mFingerprintCtrl.registerCallback(this);
		}

		mInflated = true;
	}

	private void initDragLayout() {
		setMotionEventSplittingEnabled(false);
	}

	/**
	 * True while the info panel is intercepting touches or the drag controller reports a drag.
	 */
	public boolean isDragging() {
		boolean hasDragByOther = mSinaInfoPanel != null ? mSinaInfoPanel.needToInterceptTouchEvent() : false;
		boolean isDragging = mDragController != null ? mDragController.isDragging() : false;

		return  hasDragByOther || isDragging;
	}
	/**
	 * Treated as visible when there is no LSState.
	 */
	private boolean isShortcutVisible() {
		return mLSState != null ? mLSState.isShortcutVisible() : true;
	}

	/**
 	 * Returns false while out of box, in devicelock mode, in emergency mode
 	 * or while the network lock is stuck.
 	 */
	private boolean isShowAllDirectArrow() {
		final LSState state = LSState.getInstance();
		if (state != null) {
			final boolean isout_of_oobe = state.isOOBEDone();
			final boolean isNetworkLockStuck = state.getCurrentSecurityMode() == KeyguardSecurityModel.SecurityMode.NetworkLockStuck;
			final boolean isdevicelock = state.isDevicelock();
			final boolean inEmergencyMode = state.isEmergencyMode();

			MyLog.i(PREFIX,"isShowAllDirectArrow: true isoobedone: " + isout_of_oobe + " isdevicelock: " + isdevicelock + " inEmergencyMode: " + inEmergencyMode);
			// All four checks must pass. For example, a finished setup with no device lock and no
			// emergency mode still gives false if the security mode is NetworkLockStuck.
			return !(isout_of_oobe == false|| isdevicelock == true || inEmergencyMode == true|| isNetworkLockStuck == true);
		} else {
			return true;
		}
	}

	public boolean isUnlock() {
		return mLockIconView != null ? mLockIconView.isUnlock() : false;
	}

	/**
	 * An accessibility click on the sphere hides the shortcuts and lock icon, and a click on the
	 * info view shows them, both through the ShortcutLockIcon fade.
	 */
	@Override
	public void onAccessibilityClick(SinaInfoPanel.DragView view) {
		if (view == SinaInfoPanel.DragView.SINAINFOSPHERE) {
			updateFooterVisibility(false, FooterAnimation.ShortcutLockIcon);
		} else if (view == SinaInfoPanel.DragView.SINAINFOVIEW) {
			updateFooterVisibility(true, FooterAnimation.ShortcutLockIcon);
		}
	}

	/**
	 * The registrations here are undone in onDetachedFromWindow. The orientation is read from the
	 * system context so the first configuration change compares against the real current
	 * orientation. FakeMediaView is created once per footer and only when a view state manager is
	 * available.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mUpdateMonitor != null) {
			mUpdateMonitor.registerCallback(mShortcutUpdateCallback);
		}
		DeviceLockCtrl deviceLockCtrl = getDeviceLockCtrl();
		if(deviceLockCtrl != null){
			deviceLockCtrl.registerCallback(mDevicelockCtrlCallback);
		}
		if (mUnlockMethodCache != null) {
			mUnlockMethodCache.addListener(this);
			updateLockIcon();
		}

        // The field holds a Configuration orientation, which is what onConfigurationChanged
        // compares it with (Display.getRotation() would give a Surface.ROTATION_* value).
        if (mSysContext != null) {
            Configuration config = mSysContext.getResources().getConfiguration();
            mOrientation = config != null ? config.orientation : Configuration.ORIENTATION_PORTRAIT;
        }

		if(mFakeMediaView == null) {
            HtcKeyguardViewStateManager keyguardViewStateManager = null;
            if(mLSState != null) {
		        keyguardViewStateManager = mLSState.getKeyguardViewStateManager();
            }
			if(keyguardViewStateManager != null) {
				mFakeMediaView = new FakeMediaView(mSysContext,getRootView(),keyguardViewStateManager);
			}
		}
	}

	/**
	 * The blur flag is not used; any mode change resets the footer and refreshes the shortcut
	 * sphere.
	 */
	public void onBFContainerModeChanged(boolean isInBluring) {
		resetViewStatus("BFModeChange");
		updateShortcutSphereVisibility();
	}
	/**
	 * Starting to drag the info sphere hides the shortcuts and lock icon; a drag of the info view
	 * itself changes nothing here.
	 */
	@Override
	public void onBeginDrag(SinaInfoPanel.DragView view) {
		if (view == SinaInfoPanel.DragView.SINAINFOSPHERE) {
			updateFooterVisibility(false, FooterAnimation.ShortcutLockIcon);
		}
	}

	@Override
	public void onBeginDrag(LockIconView view) {}

	/**
	 * Only a change of orientation acts. For example, with mOrientation at portrait, a landscape
	 * config stores landscape and requests layout; going back to portrait also cancels the drag,
	 * rebuilds the shortcuts and resets the footer.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig != null && newConfig.orientation != mOrientation) {
			mOrientation = newConfig.orientation;
			handleConfigurationChanged(mOrientation);
			requestLayout();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mUpdateMonitor != null) {
			mUpdateMonitor.removeCallback(mShortcutUpdateCallback);
		}
		DeviceLockCtrl deviceLockCtrl = getDeviceLockCtrl();
		if(deviceLockCtrl != null){
			deviceLockCtrl.removeCallback(mDevicelockCtrlCallback);
		}
		if (mUnlockMethodCache != null) {
			mUnlockMethodCache.removeListener(this);
		}
	}

	/**
	 * The footer is shown again when the info view is dropped inside its area or the sphere is
	 * dropped outside it; the other two cases leave the footer as it is.
	 */
	@Override
	public void onEndDrag(SinaInfoPanel.DragView view, boolean isInSinaInfoViewArea) {
		if ((view == SinaInfoPanel.DragView.SINAINFOVIEW && isInSinaInfoViewArea) || (view == SinaInfoPanel.DragView.SINAINFOSPHERE && !isInSinaInfoViewArea)) {
			updateFooterVisibility(true, FooterAnimation.ShortcutLockIcon);
		}
	}

	/**
	 * For any direction other than UNLOCK_NONE, the lock icon hides for 1000 ms and the next
	 * scroll direction is stored before launching. Left and right map to their scroll directions
	 * and count the unlock type. Up stores ScrollToDefault and launches upward with the vibrate
	 * flag.
	 */
	@Override
	public void onEndDrag(LockIconView view, int direction, boolean needVibrator) {
		if(mViewStateManager != null && mLSState != null) {
			if(direction != LockIconView.UNLOCK_NONE) {
				view.hideWhile(1000);

				EasyAccessCtrl.ScrollDirection scrollDirectionForNextView = EasyAccessCtrl.ScrollDirection.ScrollToDefault;
				if(direction == LockIconView.UNLOCK_LEFT) {
					scrollDirectionForNextView = EasyAccessCtrl.ScrollDirection.ScrollToLeft;
				} else if(direction == LockIconView.UNLOCK_RIGHT) {
					scrollDirectionForNextView = EasyAccessCtrl.ScrollDirection.ScrollToRight;
				}

				mViewStateManager.setNextScrollDirection(scrollDirectionForNextView);

				if(direction == LockIconView.UNLOCK_UP) {
					mLSState.mEasyAccessCtrl.scrollToLaunch(EasyAccessCtrl.ScrollDirection.ScrollToUp, needVibrator);
				} else if(direction == LockIconView.UNLOCK_LEFT) {
					MyUtil.addUnlockCountByType("Swipe_Left");
					mLSState.mEasyAccessCtrl.scrollToLaunch(EasyAccessCtrl.ScrollDirection.ScrollToLeft);
				} else if(direction == LockIconView.UNLOCK_RIGHT) {
					MyUtil.addUnlockCountByType("Swipe_Right");
					mLSState.mEasyAccessCtrl.scrollToLaunch(EasyAccessCtrl.ScrollDirection.ScrollToRight);
				}
			}
		}
	}

	/**
	 * Requires the lock icon child to exist, since it is used without a check. The unlock method
	 * cache singleton is registered here and handed to the lock icon before the icon is refreshed.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mUnlockMethodCache = UnlockMethodCache.getInstance(mContext);
		mUnlockMethodCache.addListener(this);
		mLockIconView.getLockIcon().setUnlockMethodCache(mUnlockMethodCache);
		updateLockIcon();
	}

	/**
	 * The bundle is passed on, but handleTouchDownEvent does not read it.
	 */
	public void onGestureChanged(View view, GestureEvent event, Bundle bundle) {
		if (event == null)
			return;

		// Only ACTION_TOUCH_DOWN is handled. It starts the hint for a touched ShortcutSphere.
		switch (event.action) {
			case GestureEvent.ACTION_TOUCH_DOWN:
				handleTouchDownEvent(view, bundle);
				break;

			default:
				break;
		}
	}

	/**
	 * While the screen is not started or hidden, or a BF animation runs, every touch is taken from
	 * the children. Otherwise the drag controller may claim the event first, and only then does
	 * the default ViewGroup check run.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = false;

		if ((mLSState != null && mLSState.isScreenStartAndNotHidden() == false) || mLSState.isBFAnimating()) {
			intercepted = true;
		} else {
			if(mDragController != null) {
				intercepted = mDragController.onInterceptTouchEvent(event);
			}

			if(intercepted == false) {
				intercepted = super.onInterceptTouchEvent(event);
			}
		}

		return intercepted;
	}

	/**
	 * A double tap on the lock icon asks the easy-access controller to put the device to sleep.
	 */
	@Override
	public void onLockIconDoubleClick(LockIconView view) {
		if (mLSState != null) {
			mLSState.mEasyAccessCtrl.doubleTapToSleep();
		}
	}

    @Override
    public void onMethodSecureChanged(boolean methodSecure) {
        updateLockIcon();
    }
	/**
	 * A music cover visibility change resets the footer and refreshes the shortcut sphere.
	 */
	public void onMusicCoverVisibilityChanged() {
		resetViewStatus("Music");
		updateShortcutSphereVisibility();
	}
	/**
	 * Called through mShortcutUpdateCallback. It reloads the shortcut infos before applying the
	 * panel and info panel visibility.
	 */
	public void onShortcutUpdate() {
		if (mShortcutPanel != null) {
			mShortcutPanel.updateShortcutInfos();
		}
		updateShortcutPanelVisibility();
		updateSinaInfoPanelVisibility();
	}

	/**
	 * Registered on attach and removed on detach.
	 */
	private DeviceLockCtrl.DeviceLockCtrlCallBack mDevicelockCtrlCallback = new DeviceLockCtrl.DeviceLockCtrlCallBack() {
		public void onDeviceLockPretimeChanged(int aTime) {}

		// The new device-lock state is written into the unlock method cache before the icon is
		// refreshed, so the icon reads the current state.
		public void onDeviceLockUpdate(boolean aIsActivated, CharSequence aMessage) {
				if(mUnlockMethodCache != null) {
	                 mUnlockMethodCache.setDeviceLock(aIsActivated);
				}
				updateLockIcon();
		}

		// The first call starts a once-per-second countdown over aEndTime ms that shows the
		// remaining seconds, for example 5400 ms shows 5. A call while it is running only cancels
		// the timer. The field is cleared after that, so the next call starts a new timer.
		public void onDeviceLockCountDownTime(long aStartTime, long aEndTime, long aMessageCnt) {
			if(mCountdownTimer == null) {
				mCountdownTimer = new CountDownTimer(aEndTime, 1000) {
					public void onTick(long millisUntilFinished){
					MyLog.d(PREFIX, "Left millisUntilFinished:" + millisUntilFinished);
									setFingerUnlockHint(R.string.Devicelock_left_tryagain_notify, (int) (millisUntilFinished / 1000));
				}

				public void onFinish(){
					// The field is cleared on a natural finish, which lets the next call
					// start a new timer.
					mCountdownTimer = null;
				}
				}.start();
			} else {
				mCountdownTimer.cancel();
				mCountdownTimer = null;
			}
		}

		public void onDeviceLockReset(){
		}
	};

	/**
	 * The footer resets only when the enable flag really changes. The panel itself is told on
	 * every call, so play-style (autoPlay) changes still reach it.
	 */
	public void onSinaSettingsChanged(boolean enableSinaWp, boolean autoPlay) {
		if (mEnableSinaWp != enableSinaWp) {
			mEnableSinaWp = enableSinaWp;
			resetViewStatus("SinaSettingChange");
		}
		if (mSinaInfoPanel != null) {
			mSinaInfoPanel.onSinaSettingsChanged(enableSinaWp , autoPlay);
		}
		// The shortcut sphere is refreshed on every call, whether or not the enable flag changed.
		updateShortcutSphereVisibility();
	}

	public void onSinaWallpaperChanged(SinaWallpaperContent content) {
		if (mSinaInfoPanel != null) {
			mSinaInfoPanel.onSinaWallpaperChanged(content);
		}
	}

	/**
	 * FingerPrint is chosen only when the bouncer is not showing, the state is FAIL or
	 * CAPTURE_FAIL, and the update monitor allows fingerprint unlock. If the controller's unlock
	 * cache flag is set, the lock icon hint is shown instead and the layout is forced to Normal at
	 * once. Any other state goes in with immediate false, so after a failure the normal layout
	 * returns only after the 3000 ms delay.
	 */
	@Override
	public void onStateChange(FingerprintCtrl fingerprintCtrl, final FingerprintCtrl.State state) {
		final boolean showLockIconHint = fingerprintCtrl.isUnLockCache();
		UIState uiState = UIState.Normal;
		if(!mBouncerShow) {
			if(state == FingerprintCtrl.State.FAIL || state == FingerprintCtrl.State.CAPTURE_FAIL) {
				if(mUpdateMonitor != null && mUpdateMonitor.isUnlockingWithFingerprintAllowed()) {
					uiState = UIState.FingerPrint;
				}
			}
		}

		if(uiState == UIState.FingerPrint && showLockIconHint) {
			showLockIconHint();
			updateUIState(UIState.Normal, state, true);
		} else {
			updateUIState(uiState, state, false);
		}
	}

	/**
	 * The bottom inset becomes the bottom margin only when the HTC navigation bar wrap is shown;
	 * for example, an inset of 144 gives a margin of 144. The layout params must be FrameLayout
	 * params for the cast to succeed.
	 */
	private void adjustPosition() {
		int bottomMargin = mMarginButtom;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

		if (lp != null) {
			if(MyUtil.showHtcNavigationBarWrap(mContext)) {
				lp.bottomMargin = bottomMargin;
				setLayoutParams(lp);
			}
		}
	}

	/**
	 * Bottom inset from setInsets; it stays 0 until insets arrive.
	 */
	private int mMarginButtom = 0;
	private boolean footerShowing() {
		return isShowing();
	}

	/**
	 * Resets the info panel, reapplies its visibility, then runs a None update with show true.
	 * That update skips the early return, cancels running fades and sets every footer alpha to 1
	 * at once.
	 */
	public void resetViewStatus(String reason) {
		MyLog.i(PREFIX,"resetVS: " + reason);

		if (mSinaInfoPanel != null) {
			mSinaInfoPanel.resetViewStatus();
		}


		updateSinaInfoPanelVisibility();
		updateFooterVisibility(true, FooterAnimation.None);
	}
	/**
	 * A null Rect keeps the previous margin but still reapplies the position.
	 */
	public void setInsets(Rect insets) {
		if (insets != null) {
			mMarginButtom = insets.bottom;
		}
		adjustPosition();
	}
	public void setKeyguardIndicationController(KeyguardIndicationController kic) {
		mKeyguardIndicationController = kic;
	}
	public void setSecurityModel(KeyguardSecurityModel keyguardSecurityModel) {
		this.mSecurityModel = keyguardSecurityModel;
	}

	/**
	 * Each time the footer becomes VISIBLE, the shortcut sphere visibility is refreshed.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			updateShortcutSphereVisibility();
		}
	}
	/**
	 * A later init() overwrites this with the view state manager's controller.
	 */
	public void setup(DragController dragController) {
		mDragController = dragController;
	}
    public void show() {
		if (mInflated == false) {
			init();
		}
	}
	public void showLockIconHint() {
		if(mLockIconView != null) {
			mLockIconView.showHint();
		}
	}

	/**
	 * An animator is built only when none exists, so a pending or running one keeps its original
	 * text. While charging, the arrow animation is wrapped by the charging fade.
	 * mKeyguardIndicationController must be set first. getArrowAnimation returns null when the
	 * hint layout or operator view is missing, and then nothing starts.
	 */
	private void startHintAnimation(String hint) {
		if (mHintAnimator == null) {
			boolean charging = mKeyguardIndicationController.isPowerPluggedIn();
			if (charging) {
				mHintAnimator = getChargingAnimation(getArrowAnimation(hint));
			} else {
				mHintAnimator = getArrowAnimation(hint);
			}
		}
		if(mHintAnimator != null && mHintAnimator.isStarted() == false) {
			mHintAnimator.start();
		}
	}
	/**
	 * The right and left arrows are turned off every time the lock icon view is present.
	 */
	private void updateArrowEnable() {
		if(mLockIconView != null) {
			// The right and left arrows are always turned off here.
			mLockIconView.setArrowEnable(LockIconView.ARROW_RIGHT_INDEX, false);
			mLockIconView.setArrowEnable(LockIconView.ARROW_LEFT_INDEX, false);
			updateArrowIcon();
		}
	}
	private void updateArrowIcon() {
		if (mLockIconView == null) {
        }
	}
	/**
	 * Requires mLockIconView to be non-null.
	 */
	final void updateLockIcon() {
		mLockIconView.getLockIcon().updateLockIcon();
	}
	public void updateLockIconEnable() {
		MyLog.d(PREFIX, "updateLockIconEnable");
		updateArrowEnable();
	}
	public void updateShortcutInfos() {
		if (mShortcutPanel != null) {
			mShortcutPanel.updateShortcutInfos();
		}
	}
	/**
	 * INVISIBLE keeps the panel's layout space, unlike GONE.
	 */
	private void updateShortcutPanelVisibility() {
		int visibility = isShortcutVisible() ? View.VISIBLE : View.INVISIBLE;

		if (mShortcutPanel != null) {
			mShortcutPanel.setVisibility(visibility);
		}
	}
	final void updateShortcutSphereVisibility() {
		if (mShortcutPanel != null) {
			mShortcutPanel.updateShortcutSphereVisibility();
		}
	}
	private void updateSinaInfoPanelVisibility() {
		int visibility = isSinaInfoVisiable() ? View.VISIBLE : View.INVISIBLE;

		updateSinaInfoPanelVisibility(visibility);
	}
	/**
	 * A VISIBLE request becomes INVISIBLE when LSState says the info is not visible, and
	 * setVisibility runs only on a real change. For example, asking for VISIBLE while
	 * isSinaInfoVisiable() is false sets INVISIBLE, or does nothing if the panel is already
	 * INVISIBLE.
	 */
	final void updateSinaInfoPanelVisibility(int visibility) {
		if (mSinaInfoPanel != null) {
			if (isSinaInfoVisiable() == false && visibility == View.VISIBLE) {
				visibility = View.INVISIBLE;
			}

			if (mSinaInfoPanel.getVisibility() != visibility) {
				MyLog.i(PREFIX,"updSinaPanelVis: " + visibility);
				mSinaInfoPanel.setVisibility(visibility);
			}
		}
	}
	public void updateUI() {
		updateArrowEnable();
		updateShortcutPanelVisibility();
	}
	/**
	 * The mode argument is not read.
	 */
	public void updateUIMode(int mode){
		updateArrowIcon();
	}
	/**
	 * Fades the hint layout in over 300 ms, holds it for 2000 ms through the second animator's
	 * start delay, then fades it out over 300 ms, 2600 ms in all. The start listener sets the text
	 * and shows the layout; the end listener clears mHintAnimator and hides the layout. Returns
	 * null when the hint layout or operator view is missing.
	 */
	private Animator getArrowAnimation(final String hintText) {
		AnimatorSet animatorSet = null;

		if (mHintLayout != null && (mOperatorView != null)) {
			final long duration = 300;
			final long stop = 2000;

			ObjectAnimator forwardAlpha = ObjectAnimator.ofFloat(mHintLayout, "Alpha", 0f, 1f);
			forwardAlpha.setDuration(duration);

			ObjectAnimator backwardAlpha = ObjectAnimator.ofFloat(mHintLayout, "Alpha", 1f, 0f);
			backwardAlpha.setStartDelay(stop);
			backwardAlpha.setDuration(duration);

			animatorSet = new AnimatorSet();

			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					mHintAnimator = null;
					if (mHintLayout != null) {
						mHintLayout.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationStart(Animator animation) {
					if (mHintLayout != null) {
						mHintLayout.setVisibility(View.VISIBLE);
					}
					mHint.setText(hintText);
				}});

			animatorSet.playSequentially(forwardAlpha, backwardAlpha);
		}

		return animatorSet;
	}
	/**
	 * Fades the hint layout from 1 to 0 over 300 ms, runs the delegate, then fades it back from 0
	 * to 1 over 300 ms.
	 */
	private Animator getChargingAnimation(Animator delegate) {
		AnimatorSet animatorSet = new AnimatorSet();

		final long duration = 300;

		ObjectAnimator forwardAlpha = ObjectAnimator.ofFloat(mHintLayout, "Alpha", 1f, 0f);
		forwardAlpha.setDuration(duration);
		ObjectAnimator backwardAlpha = ObjectAnimator.ofFloat(mHintLayout, "Alpha", 0f, 1f);
		backwardAlpha.setDuration(duration);

		animatorSet.playSequentially(forwardAlpha, delegate, backwardAlpha);

		return animatorSet;
	}
        private DeviceLockCtrl getDeviceLockCtrl(){
            return LSState.getInstance().mDeviceLockCtrl;
        }
	/**
	 * The lock icon goes from 0.5 to 1 while the info panel goes from 0.5 to 0, both over
	 * FADE_DURATION. When it ends, the panel is set INVISIBLE if LSState still marks the info
	 * visible.
	 */
	private Animator getHideSinaInfoShowLockIconAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();

		final long duration = FADE_DURATION;

		ObjectAnimator lockIconForwardAlpha = ObjectAnimator.ofFloat(mLockIconView, "Alpha", 0.5f, 1f);
		lockIconForwardAlpha.setDuration(duration);
		lockIconForwardAlpha.setInterpolator(new AccelerateInterpolator());

		if(mSinaInfoPanel != null) {
			ObjectAnimator sinaInfoBackwardAlpha = ObjectAnimator.ofFloat(mSinaInfoPanel, "Alpha", 0.5f, 0f);
			sinaInfoBackwardAlpha.setDuration(duration);
			sinaInfoBackwardAlpha.setInterpolator(new AccelerateInterpolator());
			animatorSet.playTogether(lockIconForwardAlpha, sinaInfoBackwardAlpha);
		} else {
			animatorSet.playTogether(lockIconForwardAlpha);
		}

		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(isSinaInfoVisiable()) {
					updateSinaInfoPanelVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationStart(Animator animation) {}});

		return animatorSet;
	}
	/**
	 * A null animation does nothing. The two HideSinaInfoView kinds first start the info panel
	 * scroll-down, then all kinds except repeats store show in mShowShortcut, cancel the previous
	 * footer fade and start the chosen one.
	 */
	private void updateFooterVisibility(boolean show, FooterAnimation animation){

		if (animation == null) {
			return;
		}

		if (animation == FooterAnimation.HideSinaInfoView_ShowLockIcon
				|| animation == FooterAnimation.HideSinaInfoView_ShortcutLockIcon) {
			// The scroll-down is rebuilt and started only when none exists or the previous one has
			// finished, so a running scroll-down is not restarted.
			final boolean isAnimationNotTriggered = mHideSinaInfoAnimator == null;
			final boolean isAnimationNotRunning = mHideSinaInfoAnimator != null && mHideSinaInfoAnimator.isRunning() == false;
			if (isAnimationNotTriggered || isAnimationNotRunning) {
				mHideSinaInfoAnimator = getScrollDownSinaInfoAnimation();
				if (mHideSinaInfoAnimator != null) {
					mHideSinaInfoAnimator.start();
				}
			}
		}

		// Shortcut and ShortcutLockIcon requests that repeat the current state are skipped; None
		// and the HideSinaInfoView kinds always go on. For example, with mShowShortcut true,
		// (true, Shortcut) returns here, but (true, None) continues.
		if (mShowShortcut == show
				&& animation != FooterAnimation.None
				&& animation != FooterAnimation.HideSinaInfoView_ShowLockIcon
				&& animation != FooterAnimation.HideSinaInfoView_ShortcutLockIcon) {
			return;
		} else {

			MyLog.i(PREFIX,"updFooterVis: " + show + ", " + animation);
		}

		mShowShortcut = show;

		// Only one footer fade runs at a time; the previous one stops wherever it is.
		if (mShortcutAnimator != null) {
			mShortcutAnimator.cancel();
			mShortcutAnimator = null;
		}

		// None also cancels the scroll-down and sets the five views' alpha directly, 1 when
		// showing and 0 when hiding.
		if (animation == FooterAnimation.None) {
			if (mHideSinaInfoAnimator != null) {
				mHideSinaInfoAnimator.cancel();
				mHideSinaInfoAnimator = null;
			}

			final float alpha = show ? 1.0f : 0.0f;

			if (mHintLayout != null) {
				mHintLayout.setAlpha(alpha);
			}
			if(mShortcutPanel != null) {
				mShortcutPanel.setAlpha(alpha);
			}

			if(mBottomMsg != null) {
				mBottomMsg.setAlpha(alpha);
			}

			if(mLockIconView != null) {
				mLockIconView.setAlpha(alpha);
			}

			if(mSinaInfoPanel != null) {
				mSinaInfoPanel.setAlpha(alpha);
			}
		} else if (animation == FooterAnimation.Shortcut) {
			// This fade does not touch the lock icon, so its alpha is restored to 1 here when
			// showing.
			if(mShowShortcut && mLockIconView != null && mLockIconView.getAlpha() != 1.0f) {
				mLockIconView.setAlpha(1.0f);
			}
			mShortcutAnimator = getShortcutFadeAnimation(show);
		} else if (animation == FooterAnimation.ShortcutLockIcon
				|| animation == FooterAnimation.HideSinaInfoView_ShortcutLockIcon) {
			mShortcutAnimator = getShortcutLockIconFadeAnimation(show);
		} else if (animation == FooterAnimation.HideSinaInfoView_ShowLockIcon) {
			mShortcutAnimator = getHideSinaInfoShowLockIconAnimation();
		}

		if (mShortcutAnimator != null) {
			mShortcutAnimator.start();
		}
	}
	/**
	 * Null when there is no info panel, in which case no scroll-down starts.
	 */
	private Animator getScrollDownSinaInfoAnimation() {
		return mSinaInfoPanel != null ? mSinaInfoPanel.getSinaInfoViewScrollDownAnimation() : null;
	}
	/**
	 * Fades the hint layout, shortcut panel and bottom message from 0.5 to the target over
	 * FADE_DURATION, and the info panel too when present. mShowShortcut was already set to show by
	 * the caller, so showing makes the panel visible before its fade. The end listener reads
	 * mShowShortcut at end time and hides the panel if the footer is hidden by then.
	 */
	private Animator getShortcutFadeAnimation(final boolean show) {
		Animator animator = null;

                final float alpha = show ? 1.0f : 0.0f;
                final long duration = FADE_DURATION;

                ObjectAnimator shortcutHintAlpha = ObjectAnimator.ofFloat(mHintLayout, "Alpha", 0.5f, alpha);
                shortcutHintAlpha.setDuration(duration);
                shortcutHintAlpha.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator shortcutPanelAlpha = ObjectAnimator.ofFloat(mShortcutPanel, "Alpha", 0.5f, alpha);
                shortcutPanelAlpha.setDuration(duration);
                shortcutPanelAlpha.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator bottomMsgAlpha = ObjectAnimator.ofFloat(mBottomMsg, "Alpha", 0.5f, alpha);
                bottomMsgAlpha.setDuration(duration);
                bottomMsgAlpha.setInterpolator(new AccelerateInterpolator());

                animator = new AnimatorSet();

                if(mSinaInfoPanel != null) {
                    if (mShowShortcut) {
                        updateSinaInfoPanelVisibility(View.VISIBLE);
                    }
                    ObjectAnimator sinaInfoPanelalpha = ObjectAnimator.ofFloat(mSinaInfoPanel, "Alpha", 0.5f, alpha);
                    sinaInfoPanelalpha.setDuration(duration);
                    sinaInfoPanelalpha.setInterpolator(new AccelerateInterpolator());
                    ((AnimatorSet) animator).playTogether(shortcutHintAlpha, bottomMsgAlpha, shortcutPanelAlpha, sinaInfoPanelalpha);
                } else {
                    ((AnimatorSet) animator).playTogether(shortcutHintAlpha, bottomMsgAlpha, shortcutPanelAlpha);
                }
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mShowShortcut == false) {
                            updateSinaInfoPanelVisibility(View.INVISIBLE);
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                    @Override
                    public void onAnimationStart(Animator animation) {}});

		return animator;
	}
	/**
	 * Like the shortcut fade but also fades the lock icon. The info panel joins only when showing
	 * and its alpha differs from the target; for example, a panel already at 1 is left alone.
	 */
	private Animator getShortcutLockIconFadeAnimation(final boolean show) {
		Animator animator = null;

                final float alpha = show ? 1.0f : 0.0f;
                final long duration = FADE_DURATION;

                ObjectAnimator shortcutHintAlpha = ObjectAnimator.ofFloat(mHintLayout, "Alpha", 0.5f, alpha);
                shortcutHintAlpha.setDuration(duration);
                shortcutHintAlpha.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator shortcutPanelAlpha = ObjectAnimator.ofFloat(mShortcutPanel, "Alpha", 0.5f, alpha);
                shortcutPanelAlpha.setDuration(duration);
                shortcutPanelAlpha.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator bottomMsgAlpha = ObjectAnimator.ofFloat(mBottomMsg, "Alpha", 0.5f, alpha);
                bottomMsgAlpha.setDuration(duration);
                bottomMsgAlpha.setInterpolator(new AccelerateInterpolator());

                ObjectAnimator lockIconAlpha = ObjectAnimator.ofFloat(mLockIconView, "Alpha", 0.5f, alpha);
                lockIconAlpha.setDuration(duration);
                lockIconAlpha.setInterpolator(new AccelerateInterpolator());

                animator = new AnimatorSet();

                if (show && mSinaInfoPanel != null && mSinaInfoPanel.getAlpha() != alpha) {
                    updateSinaInfoPanelVisibility(View.VISIBLE);
                    ObjectAnimator sinaInfoPanelalpha = ObjectAnimator.ofFloat(mSinaInfoPanel, "Alpha", 0.5f, alpha);
                    sinaInfoPanelalpha.setDuration(duration);
                    sinaInfoPanelalpha.setInterpolator(new AccelerateInterpolator());
                    ((AnimatorSet) animator).playTogether(shortcutHintAlpha, bottomMsgAlpha, shortcutPanelAlpha, lockIconAlpha,
                         sinaInfoPanelalpha);
                } else {
                    ((AnimatorSet) animator).playTogether(shortcutHintAlpha, bottomMsgAlpha, shortcutPanelAlpha, lockIconAlpha);
                }

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mShowShortcut == false) {
                            updateSinaInfoPanelVisibility(View.INVISIBLE);
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                    @Override
                    public void onAnimationStart(Animator animation) {}});
		return animator;

	}
	/**
	 * On Sense versions below 7.0, the style is applied first and the text size is set after it,
	 * so the operator-name dimension in pixels replaces the style's size.
	 */
	private void maybeSetFingerprintTextSize() {
                if (mFingerLabel == null) return;
                if (MyProjectSettings.getSense() < 7.0) {
                   Resources res = mContext.getResources();
                   float textSize = res.getDimension(R.dimen.text_size_operator_name);
                   mFingerLabel.setTextAppearance(mContext, R.style.fixed_lockscreen_23);
                   mFingerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
        }
	/**
	 * With the China feature on, shortcut cell 0 gives the phone hint, cell 3 gives the camera
	 * hint, and any other cell starts the animation with an empty hint; a sphere without shortcut
	 * info starts nothing. Without the feature, the common unlock hint is used.
	 */
	private void onBeginDrag(ShortcutSphere shortcutSphere) {
		String hint = "";

		if(MyProjectSettings.isSupportChinaSenseFeature()) {
			if(shortcutSphere == null || shortcutSphere.getShortcutInfo() == null) return;

			int cell = shortcutSphere.getShortcutInfo().getcell();

			if (cell == 0) {
				hint = mContext.getResources().getString(R.string.lockscreen_unlock_phone_hint);
			} else if (cell == 3) {
				hint = mContext.getResources().getString(R.string.lockscreen_unlock_camera_hint);
			}
		} else {
			hint = mContext.getResources().getString(R.string.lockscreen_common_unlock_hint);
		}

		startHintAnimation(hint);
	}

	/**
	 * Only a touch on a ShortcutSphere starts a hint; other views are ignored.
	 */
	private void handleTouchDownEvent(View view, Bundle bundle) {
		if(view instanceof ShortcutSphere) {
			onBeginDrag((ShortcutSphere)view);
		}
	}

	/**
	 * Last enable flag seen by onSinaSettingsChanged, so a footer reset happens only when it
	 * changes.
	 */
	private boolean mEnableSinaWp = false;

	/**
	 * Forwards the monitor's shortcut updates to this footer; added on attach and removed on
	 * detach.
	 */
	private KeyguardUpdateMonitorCallback mShortcutUpdateCallback = new KeyguardUpdateMonitorCallback() {
		public void onShortcutUpdate() {
			ButtonFooter.this.onShortcutUpdate();
		}
	};

	public boolean isSinaInfoVisiable() {
		return mLSState != null ? mLSState.isSinaInfoVisiable() : false;
	}

	/**
	 * A shown lock icon hint hides the shortcuts, and a hidden hint shows them. Nothing happens
	 * while the info panel intercepts touches. A visible info view is scrolled down with the
	 * lock-icon fade, and otherwise the plain Shortcut fade runs.
	 */
	@Override
	public void onShowHint(LockIconView view, boolean show) {
		final boolean showShortcut = !show;

		boolean needToClearSinaInfo = mSinaInfoPanel != null ? mSinaInfoPanel.needToInterceptTouchEvent() : false;

		if(needToClearSinaInfo) {
			MyLog.w(PREFIX,"showHint Cancel: " + show);
		} else if (isSinaInfoViewShowing()) {
			updateFooterVisibility(showShortcut, showShortcut ? FooterAnimation.HideSinaInfoView_ShortcutLockIcon : FooterAnimation.HideSinaInfoView_ShowLockIcon);
		} else {
			updateFooterVisibility(showShortcut, FooterAnimation.Shortcut);
		}
	}

	@Override
	public void onShowTextHint(LockIconView lockIconView, String hint) {
		// The old animator is cancelled and dropped so startHintAnimation builds a new one with
		// this text instead of reusing the old text.
		if(mHintAnimator != null) {
			mHintAnimator.cancel();
			mHintAnimator = null;
		}

		startHintAnimation(hint);
	}
}
