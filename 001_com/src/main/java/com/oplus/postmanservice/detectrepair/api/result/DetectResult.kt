package com.oplus.postmanservice.detectrepair.api.result

import android.os.Parcel
import android.os.Parcelable

/**
 * A detect callback crossing the plug-in binder: a result text (final when completed), an error, or
 * a cancel. A result too large for one transaction travels as chunks: total is the whole text's
 * length, flag the chunk's index and isSubsection marks a chunk.
 */
sealed class DetectResult : Parcelable {

    class Success(val result: String, val completed: Boolean) : DetectResult() {
        var total = 0
        var flag = 0
        var isSubsection = false

        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt() != 0) {
            total = parcel.readInt()
            flag = parcel.readInt()
            isSubsection = parcel.readInt() != 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(result)
            dest.writeInt(if (completed) 1 else 0)
            dest.writeInt(total)
            dest.writeInt(flag)
            dest.writeInt(if (isSubsection) 1 else 0)
        }
    }

    class Error(val error: String) : DetectResult() {
        constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(error)
        }
    }

    class Cancel : DetectResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    override fun describeContents(): Int = 0
}
