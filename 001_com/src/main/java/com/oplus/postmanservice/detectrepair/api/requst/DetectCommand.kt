/*
 * Describes a detection request: items to detect, plus optional protocol and device details, with
 * type, connection and after-repair flags set afterwards. JSON keys come from SerializedName. The
 * parcel holds the list, two strings and three ints in a fixed order that the Parcel constructor
 * reads back.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DetectCommand(
    @SerializedName("detecting_num")
    var detectingNum: List<String>,
    @SerializedName("protocol_version")
    val protocolVersion:String? = null,
    @SerializedName("device_type")
    val deviceType:String? = null
) : Parcelable {
    /**
     * These body properties sit outside the primary constructor, so the data class equals,
     * hashCode, toString and copy ignore them.
     */
    @SerializedName("detect_type")
    var detectType:Int = 0
    @SerializedName("connect_type")
    var connectType:Int = 0

    @SerializedName("afterRepair_State")
    var afterRepairState:Boolean = false

    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()!!,
        parcel.readString(),
        parcel.readString()
    ) {
        detectType= parcel.readInt()
        connectType= parcel.readInt()
        // The boolean travels as an int. Any nonzero value reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        afterRepairState= parcel.readInt()!=0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(detectingNum)
        parcel.writeString(protocolVersion)
        parcel.writeString(deviceType)
        parcel.writeInt(detectType)
        parcel.writeInt(connectType)
        parcel.writeInt(if (afterRepairState){1}else{0})
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetectCommand> {
        override fun createFromParcel(parcel: Parcel): DetectCommand {

            return DetectCommand(parcel)
        }

        override fun newArray(size: Int): Array<DetectCommand?> {
            return arrayOfNulls(size)
        }
    }
}
