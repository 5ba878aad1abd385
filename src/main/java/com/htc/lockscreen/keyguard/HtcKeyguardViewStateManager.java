/*
 * Tracks the lock screen's drag gestures and turns a drop on an unlocking target into a delayed
 * dismissal of the keyguard. The drag controller reports gesture changes through a workspace
 * callback. Each real change of state updates mDragState, resets or records the per-drag flags,
 * and on a drop calls unLock. unLock picks a delay from the sphere's type and the security state,
 * launches any shortcut, and posts an unlock message to a handler that later calls dismiss. The
 * same handler runs a delayed bypass check after the screen is hidden, while the other entry
 * points forward view events to the footer or broadcast the mode of the notification container.
 */
package com.htc.lockscreen.keyguard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreen.Const;
import com.htc.lockscreen.bfcontent.HtcBFContainerViewManager;
import com.htc.lockscreen.ctrl.EasyAccessCtrl;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.TelephoneStateCtrl;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.drag.DragAnimation;
import com.htc.lockscreen.drag.DragController;
import com.htc.lockscreen.drag.DraggableView;
import com.htc.lockscreen.drag.GestureEvent;
import com.htc.lockscreen.drag.Workspace;
import com.htc.lockscreen.setting.ShortcutInfo;
import com.htc.lockscreen.ui.footer.ButtonFooter;
import com.htc.lockscreen.ui.footer.ShortcutSphere;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.WakeLockUtil;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperContent;
import com.htc.lockscreen.wrapper.HtcLocalBroadcastManagerReflection;

import java.util.ArrayList;

public class HtcKeyguardViewStateManager
{
    private static final String PREFIX = "HtcKgViewStateManager";
    /**
     * These message ids double as action codes in handleAction: doAction passes its action through
     * unchanged, so 1003 starts a drag and 1004 plays a click animation.
     */
    private static final int WHAT_UI_CHECKBYPASS = 1004;
    private static final int WHAT_UI_UNLOCK = 1003;
    /**
     * Sent on every real gesture state change; handleMessage has no case for it, and
     * updateUI4GestureChanged removes any pending copy.
     */
    private static final int WHAT_UI_UPDATE_FOR_GESTURE_CHANGE = 1001;
    
    ButtonFooter mFooter;
    private KeyguardViewMediator mKeyguardViewMediator;
    private Context mContext;
    private HtcKeyguardMastHeadViewManager mHtcKeyguardMastHeadViewManager;
    DragController mDragController;
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * constructs this manager; that thread must have one.
     */
    MyUIHandler mUIHandler = new MyUIHandler();
    private ArrayList<DraggableView> mDraggableList = new ArrayList<DraggableView>();
    
    /**
     * Holds the state seen before the latest updateDragState call, even when that call changed
     * nothing, so a repeated event leaves it equal to mDragState.
     */
    private int mPreDragState = GestureEvent.ACTION_IDLE;
    int mDragState = GestureEvent.ACTION_IDLE;
    
    private boolean mIsDraggingLockIcon = false;
    private boolean mIsDraggingVerticalType = false;
    private boolean mIsDraggingHtcCamera = false;
    private boolean mIsUnlockWhenDrop = false;
    private boolean mIsLaunchAPPWhenDrop = false;
    private boolean mIsDrop = false;
    /**
     * Set by unLock and cleared by cancelUnlockDelay or a new drag start; isUnlocking also reports
     * true after dismiss.
     */
    private boolean mIsUnlocking = false;
    private boolean mIsDismissed = false;
    private LSState mLSState = LSState.getInstance();
    
    private ViewGroup mBouncerMastHeadContainner;
    private ViewGroup mKeyguardStatusView;
    
    private KeyguardBouncer mKeyguardBouncer;
    
    private HtcKeyguardViewStateManager.LSWorkspace mLSWorkspace;
    
    private boolean mSinaWpEnable;
    /**
     * Starts as NO_CONTENT; any other mode means the container shows content, which drives
     * isBFContainerVisible and the footer's flag.
     */
    private HtcBFContainerViewManager.Mode mBFContainerMode;
    private final String HTCLOCKSCREEN_ACTION_BFCONTENT_CHANGE = "com.htc.lockscreen.action_bfcontent_change";
    private final String KEY_BFCONTENT_MODE = "bfcontent_mode";
    
