/*
 * Parcelable creator that rebuilds a MobileNetwork.Selection from a Parcel and allocates typed
 * arrays of the requested size.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/final class MobileNetwork$Selection$1 implements Parcelable.Creator<MobileNetwork.Selection> {

	@Override
	public MobileNetwork.Selection createFromParcel(Parcel source) {
		return new MobileNetwork.Selection(source);
	}

	@Override
	public MobileNetwork.Selection[] newArray(int size) {
		return new MobileNetwork.Selection[size];
	}
}
