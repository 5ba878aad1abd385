/*
 * Parcelable creator that rebuilds a MobileNetwork$DataRoamingSetting through its Object
 * constructor from the parcel and allocates typed arrays.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

final class DataRoamingSettingCreator implements Parcelable.Creator<MobileNetwork.DataRoamingSetting> {
    public MobileNetwork.DataRoamingSetting createFromParcel(Parcel parcel) {
        return new MobileNetwork.DataRoamingSetting(parcel);
    }

    public MobileNetwork.DataRoamingSetting[] newArray(int size) {
        return new MobileNetwork.DataRoamingSetting[size];
    }
}