    private boolean mShowingMusicPlayer = false;
    
    public HtcKeyguardViewStateManager(Context context, KeyguardViewMediator keyguardViewMediator)
    {
        mContext = context;
        mKeyguardViewMediator = keyguardViewMediator;
        onInit();
    }
    
    /**
     * Clears the unlocking flag together with any queued unlock so a later isUnlocking call does
     * not report an unlock that will never fire.
     */
    private void cancelUnlockDelay()
    {
        mIsUnlocking = false;
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
    }

    class MyUIHandler extends Handler
    {

        private MyUIHandler()
        {
            super();
        }

        /**
         * The unlock case ignores arg1 and arg2 that unlockDelay stores; it only dismisses. The
         * bypass case dismisses only if the screen is started and not hidden, the device is
         * secure, and the bypass controller asks for it, so a check queued by onScreenHidden is
         * dropped if the state has changed by the time it runs.
         */
        @Override
        public void handleMessage(final Message msg)
        {
            if (msg != null)
            {
                switch (msg.what)
                {
                case WHAT_UI_UNLOCK:
                {
                    dismiss(false);
                }
                    break;
                case WHAT_UI_CHECKBYPASS:
                {
                    if (mLSState.isScreenStartAndNotHidden())
                    {
                        if (mLSState.isSecure())
                        {
                            if (mLSState.mByPassCtrl.needByPassLockScreen())
                            {
                                dismiss(false);
                            }
                        }
                    }
                }
                    break;
                    
                default:
                    break;
                }
            }
        }
    }

    private DraggableView.doActionListener mActionListener = new DraggableView.doActionListener()
    {

        // Starts the action only when no drag is in progress; while the controller already holds a
        // current view, the request is logged and discarded. It always returns null.
        @Override
        public Bundle doAction(DraggableView draggableView, int action,
                Bundle bundle)
        {
            MyLog.w("DragCtrl", "doAction: " + action);
            
            if (mDragController == null)
            {
                MyLog.w(PREFIX, "mDragController null");
            }
            else
            {
                DraggableView curDraggableView = mDragController.getCurDraggableView();
                
                if (curDraggableView == null)
                {
                    handleAction(draggableView, action);
                }
                else
                {
                    MyLog.w(PREFIX, "doAction - DraggableView already existed.");
                }
            }
            return null;
        }

    };
    
    
    private class LSWorkspace implements Workspace
    {

        /**
         * Adds each view once and hooks it to mActionListener, so a repeated bind neither
         * duplicates the list entry nor resets the listener.
         */
        @Override
        public void bindDragView(DraggableView draggableView)
        {
            if (mDraggableList != null && !mDraggableList.contains(draggableView))
            {
                mDraggableList.add(draggableView);
                
                MyLog.d(PREFIX, "bindDragView(" + draggableView +")");
                
                draggableView.setActionListener(mActionListener);
            }
        }

        @Override
        public void unbindDragView(DraggableView draggableView)
        {
            if (mDraggableList != null && mDraggableList.contains(draggableView))
            {
                mDraggableList.remove(draggableView);
                
                MyLog.d(PREFIX, "unbindDragView(" + draggableView +")");
            }
            
            draggableView.setActionListener(null);
        }
        
        /**
         * Forwards to the drag controller; if onInit made no controller because the context was
         * null, registration does nothing.
         */
        @Override
        public void registerGestureCallBack(GestureCallBack gestureCallBack)
        {
            if (mDragController != null)
            {
                mDragController.registerGestureCallBack(gestureCallBack);
            }
        }

        @Override
        public void unregisterGestureCallBack(GestureCallBack gestureCallBack)
        {
            if (mDragController != null)
            {
                mDragController.unregisterGestureCallBack(gestureCallBack);
            }
        }
        
    }
    
