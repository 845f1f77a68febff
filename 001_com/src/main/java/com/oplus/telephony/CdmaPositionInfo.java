/*
 * Carries up to ten paired pilot-type and base-id entries plus a count of how many are in use, and
 * moves them across a Parcel. writeToParcel emits the count followed by one pilot/base pair per
 * entry. The Parcel constructor reads that same interleaved layout back into fresh ten-slot
 * arrays, so the two methods must keep the same order.
 */
package com.oplus.telephony;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class CdmaPositionInfo implements Parcelable{

    public static final Parcelable.Creator<CdmaPositionInfo> CREATOR = new
            Parcelable.Creator<CdmaPositionInfo>() {

                public CdmaPositionInfo createFromParcel(Parcel in) {
                    return new CdmaPositionInfo(in);
                }

                public CdmaPositionInfo[] newArray(int size) {
                    return new CdmaPositionInfo[size];
                }
            };

    private int[] mPilotType;
    private int[] mBaseId;
    private int mCdmaLen;

    /**
     * Stores the given arrays as they are, without copying; writeToParcel later needs both to hold
     * at least cdmaLen elements.
     */
    public CdmaPositionInfo(int[] pilotType, int[] baseId, int cdmaLen){
        this.mPilotType = pilotType;
        this.mBaseId = baseId;
        this.mCdmaLen = cdmaLen;
    }

    public CdmaPositionInfo(Parcel in) {
        mPilotType = new int[10];
        mBaseId = new int[10];
        mCdmaLen = in.readInt();
        // A count above ten is rejected before any entry is read. For example, a count of 2 reads
        // four ints and leaves slots 2 to 9 at zero, while a negative count reads nothing.
        if (mCdmaLen > mPilotType.length) {
            throw new BadParcelableException("Invalid CDMA position length: " + mCdmaLen);
        }
        for (int i = 0; i < mCdmaLen; i++) {
            mPilotType[i] = in.readInt();
            mBaseId[i] = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getBaseId() {
        return mBaseId;
    }

    public int getCdmaLength() {
        return mCdmaLen;
    }

    public int[] getPilotType() {
        return mPilotType;
    }

    @Override
    public String toString() {
        return "mPilotType: " + mPilotType + ", mBaseId: " + mBaseId + ", mCdmaLen: " + mCdmaLen;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mCdmaLen);
        for (int i = 0; i < mCdmaLen; i++) {
            parcel.writeInt(mPilotType[i]);
            parcel.writeInt(mBaseId[i]);
        }
    }
}
