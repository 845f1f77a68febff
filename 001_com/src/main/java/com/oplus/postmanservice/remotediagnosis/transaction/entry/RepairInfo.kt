/*
 * Holds one repair item that Gson maps to and from JSON, with each field bound to a snake_case
 * key. It is Serializable with a fixed serialVersionUID.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.entry

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RepairInfo : Serializable {
    // 维修状态
    @SerializedName("repair_status")
    var repairStatus = 0

    // 维修类型
    @SerializedName("repair_type")
    var repairType = 0

    // 父维修no
    @SerializedName("parent_name")
    var parentName = ""

    @SerializedName("repair_no")
    var repairNo = ""

    // 维修展示名
    @SerializedName("repair_name")
    var repairName = ""

    // 维修描述
    @SerializedName("repair_des")
    var repairDes = ""

    /**
     * Bound to the key "action_label", which does not match the property name.
     */
    @SerializedName("action_label")
    var labelName = ""

    companion object {
        private const val serialVersionUID = -187394423545L
    }
}
