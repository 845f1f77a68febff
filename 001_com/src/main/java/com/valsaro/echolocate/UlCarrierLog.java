/*
 * Carries five public fields for one carrier entry across Binder as a Parcelable. Its only
 * constructor reads from a Parcel.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

public class UlCarrierLog implements Parcelable {

    public String techType;
    public String bandNumber;
    public int    arfcn;
    public float  bandWidth;
    /**
     * Stored as an int rather than a boolean, and read and written with readInt and writeInt.
     */
    public int   isPrimary;

    /**
     * Reads two strings, an int, a float and an int, in that order. This order must match
     * writeToParcel, or every later field would be read from the wrong place.
     */
    public UlCarrierLog(Parcel in) {
        techType  = in.readString();
        bandNumber = in.readString();
        arfcn = in.readInt();
        bandWidth = in.readFloat();
        isPrimary = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
  
    public static final Creator<UlCarrierLog> CREATOR = new Creator<UlCarrierLog>() {
        @Override
        public UlCarrierLog createFromParcel(Parcel in) {
            return new UlCarrierLog(in);
        }

        @Override
        public UlCarrierLog[] newArray(int size) {
            return new UlCarrierLog[size];
        }
    };

    public String toString() {
        // Example output: "techType = NR, bandNumber = 78, arfcn = 0, bandWidth = 0.0, isPrimary =
        // 1".
        return "techType = " + techType + ", bandNumber = " + bandNumber + ", arfcn = " + arfcn + ", bandWidth = " + bandWidth + ", isPrimary = " + isPrimary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(techType);
        dest.writeString(bandNumber);
        dest.writeInt(arfcn);
        dest.writeFloat(bandWidth);
        dest.writeInt(isPrimary);
    }
}
