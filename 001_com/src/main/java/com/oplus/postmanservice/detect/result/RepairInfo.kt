/*
 * Serializable Gson model of one repair action, with empty-string defaults for text fields,
 * repairType 0 and isAuto true.
 */
package com.oplus.postmanservice.detect.result

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RepairInfo : Serializable {
    @SerializedName("repair_type")
    var repairType = 0

    @SerializedName("parent_name")
    var parentName: String = ""

    @SerializedName("repair_no")
    var repairNo: String = ""

    @SerializedName("repair_name")
    var repairName: String = ""

    @SerializedName("repair_des")
    var repairDes: String = ""

    @SerializedName("action_label")
    var actionLabel: String = ""

    @SerializedName("is_auto")
    var isAuto = true

    companion object {
        /**
         * repairType 1 marks an optimization; the default 0 matches no constant here.
         */
        const val REPAIR_TYPE_OPTIMIZATION = 1
        private const val serialVersionUID = -187394423545L
    }
}
