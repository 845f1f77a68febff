/*
 * Pairs one secondary cell's RadioScellInfo with an int cell id as a Parcelable. The nested object
 * is parceled with writeParcelable, which records its class name before its contents.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioLteCaScellInfo implements Parcelable {
    private RadioScellInfo mScellInfo;
    private int mScellId;

    public RadioLteCaScellInfo(RadioScellInfo scellInfo, int scellId) {
        this.mScellInfo = scellInfo;
        this.mScellId = scellId;
    }

    public RadioLteCaScellInfo(Parcel p) {
        // writeParcelable records the class name, so reading it back needs a class loader that can
        // find RadioScellInfo. Passing that class's own loader ensures it can.
        this.mScellInfo = (RadioScellInfo) p.readParcelable(RadioScellInfo.class.getClassLoader());
        this.mScellId = p.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public int getScellId() {
        return this.mScellId;
    }

    public RadioScellInfo getScellInfo() {
        return this.mScellInfo;
    }

    /**
     * Calls mScellInfo.toString() directly, so it expects mScellInfo to be set.
     */
    public String toString() {
        return "mScellInfo=" + this.mScellInfo.toString() + ", mScellId=" + this.mScellId;
    }

    /**
     * The nested parcelable is written before the id, matching the read order in the parcel
     * constructor.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeParcelable(this.mScellInfo, flags);
        p.writeInt(this.mScellId);
    }

    public static final Parcelable.Creator<RadioLteCaScellInfo> CREATOR = new Parcelable.Creator<RadioLteCaScellInfo>() {
        @Override // android.os.Parcelable.Creator
        public RadioLteCaScellInfo createFromParcel(Parcel p) {
            return new RadioLteCaScellInfo(p);
        }

        @Override // android.os.Parcelable.Creator
        public RadioLteCaScellInfo[] newArray(int size) {
            return new RadioLteCaScellInfo[size];
        }
    };
}
