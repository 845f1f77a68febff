/*
 * Stand-in for the vendor radio service's record of one LTE secondary cell, carried inside
 * RadioLteCaScellInfo; its callers read none of its fields.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioScellInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RadioScellInfo> CREATOR = new Creator<RadioScellInfo>() {
        @Override
        public RadioScellInfo createFromParcel(Parcel in) {
            return new RadioScellInfo();
        }

        @Override
        public RadioScellInfo[] newArray(int size) {
            return new RadioScellInfo[size];
        }
    };
}
