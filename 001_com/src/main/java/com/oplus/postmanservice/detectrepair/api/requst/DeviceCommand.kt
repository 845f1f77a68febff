/*
 * Carries a device-level request: an id, protocol version and device type, each optional, plus a
 * connection type set after construction. It maps to JSON through SerializedName and crosses
 * processes as a Parcelable.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeviceCommand(
    @SerializedName("device_id")
    val deviceId:String? = null,
    @SerializedName("protocol_version")
    val protocolVersion:String? = null,
    @SerializedName("device_type")
    val deviceType:String? = null,
) : Parcelable {

    /**
     * connectType is outside the primary constructor, so the data class equals and copy skip it.
     */
    @SerializedName("connect_type")
    var connectType:Int = 0
    /**
     * The order must mirror writeToParcel. A null written for any string reads back as null,
     * because these reads have no !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
        connectType= parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(protocolVersion)
        parcel.writeString(deviceType)
        parcel.writeInt(connectType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceCommand> {
        override fun createFromParcel(parcel: Parcel): DeviceCommand {
            return DeviceCommand(parcel)
        }

        override fun newArray(size: Int): Array<DeviceCommand?> {
            return arrayOfNulls(size)
        }
    }
}
