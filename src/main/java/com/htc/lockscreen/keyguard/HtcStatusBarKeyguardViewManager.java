package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.lockscreen.R;
import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.ui.BlackLayout;
import com.htc.lockscreen.ui.ButtonFooterLayout;
import com.htc.lockscreen.ui.NotificationContainerView;
import com.htc.lockscreen.util.KeyguardIndicationController;
import com.htc.lockscreen.util.LockUtils;

/**
 * Builds the lock screen's views (the notice area, the footer with the lock icon and shortcuts,
 * the bouncer) in one root view that the host puts in its window, and shows or hides them as the
 * keyguard asks.
 */
public class HtcStatusBarKeyguardViewManager extends HtcStatusBarKeyguardViewManagerCallback {
    private static final String TAG = "HtcSBKgViewManager";

    /**
     * Work to run once the keyguard has been dismissed.
     */
    public interface OnDismissAction {
        /**
         * @return true if the dismiss should be deferred
         */
        boolean onDismiss();
    }

    private final Context mSysContext;
    private final Context mPluginContext;
    private final LSState mLSState = LSState.getInstance();
    private final KeyguardSecurityModel mSecurityModel;

    private final FrameLayout mRoot;
    private final NotificationContainerView mNotificationContainer;
    private final ButtonFooterLayout mButtonFooterLayout;
    private final KeyguardBouncer mBouncer;
    private BlackLayout mBlackLayout;
    private KeyguardIndicationController mKeyguardIndicationController;
    private HtcBFContainerViewManager mHtcBFContainerViewManager;

    private boolean mShowing;
    private boolean mOccluded;

    public HtcStatusBarKeyguardViewManager(Context sysContext, Context pluginContext, KeyguardViewMediator mediator,
            HtcKeyguardViewStateManager stateManager, LockUtils lockUtils) {
        mSysContext = sysContext;
        mPluginContext = pluginContext;
        mSecurityModel = new KeyguardSecurityModel(sysContext);
        mSecurityModel.setLockUtils(lockUtils);
        // The footer's views find this manager through LSState while they are built.
        mLSState.setHtcStatusBarKeyguardViewManager(this);

        mRoot = (FrameLayout) LayoutInflater.from(pluginContext).inflate(R.layout.keyguard_root_view, null);
        mRoot.setVisibility(View.GONE);
        mNotificationContainer = (NotificationContainerView) mRoot.findViewById(R.id.notification_container);
        mButtonFooterLayout = new ButtonFooterLayout(pluginContext,
                (ViewGroup) mRoot.findViewById(R.id.keyguard_bottom_area));

        mBouncer = new KeyguardBouncer(pluginContext, mRoot, mediator, lockUtils);
        stateManager.setBouncer(mBouncer);
        stateManager.getHtcKeyguardMastHeadViewManager().setKeyguardBouncer(mBouncer);
        mHtcBFContainerViewManager = new HtcBFContainerViewManager(sysContext, pluginContext, mRoot);
        // The lock screen's background (ctrl/WallpaperCtrl through dispatchSetBackground) is the
        // root view's; null clears it.
        KeyguardUpdateMonitor.getInstance(sysContext).registerCallback(new KeyguardUpdateMonitorCallback() {
            @Override
            public void onSetBackground(Bitmap bmp) {
                mRoot.setBackground(bmp != null ? new BitmapDrawable(mPluginContext.getResources(), bmp) : null);
            }
        });
    }

    /** The lock screen's root view, for the host's window. */
    public View getRootView() {
        return mRoot;
    }

    /** The footer that the host's touch and camera messages go to. */
    public ButtonFooterLayout getButtonFooterLayout() {
        return mButtonFooterLayout;
    }

    public void show(Bundle options) {
        MyLog.i(TAG, "show");
        mShowing = true;
        mBouncer.hide();
        mRoot.setVisibility(mOccluded ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        MyLog.i(TAG, "hide");
        mShowing = false;
        mBouncer.hide();
        mRoot.setVisibility(View.GONE);
    }

    /** Back to the lock screen from the bouncer. */
    public void reset() {
        mBouncer.hide();
    }

    public void showBouncer() {
        mBouncer.show();
    }

    /** Shows the bouncer; the action runs once the credential is verified. */
    public void dismissWithAction(OnDismissAction action) {
        mBouncer.show(action);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isBouncerShowing() {
        return mBouncer.isShowing();
    }

    public boolean isOccluded() {
        return mOccluded;
    }

    /** An activity over the keyguard hides the lock screen's views until it goes. */
    public void setOccluded(boolean occluded) {
        mOccluded = occluded;
        mRoot.setVisibility(mShowing && !occluded ? View.VISIBLE : View.GONE);
    }

    public boolean isScreenOn() {
        return KeyguardUpdateMonitor.getInstance(mSysContext).isScreenOn();
    }

    /** The security that unlocking needs now. */
    public KeyguardSecurityModel.SecurityMode getSecurityMode() {
        return mSecurityModel.getSecurityMode();
    }

    /** The black cover that hides the lock screen while a screen-off gesture is handled. */
    public BlackLayout getBlackLayout() {
        if (mBlackLayout == null) {
            mBlackLayout = new BlackLayout(mPluginContext);
            mRoot.addView(mBlackLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mBlackLayout;
    }

    public HtcBFContainerViewManager getHtcBFContainerViewManager() {
        return mHtcBFContainerViewManager;
    }

    public KeyguardIndicationController getKeyguardIndicationController() {
        return mKeyguardIndicationController;
    }

    public void setKeyguardIndicationController(KeyguardIndicationController controller) {
        mKeyguardIndicationController = controller;
    }

    /** While the backdrop (a playing track's art) shows, the notices give it the room. */
    public void onBackDropViewChangedListener(boolean show) {
        mNotificationContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
