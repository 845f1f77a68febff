/*
 * Holds an RSRP and an SNR reading as two public ints, set through update and serialized to a
 * Parcel with RSRP first.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class NrSignalStrength implements Parcelable{
    public static final Parcelable.Creator<NrSignalStrength> CREATOR = new
        Parcelable.Creator<NrSignalStrength>() {

            public NrSignalStrength createFromParcel(Parcel in) {
                return new NrSignalStrength(in);
            }

            public NrSignalStrength[] newArray(int size) {
                return new NrSignalStrength[size];
            }
    };

    /**
     * Both start at Integer.MAX_VALUE, so an instance made with the no-argument constructor
     * parcels 2147483647 twice until update is called.
     */
    public int mRsrp = Integer.MAX_VALUE;
    public int mSnr = Integer.MAX_VALUE;

    public NrSignalStrength() {
    }

    public NrSignalStrength(Parcel in) {
        mRsrp = in.readInt();
        mSnr = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String toString(){
        return " mRsrp " + mRsrp + " mSnr " + mSnr;
    }

    /**
     * Replaces both readings at once, with no range check on either value.
     */
    public void update(int rsrp, int snr){
        this.mRsrp = rsrp;
        this.mSnr = snr;
    }
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mRsrp);
        out.writeInt(mSnr);
    }
}
