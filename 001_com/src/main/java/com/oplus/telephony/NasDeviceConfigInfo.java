/*
 * Bundles six int configuration values into a value object that can be sent through a Parcel. The
 * values are fixed once constructed, because the fields are private and only getters are exposed.
 * writeToParcel and the Parcel constructor use the same order: mScm, mSci, mRegHomeSid,
 * mRegForeignSid, mRegForeignNid, then mForceHdrscpConfigAt. Any new field must be added at the
 * same position in both methods, or every later value would be read into the wrong field.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class NasDeviceConfigInfo  implements Parcelable{
    public static final Parcelable.Creator<NasDeviceConfigInfo> CREATOR = new Parcelable.Creator<NasDeviceConfigInfo>() {

            public NasDeviceConfigInfo createFromParcel(Parcel in) {
                return new NasDeviceConfigInfo(in);
            }

            public NasDeviceConfigInfo[] newArray(int size) {
                return new NasDeviceConfigInfo[size];
            }
    };

    private int mScm;
    private int mSci;
    private int mRegHomeSid;
    private int mRegForeignSid;
    private int mRegForeignNid;
    private int mForceHdrscpConfigAt;

    public NasDeviceConfigInfo(int scm, int sci, int regHomeSid, int regForeignSid, int regForeignNid, int forceHdrscpConfigAt) {
        this.mScm = scm;
        this.mSci = sci;
        this.mRegHomeSid = regHomeSid;
        this.mRegForeignSid = regForeignSid;
        this.mRegForeignNid = regForeignNid;
        this.mForceHdrscpConfigAt = forceHdrscpConfigAt;
    }

    public NasDeviceConfigInfo(Parcel in) {
        mScm = in.readInt();
        mSci = in.readInt();
        mRegHomeSid = in.readInt();
        mRegForeignSid = in.readInt();
        mRegForeignNid = in.readInt();
        mForceHdrscpConfigAt = in.readInt();
    }

    /**
     * Returns 0 because only plain ints are written, with no file descriptors in the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getForceHdrscpConfigAt() {
        return mForceHdrscpConfigAt;
    }

    public int getRegForeignNid() {
        return mRegForeignNid;
    }

    public int getRegForeignSid() {
        return mRegForeignSid;
    }

    public int getRegHomeSid() {
        return mRegHomeSid;
    }

    public int getSci() {
        return mSci;
    }

    public int getScm() {
        return mScm;
    }

    /**
     * Produces a comma-separated list of name and value pairs in the same order as the Parcel
     * layout, e.g. "mScm: 1, mSci: 2, ..." through mForceHdrscpConfigAt.
     */
    @Override
    public String toString() {
        return "mScm: " + mScm + ", mSci: " + mSci + ", mRegHomeSid: " + mRegHomeSid + ", mRegForeignSid: " + mRegForeignSid + ", mRegForeignNid: " + mRegForeignNid + ", mForceHdrscpConfigAt: " + mForceHdrscpConfigAt;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mScm);
        parcel.writeInt(mSci);
        parcel.writeInt(mRegHomeSid);
        parcel.writeInt(mRegForeignSid);
        parcel.writeInt(mRegForeignNid);
        parcel.writeInt(mForceHdrscpConfigAt);
    }
}
