/*
 * Stand-in for the vendor radio service's answer to an ICC command: the response bytes, in a reply
 * under "keyObject".
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsysIccRespInfo implements Parcelable {
    public byte[] mData;

    public SubsysIccRespInfo(byte[] data) {
        mData = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mData);
    }

    public static final Creator<SubsysIccRespInfo> CREATOR = new Creator<SubsysIccRespInfo>() {
        @Override
        public SubsysIccRespInfo createFromParcel(Parcel in) {
            return new SubsysIccRespInfo(in.createByteArray());
        }

        @Override
        public SubsysIccRespInfo[] newArray(int size) {
            return new SubsysIccRespInfo[size];
        }
    };
}
