/*
 * Describes a detect command as a list of category entries plus an optional protocol version and
 * device type, readable by Gson and passable through an Android Parcel. The parcel constructor
 * reads fields in the same order writeToParcel writes them, so both must change together.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NewDetectCommand constructor (
        @SerializedName("categories")
        var categories: ArrayList<CategorieInfo> = arrayListOf(),
        @SerializedName("protocol_version")
        val protocolVersion: String? = null,
        @SerializedName("device_type")
        val deviceType: String? = null
        ) : Parcelable {

    @SerializedName("detect_type")
    var detectType: Int = 0

    @SerializedName("connect_type")
    var connectType: Int = 0

    /**
     * Throws NullPointerException when the parcel holds a null category list.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(CategorieInfo)!!,
            parcel.readString(),
            parcel.readString()
    ) {
        // detectType and connectType live outside the primary constructor, so they are restored
        // after it runs and are left out of equals, hashCode, copy and toString.
        detectType = parcel.readInt()
        connectType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(categories)
        parcel.writeString(protocolVersion)
        parcel.writeString(deviceType)
        parcel.writeInt(detectType)
        parcel.writeInt(connectType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewDetectCommand> {
        override fun createFromParcel(parcel: Parcel): NewDetectCommand {
            return NewDetectCommand(parcel)
        }

        override fun newArray(size: Int): Array<NewDetectCommand?> {
            return arrayOfNulls(size)
        }
    }


}
