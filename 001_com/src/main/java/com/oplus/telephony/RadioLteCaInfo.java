/*
 * Describes LTE carrier aggregation as a count of secondary cells plus an array of per-cell
 * entries, carried as a Parcelable. The array is parceled as a typed array using
 * RadioLteCaScellInfo.CREATOR.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class RadioLteCaInfo implements Parcelable {
    /**
     * Stored separately from the array, and nothing here checks that it equals
     * mScellInfoList.length.
     */
    private int mScellNum;
    private RadioLteCaScellInfo[] mScellInfoList;

    public RadioLteCaInfo(int scellNum, RadioLteCaScellInfo[] scellInfoList) {
        this.mScellNum = scellNum;
        this.mScellInfoList = scellInfoList;
    }

    /**
     * createTypedArray reverses writeTypedArray. A null array, which is written as length -1, is
     * read back as null.
     */
    public RadioLteCaInfo(Parcel p) {
        this.mScellNum = p.readInt();
        this.mScellInfoList = p.createTypedArray(RadioLteCaScellInfo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it also change this object.
     */
    public RadioLteCaScellInfo[] getScellInfoList() {
        return this.mScellInfoList;
    }

    public int getScellNum() {
        return this.mScellNum;
    }

    public String toString() {
        return "mScellNum=" + this.mScellNum + ", mScellInfoList={" + Arrays.toString(this.mScellInfoList) + "}";
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.mScellNum);
        p.writeTypedArray(this.mScellInfoList, flags);
    }

    public static final Parcelable.Creator<RadioLteCaInfo> CREATOR = new Parcelable.Creator<RadioLteCaInfo>() {
        @Override // android.os.Parcelable.Creator
        public RadioLteCaInfo createFromParcel(Parcel p) {
            return new RadioLteCaInfo(p);
        }

        @Override // android.os.Parcelable.Creator
        public RadioLteCaInfo[] newArray(int size) {
            return new RadioLteCaInfo[size];
        }
    };
}
