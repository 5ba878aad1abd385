/*
 * Parcelable creator that rebuilds a MobileNetwork.Menu from a Parcel and allocates typed arrays
 * of the requested size.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/final class MobileNetwork$Menu$1 implements Parcelable.Creator<MobileNetwork.Menu> {

	@Override
	public MobileNetwork.Menu createFromParcel(Parcel source) {
		return new MobileNetwork.Menu(source);
	}

	@Override
	public MobileNetwork.Menu[] newArray(int size) {
		return new MobileNetwork.Menu[size];
	}
}
