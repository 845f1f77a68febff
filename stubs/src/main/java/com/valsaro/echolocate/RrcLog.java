/*
 * Stand-in for the vendor echo-locate record of the radio resource control state, as the radio
 * service (ISubsysRadio) reports it; its callers read none of its fields.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

public class RrcLog implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
