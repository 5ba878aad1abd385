/*
 * Keeps a cached snapshot of the carrier label and SIM state, built from one or two per-slot
 * LSTelephoneState records. Event callbacks for ICC, SIM, radio, carrier-info and locale changes
 * first refresh the affected slot records from KeyguardUpdateMonitor or DualSIMCtrl. They then
 * call updatePhoneState, which rebuilds mTelephonyState through genTelephonyState and calls
 * sendAction(0). genTelephonyState merges the slots into one TelephonyState, picking labels by
 * project settings, airplane mode and service state. Queries such as isSimLocked, isNoSignal and
 * getPlmnAndSpn read that snapshot, so they reflect the last rebuild rather than live values.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.IccCardConstants;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Both slot records exist even on single-SIM builds, but in that mode only mTeleState1 feeds the
 * snapshot. init must run before any callback, because label lookups in genTelephonyState use
 * mPluginContext without a null check.
 */
public class TelephoneStateCtrl extends BaseCtrl {

    public static String LOG_PREFIX = "TelStateCtrl";

    /**
     * These ids double as record types and as slot ids, so LSTelephoneState can pass mType
     * straight to per-slot queries such as getTelephonyPlmn(mType).
     */
    public static final int TELEPHONE_TYPE_NORMAL = DualSIMCtrl.PHONE_1;
    public static final int TELEPHONE_TYPE_SUB = DualSIMCtrl.PHONE_2;

    public static final int DUAL_MAIN_SLOT = DualSIMCtrl.PHONE_1;
    public static final int DUAL_SUB_SLOT = DualSIMCtrl.PHONE_2;

    private LSTelephoneState mTeleState1 = new LSTelephoneState(TELEPHONE_TYPE_NORMAL);
    private LSTelephoneState mTeleState2 = new LSTelephoneState(TELEPHONE_TYPE_SUB);
    /**
     * Null until the first updatePhoneState. Every snapshot query returns false or an empty result
     * until then.
     */
    private TelephonyState mTelephonyState;
    private Context mSysContext = null;
    private Context mPluginContext = null;
    private LSState mLSState = null;
    /**
     * Locale seen at onStartCtrl or at the last detected change. onConfigurationChange compares
     * against it to decide whether labels must be reloaded.
     */
    private Locale mLocale;
    /**
     * Set in init as the inverse of MyProjectSettings.isNoEmergencyHint(). When false, an
     * emergency-only state is shown with the no-service label instead.
     */
    private boolean mShowEmergencyHint = false;
    private boolean mStarted = false;

