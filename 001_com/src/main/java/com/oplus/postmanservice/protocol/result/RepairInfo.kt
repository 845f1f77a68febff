/*
 * Serializable repair entry whose fields Gson maps to snake_case JSON keys through SerializedName;
 * keys missing from the JSON keep the defaults shown, such as mIsAuto true.
 */
package com.oplus.postmanservice.protocol.result

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RepairInfo : Serializable {
    @SerializedName("repair_type")
    var mRepairType = 0

    @SerializedName("repair_no")
    var mRepairNo = ""

    @SerializedName("repair_name")
    var mRepairName = ""

    @SerializedName("repair_des")
    var mRepairDes = ""

    @SerializedName("action_label")
    var mActionLabel = ""

    @SerializedName("is_auto")
    var mIsAuto = true

    companion object {
        private const val serialVersionUID = -187394423545L
    }
}
