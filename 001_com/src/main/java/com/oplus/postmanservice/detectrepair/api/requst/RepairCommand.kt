/*
 * Describes a repair command as a list of repair item names plus an optional protocol version and
 * device type, for Gson and for Android Parcel transport. Fields are read back in the order
 * writeToParcel writes them.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RepairCommand(
        @SerializedName("repair_items")
        val repairItems: List<String>,
        @SerializedName("protocol_version")
        val protocolVersion: String? = null,
        @SerializedName("device_type")
        val deviceType: String? = null) : Parcelable {

    @SerializedName("connect_type")
    var connectType: Int = 0

    /**
     * Throws NullPointerException when the stored item list is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()!!,
        parcel.readString(),
        parcel.readString()) {
        // connectType is a body property, so it is restored here and is ignored by equals,
        // hashCode and copy.
        connectType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(repairItems)
        parcel.writeString(protocolVersion)
        parcel.writeString(deviceType)
        parcel.writeInt(connectType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RepairCommand> {
        override fun createFromParcel(parcel: Parcel): RepairCommand {
            return RepairCommand(parcel)
        }

        override fun newArray(size: Int): Array<RepairCommand?> {
            return arrayOfNulls(size)
        }
    }

}
