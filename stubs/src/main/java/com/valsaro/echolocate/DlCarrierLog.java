/*
 * Stand-in for the vendor echo-locate record of one downlink carrier, as the radio service
 * (ISubsysRadio) lists it; its callers read none of its fields.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

public class DlCarrierLog implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