    private Workspace.GestureCallBack mWorkSpaceCallBack = new Workspace.GestureCallBack()
    {
        @Override
        public Bundle onGestureChanged(DraggableView draggable, GestureEvent gestureEvent, Bundle toParams)
        {
            if (gestureEvent != null)
            {
                boolean hasDragStateUpdated = updateDragState(gestureEvent.action);
                
                if (hasDragStateUpdated)
                {
                    MyUtil.sendMessage(mUIHandler, WHAT_UI_UPDATE_FOR_GESTURE_CHANGE);
                    MyLog.si(PREFIX, "onGestureChanged: " + mDragState);
                    
                    switch (gestureEvent.action)
                    {
                    case GestureEvent.ACTION_TOUCH_DOWN:
                        handleTouchDownEvent();
                        break;
                    case GestureEvent.ACTION_DRAG_START:
                        handleDragStartEvent(draggable, toParams);
                        break;
                    case GestureEvent.ACTION_DRAG_END:
                        handleDragEndEvent(draggable, toParams);
                        break;

                    default:
                        break;
                    }
                    
                    if (mFooter != null)
                    {
                        mFooter.onGestureChanged(draggable, gestureEvent, toParams);
                    }
                }
            }
            
            return null;
        }
    };
    
    /**
     * Unlocks only when the end event carries KEY_IS_DROP set to true and the sphere unlocks on
     * drop. A null toParams means no drop, and mIsDrop keeps its earlier value.
     */
    final void handleDragEndEvent(DraggableView sphere, Bundle toParams)
    {
        boolean isDrop = false;
        
        if (toParams != null)
        {
            isDrop = toParams.getBoolean(GestureEvent.KEY_IS_DROP, false);
            mIsDrop = isDrop;
        }
        
        int unlockDelayTime = 0;
        boolean needUnlock = (isDrop && sphere.isUnlockWhenDrop());
        MyLog.i(PREFIX, ("unlock delay time: " + unlockDelayTime));
        
        if (needUnlock)
        {
            unLock(sphere);
        }
    }

    final void handleDragStartEvent(DraggableView sphere, Bundle toParams)
    {
        // set mark for sphere drop
        mIsUnlockWhenDrop = sphere.isUnlockWhenDrop();
        mIsLaunchAPPWhenDrop = MyUtil.isLaunchAppWhenDrop(sphere);
        mIsUnlocking = false;
        mIsDrop = false;
        mIsDraggingVerticalType = MyUtil.isVerticalDragType(sphere);
        
        if (sphere instanceof ShortcutSphere) {
            mIsDraggingHtcCamera = ((ShortcutSphere) sphere).isHtcCamera();
        }
    }

    /**
     * By the time this runs, updateDragState has set mDragState to TOUCH_DOWN, so the unforced
     * reset always clears the drag flags.
     */
    final void handleTouchDownEvent()
    {
        resetDragStateParams(false);
    }
    
    /**
     * The drag controller must exist before the callback is registered, because LSWorkspace
     * forwards registration to it; with a null context no controller is made and gestures never
     * reach mWorkSpaceCallBack.
     */
    private void onInit()
    {
        mHtcKeyguardMastHeadViewManager = new HtcKeyguardMastHeadViewManager(mContext);
        mSinaWpEnable = false;
        mBFContainerMode = HtcBFContainerViewManager.Mode.NO_CONTENT;
        mLSWorkspace = new LSWorkspace();
        
        if (mContext != null)
        {
            mDragController = new DragController(mContext);
        }
        
        if (mLSWorkspace != null)
        {
            mLSWorkspace.registerGestureCallBack(mWorkSpaceCallBack);
        }
    }

    /**
     * The unlock message and any pending bypass check are removed here. A pending gesture
     * update stays queued after cleanUp().
     */
    private void removeAllMessages()
    {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
        MyUtil.removeMessage(mUIHandler, WHAT_UI_CHECKBYPASS);
    }
    
