/*
 * Holds one slot's SIM state, service status and operator names, refreshed by the update methods
 * from TelephoneStateCtrl's per-slot or single-SIM getters. The names are always set last, by
 * updatePlmnAndSpn, because it reads mSimState and mNetworkServiceStatus. With an unknown SIM it
 * keeps the old names; in service it stores the given names; emergency-only clears them; any other
 * status uses the no-service text. The getters return "" for empty names, and the is* checks apply
 * the show-SIM-state and airplane-mode rules.
 */
package com.htc.lockscreen.ctrl;

import android.telephony.ServiceState;
import android.text.TextUtils;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.wrapper.IccCardConstants$State;

public class TelephoneStateCtrl$LSTelephoneState {
	final TelephoneStateCtrl mCtrl;
	/**
	 * Slot id, either TELEPHONE_TYPE_NORMAL or TELEPHONE_TYPE_SUB, also passed as the DualSIMCtrl
	 * slot in dual builds.
	 */
	public int mType;
	public IccCardConstants$State mSimState;
	public int mNetworkServiceStatus;
	public CharSequence mPlmn;
	public CharSequence mSpn;

	public TelephoneStateCtrl$LSTelephoneState(TelephoneStateCtrl ctrl, int type) {
		mCtrl = ctrl;
		mType = type;
	}

	private IccCardConstants$State getDualSimSate(int slot) {
		IccCardConstants$State result = mCtrl.getSimState(slot);		
		MyLog.i(TelephoneStateCtrl.LOG_PREFIX, "(DUAL_SIM)getSubState:" + result + " slot:" + TelephoneStateCtrl.DUAL_MAIN_SLOT);
		return result;
	}
			
	/**
	 * Defaults to NOT_READY without LSState; the getters it calls may return null when the monitor
	 * or DualSIMCtrl is missing.
	 */
	private IccCardConstants$State getMainState() {
		LSState lsState = LSState.getInstance();		
		IccCardConstants$State result = IccCardConstants$State.NOT_READY;
			
		if (lsState != null) {
			if (MyProjectSettings.isSupportDualPhone()) {
				result = mCtrl.getSimState(TelephoneStateCtrl.DUAL_MAIN_SLOT);
				MyLog.i(TelephoneStateCtrl.LOG_PREFIX, "(DUAL_SIM)getMainState:" + result + " slot:" + TelephoneStateCtrl.DUAL_MAIN_SLOT);
			} else {
				result = mCtrl.getSimState();
				MyLog.i(TelephoneStateCtrl.LOG_PREFIX, "(SIM)getMainState:" + result);
			}
		}
							
		return result;
	}
			
	/**
	 * Airplane mode clears both names. Without an EventCtrl, the SIM state counts as shown and
	 * airplane mode as off.
	 */
	private void updatePlmnAndSpn(CharSequence plmn, CharSequence spn) {
		LSState lsState = LSState.getInstance();
			
		if (lsState != null) {
			boolean isAirPlane = false;
			boolean needShowSimState = true;
			EventCtrl eventCtrl = lsState.getEventCtrl();
		
			if (eventCtrl != null) {
				needShowSimState = eventCtrl.isNeedShowSimState();
				isAirPlane = eventCtrl.isAirPlaneMode();
			}
		
			MyLog.si(TelephoneStateCtrl.LOG_PREFIX, 
				"updPlmnAndSpn isAirPlane:" + isAirPlane +
				" needShowSimState:" + needShowSimState + 
				" SimState:" + mSimState + 
				" NetworkServiceStatus:" + mNetworkServiceStatus);
		
			if (isAirPlane) {
				mPlmn = null;
				mSpn = null;
			} else {
				CharSequence inputPlmn = MyUtil.clearFrontEndSpace(plmn);
				CharSequence inputSpn = MyUtil.clearFrontEndSpace(spn);
				MyProjectSettings.isATT();
				boolean isDual = MyProjectSettings.isSupportDualPhone();
					
				// A null SIM state, or UNKNOWN or NOT_READY in single-SIM builds, leaves the
				// previous names in place.
				if (needShowSimState && 
					(mSimState == null ||
					(mSimState == IccCardConstants$State.UNKNOWN && !isDual)||
					(mSimState == IccCardConstants$State.NOT_READY && !isDual))) {
					// SIM state not known yet, keep the current values
				} else if (mNetworkServiceStatus == ServiceState.STATE_IN_SERVICE)  {
					// Example: plmn "" and spn "S" give mPlmn "S" and mSpn null, so the spn moves
					// up when no plmn is known.
					if (!TextUtils.isEmpty(inputPlmn)) {
						mPlmn = inputPlmn;
						mSpn = inputSpn;
					} else if (!TextUtils.isEmpty(inputSpn)) {
						mPlmn = inputSpn;
						mSpn = null;
					} else {
						mPlmn = null;
						mSpn = null;
					}	
				} else if (mNetworkServiceStatus == ServiceState.STATE_EMERGENCY_ONLY) {
					mPlmn = null;
					mSpn = null;
				} else {
					// Any other status takes the no-service text, which is null when
					// MyProjectSettings.isATT() is true.
					mPlmn = mCtrl.getNoServiceString();	
					mSpn = null;
				} 
			}
		}	
	}
		
