/*
 * Stand-in for the vendor radio service's record of one modem task, listed in
 * RadioModemHeapInfo; its callers read none of its fields.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioModemTaskInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RadioModemTaskInfo> CREATOR = new Creator<RadioModemTaskInfo>() {
        @Override
        public RadioModemTaskInfo createFromParcel(Parcel in) {
            return new RadioModemTaskInfo();
        }

        @Override
        public RadioModemTaskInfo[] newArray(int size) {
            return new RadioModemTaskInfo[size];
        }
    };
}
