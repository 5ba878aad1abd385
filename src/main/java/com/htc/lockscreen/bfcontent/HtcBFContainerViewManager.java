/*
 * Hosts a lock screen feed panel inside the system notification panel and drives its modes and
 * animations. The constructor finds the SystemUI views by resource name, inflates an expand layout
 * into the panel and wires itself into the masthead and empty status view managers. A plugin
 * container view is created through ContainerMediator once the meal-time query succeeds, and then
 * exchanges Messages with this class: mCallback receives from the container, and
 * mContainerCallback, handed over in MSG_LOCK_SCREEN_INIT, sends back through sendMessageToPrism.
 * A show-hint message builds a combined animation and fetches the wallpaper on a non-UI looper;
 * the result returns to the UI handler tagged with mShowHintSequence, so stale results are
 * dropped. Every mode change goes through onViewModeChange, and the keyguard's screen on, off,
 * pause and restart callbacks reset modes and visibility.
 */
package com.htc.lockscreen.bfcontent;

import static com.htc.lockscreen.bfcontent.ContainerConst.*;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.BlindfeedViewCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardMastHeadViewManager;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.keyguard.HtcStatusBarKeyguardViewManager;
import com.htc.lockscreen.ui.EmptyKeyguardStatusView;
import com.htc.lockscreen.ui.MasterHeadView;
import com.htc.lockscreen.util.KeyguardIndicationController;
import com.htc.lockscreen.util.MealTimeUtil;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.SystemUIRes;

import java.lang.reflect.Constructor;

/**
 * Listens for visibility changes of the empty keyguard status view so the panel hides whenever the
 * keyguard status panel does; the click handler does nothing.
 */
