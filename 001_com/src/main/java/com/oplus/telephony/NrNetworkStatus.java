/*
 * Records a slot index, an int status and an enable flag in public mutable fields. All three can
 * be replaced at once through update and passed across processes as a Parcel.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class NrNetworkStatus implements Parcelable{
    public static final Parcelable.Creator<NrNetworkStatus> CREATOR = new
        Parcelable.Creator<NrNetworkStatus>() {

            public NrNetworkStatus createFromParcel(Parcel in) {
                return new NrNetworkStatus(in);
            }

            public NrNetworkStatus[] newArray(int size) {
                return new NrNetworkStatus[size];
            }
    };

    public int mSlotId;
    public int mStatus;
    public boolean mEnableStatus;

    public NrNetworkStatus(int slotId, int status, boolean enableStatus) {
        this.mSlotId = slotId;
        this.mStatus = status;
        this.mEnableStatus = enableStatus;
    }

    public NrNetworkStatus(Parcel in) {
        mSlotId = in.readInt();
        mStatus = in.readInt();
        // Must pair with the writeBoolean in writeToParcel, since the flag is the last value in
        // the layout, after the two ints.
        mEnableStatus = in.readBoolean();
    }

    public int describeContents() {
        return 0;
    }

    public String toString(){
        // Space-separated debug form, e.g. "mSlotId=1 mStatus 2 mEnableStatus true".
        return "mSlotId=" + mSlotId + " mStatus " + mStatus + " mEnableStatus " + mEnableStatus;
    }

    public void update(int slotId, int status, boolean enableStatus){
        this.mSlotId = slotId;
        this.mStatus = status;
        this.mEnableStatus = enableStatus;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mSlotId);
        out.writeInt(mStatus);
        out.writeBoolean(mEnableStatus);
    }
}