    /**
     * Without force, the flags clear only when idle with the previous state also idle, or on
     * touch-down. Example: IDLE after DRAG_END leaves the flags for readers such as isDrop, while
     * a second IDLE event clears them. mIsUnlocking and mIsDismissed are not touched here.
     */
    private void resetDragStateParams(boolean isForce)
    {
        if (((mDragState == GestureEvent.ACTION_IDLE) && mDragState == mPreDragState)
                || (mDragState == GestureEvent.ACTION_TOUCH_DOWN) || isForce)
        {
            mIsDraggingLockIcon = false;
            mIsDraggingVerticalType = false;
            mIsDraggingHtcCamera = false;
            mIsUnlockWhenDrop = false;
            mIsLaunchAPPWhenDrop = false;
            mIsDrop = false;
        }
    }
    
    /**
     * Picks the unlock delay, plays the other views' unlock animations, prepares LSState, and
     * posts the delayed unlock before starting any shortcut activity. Returns early, without
     * marking unlocking, if the context or LSState is missing.
     */
    private void unLock(DraggableView sphere)
    {
        Context context = mContext;
        LSState lsState = mLSState;

        if (context == null || lsState == null)
        {
            MyLog.w(PREFIX, "unLock Failed.");
            return;
        }
        
        mIsUnlocking = true;
        lsState.notifyTouchDriverUnlockAction();
        
        boolean isLocked = lsState.isSecure();
        boolean isHTCCamera = false;
        boolean isDelayable = false;
        boolean isFolderShortcut = false;
        boolean isKidmodeAp = false;
        boolean isFolderAndDelay = false;
        boolean isDelayShortcut = false;
        boolean isOtherCamera = false;

        int for_CameraApp = 0;
        ShortcutSphere udl = null;
        ShortcutInfo info = null;
        long delay = 0;

        lsState.setLaunchAppAfterUnlock(MyUtil.isLaunchAppWhenDrop(sphere));

        if (sphere != null)
        {
            // A shortcut sphere is delayable only when it is the enabled HTC camera on a secure
            // device; any other sphere is delayable when it launches an app and then gets its own
            // launch delay.
            if (sphere instanceof ShortcutSphere)
            {
                udl = (ShortcutSphere) sphere;

                isHTCCamera = udl.isHtcCamera() && !lsState.isKeuguardFeatureCameraDisabled();
                isKidmodeAp = udl.isKidmodeAp();

                info = ((ShortcutSphere) sphere).getShortcutInfo();

                isFolderShortcut = (info != null) ? MyUtil.isFolderShortcut(udl) : false;

                isDelayable = isHTCCamera && isLocked;
                MyUtil.addUnlockCountByType(Const.TYPE_UNLOCK_SWIPE_SHORTCUTS);
                if (info != null)
                {
                    MyUtil.addAppLaunchCountByShortCut(info.getcell(), info.getPackageName());
                }
                // Passed as arg1 of the unlock message for every shortcut sphere, camera or not.
                for_CameraApp = 1;
            }
            else
            {
                isDelayable = MyUtil.isLaunchApp(sphere);
                delay = MyUtil.getLaunchDelayTime(sphere);
                
                // Example: a launching sphere reporting a delay of 0 falls back to
                // Const.sUnlockDelayForLaunchAp, while a sphere that launches nothing keeps a
                // delay of 0 whatever it reports.
                if (isDelayable)
                {
                    if(delay <= 0)
                        delay = Const.sUnlockDelayForLaunchAp;
                }
                else
                    delay = 0;
                MyLog.i(PREFIX, "isPluginLaunchAp:" + isDelayable + " getLaunchDelayTime:" + delay);
            }
        }
        
        // The prism check applies only to folder shortcuts, and its result matters only on the
        // unlocked branch of the delay choice below.
        if (isFolderShortcut)
        {
            isFolderAndDelay = MyUtil.isPrismAtTop(context);
        }
        
        // camera and more apps
        if (!isHTCCamera && MyUtil.isCameraAp(context, info))
        {
            isOtherCamera = true;
        }
        
        // On a secure device, another camera app or a kid mode app is marked so the unlocked fast
        // path below does not apply to it.
        if ((isOtherCamera && isLocked) || (isKidmodeAp && isLocked))
        {
            isDelayShortcut = true;
        }
        
        MyLog.i(PREFIX, "unlock:" + true + " isFolderAndDelay:" + isFolderAndDelay + " delay:" + isDelayable + " delayTime:"
                + delay + " delayShortcut:" + isDelayShortcut + " htcCamera:" + isHTCCamera + " isOtherCamera:"
                + isOtherCamera + " animation:" + true + " isLocked:" + isLocked);

        // Order of choice: an explicit sphere delay wins; then a delayable target gets the
        // camera-with-security or wait delay; then the HTC camera gets its own delay; then an
        // unlocked plain shortcut gets the launch delay; everything else gets the ring delay.
        // Example: HTC camera on a secure device, delay 0, so sendDelay is
        // Const.sUnlockDelayCameraWithSecurity.
        long sendDelay = 0;
        
        if (delay > 0)
        {
            sendDelay = delay;
        }
        else
        {
            if (isDelayable)
                sendDelay = isHTCCamera ? Const.sUnlockDelayCameraWithSecurity
                        : Const.sUnlockDelayWait;

            else if (isHTCCamera)
                sendDelay = Const.sUnlockDelayCamera;

            else if (!isLocked && udl != null && !isDelayShortcut && !isFolderAndDelay)
            {
                sendDelay = Const.sUnlockDelayForLaunchAp;
            }
            else
                sendDelay = Const.sUnlockRingDelay;
        }
        
        // The HTC camera and delayable targets unlock without animation; other spheres' animations
        // are also skipped for the HTC camera.
        boolean animation = !isHTCCamera && !isDelayable;
        boolean isHtcCameraAndLocked = isHTCCamera && isLocked;
        
        if (!isHTCCamera && mDraggableList != null)
        {
            for (DraggableView v : mDraggableList)
            {
                if (v != null && v != sphere)
                {
                    v.playUnlockAnimation();
                }
            }
        }
        
        lsState.prepareUnlock(0, animation, isHtcCameraAndLocked);
        
        if (mLSState != null) {
            mLSState.mEasyAccessCtrl.stopHtcSpeakerLaucher();
        }
        
        MyLog.i(PREFIX, "unlock delayTime:" + sendDelay + " delay:" + isDelayable);

        // The unlock is queued before the shortcut starts, so the keyguard is dismissed only after
        // the chosen delay, while the activity launch is requested at once under an unlock wake
        // lock.
        unlockDelay(sendDelay, isDelayable, for_CameraApp);
        
        if (udl != null)
        {
            MyLog.i(PREFIX, "starting shortcut ...");

            WakeLockUtil.UnlockWakeLock(context, true);
            udl.startActivity(0);
        }
    }
    
    
    /**
     * Removing the earlier unlock message first keeps at most one pending, so the last call's
     * delay wins. arg2 holds the delay cast to int. Example: unlock(300, 0) posts WHAT_UI_UNLOCK
     * for 300 ms later and, with keepScreenOn true, takes the UI wake lock and calls
     * userActivity(0).
     */
    private void unlockDelay(long delay, boolean keepScreenOn, int for_CameraApp)
    {
        MyLog.d(PREFIX, "unlockDelay wakelock:" + keepScreenOn + " delayTime " + delay);
        
        Message msg = Message.obtain();
        msg.what = WHAT_UI_UNLOCK;
        msg.arg1 = for_CameraApp;
        msg.arg2 = (int) delay;
        
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UNLOCK);
        MyUtil.sendMessage(mUIHandler, msg, delay);