    /**
     * Builds a new TelephonyState from the two cached slot records. It can return null only if a
     * dual-mode slot path gets no snapshot, since every other path constructs one. The method runs
     * in two phases. First a dual-SIM or single-SIM branch picks the SIM state, merged service
     * status and label. Then, unless a branch cleared isNeedRecheckAftPluginPlmn, a second phase
     * rewrites the label from the final service status.
     */
    private TelephonyState genTelephonyState() {
        IccCardConstants.State state = IccCardConstants.State.NOT_READY;
        int serviceStatus = 0;
        CharSequence plmn = "";
        CharSequence spn = "";
        EventCtrl eventCtrl = null;
        boolean isAirplaneMode = false;
        // Cleared by every branch that already chose its label for the specified-dual-SIM setting,
        // so only the other paths reach the service-status rewrite at the end.
        boolean isNeedRecheckAftPluginPlmn = true;
        TelephonyState telephonyState = null;

        if (mLSState != null) {
            eventCtrl = mLSState.getEventCtrl();
        }
        if (eventCtrl != null) {
            isAirplaneMode = eventCtrl.isAirPlaneMode();
        }

        // Dump both slots before reading them, so the log shows the exact inputs of this merge.
        if (MyProjectSettings.isSupportDualPhone()) {
            mTeleState1.dump();
            mTeleState2.dump();
            int serviceState1 = mTeleState1.getNetworkServiceStatus();
            int serviceState2 = mTeleState2.getNetworkServiceStatus();

            // Merged status takes the best slot status: in service beats emergency-only, which
            // beats out of service. For example, slot 1 emergency-only and slot 2 out of service
            // give STATE_EMERGENCY_ONLY.
            if (serviceState1 == ServiceState.STATE_IN_SERVICE ||
                    serviceState2 == ServiceState.STATE_IN_SERVICE) {
                serviceStatus = ServiceState.STATE_IN_SERVICE;
            } else if (serviceState1 == ServiceState.STATE_EMERGENCY_ONLY ||
                    serviceState2 == ServiceState.STATE_EMERGENCY_ONLY) {
                serviceStatus = ServiceState.STATE_EMERGENCY_ONLY;
            } else {
                serviceStatus = ServiceState.STATE_OUT_OF_SERVICE;
                // This no-service label survives only into the both-SIMs-missing branch below.
                // Every other branch either assigns plmn again or builds its snapshot from a slot
                // record.
                plmn = getNoServiceString();
            }

            boolean isCU = MyProjectSettings.isSpecifyDualSimState();

            if (isCU) {
                boolean leftProblem = mTeleState1.isSimProblem();
                boolean rightProblem = mTeleState2.isSimProblem();
                // The combined SIM state is READY unless both slots report a problem state, in
                // which case slot 1's state stands for both.
                state = (leftProblem && rightProblem) ?
                        mTeleState1.getSimState() : IccCardConstants.State.READY;

                boolean leftMissed = mTeleState1.isSimMissed();
                boolean rightMissed = mTeleState2.isSimMissed();
                boolean leftSlotEnable = mTeleState1.isSlotEnable();
                boolean rightSlotEnable = mTeleState2.isSlotEnable();
                // A slot counts as used only when its SIM is present and its slot setting is
                // enabled.
                boolean leftUsed = !leftMissed && leftSlotEnable;
                boolean rightUsed = !rightMissed && rightSlotEnable;

                boolean noSIM = (leftMissed && rightMissed);
                boolean bothDisable = (!leftMissed && !leftSlotEnable &&
                        !rightMissed && !rightSlotEnable);
                // Checked in order after noSIM and bothDisable. For example, slot 1 missing and
                // slot 2 present but disabled gives onlySlot1 false and onlySlot2 true, so slot
                // 2's name is shown.
                boolean onlySlot1 = (!leftMissed && !rightUsed);
                boolean onlySlot2 = (!rightMissed && !leftUsed);

                if (noSIM) {
                    plmn = mPluginContext.getString(R.string.lockscreen_no_sim_title);
                    isNeedRecheckAftPluginPlmn = false;
                } else if (bothDisable) {
                    plmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_no_service);
                    isNeedRecheckAftPluginPlmn = false;
                } else if (onlySlot1) {
                    // Passes the merged status rather than the slot's own status. So the
                    // emergency-only label appears only when neither slot is in service.
                    plmn = getOperatorNameForCU(mTeleState1, serviceStatus);
                    isNeedRecheckAftPluginPlmn = false;
                } else if (onlySlot2) {
                    plmn = getOperatorNameForCU(mTeleState2, serviceStatus);
                    isNeedRecheckAftPluginPlmn = false;
                } else {
                    // Both slots are in use here, so each name is judged by its own slot's service
                    // status through the one-argument overload.
                    CharSequence leftPlmn = getOperatorNameForCU(mTeleState1);
                    CharSequence rightPlmn = getOperatorNameForCU(mTeleState2);
                    StringBuffer leftPlmnSB = new StringBuffer(leftPlmn);
                    StringBuffer rightPlmnSB = new StringBuffer(rightPlmn);
                    // Pads the shorter name with trailing spaces to match the longer one. For
                    // example, "AB" and "WXYZ" become "AB  " and "WXYZ".
                    if (leftPlmnSB.length() > rightPlmnSB.length()) {
                        int suffix = leftPlmnSB.length() - rightPlmnSB.length();
                        for (int i = 0; i < suffix; i++) {
                            rightPlmnSB.append(" ");
                        }
                    } else if (leftPlmnSB.length() < rightPlmnSB.length()) {
                        int suffix = rightPlmnSB.length() - leftPlmnSB.length();
                        for (int i = 0; i < suffix; i++) {
                            leftPlmnSB.append(" ");
                        }
                    }
                    // The two names are joined by a single full-width ideographic space character,
                    // not an ASCII space.
                    plmn = leftPlmnSB.toString()
                            + "　" + rightPlmnSB.toString();
                    isNeedRecheckAftPluginPlmn = false;
                }
                MyLog.si(LOG_PREFIX, "getTelephonyState dual_mode cu "
                        + "noSIM:" + noSIM + " bothDisable:" + bothDisable
                        + " onlySlot1:" + onlySlot1 + " onlySlot2:" + onlySlot2
                        + " plmn:" + plmn);

                telephonyState = new TelephonyState(state, serviceStatus, plmn, spn);
            } else if (mTeleState1.isSimMissed() &&
                    mTeleState2.isSimMissed()) {
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode no sim");
                state = IccCardConstants.State.ABSENT;
                telephonyState = new TelephonyState(state, serviceStatus, plmn, spn);
            } else if (mTeleState1.isSimMissed()) {
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode use sim 2");
                // Only slot 2 has a SIM, so its record alone becomes the snapshot. The merged
                // status is written over it below.
                telephonyState = getTelephonyState(mTeleState2);
            } else if (mTeleState2.isSimMissed()) {
                MyLog.i(LOG_PREFIX, "getTelephonyState dual_mode use sim 1");
                telephonyState = getTelephonyState(mTeleState1);
            } else {
                boolean leftProblem = mTeleState1.isSimProblem();
                boolean rightProblem = mTeleState2.isSimProblem();
                // Same combined-state rule as in the specified-dual-SIM branch above.
                state = (leftProblem && rightProblem) ?
                        mTeleState1.getSimState() : IccCardConstants.State.READY;

                // Raw slot names without slot suffixes; getPlmn turns null or empty into "".
                CharSequence leftPlmn = mTeleState1.getPlmn();
                CharSequence rightPlmn = mTeleState2.getPlmn();
                StringBuffer leftPlmnSB = new StringBuffer(leftPlmn);
                StringBuffer rightPlmnSB = new StringBuffer(rightPlmn);
                if (leftPlmnSB.length() > rightPlmnSB.length()) {
                    int suffix = leftPlmnSB.length() - rightPlmnSB.length();
                    for (int i = 0; i < suffix; i++) {
                        rightPlmnSB.append(" ");
                    }
                } else if (leftPlmnSB.length() < rightPlmnSB.length()) {
                    int suffix = rightPlmnSB.length() - leftPlmnSB.length();
                    for (int i = 0; i < suffix; i++) {
                        leftPlmnSB.append(" ");
                    }
                }

                // The left name is shown unless only slot 2 is in service;
                // the right name is appended whenever slot 2 is in service.
                boolean showLeft = false;
                if (serviceState1 == ServiceState.STATE_IN_SERVICE
                        || serviceState2 != ServiceState.STATE_IN_SERVICE) {
                    plmn = leftPlmnSB.toString();
                    showLeft = true;
                }
                if (serviceState2 == ServiceState.STATE_IN_SERVICE) {
                    plmn = String.valueOf(showLeft ? plmn + "　" : plmn)
                            + rightPlmnSB.toString();
                }
                MyLog.si(LOG_PREFIX, "getTelephonyState dual_mode "
                        + "simState:" + state
                        + " isSpecifyDualSimState:" + isCU
                        + " plmn:" + plmn);
                telephonyState = new TelephonyState(state, serviceStatus, plmn, spn);
            }
            // Overwrites the status that a single-slot branch copied from one record. This way the
            // snapshot always carries the merged status, even when the other slot's SIM is
            // missing.
            telephonyState.mNetworkServiceStatus = serviceStatus;
        } else {// normal
            MyLog.i(LOG_PREFIX, "getTelephonyState singal mode");
            // Single-SIM mode copies slot 1's record as is.
            telephonyState = getTelephonyState(mTeleState1);
            if (MyProjectSettings.isSpecifyDualSimState()) {
                isNeedRecheckAftPluginPlmn = false;
                // Replaces the label with the specified-dual-SIM name, which can be the no-SIM or
                // no-service label, and skips the rewrite below.
                telephonyState.mPlmn = getOperatorNameForCU(mTeleState1);
            }
        }

