/*
 * Stand-in for the vendor radio service's ICC (inter-chip) command: request id, payload and time-out
 * (ms), sent to the modem by RadioManager.sendIccCmd under "keyObject".
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsysIccReqInfo implements Parcelable {
    public int mRequest;
    public byte[] mData;
    public int mTimeout;

    public SubsysIccReqInfo(int request, byte[] data, int timeout) {
        mRequest = request;
        mData = data;
        mTimeout = timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequest);
        dest.writeByteArray(mData);
        dest.writeInt(mTimeout);
    }

    public static final Creator<SubsysIccReqInfo> CREATOR = new Creator<SubsysIccReqInfo>() {
        @Override
        public SubsysIccReqInfo createFromParcel(Parcel in) {
            return new SubsysIccReqInfo(in.readInt(), in.createByteArray(), in.readInt());
        }

        @Override
        public SubsysIccReqInfo[] newArray(int size) {
            return new SubsysIccReqInfo[size];
        }
    };
}
