/*
 * Sends a repair callback across a binder as a Parcelable: each subclass writes its fields and its
 * Parcel constructor reads them back in the same order.
 */
package com.oplus.postmanservice.detectrepair.api.result

import android.os.Parcel
import android.os.Parcelable

/**
 * A repair callback crossing the plug-in binder: a result text (final when completed) or an error.
 */
sealed class RepairResult : Parcelable {

    class Success(val result: String, val completed: Boolean) : RepairResult() {
        /**
         * Reads the text, then the completed flag as an int where any nonzero value is true; a
         * null text becomes empty.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt() != 0)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(result)
            dest.writeInt(if (completed) 1 else 0)
        }
    }

    class Error(val error: String) : RepairResult() {
        constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(error)
        }
    }

    override fun describeContents(): Int = 0
}
