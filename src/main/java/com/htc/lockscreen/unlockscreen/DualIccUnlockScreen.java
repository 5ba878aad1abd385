/*
 * Shows the lock state of two SIM slots as a keyguard security view and lets the user open one
 * slot's unlock screen or continue past the lock. On resume it registers with the shared dual-SIM
 * controller. It reads both slot states into boolean flags through updateIccState and posts
 * ICC_STATE_CHANGED, whose handler rewrites the slot summaries, lock icons and continue button
 * from those flags. The same read-then-post sequence runs whenever the controller reports a SIM
 * change, so the flags are the state shared between reading and redrawing. onConstruct, run from
 * onFinishInflate, must come first, since it binds the controller and every view the redraw
 * touches.
 */
package com.htc.lockscreen.unlockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.DualSIMCtrl;
import com.htc.lockscreen.ctrl.DualSIMCtrlCallback;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardSecurityCallback;
import com.htc.lockscreen.keyguard.KeyguardSecurityView;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.wrapper.IccCardConstants;

public class DualIccUnlockScreen extends LinearLayout implements View.OnClickListener,
        KeyguardSecurityView {

    private static final String TAG = "DualIccUnlockScreen";

    protected static final Object ANNOUNCE_TOKEN = new Object();

    /**
     * The what value posted on mIccStateChangedHandler, and the only one IccStateHandler acts on.
     */
    static final int ICC_STATE_CHANGED = 0;

    /**
     * System UI context taken from LSState; onConstruct reads the slot titles from Settings with
     * it and builds LockUtils from it.
     */
    private Context mSysContext;

    private Context mContext;

    private KeyguardSecurityCallback mCallback;

    private HtcFooter mButtonBar;

    /**
     * Footer button that bypasses a locked SIM; updateButton recomputes its enabled state from
     * isEnableBypass.
     */
    private HtcIconButton mContinueButton;

    /**
     * Whole-row click targets for each slot, clickable only while isSIMLocked reports that slot
     * locked.
     */
    private View mSlot1ItemLayout;

    private View mSlot2ItemLayout;

    private TextView mSlot1Title;

    private TextView mSlot1Summary;

    private TextView mSlot2Title;

    private TextView mSlot2Summary;

    private ImageView mLock1Img;

    private ImageView mLock2Img;

    /**
     * Frames holding each slot's lock icon; updateButton hides one when the other slot is locked
     * and this one is not ready.
     */
    private RelativeLayout mSlot1Frame;

    private RelativeLayout mSlot2Frame;


    private LockUtils mLockPatternUtils;

    private LSState mLsState = LSState.getInstance();

    /**
     * Shared controller read from LSState in onConstruct; while it is still null, onResume skips
     * registration and cleanUp skips removal.
     */
    private DualSIMCtrl mDualSIMCtrl;

    private Handler mHandler;

    /**
     * Slot 1 flags, all rewritten together by updateIccState: Locked comes from the state's
     * isPinLocked, while the PIN, PUK, network and ready flags each match one exact state.
     */
    boolean mSim1Ready;

    boolean mSim1Locked;

    boolean mSim1PINLocked;

    boolean mSim1PUKLocked;

    boolean mSim1NetWorkLocked;

    /**
     * Slot 2 flags, filled the same way as the slot 1 flags above.
     */
    boolean mSim2Ready;

    boolean mSim2Locked;

    boolean mSim2PINLocked;

    boolean mSim2PUKLocked;

    boolean mSim2NetWorkLocked;

    /**
     * Kept as a field so cleanUp removes the same instance that onResume registered.
     */
    private DualSIMCtrlCallback mDualSIMCtrlCallback = new SimStateCallback(this);

    /**
     * Views are not bound here but in onConstruct, after inflation.
     */
    public DualIccUnlockScreen(Context context) {
        super(context);
        mContext = context;
        if (mLsState != null) {
            mSysContext = LSState.getInstance().getSystemUIContext();
        }
        mHandler = new Handler(Looper.getMainLooper());
    }

    public DualIccUnlockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (mLsState != null) {
            mSysContext = LSState.getInstance().getSystemUIContext();
        }
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean needsInput() {
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------------------------
    // KeyguardSecurityView interface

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
    public void showUsabilityHint() {
    }

    @Override
    public void showMessage(String message, int appearMs) {
    }

    @Override
    public void onPause() {
    }

    /**
     * Registers first, then reads and posts a redraw at once, so the screen matches the current
     * state even if no change event ever arrives.
     */
    @Override
    public void onResume(int reason) {
        Log.d(TAG, "DualIccUnlockScreen onResume");

        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.registerCallback(mDualSIMCtrlCallback);
            
        }

        updateIccState();
        mIccStateChangedHandler.obtainMessage(ICC_STATE_CHANGED).sendToTarget();

        Resources rs = getContext().getResources();
        String keyToShow = rs.getString(R.string.keyguard_pin_lock_title);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanUp();
    }

    public void cleanUp() {
        if (mDualSIMCtrl != null) {
            mDualSIMCtrl.removeCallback(mDualSIMCtrlCallback);
        }
    }

    @Override
    public void showPromptReason(int reason) {
    }

    /**
     * Maps slots 1 and 2 to the controller's phone ids, which getSimState, goToIccUnlockScreen and
     * bypassSimUnlocked take.
     */
    private static class SlotTypes {
        int mSlot1Type = DualSIMCtrl.PHONE_1;

        int mSlot2Type = DualSIMCtrl.PHONE_2;

        int getSlot1Type() {
            return mSlot1Type;
        }

        int getSlot2Type() {
            return mSlot2Type;
        }
    }

    private boolean checkSetupWizardHasRun() {
        return LSState.getInstance().isOOBEDone();

    }

    /**
     * Bypass needs no network-locked slot, at least one READY slot and isOOBEOrFOTA false.
     * Example: slot 1 PIN_REQUIRED, slot 2 READY, setup done and upgrade component not enabled
     * gives true.
     */
    private boolean isEnableBypass() {
        boolean bSIMNetworkLocked = mSim1NetWorkLocked || mSim2NetWorkLocked;
        boolean bSIMNotLockedExist = mSim1Ready || mSim2Ready;
        boolean bOOBEorFOTAUpdate = isOOBEOrFOTA();

        return !bSIMNetworkLocked && bSIMNotLockedExist && !bOOBEorFOTAUpdate;
    }

    /**
     * Only COMPONENT_ENABLED_STATE_ENABLED counts as enabled; the default state, a disabled state,
     * or an exception (which leaves pmUpgrade at 0) all give false.
     */
    private boolean isFOTAEnabled() {
        boolean enabled = false;
        String UpgradeSetupWizardPackage = "com.htc.android.htcsetupwizard";
        String PACKAGE_UPGRADE =
                "com.htc.UpgradeSetup.UpgradeSetupActivity";

        ComponentName cnUpgrade =
                new ComponentName(UpgradeSetupWizardPackage, PACKAGE_UPGRADE);
        int pmUpgrade = 0;
        try {
            pmUpgrade =
                    getContext().getPackageManager().getComponentEnabledSetting(cnUpgrade);
        } catch (Exception e) {
            MyLog.w(TAG, "isFOTAEnabled e: " + e);
        }

        // PackageManager.COMPONENT_ENABLED_STATE_ENABLED=1
        MyLog.i(TAG, "isFOTAEnabled enabled=" + pmUpgrade);
        if (pmUpgrade == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * True only when slot 1 is PIN-locked and either setup has not finished or the upgrade
     * component is enabled; a locked slot 2 alone never sets it.
     */
    private boolean isOOBEOrFOTA() {
        boolean result = false;
        if (!checkSetupWizardHasRun() || isFOTAEnabled()) {
            if (mSim1Locked) {
                result = true;
                MyLog.i(TAG,
                        "before OOBE finish and fota update, continue button will disable");
            }
        }
        return result;
    }

    /**
     * Takes slot numbers 1 or 2, not controller phone ids; any other number returns false.
     */
    private boolean isSIMLocked(int nSlotId) {
        boolean locked = false;
        if (nSlotId == 1) {
            if (mSim1Locked || mSim1NetWorkLocked) {
                locked = true;
            }
        } else if (nSlotId == 2) {
            if (mSim2Locked || mSim2NetWorkLocked) {
                locked = true;
            }
        }
        return locked;
    }

    /**
     * Tries five layouts in order: both locked; one locked with the other ready; one locked with
     * the other not ready, which hides the other slot's frame. Example: slot 1 PUK_REQUIRED and
     * slot 2 READY gives a locked icon on slot 1, an unlocked icon on slot 2, and both frames
     * shown.
     */
    final void updateButton() {
        mSlot1ItemLayout.setClickable(isSIMLocked(1));
        mSlot2ItemLayout.setClickable(isSIMLocked(2));

        if (isSIMLocked(1) && isSIMLocked(2)) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot1Frame.setVisibility(VISIBLE);
            mSlot2Frame.setVisibility(VISIBLE);
        } else if (isSIMLocked(1) && mSim2Ready) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_unlocked_dark_l);
            mSlot1Frame.setVisibility(VISIBLE);
            mSlot2Frame.setVisibility(VISIBLE);
        } else if (isSIMLocked(2) && mSim1Ready) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_unlocked_dark_l);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot1Frame.setVisibility(VISIBLE);
            mSlot2Frame.setVisibility(VISIBLE);
        } else if (isSIMLocked(1) && !mSim2Ready) {
            mLock1Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot1Frame.setVisibility(VISIBLE);
            mSlot2Frame.setVisibility(INVISIBLE);
        } else if (isSIMLocked(2) && !mSim1Ready) {
            mSlot1Frame.setVisibility(INVISIBLE);
            mLock2Img.setBackgroundResource(R.drawable.icon_indicator_locked_dark_l);
            mSlot2Frame.setVisibility(VISIBLE);
        } else {
            if (mCallback != null) {
                mCallback.dismiss(true);
            }
        }
        // Runs on every path, including after a dismiss request.
        mContinueButton.setEnabled(isEnableBypass());
    }

    /**
     * Reads the current SIM state of both slots into the state flags.
     */
    final void updateIccState() {
        SlotTypes slotTypes = new SlotTypes();
        int sim1Type = slotTypes.getSlot1Type();
        int sim2Type = slotTypes.getSlot2Type();

        // Get current sim state for sub 1 / sub 2
        IccCardConstants.State simState1 = mDualSIMCtrl.getSimState(sim1Type);
        IccCardConstants.State simState2 = mDualSIMCtrl.getSimState(sim2Type);

        // for sub0
        mSim1Ready = (simState1 == IccCardConstants.State.READY);

        // PUK is an exact match, so updateIccStateText shows the PUK text only for PUK_REQUIRED
        // and the PIN text for any other locked state.
        mSim1Locked = simState1.isPinLocked();
        mSim1PINLocked = (simState1 == IccCardConstants.State.PIN_REQUIRED);
        mSim1PUKLocked = (simState1 == IccCardConstants.State.PUK_REQUIRED);

        mSim1NetWorkLocked = (simState1 == IccCardConstants.State.NETWORK_LOCKED);

        // for sub1
        mSim2Ready = (simState2 == IccCardConstants.State.READY);

        mSim2Locked = simState2.isPinLocked();
        mSim2PINLocked = (simState2 == IccCardConstants.State.PIN_REQUIRED);
        mSim2PUKLocked = (simState2 == IccCardConstants.State.PUK_REQUIRED);

        mSim2NetWorkLocked = (simState2 == IccCardConstants.State.NETWORK_LOCKED);

        MyLog.i(TAG, "mSim1Locked=" + mSim1Locked + " mSim2Locked=" + mSim2Locked);
        MyLog.i(TAG, "mSim1PUKLocked=" + mSim1PUKLocked + " mSim2PUKLocked=" + mSim2PUKLocked);
    }

    /**
     * Each summary follows this priority: locked (PUK or PIN text), then network-locked, then
     * available or unavailable by readiness. A summary view that was not found is skipped.
     */
    final void updateIccStateText() {
        if (mSlot1Summary != null) {
            if (mSim1Locked) {
                if (mSim1PUKLocked) {
                    mSlot1Summary.setText(R.string.icc_puk_locked);
                } else {
                    mSlot1Summary.setText(R.string.icc_pin_locked);
                }
            } else if (mSim1NetWorkLocked) {
                mSlot1Summary.setText(R.string.keyguard_network_locked_message);
            } else {
                if (mSim1Ready) {
                    mSlot1Summary.setText(R.string.icc_available);
                } else {
                    mSlot1Summary.setText(R.string.icc_unavailable);
                }
            }
        }
        if (mSlot2Summary != null) {
            if (mSim2Locked) {
                if (mSim2PUKLocked) {
                    mSlot2Summary.setText(R.string.icc_puk_locked);
                } else {
                    mSlot2Summary.setText(R.string.icc_pin_locked);
                }
            } else if (mSim2NetWorkLocked) {
                mSlot2Summary.setText(R.string.keyguard_network_locked_message);
            } else {
                if (mSim2Ready) {
                    mSlot2Summary.setText(R.string.icc_available);
                } else {
                    mSlot2Summary.setText(R.string.icc_unavailable);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onConstruct();
    }

    /**
     * Called from onFinishInflate. It binds the controller and looks up every view. It creates
     * LockUtils from the system context only when setLockPatternUtils has not supplied one.
     */
    public void onConstruct() {
        mDualSIMCtrl = LSState.getInstance().mDualSIMCtrl;
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockUtils(mSysContext);
        }
        mSlot1ItemLayout = findViewById(R.id.dual_icc_unlock_slot1);
        mSlot2ItemLayout = findViewById(R.id.dual_icc_unlock_slot2);

        mSlot1Title = (TextView) findViewById(R.id.title_slot1);
        mSlot1Summary = (TextView) findViewById(R.id.summary_slot1);

        mSlot2Title = (TextView) findViewById(R.id.title_slot2);
        mSlot2Summary = (TextView) findViewById(R.id.summary_slot2);

        mLock1Img = (ImageView) findViewById(R.id.lockscreen_slot_1_lock);
        mLock2Img = (ImageView) findViewById(R.id.lockscreen_slot_2_lock);

        mSlot1Frame = (RelativeLayout) findViewById(R.id.slot_1_lock_frame);
        mSlot2Frame = (RelativeLayout) findViewById(R.id.slot_2_lock_frame);

        mContinueButton = (HtcIconButton) findViewById(R.id.cmd_bar_btn_2);
        mContinueButton.setText(R.string.str_continue);

        mButtonBar = (HtcFooter) findViewById(R.id.command_bar2);
        if (mButtonBar != null) {
            mButtonBar.setVisibility(VISIBLE);
        }
        String sSlot1UserText = Settings.System.getString(
                mSysContext.getContentResolver(), "slot_1_user_text");
        String sSlot2UserText = Settings.System.getString(
                mSysContext.getContentResolver(), "slot_2_user_text");
        MyLog.d(TAG, "sSlot1UserText: " + sSlot1UserText + ", sSlot2UserText: " + sSlot2UserText);
        // A null or empty per-slot user text from system settings falls back to the default slot
        // name.
        if (TextUtils.isEmpty(sSlot1UserText)) {
            mSlot1Title.setText(R.string.preferred_network_1);
        } else {
            mSlot1Title.setText(sSlot1UserText);
        }
        if (TextUtils.isEmpty(sSlot2UserText)) {
            mSlot2Title.setText(R.string.preferred_network_2);
        } else {
            mSlot2Title.setText(sSlot2UserText);
        }

        mSlot1ItemLayout.setOnClickListener(this);
        mSlot2ItemLayout.setOnClickListener(this);

        mContinueButton.setOnClickListener(this);
        mContinueButton.setVisibility(View.VISIBLE);
        // Stays enabled until the first ICC_STATE_CHANGED runs updateButton, which replaces this
        // with isEnableBypass.
        mContinueButton.setEnabled(true);

        setFocusableInTouchMode(true);
    }

    /**
     * Runs the redraw for posts from onResume and from SimStateCallback. It is built with no
     * explicit looper, so it uses the looper of the thread that constructs the view.
     */
    Handler mIccStateChangedHandler = new IccStateHandler(this);

    @Override
    public boolean startDisappearAnimation(Runnable finishRunnable) {
        return false;
    }

    @Override
    public void startAppearAnimation() {
        // No appear animation is played, so the callback hears that it ended at once.
        if (mCallback != null) {
            mCallback.onStartAnimationEnd();
        }
    }

    /**
     * A slot row opens that slot's unlock screen only while it is locked. Continue bypasses slot 1
     * if it is PIN-locked, otherwise slot 2 if it is PIN-locked, then dismisses. Example: slot 1
     * READY and slot 2 PIN_REQUIRED bypasses slot 2's phone id.
     */
    @Override
    public void onClick(View aView) {
        int id = aView.getId();
        SlotTypes slotTypes = new SlotTypes();
        int sim1Type = slotTypes.getSlot1Type();
        int sim2Type = slotTypes.getSlot2Type();
        if (id == mSlot1ItemLayout.getId() && isSIMLocked(1)) {
            MyLog.i(TAG, "sim1Type click:" + sim1Type);
            mCallback.goToIccUnlockScreen(sim1Type);
        } else if (id == mSlot2ItemLayout.getId() && isSIMLocked(2)) {
            MyLog.i(TAG, "sim2Type click:" + sim2Type);
            mCallback.goToIccUnlockScreen(sim2Type);
        } else if (id == mContinueButton.getId()) {
            if (mSim1Locked) {
                mDualSIMCtrl.bypassSimUnlocked(sim1Type);
            } else if (mSim2Locked) {
                mDualSIMCtrl.bypassSimUnlocked(sim2Type);
            }
            mCallback.dismiss(true);
        }
    }

    /**
     * These update hooks have empty bodies, so battery, time, carrier, ringer, clock, provisioning
     * and lock changes leave this screen as it is.
     */
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn,
            int batteryLevel) {
    }

    public void onTimeChanged() {
    }

    public void onRefreshCarrierInfo(int indexPlmn, CharSequence num1, CharSequence num2) {
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    public void onRefreshSubCarrierInfo(CharSequence plmn, CharSequence spn) {

    }

    public void onRingerModeChanged(int state) {
    }

    public void onClockVisibilityChanged() {
    }

    public void onDeviceProvisioned() {
    }

    public void onDeviceLockChange(boolean isLocked) {    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts true so Back counts as handled even when bypass is refused and the screen stays.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back dismisses the screen when bypass is allowed, and any other key is left
                // unhandled for the parent.
                if (mCallback != null && isEnableBypass()) {
                    mCallback.dismiss(true);
                }
            }
                break;

            default: {
                handled = false;
            }
                break;
        }
        return handled;
    }

    @Override
    public KeyguardSecurityCallback getCallback() {
        return mCallback;
    }

}
