/*
 * Parcelable carrier for a manual check's result: an int code plus an untyped map of values,
 * passed between components through a Parcel.
 */
package com.oplus.postmanservice.detect.realtime.checkitem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * ManuCheckData
 */
public class ManuCheckData implements Parcelable {

    public int code;
    public HashMap data;

    public ManuCheckData() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, code first and then the
     * map; changing one order without the other breaks unparceling.
     */
    public ManuCheckData(Parcel parcel) {
        code = parcel.readInt();
        data = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeMap(this.data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ManuCheckData> CREATOR = new Parcelable.Creator<ManuCheckData>() {
        @Override
        public ManuCheckData createFromParcel(Parcel parcel) {
            return new ManuCheckData(parcel);
        }

        @Override
        public ManuCheckData[] newArray(int size) {
            return new ManuCheckData[size];
        }
    };
}
