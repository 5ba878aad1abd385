/*
 * Parcelable creator that rebuilds a MobileNetwork.Setting from a Parcel and allocates typed
 * arrays of the requested size.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/final class MobileNetwork$Setting$1 implements Parcelable.Creator<MobileNetwork.Setting> {

	@Override
	public MobileNetwork.Setting createFromParcel(Parcel source) {
		return new MobileNetwork.Setting(source);
	}

	@Override
	public MobileNetwork.Setting[] newArray(int size) {
		return new MobileNetwork.Setting[size];
	}
}
