/*
 * Holds one repair entry (a name resource value, a status code and a code string) and carries it
 * across Android Parcels through CREATOR, the Parcel constructor and writeToParcel.
 */
package com.oplus.postmanservice.remotediagnosis.repair;

import android.os.Parcel;
import android.os.Parcelable;

public class RepairItem implements Parcelable {
    /**
     * Android uses CREATOR to rebuild RepairItem objects from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<RepairItem> CREATOR = new Parcelable.Creator<RepairItem>() {
        @Override
        public RepairItem createFromParcel(Parcel parcel) {
            return new RepairItem(parcel);
        }

        @Override
        public RepairItem[] newArray(int size) {
            return new RepairItem[size];
        }
    };
    private String mCode;
    private int mItemNameRes;
    private int mStatusCode;

    public RepairItem(int itemNameRes, int statusCode, String code) {
        this.mItemNameRes = itemNameRes;
        this.mStatusCode = statusCode;
        this.mCode = code;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the name resource int, the status int, then
     * the string. Changing only one of the two orders scrambles the fields.
     */
    public RepairItem(Parcel parcel) {
        this.mItemNameRes = parcel.readInt();
        this.mStatusCode = parcel.readInt();
        this.mCode = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    public String getCode() {
        return this.mCode;
    }

    public int getItemNameRes() {
        return this.mItemNameRes;
    }

    public int getStatusCode() {
        return this.mStatusCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setItemName(int itemNameRes) {
        this.mItemNameRes = itemNameRes;
    }

    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mItemNameRes);
        parcel.writeInt(this.mStatusCode);
        parcel.writeString(this.mCode);
    }
}