public class HtcBFContainerViewManager implements View.OnClickListener,
        EmptyKeyguardStatusView.onVisibilityChangedListener {

    /**
     * Package and class of the container content; createView receives them through getPackageName
     * and getClassName, and onPrismAppUpdated builds its package context from the package.
     */
    private static final String CONTAINER_PACKAGE = "com.htc.launcher";
    private static final String CONTAINER_CLASS = "com.htc.blinklock.view.ContainerContent";

    private final String TAG = "HtcBFCVManager";

    /**
     * Delay in milliseconds between playShowHintAnimation and the start of mShowHintAnimatorSet.
     */
    private long PLAY_SHOW_HINT_ANIM_DELAY = 2000;
    /**
     * Codes handled by mUIHandler; the 0x1000 range below is handled by mNonUIHandler, so the two
     * sets never overlap.
     */
    private final int UI_MESSAGE_PLAY_SHOW_HINT_ANIM = 1;
    private final int UI_MESSAGE_SET_BF_WALLPAPER = 2;
    private final int UI_MESSAGE_SET_MEALTIME = 3;
    private final int NONUI_MESSAGE_GET_BF_WALLPAPER = 0x1000;
    private final int NONUI_MESSAGE_GET_MEALTIME = 0x1001;

    private HtcBFContainerViewManager.BFState mBFState;
    /**
     * Callback the container hands over in MSG_LOCK_SCREEN_INIT; it stays null until then, and
     * sendMessageToPrism drops messages while it is null.
     */
    Handler.Callback mContainerCallback;
    private BFContainerExpand mBFContainerExpand;
    ViewGroup mBFContainerView = null;
    protected ContainerMediator mContainerMediator;
    /**
     * Passed to the container when it is constructed; the container reports to this class through
     * it.
     */
    protected Handler.Callback mCallback;
    /**
     * Last value passed to updateBFVisibility; it is only compared and logged.
     */
    private boolean mBFVisibility;

    private ContainerWallpaper mContainerWallpaper;

    Handler mUIHandler;
    private Handler mNonUIHandler;
    private Looper mNonUILooper;

    // Animator
    private Animator mClockFadeOutAnimator;
    private ObjectAnimator mStackTranslateAnimator;
    AnimatorSet mShowHintAnimatorSet;
    private Animator mWallPaperFadeInAnimator;

    private AnimatorSet mBFFlyOutAnimatorSet;
    private ObjectAnimator mStackFadeOutAnimator;
    private AnimatorSet mBFExpandAnimatorSet;
    private AnimatorSet mExpandAnimatorSet;

    Resources mResource;
    private MasterHeadView mMastHead = null;

    private HtcKeyguardMastHeadViewManager mHtcKeyguardMastHeadViewManager;
    LSState mLSState = LSState.getInstance();
    private HtcKeyguardViewStateManager mHtcKeyguardViewStateManager = mLSState.getKeyguardViewStateManager();
    private HtcStatusBarKeyguardViewManager mHtcStatusBarKeyguardViewManager =
            mLSState.getHtcStatusBarKeyguardViewManager();
    private BlindfeedViewCtrl mBlindfeedViewCtrl = mLSState.getBlindfeedViewCtrl();
    private BFAnimatorFactory mBFAnimatorFactory;
    private KeyguardIndicationController mKeyguardIndicationController;
    /**
     * Bumped on each show-hint, exit and hide message; wallpaper results carry the value from
     * their request and are applied only if it still matches.
     */
    int mShowHintSequence = 0;
    /**
     * Set by forceDisMiss and consumed by onScreenPause, which resets an expanded panel to
     * NO_CONTENT once and clears it.
     */
    private boolean mForceDismiss = false;
    private ViewGroup mNotificationStackScrollLayout;
    private ViewGroup mNotificationPanelView;
    private ViewGroup mKeyguardStatusView;
    /**
     * Shows a bitmap snapshot of the notification stack, so the stack appears to slide up and fade
     * out during the expand animation.
     */
    ImageView mFakeNotificationView;
    boolean mIsScreenOn = true;
    /**
     * Shared by the show-hint and expand listeners: set in onAnimationCancel, then read and
     * cleared in onAnimationEnd, which Android calls after a cancel.
     */
    boolean mIsAnimationCancel = false;
    /**
     * Translation of the real stack when expansion starts; it is copied onto the fake view when
     * the expand animation ends.
     */
    float mStackScrollTranslationY;
    ImageView mWallPapaerView;
    ImageView mOverLayView;
    private FrameLayout mWallPaperContainer;
    FrameLayout mMastHeadViewContainer;
    EmptyKeyguardStatusView mEmptyKeyguardStatusView;
    /**
     * Intent last launched from the feed; isLaunchBF compares callers against it.
     */
    private Intent mLaunchBFIntent = null;

    Context mSysContext;
    private Context mPluginContext;
    private ViewGroup mContainer;

    public enum Mode {
        NO_CONTENT, PRE_BASE, BASE, EXPAND, EXPAND_ANIMATING, SHRINK_ANMATING;
    }

    /**
     * Holds the current mode; changeMode also pushes the mode to BlindfeedViewCtrl, which is why
     * it is an inner class. Several methods read mMode directly rather than through getMode.
     */
    public class BFState {
        private Mode mMode = Mode.NO_CONTENT;

        public void changeMode(Mode mode) {
            mMode = mode;
            mBlindfeedViewCtrl.setBFExpandMode(mMode);
        }

        public Mode getMode() {
            return mMode;
        }
    }

    public BFState getBFState() {
        return mBFState;
    }

    public HtcBFContainerViewManager(Context context, Context pluginContext, ViewGroup container) {
        mBFState = new BFState();
        mContainerMediator = new ContainerMediator();

        mContainerCallback = null;
        mCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The init message carries the container's own callback; every other message
                // reaches onReceive only once a container view exists. Returning false marks the
                // message as not consumed.
                if (msg.what == MSG_LOCK_SCREEN_INIT) {
                    MyLog.d(TAG, "MSG_LOCK_SCREEN_INIT");
                    mContainerCallback = (Handler.Callback) msg.obj;
                    setContainerCallback();
                    MyLog.d(TAG, "onReceive, what=" + msg.what);
                } else {
                    if (mBFContainerView != null) {
                        onReceive(msg);
                    }
                }
                return false;
            }
        };

        mBFVisibility = false;
        mSysContext = context;
        mPluginContext = pluginContext;
        mContainer = container;
        mResource = mPluginContext.getResources();

        mHtcKeyguardMastHeadViewManager = mLSState.getKeyguardViewStateManager().getHtcKeyguardMastHeadViewManager();

        mBlindfeedViewCtrl.setHtcBFContainerViewManager(this);
        mBlindfeedViewCtrl.setMastHeadViewManager(mHtcKeyguardMastHeadViewManager);

        mBFAnimatorFactory = new BFAnimatorFactory(mSysContext);
        mContainerWallpaper = new ContainerWallpaper();

        mKeyguardIndicationController = mHtcStatusBarKeyguardViewManager.getKeyguardIndicationController();

        // SystemUI ids are resolved by name, and 0 means the name was not found, so the lookup is
        // skipped.
        int stackScrollerResId = SystemUIRes.getInstance(mSysContext).getResourceId("notification_stack_scroller", "id");
        if (stackScrollerResId != 0 && mContainer != null) {
            mNotificationStackScrollLayout = (ViewGroup) mContainer.findViewById(stackScrollerResId);
            if (mNotificationStackScrollLayout == null) {
                MyLog.d(TAG, "mNotificationStackLayout == null");
            }
        }

        int panelResId = SystemUIRes.getInstance(mSysContext).getResourceId("notification_panel", "id");
        if (panelResId != 0 && mContainer != null) {
            mNotificationPanelView = (ViewGroup) mContainer.findViewById(panelResId);
            if (mNotificationPanelView == null) {
                MyLog.d(TAG, "mNotificationPanelView == null");
            }
        }

        int statusViewResId = SystemUIRes.getInstance(mSysContext).getResourceId("keyguard_status_view", "id");
        mKeyguardStatusView = (ViewGroup) mNotificationPanelView.findViewById(statusViewResId);

        mEmptyKeyguardStatusView = (EmptyKeyguardStatusView) mContainer.findViewById(R.id.empty_view);

        // Order matters: initBigContainer needs the panel, status view and empty view found above,
        // initAnimation targets the containers found in initBigContainer, and setContainerCallback
        // then passes on the callback, which is null until MSG_LOCK_SCREEN_INIT arrives.
        initHandler();
        initBigContainer();
        initAnimation();
        setContainerCallback();

        // The empty status view tells the masthead and this manager whether the keyguard status
        // panel shows (at once, then on each change); its full-mode check asks the bouncer.
        mEmptyKeyguardStatusView.setKeyguardBouncer(mHtcKeyguardViewStateManager.getBouncer());
        mEmptyKeyguardStatusView.RegisterVisibilityChangedListener(mHtcKeyguardMastHeadViewManager);
        mEmptyKeyguardStatusView.RegisterVisibilityChangedListener(this);
    }

    /**
     * Sizes the wallpaper bitmap against the current size of the expand view. Returns null for a
     * null bitmap. The expand view must already be laid out; if its height is 0, viewRatio becomes
     * infinite or NaN.
     */
    private Drawable computeCustomBackgroundBounds(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        BitmapDrawable bd = new BitmapDrawable(mPluginContext.getResources(), bitmap);

        int bitmapWidth = bd.getIntrinsicWidth();
        int bitmapHeight = bd.getIntrinsicHeight();
        int imageBoundWidth = mBFContainerExpand.getWidth();
        int imageBoundHeight = mBFContainerExpand.getHeight();

        // Both ratios are width over height, so a larger ratio is the wider shape.
        float imageRatio = (float) bitmapWidth / (float) bitmapHeight;
        float viewRatio = (float) imageBoundWidth / (float) imageBoundHeight;

        // The bitmap is wider than the view, so the height is matched instead and the bitmap is
        // centred. Example: a 2000x1000 bitmap (ratio 2.0) in a 1080x1920 view gives
        // drawableWidth 3840, a left edge of 540 - 1920 = -1380 and a right edge of 540 + 1920 =
        // 2460.
        if (imageRatio > viewRatio) {
            int drawableWidth = (int) (imageRatio * imageBoundHeight);
            int bounds = drawableWidth / 2;
            bd.setBounds(imageBoundWidth / 2 - bounds, 0, imageBoundWidth / 2 + bounds,
                    imageBoundHeight);
        } else {
            // Fill the width and keep the bitmap's aspect ratio for the height.
            int drawableHeight = (int) ((float) imageBoundWidth / imageRatio);
            bd.setBounds(0, 0, imageBoundWidth, drawableHeight);
        }

        return bd;
    }

    /**
     * Wraps to 0 instead of overflowing to a negative value; for example, MAX_VALUE becomes 0 on
     * the next call and other values just rise by one.
     */
    private void countShowHintSequence() {
        if (mShowHintSequence != Integer.MAX_VALUE) {
            ++mShowHintSequence;
        } else {
            mShowHintSequence = 0;
        }
        MyLog.d(TAG, "countShowHintSequence: " + mShowHintSequence);
    }

    /**
     * Reports NO_CONTENT while mBFState is null.
     */
    final Mode getBFMode() {
        return mBFState != null ? mBFState.getMode() : Mode.NO_CONTENT;
    }

    /**
     * Runs on the non-UI looper because the bitmap fetch may block. It returns null when the
     * bundle or its wallpaper URI is missing; otherwise it returns the fetched bitmap sized by
     * computeCustomBackgroundBounds.
     */
    final Drawable getWallPaper(Bundle data) {
        Drawable wallpaper = null;

        if (data != null) {
            String wallpaperUri = data.getString(ContainerConst.STR_KEY_WALLPAPER);
            if (wallpaperUri != null) {
                wallpaper = computeCustomBackgroundBounds(mContainerWallpaper
                        .fetchRemoteBitmap(mSysContext, wallpaperUri));
            } else {
                MyLog.d(TAG, "wallpaper uri = null");
            }
        } else {
            MyLog.d(TAG, "wallpaper bundle = null");
        }

        return wallpaper;
    }

    /**
     * Builds the clock fade-out and wallpaper fade-in once; each show-hint set built in onReceive
     * reuses them.
     */
    private void initAnimation() {
        if (mBFAnimatorFactory != null) {
            mClockFadeOutAnimator = mBFAnimatorFactory.getFadeOutAnimator(mMastHeadViewContainer);
            mWallPaperFadeInAnimator = mBFAnimatorFactory.getFadeInAnimator(mWallPaperContainer);
        }
    }

    /**
     * Inflates the expand layout with the plugin context and inserts it into the notification
     * panel right after the keyguard status view, so it draws above that view. The expand view
     * starts GONE, and the masthead manager and empty status view are given the new containers.
     */
    private void initBigContainer() {
        ViewGroup bigContainerView = (ViewGroup) LayoutInflater.from(mPluginContext).inflate(
                R.layout.specific_blinkfeed_expand_view, null);

        mFakeNotificationView = (ImageView) bigContainerView.findViewById(R.id.fakeNotificationView);

        mMastHead = (MasterHeadView) bigContainerView.findViewById(R.id.masthead);
        mWallPaperContainer = (FrameLayout) bigContainerView.findViewById(R.id.wallpaper_container);
        mWallPapaerView = (ImageView) bigContainerView.findViewById(R.id.bf_wallpaper);
        mOverLayView = (ImageView) bigContainerView.findViewById(R.id.bf_overlay);
        mWallPapaerView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // If the status view is not a child, indexOfChild returns -1 and the layout goes in at
        // index 0.
        mNotificationPanelView.addView(bigContainerView, mNotificationPanelView
                .indexOfChild(mKeyguardStatusView) + 1, layoutParams);

        mBFContainerExpand = (BFContainerExpand) bigContainerView
                .findViewById(R.id.bf_expand_view);
        mBFContainerExpand.setBFAnimatorFactory(mBFAnimatorFactory);

        mMastHeadViewContainer = (FrameLayout) bigContainerView.findViewById(R.id.mastheadview_container);
        mBFContainerExpand.setVisibility(View.GONE);
        mBFContainerExpand.setWallPaperContainerView(mWallPaperContainer);
        mBFContainerExpand.setFullContainer(bigContainerView);
        mBFContainerExpand.setHtcBFContainerViewManager(this);

        mEmptyKeyguardStatusView.setBFContainer(bigContainerView);

        mHtcKeyguardMastHeadViewManager.setBFExpandViewContainer(mMastHeadViewContainer);
        mHtcKeyguardMastHeadViewManager.setBFContainerViewManager(this);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // its cases touch views on that thread.
        mUIHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Starts the set built by the latest show-hint message, after the delay set in
                // playShowHintAnimation.
                case UI_MESSAGE_PLAY_SHOW_HINT_ANIM:
                    if (mShowHintAnimatorSet != null) {
                        mShowHintAnimatorSet.start();
                    }
                    break;
                case UI_MESSAGE_SET_BF_WALLPAPER:
                    Drawable wallpaper = (Drawable) msg.obj;
                    int msgSeq = msg.arg1;
                    MyLog.w(TAG, "received MSG_LOCK_SCREEN_SHOW_HINT with seq = "
                            + msgSeq + ", mShowHintSequence = " + mShowHintSequence);
                    // Drops stale results: if a show-hint tagged 5 is still loading when a hide
                    // arrives, the sequence becomes 6 and the wallpaper for 5 is ignored.
                    if (msgSeq == mShowHintSequence) {
                        if (wallpaper != null) {
                            mWallPapaerView.setImageDrawable(wallpaper);
                            mOverLayView.setBackgroundColor(
                                    mResource.getColor(R.color.blindfeed_overlay_color));
                        } else {
                            MyLog.w(TAG, "wall paper = null");
                        }
                        // The animation is scheduled only with the screen on and the lock screen
                        // shown; otherwise onScreenTurnedOn plays it later, because the mode is
                        // PRE_BASE.
                        if (mIsScreenOn && mLSState.isScreenStartAndNotHidden()) {
                            playShowHintAnimation();
                        }
                        onViewModeChange(Mode.PRE_BASE);
                    }
                    break;
                case UI_MESSAGE_SET_MEALTIME:
                    // A meal-time result creates the container view; setBFContainerView ignores
                    // repeated requests.
                    setBFContainerView();
                    break;
                }
            }
        };

        mNonUILooper = mLSState.getNonUILooper();
        mNonUIHandler = new Handler(mNonUILooper) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Loads the wallpaper off the UI thread and posts it back with the sequence number
                // it was requested with.
                case NONUI_MESSAGE_GET_BF_WALLPAPER:
                    Drawable wallpaper;
                    Bundle data = msg.getData();
                    wallpaper = getWallPaper(data);
                    Message uiMsg = new Message();
                    uiMsg.what = UI_MESSAGE_SET_BF_WALLPAPER;
                    uiMsg.obj = wallpaper;
                    uiMsg.arg1 = msg.arg1;
                    mUIHandler.sendMessage(uiMsg);
                    break;
                case NONUI_MESSAGE_GET_MEALTIME:
                    boolean mealTimeEnable = MealTimeUtil.queryMealTimeEnableState(mSysContext);
                    MyLog.d(TAG, "isMealTimeEnabled: " + mealTimeEnable);
                    // When meal time is disabled nothing is posted and no container is created.
                    if (mealTimeEnable) {
                        Message nUiMsg = new Message();
                        nUiMsg.what = UI_MESSAGE_SET_MEALTIME;
                        mUIHandler.sendMessage(nUiMsg);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Creates the container once through the mediator and puts it into the expand view at full
     * size. If createView returns null the field stays null, and onViewModeChange and mCallback
     * ignore later requests.
     */
    final void setBFContainerView() {
        if (mBFContainerView != null) {
            MyLog.d(TAG, "setBFContainerView: already exists.");
        } else {
            mBFContainerView = mContainerMediator.createView(mSysContext, getPackageName(),
                    getClassName(), mCallback);
            if (mBFContainerView != null) {
                mBFContainerExpand.setBFContainerView(mBFContainerView);
                mBFContainerExpand.addView(mBFContainerView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Hands the current container callback to the expand view so it can also message the
     * container.
     */
    final void setContainerCallback() {
        if (mBFContainerExpand != null) {
            mBFContainerExpand.setContainerCallback(mContainerCallback);
        }
    }

    /**
     * Copies the stack's current height onto the fake view's layout params just before the expand
     * animation starts, so the snapshot is shown at the stack's size.
     */
    private void setFakeNotificationPanelViewHeight() {
        if (mFakeNotificationView != null) {
            android.view.ViewGroup.LayoutParams layoutParams = mFakeNotificationView
                    .getLayoutParams();

            if (mNotificationStackScrollLayout != null) {
                MyLog.d(TAG, "height = " + mNotificationStackScrollLayout.getHeight());
                layoutParams.height = mNotificationStackScrollLayout.getHeight();
            }
        }
    }

    /**
     * Showing makes the expand view and wallpaper container visible and puts the container view
     * back at x 0 with full alpha. Hiding makes the expand view GONE but the wallpaper container
     * only INVISIBLE, so it keeps its layout.
     */
    final synchronized void updateBFVisibility(boolean visible) {
        if (mBFVisibility != visible) {
            mBFVisibility = visible;
            MyLog.d(TAG, "Visible: " + mBFVisibility);
        }

        if (visible) {
            if (mBFContainerExpand != null) {
                mBFContainerExpand.setVisibility(View.VISIBLE);
            }
            if (mWallPaperContainer != null) {
                mWallPaperContainer.setVisibility(View.VISIBLE);
            }
            if (mBFContainerView != null) {
                mBFContainerView.setX(0);
                mBFContainerView.setAlpha(1.0f);
            }
        } else {
            if (mBFContainerExpand != null) {
                mBFContainerExpand.setVisibility(View.GONE);
            }
            if (mWallPaperContainer != null) {
                mWallPaperContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Tells the container about a state change only while expanded or expanding; the state goes in
     * arg1 of a CONTENT_TO_HINT message.
     */
    private void updateStateToPrism(int state) {
        if ((mBFState.mMode == Mode.EXPAND)
                || (mBFState.mMode == Mode.EXPAND_ANIMATING)) {
            Message arg = new Message();
            arg.what = MSG_LOCK_SCREEN_CONTENT_TO_HINT;
            arg.arg1 = state;

            sendMessageToPrism(arg);
        }
    }

    public void applyThemeChange() {
        MyLog.d(TAG, "applyThemeChange");
        Message msg = new Message();
        msg.what = MSG_LOCK_SCREEN_THEME_CHANGE;
        sendMessageToPrism(msg);
    }

    public void delayUIUpdate() {
        if (mMastHead != null) {
            mMastHead.delayUIUpdate();
        }
    }

    /**
     * Only sets a flag; the reset happens on the next onScreenPause while the panel is expanded.
     */
    public void forceDisMiss() {
        mForceDismiss = true;
    }

    public BFContainerExpand getBFContainerExpand() {
        return mBFContainerExpand;
    }

    public ViewGroup getBFContainerView() {
        return mBFContainerView;
    }

    public String getClassName() {
        return CONTAINER_CLASS;
    }

    public MasterHeadView getMastHeadView() {
        return mMastHead;
    }

    public String getPackageName() {
        return CONTAINER_PACKAGE;
    }

    /**
     * Intent does not override equals, so this matches only the instance stored when the feed
     * launched it.
     */
    public boolean isLaunchBF(Intent intent) {
        return mLaunchBFIntent != null && mLaunchBFIntent.equals(intent);
    }

    public boolean isShowHintAnimating() {
        return mShowHintAnimatorSet != null ? mShowHintAnimatorSet.isRunning() : false;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its current size, first measuring it exactly
     * at that size and laying it out at the origin. A width or height of 0 makes createBitmap
     * throw.
     */
    public Bitmap loadBitmapFromView(View v) {
        MyLog.d(TAG, "loadBitmapFromView: width = " + v.getLayoutParams().width);

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.measure(
                View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY)
        );
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);

        return b;
    }

    /**
     * Starts the meal-time query whose positive result creates the container view.
     */
    public void onBootCompleted() {
        mNonUIHandler.sendEmptyMessage(NONUI_MESSAGE_GET_MEALTIME);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Replaces the container after its package is updated. It tells the old container to destroy
     * itself, loads the new class through MyUtil, constructs it with (context, package context,
     * mCallback) and swaps it into the expand view. If any step fails, the exception is logged and
     * mBFContainerView keeps the previous view.
     */
    public void onPrismAppUpdated(Context context) {
        if (mBFContainerView == null) {
            MyLog.d(TAG, "onPrismAppUpdated: BFContainerView null");
        } else {
            Message msg = new Message();
            msg.what = MSG_LOCK_SCREEN_DESTROY_CONTAINER;
            sendMessageToPrism(msg);

            Class<?> clazz;
            try {
                clazz = MyUtil.getContainerContentClass(context);

                if (clazz != null) {
                    Constructor<?> con;
                    con = clazz
                            .getConstructor(new Class[] { Context.class, Context.class,
                                    Handler.Callback.class });
                    // The package context is created with CONTEXT_INCLUDE_CODE so the new
                    // container can load its own classes and resources.
                    Object[] args = {
                            context, context.createPackageContext(CONTAINER_PACKAGE, Context.CONTEXT_INCLUDE_CODE
                                    | Context.CONTEXT_IGNORE_SECURITY),
                            mCallback
                    };

                    if (con != null) {
                        Object obj = con.newInstance(args);
                        ViewGroup container = null;
                        if (obj != null && obj instanceof ViewGroup) {
                            container = (ViewGroup) obj;
                        }

                        if (mBFContainerExpand != null && container != null) {
                            // Runs while the old view is still set, because onViewModeChange
                            // returns early on a null view; the old container gets a hide or exit
                            // message first.
                            resetToNon(false);
                            mBFContainerExpand.removeAllViews();
                            mBFContainerExpand.addView(container,
                                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT));
                            mBFContainerView = container;
                            mBFContainerExpand.setBFContainerView(mBFContainerView);
                            // Re-sends the current callback to the expand view; the new container
                            // has to send MSG_LOCK_SCREEN_INIT to replace it.
                            setContainerCallback();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.w(TAG, "onPrismAppUpdated e: " + e);
            } catch (Exception e) {
                MyLog.w(TAG, "onPrismAppUpdated e: " + e);
            }
        }
    }

    /**
     * Dispatches the messages the container sends through mCallback, by msg.what.
     */
    public void onReceive(Message msg) {
        MyLog.d(TAG, "onReceive: msg = " + msg.what);
        if (msg.what == MSG_LOCK_SCREEN_SHOW_HINT) {
            MyLog.d(TAG, "MSG_LOCK_SCREEN_SHOW_HINT");
            // The wallpaper starts transparent so that mWallPaperFadeInAnimator fades it in.
            mWallPaperContainer.setAlpha(0.0f);

            mBFFlyOutAnimatorSet = (AnimatorSet) msg.obj;

            // Cancelling the previous set runs its end listener with mIsAnimationCancel set, which
            // puts the mode back to PRE_BASE.
            if (mShowHintAnimatorSet != null) {
                mShowHintAnimatorSet.cancel();
            }
            // The container's fly-out set, the clock fade-out and the wallpaper fade-in play
            // together. The set does not start here; UI_MESSAGE_PLAY_SHOW_HINT_ANIM starts it once
            // the wallpaper is loaded.
            mShowHintAnimatorSet = new AnimatorSet();
            mShowHintAnimatorSet.playTogether(mBFFlyOutAnimatorSet, mClockFadeOutAnimator,
                    mWallPaperFadeInAnimator);

            mShowHintAnimatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    MyLog.d(TAG, "AnimaCancel: SH");
                    mIsAnimationCancel = true;

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MyLog.d(TAG, "AnimaEnd: SH");
                    mMastHeadViewContainer.setAlpha(1.0f);

                    // A finished run moves to BASE. A cancelled one goes back to PRE_BASE, unless
                    // a hide has already set NO_CONTENT.
                    if (!mIsAnimationCancel) {
                        onViewModeChange(Mode.BASE);
                    } else {
                        if (getBFMode() != Mode.NO_CONTENT) {
                            onViewModeChange(Mode.PRE_BASE);
                        }
                    }
                    mIsAnimationCancel = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    MyLog.d(TAG, "AnimaStart: SH");

                    // In notification full mode the panel stays hidden even while the hint plays.
                    if (!mEmptyKeyguardStatusView.isNotificationFullMode()) {
                        updateBFVisibility(true);
                    }
                }
            });

            // The sequence is bumped before the fetch is tagged, so an earlier fetch still in
            // flight becomes stale.
            countShowHintSequence();

            // The wallpaper is loaded on the non-UI thread, tagged with the current sequence.
            Message setWallPaperMsg = new Message();
            setWallPaperMsg.what = NONUI_MESSAGE_GET_BF_WALLPAPER;

            // The non-UI handler uses only the bundle and arg1 from this message.
            setWallPaperMsg.obj = msg.obj;
            setWallPaperMsg.arg1 = mShowHintSequence;
            setWallPaperMsg.setData(msg.getData());

            mNonUIHandler.sendMessage(setWallPaperMsg);
        } else if (msg.what == MSG_LOCK_SCREEN_ENTER_CONTENT) {
            MyLog.d(TAG, "MSG_LOCK_SCREEN_ENTER_CONTENT");
            Bundle data = msg.getData();
            String hint = data.getString(STR_KEY_LAUNCH_INDICATOR);

            if (mKeyguardIndicationController != null) {
                mKeyguardIndicationController.setBFExpandModeIndication(hint);
            }
            MyLog.d(TAG, "MSG_LOCK_SCREEN_ENTER_CONTENT = " + hint);

            // A listener is added only when a different set arrives, so a reused set does not
            // collect duplicate listeners.
            if ((mBFExpandAnimatorSet == null)
                    || (!mBFExpandAnimatorSet.equals(msg.obj))) {
                mBFExpandAnimatorSet = (AnimatorSet) msg.obj;
                mBFExpandAnimatorSet.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        MyLog.d(TAG, "AnimaCancel: Exp");
                        mIsAnimationCancel = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fake view is cleared and given the stack's saved translation whether
                        // the run finished or was cancelled; only a finished run sets EXPAND.
                        MyLog.d(TAG, "AnimaEnd: Exp");
                        mFakeNotificationView.setBackground(null);
                        mFakeNotificationView.setTranslationY(mStackScrollTranslationY);
                        mFakeNotificationView.setAlpha(1.0f);
                        if (!mIsAnimationCancel) {
                            onViewModeChange(Mode.EXPAND);
                        }
                        mIsAnimationCancel = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        MyLog.d(TAG, "AnimaStart: Exp");
                        onViewModeChange(Mode.EXPAND_ANIMATING);
                    }
                });
            }

            // A zero arg1 or arg2 means the default: 500 ms and the move length from the dimension
            // resource. For example, arg1 300 with arg2 0 gives 300 ms and the resource's length.
            int totalDuration = 500;
            int moveLength;

            if (msg.arg1 != 0) {
                totalDuration = msg.arg1;
            }

            if (msg.arg2 != 0) {
                moveLength = msg.arg2;
            } else {
                moveLength = mPluginContext.getResources().getDimensionPixelSize(
                        R.dimen.bf_expand_animation_move_length);
            }

            TimeInterpolator interpolator = mBFExpandAnimatorSet.getInterpolator();
            // The real stack is snapshotted into the fake view, and the fake view is the one that
            // moves and fades.
            Bitmap stackBitmap = loadBitmapFromView(mNotificationStackScrollLayout);
            BitmapDrawable stackDrawable = new BitmapDrawable(mPluginContext.getResources(), stackBitmap);
            mFakeNotificationView.setBackground(stackDrawable);

            mStackScrollTranslationY = mNotificationStackScrollLayout.getTranslationY();

            if (mBFExpandAnimatorSet != null) {
                // Moves the snapshot from 0 up to -moveLength while it fades out over the same
                // duration with the container set's interpolator, all played together with the
                // container's expand set.
                mStackTranslateAnimator = ObjectAnimator.ofFloat(mFakeNotificationView, "translationY",
                        0, -moveLength);
                mStackTranslateAnimator.setDuration(totalDuration);

                mStackFadeOutAnimator = mBFAnimatorFactory.getFadeOutAnimator(mFakeNotificationView,
                        totalDuration);

                mStackFadeOutAnimator.setInterpolator(interpolator);

                mExpandAnimatorSet = new AnimatorSet();
                mExpandAnimatorSet.playTogether(mBFExpandAnimatorSet, mStackTranslateAnimator,
                        mStackFadeOutAnimator);
                setFakeNotificationPanelViewHeight();
                mExpandAnimatorSet.start();
            }
        } else if ((msg.what == MSG_LOCK_SCREEN_EXIT_CONTENT)
                || (msg.what == MSG_LOCK_SCREEN_HIDE_HINT)) {
            // Bumping the sequence makes any wallpaper fetch still in flight stale.
            countShowHintSequence();

            onViewModeChange(Mode.NO_CONTENT);
            mWallPapaerView.setImageDrawable(null);
            mOverLayView.setBackgroundColor(mResource.getColor(android.R.color.transparent));

            // Cancellation runs the end listeners while the mode is already NO_CONTENT, so neither
            // returns to PRE_BASE nor moves to EXPAND.
            mUIHandler.removeMessages(UI_MESSAGE_PLAY_SHOW_HINT_ANIM);
            if (mShowHintAnimatorSet != null) {
                mShowHintAnimatorSet.cancel();
            }
            if (mExpandAnimatorSet != null) {
                mExpandAnimatorSet.cancel();
            }
        } else if (msg.what == MSG_LOCK_SCREEN_CONTENT_TO_HINT) {
            MyLog.d(TAG, "MSG_LOCK_SCREEN_CONTENT_TO_HINT");
            // The container supplies the animator set to start; a null set is ignored.
            AnimatorSet set = (AnimatorSet) msg.obj;
            if (set != null) {
                set.start();
            }
        } else if (msg.what == MSG_LOCK_SCREEN_LAUNCH_FEED_CONTENT) {
            MyLog.d(TAG, "MSG_LOCK_SCREEN_LAUNCH_FEED_CONTENT");
            // The intent is kept for isLaunchBF, then the keyguard is dismissed and the intent
            // started.
            mLaunchBFIntent = (Intent)msg.obj;
            mLSState.dismissWithStartActivity(mLaunchBFIntent, 0);
        } else if (msg.what == MSG_LOCK_SCREEN_SHOW_INDICATOR) {
            MyLog.d(TAG, "MSG_LOCK_SCREEN_SHOW_INDICATOR");
            String hint = (String) msg.obj;

            if (mKeyguardIndicationController != null) {
                mKeyguardIndicationController.showTransientIndication(hint);
            }
            MyLog.d(TAG, "SHOW HINT = " + hint);
        } else if (msg.what == MSG_LOCK_SCREEN_HIDE_INDICATOR) {
            MyLog.d(TAG, "MSG_LOCK_SCREEN_HIDE_INDICATOR");

            if (mKeyguardIndicationController != null) {
                mKeyguardIndicationController.hideTransientIndication();
            }
        }
    }

    public void onScreenHidden(boolean goneByLiveKeyguard) {
        MyLog.d(TAG, "onScreenHidden");
    }

    /**
     * The pending hint start is dropped in PRE_BASE, an expanded panel is reset only if
     * forceDisMiss was called, and the panel is hidden in every case.
     */
    public void onScreenPause() {
        MyLog.d(TAG, "onScreenPause");

        if (getBFMode() == Mode.PRE_BASE) {
            mUIHandler.removeMessages(UI_MESSAGE_PLAY_SHOW_HINT_ANIM);
        }
        if ((getBFMode() == Mode.EXPAND_ANIMATING)
                || (getBFMode() == Mode.EXPAND)) {
            if (mForceDismiss) {
                resetToNon(false);
                mForceDismiss = false;
            }
        }
        updateBFVisibility(false);
    }

    /**
     * The panel is shown again only if there is content and the screen is on.
     */
    public void onScreenRestart() {
        MyLog.d(TAG, "onScreenRestart: mIsScreenOn=" + mIsScreenOn);
        updateBFVisibility(getBFMode() != Mode.NO_CONTENT && mIsScreenOn);
    }

    /**
     * With content showing, an expanded panel tells the container it is going to screen off, and
     * resetToBase(true) leaves PRE_BASE so the hint replays on the next screen on. Without a
     * container, the meal time is queried again; removing before sending keeps one query queued.
     */
    public void onScreenTurnedOff(int why) {
        mIsScreenOn = false;

        if (getBFMode() != Mode.NO_CONTENT) {
            updateStateToPrism(CONTENT_TO_SCREENOFF);
            resetToBase(true);
        }

        updateBFVisibility(false);
        mBFContainerExpand.onScreenTurnedOff();

        if (mBFContainerView == null) {
            // Update meal time for next time
            MyLog.d(TAG, "onScreenTurnedOff: mBFContainerView = null");
            mNonUIHandler.removeMessages(NONUI_MESSAGE_GET_MEALTIME);
            mNonUIHandler.sendEmptyMessage(NONUI_MESSAGE_GET_MEALTIME);
        }
    }

    /**
     * Only PRE_BASE replays the hint, after the delay in playShowHintAnimation.
     */
    public void onScreenTurnedOn() {
        mIsScreenOn = true;
        if (getBFMode() == Mode.PRE_BASE) {
            playShowHintAnimation();
            mHtcKeyguardMastHeadViewManager.updateClockVisible();
        }
    }

    /**
     * Ignored without a container view or when the mode does not change. Only NO_CONTENT hides the
     * panel; SHRINK_ANMATING has no case and keeps visible true. BASE also makes the container
     * clickable. The mode is stored before the keyguard, masthead and indication updates, which
     * read it; visibility is left alone in notification full mode.
     */
    public void onViewModeChange(Mode mode) {
        if (mBFContainerView == null) {
            MyLog.w(TAG, "BFContainerView null");
            return;
        }

        final Mode preMode = getBFMode();
        if (preMode != mode) {
            boolean visible = true;
            MyLog.d(TAG, "" + preMode + " to " + mode);

            switch (mode) {
                case NO_CONTENT:
                    visible = false;
                    break;
                case EXPAND:
                    visible = true;
                    break;
                case EXPAND_ANIMATING:
                    visible = true;
                    break;
                case PRE_BASE:
                    visible = true;
                    break;
                case BASE:
                    visible = true;

                    if (mBFContainerView != null) {
                        mBFContainerView.setClickable(true);
                    }
            }

            mBFState.changeMode(mode);

            if (mHtcKeyguardViewStateManager != null) {
                mHtcKeyguardViewStateManager.onBFContainerModeChanged(mode);
            }

            mHtcKeyguardMastHeadViewManager.updateClockVisible();

            if (!mEmptyKeyguardStatusView.isNotificationFullMode()) {
                updateBFVisibility(visible);
            }

            mKeyguardIndicationController.updateIndication();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, boolean visible) {
        // The panel follows the status view, but never shows in NO_CONTENT.
        boolean show = visible && (getBFMode() != Mode.NO_CONTENT);
        updateBFVisibility(show);
    }

    /**
     * A pending start is removed by the hide, exit, pause and reset paths before it fires.
     */
    public void playShowHintAnimation() {
        mUIHandler.sendEmptyMessageDelayed(UI_MESSAGE_PLAY_SHOW_HINT_ANIM,
                PLAY_SHOW_HINT_ANIM_DELAY);
    }

    public void reflashTime() {
        if (mMastHead != null) {
            mMastHead.refreshTime();
        }
    }

    /**
     * In PRE_BASE it drops the pending start and cancels the hint, and the cancel listener keeps
     * PRE_BASE. Otherwise it cancels a running expand, whose listener then skips EXPAND, and moves
     * to PRE_BASE when hideHint is true or to BASE when it is false.
     */
    public void resetToBase(boolean hideHint) {
        MyLog.d(TAG, "resetToBase");

        if (mBFState.mMode == Mode.PRE_BASE) {
            if (mShowHintAnimatorSet != null) {
                mUIHandler.removeMessages(UI_MESSAGE_PLAY_SHOW_HINT_ANIM);
                mShowHintAnimatorSet.cancel();
            }
        } else {
            if (mBFState.mMode == Mode.EXPAND_ANIMATING) {
                mExpandAnimatorSet.cancel();
            }

            if (hideHint) {
                onViewModeChange(Mode.PRE_BASE);
            } else {
                onViewModeChange(Mode.BASE);
            }
        }
    }

    /**
     * BASE sends HIDE_HINT and EXPAND sends EXIT_CONTENT; other modes leave what at 0 and still
     * send the message. cancelAnim is not read.
     */
    public void resetToNon(boolean cancelAnim) {
        MyLog.d(TAG, "resetToNon");
        Message msg = new Message();

        if (getBFState().getMode() == Mode.BASE) {
            msg.what = MSG_LOCK_SCREEN_HIDE_HINT;
        } else if (getBFState().getMode() == Mode.EXPAND) {
            msg.what = MSG_LOCK_SCREEN_EXIT_CONTENT;
        }
        sendMessageToPrism(msg);
        onViewModeChange(Mode.NO_CONTENT);
    }

    /**
     * Calls the container's callback synchronously on the caller's thread; nothing is sent without
     * a callback.
     */
    public void sendMessageToPrism(Message msg) {
        if ((mContainerCallback != null) && (msg != null)) {
            MyLog.i(TAG, "sendMsg: " + msg.what + ", " + msg.arg1);
            mContainerCallback.handleMessage(msg);
        }
    }

    /**
     * Narrower than updateStateToPrism: only EXPAND passes, not EXPAND_ANIMATING.
     */
    public void updateBIDataToPrism(int state) {
        if (mBFState.mMode == Mode.EXPAND) {
            updateStateToPrism(state);
        }
    }

}
