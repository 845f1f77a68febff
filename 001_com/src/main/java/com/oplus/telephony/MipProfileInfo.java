/*
 * Holds one profile record, a fixed 72-slot character buffer with a separate used length plus
 * seven int settings, and serializes it to and from a Parcel. Both constructors fill the same
 * fixed buffer, so the whole 72-character array always crosses the Parcel, and the length field
 * tells readers how much of it is meaningful. Writing and reading share one order: the buffer,
 * then the length, then the six remaining ints.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MipProfileInfo implements Parcelable {
    public static final Parcelable.Creator<MipProfileInfo> CREATOR = new
        Parcelable.Creator<MipProfileInfo>() {

            public MipProfileInfo createFromParcel(Parcel in) {
                return new MipProfileInfo(in);
            }

            public MipProfileInfo[] newArray(int size) {
                return new MipProfileInfo[size];
            }
    };

    private static final int MAX_NAI_LEN = 72;
    /**
     * Allocated by the field initializer before either constructor body runs, so it is always 72
     * long.
     */
    private char[] mNai = new char[MAX_NAI_LEN];
    private int mNaiLength;
    private int mRevTunPref;
    private int mMnHaSpi;
    private int mMnAaaSpi;
    private int mHomeAddress;
    private int mHomeAgentPriv;
    private int mHomeAgentSec;

    public MipProfileInfo(char[] nai, int nailength, int revTunPref, int mnHaSpi, int mnAaaSpi,
                        int homeAddress, int homeAgentPriv, int homeAgentSec) {
        // Copies only the first nailength characters and leaves the remaining slots at zero;
        // nailength must be at most 72 and at most nai.length.
        for (int i = 0; i < nailength; i++) {
            this.mNai[i] = nai[i];
        }
        this.mNaiLength = nailength;
        this.mRevTunPref = revTunPref;
        this.mMnHaSpi = mnHaSpi;
        this.mMnAaaSpi = mnAaaSpi;
        this.mHomeAddress = homeAddress;
        this.mHomeAgentPriv = homeAgentPriv;
        this.mHomeAgentSec = homeAgentSec;
    }

    public MipProfileInfo(Parcel in) {
        // Parcel.readCharArray fills the existing array and requires the stored length to equal
        // 72, which writeToParcel meets by writing this same buffer.
        in.readCharArray(mNai);
        mNaiLength = in.readInt();
        mRevTunPref = in.readInt();
        mMnHaSpi = in.readInt();
        mMnAaaSpi = in.readInt();
        mHomeAddress = in.readInt();
        mHomeAgentPriv = in.readInt();
        mHomeAgentSec = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHomeAddress() {
        return mHomeAddress;
    }

    public int getHomeAgentPriv() {
        return mHomeAgentPriv;
    }

    public int getHomeAgentSec() {
        return mHomeAgentSec;
    }

    public int getMnAaaSpi() {
        return mMnAaaSpi;
    }

    public int getMnHaSpi() {
        return mMnHaSpi;
    }

    /**
     * Returns the internal 72-slot buffer itself, so callers use getNaiLength to know how many
     * leading characters are valid.
     */
    public char[] getNai() {
        return mNai;
    }

    public int getNaiLength() {
        return mNaiLength;
    }

    public int getRevTunPref() {
        return mRevTunPref;
    }

    @Override
    public String toString() {
        return "mNai: " + Arrays.toString(mNai) + "mNaiLength: " + mNaiLength + "mRevTunPref: " + mRevTunPref + ", mMnHaSpi: " + mMnHaSpi + ", mMnAaaSpi: " + mMnAaaSpi + ", mHomeAddress: " + mHomeAddress + ", mHomeAgentPriv: " + mHomeAgentPriv + ", mHomeAgentSec: " + mHomeAgentSec;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeCharArray(mNai);
        parcel.writeInt(mNaiLength);
        parcel.writeInt(mRevTunPref);
        parcel.writeInt(mMnHaSpi);
        parcel.writeInt(mMnAaaSpi);
        parcel.writeInt(mHomeAddress);
        parcel.writeInt(mHomeAgentPriv);
        parcel.writeInt(mHomeAgentSec);
    }
}