        // The rewrite keys on the snapshot's status, which in dual mode is the merged status set
        // above.
        if (isNeedRecheckAftPluginPlmn && telephonyState != null) {
            serviceStatus = telephonyState.mNetworkServiceStatus;
            MyLog.si(LOG_PREFIX, "serviceStatus:" + serviceStatus
                    + " airplaneMode:" + isAirplaneMode);
            // isRejectCauseSearch can only be true for out-of-service or emergency-only statuses,
            // so this branch always precedes the emergency handling and overrides it.
            if (isRejectCauseSearch(serviceStatus)) {
                plmn = replaceWifiCallingString(mPluginContext.getString
                        (R.string.htc_lockscreen_carrier_searching));
                telephonyState.mPlmn = plmn;
                telephonyState.mSpn = "";
            } else if (serviceStatus == ServiceState.STATE_EMERGENCY_ONLY && isAirplaneMode == false) {
                if (!mShowEmergencyHint) {
                    plmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_no_service);
                    telephonyState.mPlmn = plmn;
                    telephonyState.mSpn = "";
                } else if (telephonyState.mSimState == IccCardConstants.State.ABSENT
                        && MyProjectSettings.isCU()) {
                    plmn = mPluginContext.getString(R.string.lockscreen_no_sim_title);
                    telephonyState.mPlmn = plmn;
                    telephonyState.mSpn = "";
                } else {
                    plmn = replaceWifiCallingString(mPluginContext.getString(R.string.htc_lockscreen_carrier_emergency_only));
                    telephonyState.mPlmn = plmn;
                    telephonyState.mSpn = "";
                }
            } else if (serviceStatus != ServiceState.STATE_IN_SERVICE) {
                // This starts from the snapshot's own plmn, so its label is kept unless Wi-Fi
                // calling replaces it.
                plmn = replaceWifiCallingString(telephonyState.mPlmn.toString());
                telephonyState.mPlmn = plmn;
            }
        }

        // Logs the final label after all rewrites, or notes that no snapshot was built.
        if (telephonyState != null) {
            MyLog.si(LOG_PREFIX, "mShowEmergencyHint:"
                    + mShowEmergencyHint
                    + " serviceStatus:" + telephonyState.mNetworkServiceStatus
                    + " state:" + telephonyState.mPlmn);
        } else {
            MyLog.i(LOG_PREFIX, "getTelephonyState return null");
        }
        return telephonyState;
    }

    /**
     * Static lookup through the LSState singleton's system UI context. Returns null when either is
     * missing, and each caller then falls back to its own default.
     */
    public static KeyguardUpdateMonitor getKeyGuardUpdateMonitor() {
        KeyguardUpdateMonitor monitor = null;
        LSState lsState = LSState.getInstance();
        Context sysContext = null;

        if (lsState != null) {
            sysContext = lsState.getSystemUIContext();
        }

        if (sysContext != null) {
            monitor = KeyguardUpdateMonitor.getInstance(sysContext);
        }
        return monitor;
    }

    /**
     * Uses the slot's own cached service status, so in dual mode each slot's label reflects only
     * that slot.
     */
    private CharSequence getOperatorNameForCU(LSTelephoneState teleState) {
        CharSequence plmn = "";
        if (teleState == null) {
            MyLog.w(LOG_PREFIX, "getOperatorNameForCU teleState is null");
            return plmn;
        }
        return getOperatorNameForCU(teleState, teleState.mNetworkServiceStatus);
    }

    /**
     * Starts from the slot's cached name. Outside airplane mode, a missing SIM yields the no-SIM
     * title and emergency-only yields the no-service label. In dual mode a slot label is appended,
     * so "ABC" on slot 1 becomes "ABC" followed by slot 1's label.
     */
    private CharSequence getOperatorNameForCU(LSTelephoneState teleState, int serviceStatus) {
        CharSequence plmn = "";
        if (teleState == null) {
            MyLog.w(LOG_PREFIX, "getOperatorNameForCU teleState is null");
            return plmn;
        }
        plmn = teleState.getPlmn();

        EventCtrl eventCtrl = null;
        if (mLSState != null) {
            eventCtrl = mLSState.getEventCtrl();
        }

        boolean isAirplaneMode = eventCtrl != null ? eventCtrl.isAirPlaneMode() : false;
        // In airplane mode the cached name is kept; updatePlmnAndSpn has already cleared it to
        // null there, so getPlmn returns "".
        if (!isAirplaneMode) {
            if (teleState.isSimMissed()) {
                plmn = mPluginContext.getString(R.string.lockscreen_no_sim_title);
            } else if (serviceStatus == ServiceState.STATE_EMERGENCY_ONLY) {
                plmn = mPluginContext.getString(R.string.htc_lockscreen_carrier_no_service);
            }
        }

        if (MyProjectSettings.isSupportDualPhone()) {
            plmn += getSlotName(teleState.mType);
        }
        MyLog.si(LOG_PREFIX, "getOperatorNameForCU :"
                + teleState.mType + " plmn:" + plmn);
        return plmn;
    }

    /**
     * Prefers the slot labels defined in the system UI package's resources. It looks them up by
     * name because they are not part of this module's R class.
     */
    private String getSlotName(int type) {
        String slot = null;
        if (mSysContext != null) {
            Resources r = mSysContext.getResources();
            if (r != null) {
                int slotId = 0;
                if (type == TELEPHONE_TYPE_NORMAL) {
                    slotId = r.getIdentifier("carrier_label_sim1",
                            "string", "com.android.systemui");

                } else if (type == TELEPHONE_TYPE_SUB) {
                    slotId = r.getIdentifier("carrier_label_sim2",
                            "string", "com.android.systemui");

                }

                // getIdentifier returns 0 when no such string exists, so a positive id means the
                // label was found.
                if (slotId > 0) {
                    slot = r.getString(slotId);
                }
            }
        }

        // Fallback wraps this module's own slot string in parentheses. Types other than the two
        // known slots get an empty suffix.
        if (slot == null) {
            if (type == TELEPHONE_TYPE_NORMAL) {
                slot = "(" + mPluginContext.getString(R.string.lockscreen_slot1) + ")";
            } else if (type == TELEPHONE_TYPE_SUB) {
                slot = "(" + mPluginContext.getString(R.string.lockscreen_slot2) + ")";
            } else {
                slot = "";
            }
        }
        return slot;
    }

    /**
     * Copies one slot record into a new snapshot, with getPlmn and getSpn turning null into "".
     */
    private TelephonyState getTelephonyState(LSTelephoneState teleState) {
        IccCardConstants.State state = teleState.getSimState();
        int serviceStatus = teleState.getNetworkServiceStatus();
        CharSequence plmn = teleState.getPlmn();
        CharSequence spn = teleState.getSpn();

        // In dual mode a present SIM still NOT_READY is reported as READY. For example, slot 2 in
        // NOT_READY with a SIM present gives READY; in single mode NOT_READY stays as is.
        state = (MyProjectSettings.isSupportDualPhone() && state == IccCardConstants.State.NOT_READY
                    && !teleState.isSimMissed()) ?
                    IccCardConstants.State.READY : state;

        return new TelephonyState(state, serviceStatus, plmn, spn);
    }

    /**
     * True only for the two dual-SIM slot ids.
     */
    public static boolean isValidSimId(int simId) {
        boolean validSimId = false;
        if (simId == DUAL_MAIN_SLOT || simId == DUAL_SUB_SLOT) {
            validSimId = true;
        }
        return validSimId;
    }

    /**
     * The snapshot is replaced before sendAction(0), so anything that calls getTelephonyState
     * during that action sees the new state.
     */
    private void updatePhoneState() {
        mTelephonyState = genTelephonyState();
        if (mTelephonyState != null) {
            IccCardConstants.State simState = mTelephonyState.mSimState;
            int serviceState = mTelephonyState.mNetworkServiceStatus;
            MyLog.si(LOG_PREFIX,
                    "updPhoneState simState:" + simState + " serviceState:" + serviceState);
        }

        sendAction(0);
    }

    /**
     * Returns zero to two live states, taken per slot in dual mode or once from the monitor
     * otherwise; null states are skipped rather than added.
     */
    public ArrayList<IccCardConstants.State> getAllSimState() {
        ArrayList<IccCardConstants.State> result = new ArrayList<IccCardConstants.State>();

        if (MyProjectSettings.isSupportDualPhone()) {
            IccCardConstants.State dualState1 = getSimState(DUAL_MAIN_SLOT);
            if (dualState1 != null) {
                result.add(dualState1);
            }

            IccCardConstants.State dualState2 = getSimState(DUAL_SUB_SLOT);
            if (dualState2 != null) {
                result.add(dualState2);
            }
        } else {
            IccCardConstants.State state = getSimState();
            if (state != null) {
                result.add(state);
            }
        }

        return result;
    }

    /**
     * Live single-SIM status from the monitor, defaulting to out of service when the monitor is
     * unavailable.
     */
    public int getNetowrkServiceStatus() {
        int state = ServiceState.STATE_OUT_OF_SERVICE;
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null) {
            state = monitor.getServiceState();
        }
        return state;
    }

    /**
     * Live per-slot status from DualSIMCtrl, defaulting to out of service when that controller is
     * not set.
     */
    public int getNetowrkServiceStatus(int slotId) {
        int state = ServiceState.STATE_OUT_OF_SERVICE;
        LSState lsState = LSState.getInstance();
        DualSIMCtrl dualSIMCtrl = lsState.mDualSIMCtrl;
        if (dualSIMCtrl != null) {
            state = dualSIMCtrl.getServiceState(slotId);
        }
        return state;
    }

    /**
     * Returns null when there is no plugin context or no LSState instance; otherwise it returns
     * the localized no-service label.
     */
    public String getNoServiceString() {
        String strServicedStatus = null;
        if (mPluginContext != null) {
            LSState lsState = LSState.getInstance();
            if (lsState != null) {
                Resources res = mPluginContext.getResources();
                strServicedStatus = res.getString(R.string.htc_lockscreen_carrier_no_service);

            }
        }
        return strServicedStatus;
    }

    /**
     * Always returns a two-element array of label and secondary name. Both entries stay null on
     * Wi-Fi-only builds or before the first snapshot.
     */
    public CharSequence[] getPlmnAndSpn() {
        CharSequence out[] = new CharSequence[2];

        if (!MyProjectSettings.isWifiOnly()) {
            if (mTelephonyState != null) {
                out[0] = mTelephonyState.mPlmn;
                out[1] = mTelephonyState.mSpn;
            }
        }
        return out;
    }

    public IccCardConstants.State getSimState() {
        IccCardConstants.State state = null;
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null) {
            state = monitor.getSimState();
        }
        return state;
    }

    /**
     * The source depends on the SIM-structure setting: either the keyguard monitor's per-slot
     * lookup or DualSIMCtrl, which may leave the result null.
     */
    public IccCardConstants.State getSimState(int slotId) {
        IccCardConstants.State state = null;
        if (MyProjectSettings.isSupportL51SIMStructure()) {
            KeyguardUpdateMonitor updateMonitor = KeyguardUpdateMonitor.getInstance(mSysContext);
            state = updateMonitor.getSimstateBySolt(slotId);
        } else {
            LSState lsState = LSState.getInstance();
            DualSIMCtrl dualSIMCtrl = lsState.mDualSIMCtrl;
            if (dualSIMCtrl != null) {
                state = dualSIMCtrl.getSimState(slotId);
            }
        }
        return state;
    }

    /**
     * Exposes the live slot record itself, so callers share and can alter the cached fields.
     */
    public LSTelephoneState getTelephoneState(boolean isLeft) {
        return isLeft ? mTeleState1 : mTeleState2;
    }

    /**
     * The single-SIM getters default to "", while the per-slot variants below default to null when
     * DualSIMCtrl is absent.
     */
    public CharSequence getTelephonyPlmn() {
        CharSequence plmn = "";
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null) {
            plmn = monitor.getTelephonyPlmn();
        }
        return plmn;
    }

    public CharSequence getTelephonyPlmn(int slotId) {
        CharSequence plmn = null;
        LSState lsState = LSState.getInstance();
        DualSIMCtrl dualSIMCtrl = lsState.mDualSIMCtrl;
        if (dualSIMCtrl != null) {
            plmn = dualSIMCtrl.getTelephonyPlmn(slotId);
        }
        return plmn;
    }

    public CharSequence getTelephonySpn() {
        CharSequence spn = "";
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null) {
            spn = monitor.getTelephonySpn();
        }
        return spn;
    }

    public CharSequence getTelephonySpn(int slotId) {
        CharSequence spn = null;
        LSState lsState = LSState.getInstance();
        DualSIMCtrl dualSIMCtrl = lsState.mDualSIMCtrl;
        if (dualSIMCtrl != null) {
            spn = dualSIMCtrl.getTelephonySpn(slotId);
        }
        return spn;
    }

    public TelephonyState getTelephonyState() {
        return mTelephonyState;
    }

    /**
     * Stores both contexts and the LSState singleton that the rest of this class relies on; it
     * must run before onStartCtrl reads the locale.
     */
    @Override
    public void init(Context sysContext, Context pluginContext, LockUtils utils) {
        super.init(sysContext, pluginContext, utils);
        mSysContext = sysContext;
        mPluginContext = pluginContext;
        mLSState = LSState.getInstance();
        mShowEmergencyHint = !MyProjectSettings.isNoEmergencyHint();
    }

    /**
     * Reports no signal only when the snapshot says READY and emergency-only while SIM state is
     * shown and airplane mode is off. It is disabled entirely by the bypass setting.
     */
    public boolean isNoSignal() {
        boolean isNoSignal = false;
        LSState lsState = LSState.getInstance();
        if (lsState != null && !MyProjectSettings.isBypassNoSignalNotification()) {
            TelephonyState state = getTelephonyState();
            if (state != null) {
                IccCardConstants.State simState = state.mSimState;
                int serviceState = state.mNetworkServiceStatus;
                EventCtrl eventCtrl = lsState.getEventCtrl();
                if (eventCtrl.isNeedShowSimState()
                        && eventCtrl.isAirPlaneMode() == false
                        && simState == IccCardConstants.State.READY
                        && serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
                    isNoSignal = true;
                }
                MyLog.si(LOG_PREFIX, "isNoSignal "
                        + "simState:" + simState
                        + " serviceState:" + serviceState);
            }
        }
        return isNoSignal;
    }

    /**
     * Asks the monitor only for out-of-service or emergency-only statuses; in-service or a missing
     * monitor always gives false.
     */
    public boolean isRejectCauseSearch(int serviceStatus){
        boolean isSearch = false;
        KeyguardUpdateMonitor monitor = getKeyGuardUpdateMonitor();
        if (monitor != null
              && (serviceStatus == ServiceState.STATE_OUT_OF_SERVICE ||
              serviceStatus == ServiceState.STATE_EMERGENCY_ONLY)) {
            isSearch = monitor.isRejectCauseSearch();
        }
        return isSearch;
    }

    /**
     * True when the snapshot's SIM state is ICC_FAIL while SIM state is shown and airplane mode is
     * off.
     */
    public boolean isSimInvalid() {
        boolean invalid = false;
        TelephonyState state = getTelephonyState();
        if (state != null) {
            LSState lsState = LSState.getInstance();
            if (lsState != null) {
                IccCardConstants.State simState = state.mSimState;
                EventCtrl eventCtrl = lsState.getEventCtrl();
                if (eventCtrl.isNeedShowSimState()
                        && eventCtrl.isAirPlaneMode() == false
                        && simState == IccCardConstants.State.ICC_FAIL) {
                    invalid = true;
                }
            }
        }
        return invalid;
    }

    public boolean isSimLocked() {
        boolean simLocked = false;
        if (mLSState != null) {
            TelephonyState state = getTelephonyState();
            if (state != null) {
                IccCardConstants.State simState = state.mSimState;
                boolean isNeedShowSimState = false;
                boolean isAirPlaneMode = false;
                EventCtrl eventCtrl = mLSState.getEventCtrl();
                if (eventCtrl != null) {
                    isNeedShowSimState = eventCtrl.isNeedShowSimState();
                    isAirPlaneMode = eventCtrl.isAirPlaneMode();
                }

                if (isNeedShowSimState && isAirPlaneMode == false) {
                    // Any of these lock-type states, or any state the monitor reports as a
                    // network-lock UI state, counts as locked.
                    if (simState == IccCardConstants.State.PIN_REQUIRED
                            || KeyguardUpdateMonitor.isShowNetworkLockedUI(simState)
                            || simState == IccCardConstants.State.PUK_REQUIRED
                            || simState == IccCardConstants.State.PERM_DISABLED
                            || simState == IccCardConstants.State.IMEI_LOCKED) {
                        simLocked = true;
                    }
                }
                //debug simState
                MyLog.d(LOG_PREFIX, "state is:" + simState);
            }
        }
        return simLocked;
    }

    /**
     * Checks only the snapshot's ABSENT state. This differs from LSTelephoneState.isSimMissed,
     * which in single-SIM mode also counts UNKNOWN and NOT_READY.
     */
    public boolean isSimMissed() {
        boolean isMissed = false;
        if (mLSState != null) {
            TelephonyState tState = getTelephonyState();
            if (tState != null) {
                EventCtrl eventCtrl = mLSState.getEventCtrl();
                IccCardConstants.State simState = tState.mSimState;
                if (eventCtrl.isNeedShowSimState() &&
                        eventCtrl.isAirPlaneMode() == false) {
                    if (simState == IccCardConstants.State.ABSENT) {
                        isMissed = true;
                    }
                }
            }
        }
        return isMissed;
    }

    /**
     * Requires the KT setting, an ICC_FAIL snapshot and the system property gsm.sim.numeric.types
     * to read 5.
     */
    public boolean isWiFiOnlySIM(){
        boolean isWiFiOnlySIM = false;
        TelephonyState state = getTelephonyState();
        if (state != null){
            IccCardConstants.State simState = state.mSimState;
            if(MyProjectSettings.isKT() && simState == IccCardConstants.State.ICC_FAIL
                    && SystemPropertiesReflection.getInt("gsm.sim.numeric.types",0) == 5){
                isWiFiOnlySIM = true;
            }
        }
        return isWiFiOnlySIM;
    }

    /**
     * Reloads labels only when the plugin context's locale actually differs from mLocale, since
     * the no-service string is drawn from localized resources.
     */
    @Override
    public void onConfigurationChange() {
        super.onConfigurationChange();
        if (mPluginContext != null) {
            Configuration config = mPluginContext.getResources().getConfiguration();
            Locale curLocale = null;
            if (config != null) {
                curLocale = config.locale;
                boolean isLocaChanged = false;
                if (!curLocale.equals(mLocale)) {
                    isLocaChanged = true;
                    mLocale = curLocale;
                }

                if (isLocaChanged) {
                    if (mTeleState1 != null) {
                        mTeleState1.updatePlmnSpn();
                    }

                    if (mTeleState2 != null) {
                        mTeleState2.updatePlmnSpn();
                    }
                    // Rebuilds the snapshot after both slot names are refreshed, so the merged
                    // label uses the new locale in both halves.
                    updatePhoneState();
                }
            }
        }
    }

    /**
     * Refreshes the affected slot's SIM state, service status and names. An unknown slot id
     * refreshes neither slot but still rebuilds the snapshot.
     */
    public void onIccStateChanged(IccCardConstants.State state, int slotId) {
        if (slotId == DUAL_MAIN_SLOT) {
            mTeleState1.update();
        } else if (slotId == DUAL_SUB_SLOT) {
            mTeleState2.update();
        }
        updatePhoneState();
    }

    /**
     * Re-reads both slots' names with their existing SIM and service states, then rebuilds.
     */
    public void onRadioChange() {
        if (mTeleState1 != null) {
            mTeleState1.updatePlmnSpn();
        }

        if (mTeleState2 != null) {
            mTeleState2.updatePlmnSpn();
        }

        updatePhoneState();
    }

    /**
     * Single-SIM carrier update: the service status comes from the monitor and stays 0 if the
     * monitor is unavailable.
     */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
        MyLog.si(LOG_PREFIX, "onRefreshCarrierInfo plmn:" + plmn
                + " spn:" + spn);
        int state = 0;
        KeyguardUpdateMonitor updateMonitor = getKeyGuardUpdateMonitor();
        if (updateMonitor != null) {
            state = getNetowrkServiceStatus();
        }

        // The record must be updated before updatePhoneState, or the snapshot would be built from
        // the old names.
        mTeleState1.update(state, plmn, spn);
        updatePhoneState();
        mTeleState1.dump();
    }

    /**
     * Any slot id other than the main slot updates slot 2.
     */
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn, int slotId) {
        if (slotId == DUAL_MAIN_SLOT) {
            mTeleState1.update(plmn, spn);
            mTeleState1.dump();
        } else {
            mTeleState2.update(plmn, spn);
            mTeleState2.dump();
        }

        updatePhoneState();
    }

    /**
     * Uses the state passed in for slot 1 instead of querying it, then refreshes service status
     * and names.
     */
    public void onSimStateChanged(IccCardConstants.State simState) {
        MyLog.i(LOG_PREFIX, "onSimStateChanged state:" + simState);
        mTeleState1.update(simState);
        updatePhoneState();
        mTeleState1.dump();
    }

    /**
     * Records the locale baseline that onConfigurationChange compares against.
     */
    @Override
    public void onStartCtrl() {
        MyLog.i(LOG_PREFIX, "onStartCtrl");
        LSState.getInstance();
        mStarted = true;
        if (mPluginContext != null) {
            Configuration config = mPluginContext.getResources().getConfiguration();
            if (config != null) {
                mLocale = config.locale;
            }
        }
    }

    @Override
    public void onStopCtrl() {
        MyLog.i(LOG_PREFIX, "onStopCtrl");
    }

    /**
     * Returns the label unchanged unless Wi-Fi calling is supported and IMS is registered; then it
     * returns the METROPCS or TMO label from resources. It returns null when there is no plugin
     * context or no LSState instance.
     */
    public String replaceWifiCallingString(String operatorLabel) {
        String operatorLabelAfterReplacement = operatorLabel;
        if (mPluginContext == null) {
            operatorLabelAfterReplacement = null;
        } else {
            boolean isImsRegistered = false;
            LSState lsState = LSState.getInstance();
            if (lsState == null) {
                operatorLabelAfterReplacement = null;
            } else {
                EventCtrl eventCtrl = lsState.getEventCtrl();
                if (eventCtrl != null) {
                    isImsRegistered = eventCtrl.isTMOIMSRegistered();
                    if (MyProjectSettings.isSupportWiFiCalling() && isImsRegistered) {
                        if (MyProjectSettings.isSimulateMETROPCSDevice()) {
                            operatorLabelAfterReplacement = mPluginContext.getResources().getString(
                                    R.string.metropcs_plmn);
                        } else {
                            operatorLabelAfterReplacement = mPluginContext.getResources().getString(R.string.tmo_plmn);
                        }
                    }
                }
                MyLog.i(LOG_PREFIX, "getEmergencyCallString imsRegistered:" + isImsRegistered
                        + " operatorLabel:" + operatorLabelAfterReplacement);
            }
        }
        return operatorLabelAfterReplacement;
    }

    /**
     * Cached SIM state, service status and carrier names for one slot. Its fields are only kept
     * current through the update methods.
     */
    public class LSTelephoneState {
        /**
         * Both the slot's role and the slot id passed to per-slot queries.
         */
        public int mType;
        public IccCardConstants.State mSimState;
        public CharSequence mPlmn;
        public CharSequence mSpn;
        public int mNetworkServiceStatus;

        public LSTelephoneState(int type) {
            mType = type;
        }

        private IccCardConstants.State getDualSimSate(int slotId) {
            IccCardConstants.State state = TelephoneStateCtrl.this.getSimState(slotId);
            MyLog.i(LOG_PREFIX, "(DUAL_SIM)getSubState:" + state + " slot:" + DUAL_MAIN_SLOT);
            return state;
        }

        /**
         * In dual mode this reads the main slot regardless of mType; single mode uses the
         * monitor's state.
         */
        private IccCardConstants.State getMainState() {
            LSState lsState = LSState.getInstance();
            IccCardConstants.State state = IccCardConstants.State.NOT_READY;
            if (lsState != null) {
                if (MyProjectSettings.isSupportDualPhone()) {
                    state = TelephoneStateCtrl.this.getSimState(DUAL_MAIN_SLOT);
                    MyLog.i(LOG_PREFIX, "(DUAL_SIM)getMainState:" + state
                            + " slot:" + DUAL_MAIN_SLOT);
                } else {
                    state = getSimState();
                    MyLog.i(LOG_PREFIX, "(SIM)getMainState:" + state);
                }
            }
            return state;
        }

        /**
         * Rewrites the cached names from fresh values and the already-cached SIM and service
         * state, so those must be set first. Airplane mode clears both names.
         */
        private void updatePlmnAndSpn(CharSequence plmn, CharSequence spn) {
            LSState lsState = LSState.getInstance();
            if (lsState != null) {
                boolean isAirPlaneMode = false;
                boolean isNeedShowSimState = true;
                EventCtrl eventCtrl = lsState.getEventCtrl();
                if (eventCtrl != null) {
                    isNeedShowSimState = eventCtrl.isNeedShowSimState();
                    isAirPlaneMode = eventCtrl.isAirPlaneMode();
                }

                MyLog.si(LOG_PREFIX, "updPlmnAndSpn "
                        + "isAirPlane:" + isAirPlaneMode
                        + " needShowSimState:" + isNeedShowSimState
                        + " SimState:" + mSimState
                        + " NetworkServiceStatus:" + mNetworkServiceStatus);

                if (isAirPlaneMode) {
                    mPlmn = null;
                    mSpn = null;
                } else {
                    CharSequence newPlmn = MyUtil.clearFrontEndSpace(plmn);
                    CharSequence newSpn = MyUtil.clearFrontEndSpace(spn);
                    boolean isSupportDualSimFeature = MyProjectSettings.isSupportDualPhone();
                    // Names are updated only when SIM state is not shown, or the SIM state is
                    // known. For example, in single-SIM mode with SIM state shown, an UNKNOWN or
                    // NOT_READY state leaves the old names untouched.
                    if (isNeedShowSimState == false
                            || (mSimState != null
                            && !(mSimState == IccCardConstants.State.UNKNOWN && !isSupportDualSimFeature)
                            && !(mSimState == IccCardConstants.State.NOT_READY && !isSupportDualSimFeature))) {
                        // In service: a non-empty plmn is used with the spn. Otherwise a non-empty
                        // spn is promoted into the plmn slot. If both are empty, both names are
                        // cleared.
                        if (mNetworkServiceStatus == ServiceState.STATE_IN_SERVICE) {
                            if (!TextUtils.isEmpty(newPlmn)) {
                                mPlmn = newPlmn;
                                mSpn = newSpn;
                            } else if (!TextUtils.isEmpty(newSpn)) {
                                mPlmn = newSpn;
                                mSpn = null;
                            } else {
                                mPlmn = null;
                                mSpn = null;
                            }
                        } else if (mNetworkServiceStatus == ServiceState.STATE_EMERGENCY_ONLY) {
                            // Emergency-only clears the names; genTelephonyState later supplies
                            // the emergency or no-service label.
                            mPlmn = null;
                            mSpn = null;
                        } else {
                            // Any other status shows the no-service label, which is null if the
                            // plugin context is not yet set.
                            mPlmn = getNoServiceString();
                            mSpn = null;
                        }
                    }
                }
            }
        }

        public void dump() {
            MyLog.si(LOG_PREFIX, "dump mType:" + mType
                    + " mSimState:" + mSimState
                    + " mNetworkServiceStatus:" + mNetworkServiceStatus
                    + " mPlmn:" + mPlmn
                    + " mSpn:" + mSpn);
        }

        public int getNetworkServiceStatus() {
            return mNetworkServiceStatus;
        }

        public CharSequence getPlmn() {
            // Normalizes null or empty to "", so callers can build StringBuffers from it.
            return TextUtils.isEmpty(mPlmn) ? "" : mPlmn;
        }

        public IccCardConstants.State getSimState() {
            return mSimState;
        }

        public CharSequence getSpn() {
            return TextUtils.isEmpty(mSpn) ? "" : mSpn;
        }

        /**
         * With no EventCtrl, SIM state counts as shown and airplane mode as off. Missing means
         * ABSENT, plus UNKNOWN or NOT_READY on single-SIM builds; it is never true in airplane
         * mode.
         */
        public boolean isSimMissed() {
            boolean isMissed = false;
            LSState lsState = LSState.getInstance();
            if (lsState != null) {
                boolean isNeedShowSimState = true;
                boolean isAirPlane = false;
                EventCtrl eventCtrl = lsState.getEventCtrl();
                if (eventCtrl != null) {
                    isNeedShowSimState = eventCtrl.isNeedShowSimState();
                    isAirPlane = eventCtrl.isAirPlaneMode();
                }
                MyLog.i(LOG_PREFIX, "isSimMissed mType:" + mType
                        + " mSimState:" + mSimState
                        + " needShowSimState:" + isNeedShowSimState
                        + " isAirPlane:" + isAirPlane);
                boolean isSupportDualSimFeature = MyProjectSettings.isSupportDualPhone();

                if ((isNeedShowSimState) && !(isAirPlane)) {
                    if (mSimState == IccCardConstants.State.ABSENT ||
                            (!isSupportDualSimFeature && mSimState == IccCardConstants.State.UNKNOWN) ||
                            (!isSupportDualSimFeature && mSimState == IccCardConstants.State.NOT_READY)) {
                        isMissed = true;
                    }
                }
            }
            return isMissed;
        }

        /**
         * Problem states are locked, failed or disabled cards; a null state counts as no problem.
         */
        public boolean isSimProblem() {
            return (mSimState == IccCardConstants.State.PIN_REQUIRED
                    || mSimState == IccCardConstants.State.NETWORK_LOCKED
                    || mSimState == IccCardConstants.State.PUK_REQUIRED
                    || mSimState == IccCardConstants.State.ICC_FAIL
                    || mSimState == IccCardConstants.State.IMEI_LOCKED
                    || mSimState == IccCardConstants.State.PERM_DISABLED);
        }

        /**
         * Defaults to enabled when there is no LSState or the type is neither slot.
         */
        public boolean isSlotEnable() {
            boolean isEnable = true;
            if (mLSState != null) {
                if (mType == TELEPHONE_TYPE_NORMAL) {
                    isEnable = mLSState.mSettingObserver.isSlot1Enable();
                } else if (mType == TELEPHONE_TYPE_SUB) {
                    isEnable = mLSState.mSettingObserver.isSlot2Enable();
                }
            }
            return isEnable;
        }

        /**
         * Order matters: SIM state and service status are read before the names, because
         * updatePlmnAndSpn decides from both.
         */
        public void update() {
            updateSimState();
            updateServiceState();
            updatePlmnSpn();
        }

        /**
         * The caller supplies the service status instead of the live query; the SIM state is still
         * refreshed first.
         */
        public void update(int serviceState, CharSequence plmn, CharSequence spn) {
            updateSimState();
            mNetworkServiceStatus = serviceState;
            updatePlmnAndSpn(plmn, spn);
        }

        /**
         * Takes the SIM state as given, then refreshes service status and names from live sources.
         */
        public void update(IccCardConstants.State simState) {
            mSimState = simState;
            updateServiceState();
            updatePlmnSpn();
        }

        /**
         * Refreshes SIM and service state, then applies the names supplied by the caller.
         */
        public void update(CharSequence plmn, CharSequence spn) {
            updateSimState();
            updateServiceState();
            updatePlmnAndSpn(plmn, spn);
        }

        /**
         * Fetches names per slot in dual mode, or from the monitor in single mode, and applies
         * them through the shared rules.
         */
        public void updatePlmnSpn() {
            CharSequence plmn = null;
            CharSequence spn = null;
            if (MyProjectSettings.isSupportDualPhone()) {
                plmn = getTelephonyPlmn(mType);
                spn = getTelephonySpn(mType);
            } else {
                plmn = getTelephonyPlmn();
                spn = getTelephonySpn();
            }
            updatePlmnAndSpn(plmn, spn);
        }

        /**
         * Per-slot status from DualSIMCtrl in dual mode, otherwise the monitor's status.
         */
        public void updateServiceState() {
            if (MyProjectSettings.isSupportDualPhone()) {
                mNetworkServiceStatus = getNetowrkServiceStatus(mType);
            } else {
                mNetworkServiceStatus = getNetowrkServiceStatus();
            }
        }
        /**
         * Dual mode queries by mType, while single mode goes through getMainState.
         */
        public void updateSimState() {
            if (MyProjectSettings.isSupportDualPhone()) {
                mSimState = getDualSimSate(mType);
            } else {
                mSimState = getMainState();
            }
        }
    }

    /**
     * Immutable-by-convention snapshot of the merged state; genTelephonyState still edits its
     * public fields after construction.
     */
    public class TelephonyState {
        public CharSequence mPlmn = "";
        public CharSequence mSpn = "";
        public IccCardConstants.State mSimState;
        public int mNetworkServiceStatus;

        public TelephonyState(IccCardConstants.State simState,
                int serviceStatus, CharSequence plmn, CharSequence spn) {
            mSimState = simState;
            mNetworkServiceStatus = serviceStatus;
            // Null or empty input keeps the "" default, so a freshly built snapshot never holds a
            // null name.
            if (!TextUtils.isEmpty(plmn)) {
                mPlmn = plmn;
            }
            if (!TextUtils.isEmpty(spn)) {
                mSpn = spn;
            }
        }
    }
}
