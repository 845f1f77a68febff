/*
 * Carries four ints about a diagnostic packet whose version changed (its type, id, old version and
 * new version) so they can cross process boundaries as a Parcelable. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them. That order is the only thing that
 * marks where one field ends and the next begins, so the two methods must be changed together.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioDiagPktVersionMismatch implements Parcelable {
    public int newVersion;
    public int oldVersion;
    public int pktId;
    public int pktType;

    /**
     * The argument order (pktType, pktId, oldVersion, newVersion) matches the parcel order, not
     * the order in which the fields are declared.
     */
    public RadioDiagPktVersionMismatch(int pktType, int pktId, int oldVersion, int newVersion) {
        this.pktType = pktType;
        this.pktId = pktId;
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }

    /**
     * Consumes four ints in order. If a field is added here but not in writeToParcel, every later
     * read on the same parcel would shift.
     */
    public RadioDiagPktVersionMismatch(Parcel parcel) {
        this.pktType = parcel.readInt();
        this.pktId = parcel.readInt();
        this.oldVersion = parcel.readInt();
        this.newVersion = parcel.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RadioDiagPktVersionMismatch{ pktType = " + this.pktType + ", pktId = " + this.pktId + ", oldVersion = " + this.oldVersion + ", newVersion = " + this.newVersion + " }";
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.pktType);
        parcel.writeInt(this.pktId);
        parcel.writeInt(this.oldVersion);
        parcel.writeInt(this.newVersion);
    }

    /**
     * Both Creator methods delegate directly, so createFromParcel depends on the parcel
     * constructor's read order.
     */
    public static final Creator<RadioDiagPktVersionMismatch> CREATOR = new Creator<RadioDiagPktVersionMismatch>() {
        @Override // android.os.Parcelable.Creator
        public RadioDiagPktVersionMismatch createFromParcel(Parcel parcel) {
            return new RadioDiagPktVersionMismatch(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public RadioDiagPktVersionMismatch[] newArray(int size) {
            return new RadioDiagPktVersionMismatch[size];
        }
    };
}
