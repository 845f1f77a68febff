/*
 * Holds a slot index and two int values in public mutable fields. They are filled either by update
 * or from a Parcel, and written back in the order slot, mDcnr, mEndc.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class NrDcParam implements Parcelable{
    public static final Parcelable.Creator<NrDcParam> CREATOR = new
        Parcelable.Creator<NrDcParam>() {

            public NrDcParam createFromParcel(Parcel in) {
                return new NrDcParam(in);
            }

            public NrDcParam[] newArray(int size) {
                return new NrDcParam[size];
            }
    };

    /**
     * These defaults apply to the no-argument constructor, so until update is called the object
     * parcels as 0, -1, -1.
     */
    public int mSlotId = 0;
    public int mDcnr = -1;
    public int mEndc = -1;

    public NrDcParam(){
    }

    public NrDcParam(Parcel in) {
        mSlotId = in.readInt();
        mDcnr = in.readInt();
        mEndc = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public String toString(){
        return "mSlotId=" + mSlotId + " mDcnr " + mDcnr + " mEndc " + mEndc;
    }

    /**
     * Overwrites all three fields together, so no partial state is left from an earlier update.
     */
    public void update(int slotId, int dcnr, int endc){
        this.mSlotId = slotId;
        this.mDcnr = dcnr;
        this.mEndc = endc;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mSlotId);
        out.writeInt(mDcnr);
        out.writeInt(mEndc);
    }
}