        if (keepScreenOn)
        {
            WakeLockUtil.UIWakeLock(mContext, true);
            userActivity(0);
        }
    }

    /**
     * Example: IDLE then TOUCH_DOWN sets mPreDragState to IDLE and returns true; a second
     * TOUCH_DOWN sets mPreDragState to TOUCH_DOWN and returns false.
     */
    final boolean updateDragState(int newDragState)
    {
        mPreDragState = mDragState;
        
        if (mDragState != newDragState)
        {
            mDragState = newDragState;
            
            return true;
        }
        
        return false;
    }
    
    /**
     * With no container content, no music player and the Sina wallpaper enabled, EXPAND is
     * broadcast instead of NO_CONTENT; otherwise the stored mode goes out unchanged.
     */
    private void updateNotificationVisibility()
    {
        HtcBFContainerViewManager.Mode mode = mBFContainerMode;
        
        if (mode == HtcBFContainerViewManager.Mode.NO_CONTENT 
                && !isShowingMusicPlayer() 
                && mSinaWpEnable)
        {
            mode = HtcBFContainerViewManager.Mode.EXPAND;
        }

        MyLog.i(PREFIX, "updNotifiVis: " + mode);

        updateNotificationVisibility(mode);
    }

    /**
     * The mode travels as its enum name string under KEY_BFCONTENT_MODE through a local broadcast,
     * so receivers must compare names, not ordinals.
     */
    private void updateNotificationVisibility(HtcBFContainerViewManager.Mode mode)
    {
        Intent intent = new Intent(HTCLOCKSCREEN_ACTION_BFCONTENT_CHANGE);
        intent.putExtra(KEY_BFCONTENT_MODE, mode.toString());
        HtcLocalBroadcastManagerReflection.getInstance(mContext).sendBroadcast(intent);
    }

    
    private void updateUI4GestureChanged()
    {
        MyUtil.removeMessage(mUIHandler, WHAT_UI_UPDATE_FOR_GESTURE_CHANGE);
    }

    public void ByPassLockscreen(boolean skipNextReport)
    {
        // A lock screen that is to be bypassed goes straight to its security view.
        if (skipNextReport)
        {
            dismiss(false);
        }
    }

    /**
     * Unregistering the gesture callback stops further drag events reaching this manager; the
     * unlock and bypass messages are dropped with it.
     */
    public void cleanUp()
    {
        if (mLSWorkspace != null)
        {
            mLSWorkspace.unregisterGestureCallBack(mWorkSpaceCallBack);
        }
        
        removeAllMessages();
    }

    /**
     * Cancels any queued unlock first so the delayed message cannot dismiss a second time;
     * mIsDismissed is never cleared in this class, so isUnlocking stays true afterwards.
     */
    public void dismiss(boolean immediately)
    {
        mIsDismissed = true;
        cancelUnlockDelay();
        
        if (mKeyguardViewMediator != null)
        {
            mKeyguardViewMediator.dismiss(true);
        }
    }

    public void dispatchTouchToLockIcon(MotionEvent event)
    {
        if (mFooter != null)
        {
            mFooter.dispatchTouchToLockIcon(event);
        }
    }

    public KeyguardActivityLauncher getActivityLauncher()
    {
        if ( mKeyguardViewMediator != null)
        {
            return mKeyguardViewMediator.getActivityLauncher();
        }
        
        return null;
    }

    /**
     * Returns currentMode unchanged, including null.
     */
    public KeyguardSecurityModel.SecurityMode getAlternateFor(KeyguardSecurityModel.SecurityMode currentMode)
    {
        // No mode here has an alternate (such as a biometric one): the mode stands.
        return currentMode;
    }

    public KeyguardBouncer getBouncer()
    {
        return mKeyguardBouncer;
    }

    public DragController getDragController()
    {
        return mDragController;
    }

    public int getDragState()
    {
        return mDragState;
    }

    public int getDualIccPhoneSlot()
    {
        // Always reports the main slot constant, whatever the phone's state.
        return TelephoneStateCtrl.DUAL_MAIN_SLOT;
    }

    public ButtonFooter getFooter()
    {
        return mFooter;
    }

    public HtcKeyguardMastHeadViewManager getHtcKeyguardMastHeadViewManager()
    {
        return mHtcKeyguardMastHeadViewManager;
    }

    public HtcStatusBarKeyguardViewManager.OnDismissAction getOnDismissAction()
    {
        if (mKeyguardBouncer != null)
        {
            return mKeyguardBouncer.getOnDismissAction();
        }
        
        return null;
    }

    public int getPreDragState()
    {
        return mPreDragState;
    }

    public KeyguardSecurityModel.SecurityMode getSecurityMode()
    {
        HtcStatusBarKeyguardViewManager manager = mLSState.getHtcStatusBarKeyguardViewManager();
        return manager != null ? manager.getSecurityMode() : null;
    }

    public Workspace getWorkspace()
    {
        return mLSWorkspace;
    }

    /**
     * Needs both a view and a drag controller, else it only logs. Example: action 1003 clears
     * focus and press state, measures the view's window position and size, and starts a drag from
     * startDragView; 1004 uses the same data to play a click animation; any other action does
     * nothing.
     */
    public void handleAction(DraggableView udl, int action)
    {
        DragController dragController = mDragController;
        
        if (udl != null && dragController != null)
        {
            if (action == WHAT_UI_UNLOCK || action == WHAT_UI_CHECKBYPASS)
            {
                udl.clearFocus();
                udl.setPressed(false);
                
                DragAnimation anim = udl.getDragAnimation();
                int dragType = udl.getDragType();
                
                int[] viewLocation = new int[2];
                udl.getLocationInWindow(viewLocation);
                
                int[] dragRegionSize = new int[2];
                View dragView = udl.startDragView();
                dragRegionSize[0] = udl.getWidth();
                dragRegionSize[1] = udl.getHeight();
                
                if (action == WHAT_UI_UNLOCK)
                {
                    dragController.startDrag(dragView, viewLocation, dragType, anim, udl, dragRegionSize);
                }
                else if (action == WHAT_UI_CHECKBYPASS)
                {
                    dragController.playClickAnimation(dragView, viewLocation, dragType, anim, udl, dragRegionSize);
                }
            }
        }
        else
        {
            MyLog.w(PREFIX, "handleAction Failed.");
        }
    }

    /**
     * True for any mode other than NO_CONTENT, including EXPAND.
     */
    public boolean isBFContainerVisible()
    {
        return (mBFContainerMode != HtcBFContainerViewManager.Mode.NO_CONTENT) ? true : false;
    }

    public boolean isBouncerShowing()
    {
        if (mKeyguardBouncer != null)
        {
            return mKeyguardBouncer.isShowing();
        }
        
        return false;
    }
    
    public boolean isChallengeShowing()
    {
        return false;
    }

    public boolean isDraggingHtcCamera()
    {
        return mIsDraggingHtcCamera;
    }

    public boolean isDraggingVerticalType()
    {
        return mIsDraggingVerticalType;
    }

    public boolean isDrop()
    {
        return mIsDrop;
    }

    public boolean isLaunchAPPWhenDrop()
    {
        return mIsLaunchAPPWhenDrop;
    }

    /**
     * @return whether the music player is showing
     */
    public boolean isShowingMusicPlayer()
    {
        return mShowingMusicPlayer;
    }

    public boolean isUnlockWhenDrop()
    {
        return mIsUnlockWhenDrop;
    }
    
    /**
     * True while an unlock is pending or after any dismiss call, so callers can treat the keyguard
     * as leaving even before the mediator finishes.
     */
    public boolean isUnlocking()
    {
        return mIsUnlocking || mIsDismissed;
    }
    
    /**
     * Acts only on an actual change, then tells the footer whether content is present and
     * rebroadcasts the effective mode.
     */
    public void onBFContainerModeChanged(HtcBFContainerViewManager.Mode containerMode)
    {
        if (mBFContainerMode != containerMode)
        {
            mBFContainerMode = containerMode;
    
            if (mFooter != null)
            {
                mFooter.onBFContainerModeChanged(mBFContainerMode != HtcBFContainerViewManager.Mode.NO_CONTENT);
            }
    
            updateNotificationVisibility();
        }
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both mean hidden, and only a change
     * triggers the broadcast and the footer update.
     */
    public void onMediaVisibilityChanged(int visibility)
    {
        boolean isMusicCoverVisible = (visibility == View.VISIBLE);

        if (mShowingMusicPlayer != isMusicCoverVisible)
        {
            mShowingMusicPlayer = isMusicCoverVisible;
            
            updateNotificationVisibility();

            if (mFooter != null)
            {
                mFooter.onMusicCoverVisibilityChanged();
            }
        }
    }

    /**
     * Only a change to occluded resets the footer; becoming visible again resets nothing here.
     */
    public void onOccludedChanged(boolean isOccluded)
    {
        if (isOccluded && mFooter != null)
        {
            mFooter.resetViewStatus("Occluded");
        }
    }

    /**
     * Any pending unlock is cancelled and an earlier bypass check replaced. With forceCheck false
     * and the screen started, a new check runs 500 ms later; with forceCheck true none is
     * scheduled.
     */
    public void onScreenHidden(boolean forceCheck)
    {
        MyLog.d(PREFIX, "onScreenHidden: " + forceCheck);

        cancelUnlockDelay();
        
        MyUtil.removeMessage(mUIHandler, WHAT_UI_CHECKBYPASS);
        if (!forceCheck && mLSState.isScreenStart())
        {
            MyUtil.sendMessage(mUIHandler, WHAT_UI_CHECKBYPASS, 500L);
        }
    }

    public void onScreenTurnedOff(int why)
    {
        if (mFooter != null)
        {
            mFooter.resetViewStatus("OFF");
        }
    }

    /**
     * A drag on a shortcut sphere is cancelled before the footer reloads shortcuts, so a drop
     * cannot act on a stale shortcut; drags on other view types continue.
     */
    public void onShortcutUpdate()
    {
        if (mDragController != null)
        {
            DraggableView draggableView = mDragController.getCurDraggableView();
            if (draggableView != null)
            {
                if (draggableView instanceof ShortcutSphere)
                {
                    mDragController.cancelDragging();
                }
            }
        }
        
        if (mFooter != null)
        {
            mFooter.onShortcutUpdate();
        }
    }

    /**
     * The footer always hears the new settings, but the notification mode is rebroadcast only when
     * the wallpaper flag actually changes.
     */
    public void onSinaSettingsChanged(boolean isWallpaperEnabled, boolean isExpandView)
    {
        if (mFooter != null)
        {
            mFooter.onSinaSettingsChanged(isWallpaperEnabled, isExpandView);
        }
        
        if (mSinaWpEnable != isWallpaperEnabled)
        {
            mSinaWpEnable = isWallpaperEnabled;
            updateNotificationVisibility();
        }
    }

    public void onSinaWallpaperChanged(SinaWallpaperContent sinaWallpaperInfo)
    {
        if (mFooter != null)
        {
            mFooter.onSinaWallpaperChanged(sinaWallpaperInfo);
        }
    }

    public void setBouncer(KeyguardBouncer bouncer)
    {
        mKeyguardBouncer = bouncer;
    }

    public void setFooter(ButtonFooter footer)
    {
        mFooter = footer;
    }

    public void setNextScrollDirection(EasyAccessCtrl.ScrollDirection scrollDirection)
    {
    }

    public void setOnDismissAction(HtcOnDismissAction action)
    {
    }

    public void showInitialSpeakerEngineHint(int slotId)
    {
    }
    
    public void showLockIconHint()
    {
        if (mFooter != null)
        {
            mFooter.showLockIconHint();
        }
    }
    
    public void showNotSupportSpeakerHint(int slotId)
    {
    }

    public void showSpeakerSupportHint(int slotId)
    {
    }

    /**
     * Always keeps the screen on while waiting, unlike drops from unLock, which only do so for
     * delayable targets.
     */
    public void unlock(int delay, int for_CameraApp)
    {
        unlockDelay(delay, true, for_CameraApp);
    }

    public void updateChargeView()
    {
    }

    public void updateLockIconEnable()
    {
        if (mFooter != null)
        {
            mFooter.updateLockIconEnable();
        }
    }

    public void updateScreen(boolean isUsim, KeyguardSecurityModel.SecurityMode secMode)
    {
    }

    public void updateShortcutVisible()
    {
        if (mFooter != null)
        {
            mFooter.updateUI();
        }
    }

    public void updateUIMode(int mode)
    {
        if (mFooter != null)
        {
            mFooter.updateUIMode(mode);
        }
    }

    /**
     * viewMode and viewChanged are not used; the footer is simply refreshed.
     */
    public void updateViewMode(Const.ViewMode viewMode, boolean viewChanged)
    {
        if (mFooter != null)
        {
            mFooter.updateUI();
        }
    }

    public void userActivity(long millis)
    {
    }

}