	public void dump() {
		MyLog.si(TelephoneStateCtrl.LOG_PREFIX, 
			"dump mType:" + mType +
			" mSimState:" + mSimState +
			" mNetworkServiceStatus:" + mNetworkServiceStatus +
			" mPlmn:" + mPlmn +
			" mSpn:" + mSpn);
	}
			
	public int getNetworkServiceStatus() {
		return mNetworkServiceStatus;
	}
					
	public CharSequence getPlmn() {
			
		// Never returns null; a null or empty name reads as "".
		return (TextUtils.isEmpty(mPlmn)) ? "" : mPlmn;	
	}
		
	public IccCardConstants$State getSimState() {
		return mSimState;
	}
		
	public CharSequence getSpn() {
			
		return (TextUtils.isEmpty(mSpn)) ? "" : mSpn;	
	}
		
	/**
	 * Missing means ABSENT, or also UNKNOWN or NOT_READY in single-SIM builds; the answer is
	 * always false in airplane mode, when the SIM state is hidden, or without LSState.
	 */
	public boolean isSimMissed() {
		boolean result = false;
		LSState lsState = LSState.getInstance();
			
		if (lsState != null) {
			boolean needShowSimState = true;
			boolean isAirPlane = false;		
			EventCtrl eventCtrl = lsState.getEventCtrl();
		
			if (eventCtrl != null) {
				needShowSimState = eventCtrl.isNeedShowSimState();
				isAirPlane = eventCtrl.isAirPlaneMode();
			}
						
			MyLog.i(TelephoneStateCtrl.LOG_PREFIX, "isSimMissed mType:" + mType + 
				" mSimState:" + mSimState +	" needShowSimState:" + needShowSimState + " isAirPlane:" + isAirPlane);
		
			boolean isDual = MyProjectSettings.isSupportDualPhone();
		
			if (needShowSimState && !isAirPlane &&
					(mSimState == IccCardConstants$State.ABSENT ||
					(mSimState == IccCardConstants$State.UNKNOWN && isDual == false) ||
					(mSimState == IccCardConstants$State.NOT_READY && isDual == false))) {
				result = true;	
			}	
		}
			
		return result;					
	}
		
	/**
	 * Unlike TelephoneStateCtrl.isSimLocked, this list includes ICC_FAIL and tests NETWORK_LOCKED
	 * directly.
	 */
	public boolean isSimProblem() {
		 boolean result = (mSimState == IccCardConstants$State.PIN_REQUIRED ||
			mSimState == IccCardConstants$State.NETWORK_LOCKED ||
			mSimState == IccCardConstants$State.PUK_REQUIRED ||
			mSimState == IccCardConstants$State.ICC_FAIL ||
			mSimState == IccCardConstants$State.IMEI_LOCKED ||
			mSimState == IccCardConstants$State.PERM_DISABLED);
					
		return result;
	}
		
	/**
	 * Defaults to enabled when LSState is missing or the type is neither slot.
	 */
	public boolean isSlotEnable() {
		boolean result = true;

		if (mCtrl.mLSState != null) {
			if (mType == TelephoneStateCtrl.TELEPHONE_TYPE_NORMAL) {
				result = mCtrl.mLSState.mSettingObserver.isSlot1Enable();
			} else if(mType == TelephoneStateCtrl.TELEPHONE_TYPE_SUB){
				result = mCtrl.mLSState.mSettingObserver.isSlot2Enable();
			}
		}
			
		return result;
	}

	/**
	 * Order matters: the SIM state and service status must be current before updatePlmnSpn chooses
	 * the names.
	 */
	public void update() {
		updateSimState();
		updateServiceState();
		updatePlmnSpn();
	}

	/**
	 * The first argument is a service status, not a slot type.
	 */
	public void update(int serviceState, CharSequence plmn, CharSequence spn) {
		updateSimState();
		mNetworkServiceStatus = serviceState;
		updatePlmnAndSpn(plmn, spn);
	}
		
	public void update(IccCardConstants$State state) {
		mSimState = state;
		updateServiceState();
		updatePlmnSpn();
	}
				
	public void update(CharSequence plmn, CharSequence spn) {
		updateSimState();
		updateServiceState();
		updatePlmnAndSpn(plmn, spn);
	}	
			
	public void updatePlmnSpn() {
		CharSequence plmn, spn;
		
		if (MyProjectSettings.isSupportDualPhone()) {
			plmn = mCtrl.getTelephonyPlmn(mType);
			spn = mCtrl.getTelephonySpn(mType);
		} else {
			plmn = mCtrl.getTelephonyPlmn();
			spn = mCtrl.getTelephonySpn();
		}
			
		updatePlmnAndSpn(plmn, spn);
	}	
			
	public void updateServiceState() {
		
		if (MyProjectSettings.isSupportDualPhone()) {
			mNetworkServiceStatus = mCtrl.getNetowrkServiceStatus(mType);
		} else {
			mNetworkServiceStatus = mCtrl.getNetowrkServiceStatus();
		}
	}

	public void updateSimState() {
		
		if (MyProjectSettings.isSupportDualPhone()) {
			mSimState = getDualSimSate(mType);
		} else {
			mSimState = getMainState();
		}
	}	
}
