/*
 * Serializable Gson model for one error in a diagnosis item, carrying its number, description,
 * parameters and the repair steps offered for it.
 */
package com.oplus.postmanservice.detect.result

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ErrorData : Serializable {
    @SerializedName(alternate = ["errorNo"], value = "error_no")
    var errorNo: String? = null

    @SerializedName(alternate = ["errorDes"], value = "error_des")
    var errorDes: String? = null

    @SerializedName("error_type")
    var errorType: String? = null

    @SerializedName("repair_list")
    var repairList: String? = null

    @Transient
    var time: Long = 0

    @SerializedName(alternate = ["mParams"], value = "params")
    var params: MutableList<String> = ArrayList(1)

    /**
     * Replaces params with a new mutable copy of the array, so later writes to the array do not
     * reach params.
     */
    fun setParams(param: Array<String>) {
        params = param.toMutableList()
    }

    // 对外的getter名为 getRepairInfoList
    @get:JvmName("getRepairInfoList")
    @SerializedName("repair_info")
    val mRepairInfoList: ArrayList<RepairInfo> = ArrayList()


    /**
     * The list is a val and cannot be reassigned, only filled; Java code reads it through
     * getRepairInfoList.
     */
    fun addRepairInfo(repair: RepairInfo) {
        mRepairInfoList.add(repair)
    }

    companion object {
        /**
         * The t codes are not in numeric order by meaning: timeout is t5 and info error is t6.
         */
        const val ERROR_CODE_OTHER = "04" // 其他错误码
        const val ERROR_NO_DETECT_PASS_CODE = "t1" // 检测通过代码
        const val ERROR_NO_DETECT_UNSUPPORTED_CODE = "t2" // 不支持代码
        const val ERROR_NO_DETECT_FAIL_CODE = "t3" // 不通过代码
        const val ERROR_NO_DETECT_EXCEPTION_CODE = "t4" // 异常代码
        const val ERROR_NO_DETECT_ERROR_CODE = "t6" // 信息错误代码
        const val ERROR_NO_DETECT_TIME_OUT_CODE = "t5" // 超时代码
        const val ERROR_NO_SWITCH_ON_CODE = "t7" // 待打开
        const val ERROR_NO_SWITCH_OFF_CODE = "t8" // 待关闭
        const val ERROR_NO_SWITCH_ON_ALL_APP_CODE = "t9" // 待关闭全部后台

        private const val serialVersionUID = -7014001511718910107L
    }
}
