/*
 * Parcelable creator that rebuilds a MobileNetwork.DataRoamingSetting through its Parcel
 * constructor and allocates typed arrays of the requested size.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/final class MobileNetwork$DataRoamingSetting$1 implements Parcelable.Creator<MobileNetwork.DataRoamingSetting> {

	@Override
	public MobileNetwork.DataRoamingSetting createFromParcel(Parcel source) {
		return new MobileNetwork.DataRoamingSetting(source);
	}

	@Override
	public MobileNetwork.DataRoamingSetting[] newArray(int size) {
		return new MobileNetwork.DataRoamingSetting[size];
	}
}
