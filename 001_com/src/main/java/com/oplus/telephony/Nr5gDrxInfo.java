/*
 * Carries three DRX timing ints, the inactivity timer and the long and short cycles, in public
 * mutable fields, and copies them through a Parcel in that order.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class Nr5gDrxInfo implements Parcelable {

    public static final Parcelable.Creator<Nr5gDrxInfo> CREATOR = new Parcelable.Creator<Nr5gDrxInfo>() {

        public Nr5gDrxInfo[] newArray(int size) {
            return new Nr5gDrxInfo[size];
        }

        public Nr5gDrxInfo createFromParcel(Parcel in) {
            return new Nr5gDrxInfo(in);
        }
    };

    public int mDrxInactivityTimer;
    public int mDrxLongCycle;
    public int mDrxShortCycle;

    public Nr5gDrxInfo(int inactivityTimer, int longcycle, int shortcycle) {
        this.mDrxInactivityTimer = inactivityTimer;
        this.mDrxLongCycle = longcycle;
        this.mDrxShortCycle = shortcycle;
    }

    public Nr5gDrxInfo(Parcel in) {
        mDrxInactivityTimer = in.readInt();
        mDrxLongCycle = in.readInt();
        mDrxShortCycle = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints the three values in Parcel order inside brackets; for example, 100, 320 and 40
        // give "[100 320 40]".
        return "[" + mDrxInactivityTimer + " " + mDrxLongCycle + " " + mDrxShortCycle + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the Parcel constructor, which reads the inactivity timer, the long
        // cycle and the short cycle in sequence.
        parcel.writeInt(mDrxInactivityTimer);
        parcel.writeInt(mDrxLongCycle);
        parcel.writeInt(mDrxShortCycle);
    }
}
