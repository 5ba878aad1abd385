/*
 * Parcelable creator that builds each MobileNetwork$Menu through its Parcel constructor and
 * allocates typed arrays.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class MenuCreator implements Parcelable.Creator<MobileNetwork.Menu> {
    public MobileNetwork.Menu createFromParcel(Parcel parcel) {
        return new MobileNetwork.Menu(parcel);
    }

    public MobileNetwork.Menu[] newArray(int size) {
        return new MobileNetwork.Menu[size];
    }
}
