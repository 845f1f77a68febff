/*
 * Stand-in for the vendor radio service's region (channel) lock record: its state and the result of
 * the last query or update, in a reply under "keyObject".
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionLockInfo implements Parcelable {
    public String state;
    public String queryResult;
    public String updateResult;

    public RegionLockInfo(String state, String queryResult, String updateResult) {
        this.state = state;
        this.queryResult = queryResult;
        this.updateResult = updateResult;
    }

    @Override
    public String toString() {
        return "RegionLockInfo{state=" + state + ", query=" + queryResult + ", update=" + updateResult + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(queryResult);
        dest.writeString(updateResult);
    }

    public static final Creator<RegionLockInfo> CREATOR = new Creator<RegionLockInfo>() {
        @Override
        public RegionLockInfo createFromParcel(Parcel in) {
            return new RegionLockInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public RegionLockInfo[] newArray(int size) {
            return new RegionLockInfo[size];
        }
    };
}
