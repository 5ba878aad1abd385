/*
 * Record built by genTelephonyState; the constructor turns null or empty names into "", but the
 * fields are public and genTelephonyState overwrites mPlmn and mSpn after construction.
 */
package com.htc.lockscreen.ctrl;

import android.text.TextUtils;

import com.htc.lockscreen.wrapper.IccCardConstants$State;

public class TelephoneStateCtrl$TelephonyState { 			
	final TelephoneStateCtrl mCtrl;
	public IccCardConstants$State mSimState;
	public int mNetworkServiceStatus;
	public CharSequence mPlmn;
	public CharSequence mSpn;
					
	public TelephoneStateCtrl$TelephonyState(TelephoneStateCtrl ctrl, IccCardConstants$State simState, 
		int serviceStatus, CharSequence plmn, CharSequence spn) {
		mCtrl = ctrl;
		mPlmn = "";
		mSpn = "";
		mSimState = simState;
		mNetworkServiceStatus = serviceStatus;
				
		if (!TextUtils.isEmpty(plmn))
			mPlmn = plmn;
				
		if (!TextUtils.isEmpty(spn))
			mSpn = spn;	
	}
}
