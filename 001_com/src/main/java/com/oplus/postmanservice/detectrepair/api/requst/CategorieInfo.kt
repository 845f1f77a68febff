/*
 * Holds a category id and its detection numbers. It reads from JSON through the SerializedName
 * keys and passes between processes as a Parcelable.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategorieInfo(
    @SerializedName("id")
    var id: String,
    @SerializedName("detecting_num")
    val detectingNum: List<String>
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them. A null id or list in the parcel makes !!
     * throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeStringList(detectingNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategorieInfo> {
        override fun createFromParcel(parcel: Parcel): CategorieInfo {
            return CategorieInfo(parcel)
        }

        override fun newArray(size: Int): Array<CategorieInfo?> {
            return arrayOfNulls(size)
        }
    }
}
