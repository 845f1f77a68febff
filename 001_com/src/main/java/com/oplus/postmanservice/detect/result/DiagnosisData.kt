/*
 * Serializable Gson model for one diagnosis sub-item: its identity, parent grouping, result and
 * version strings, and lists of errors and charts that grow through the add methods. set copies
 * every field from another instance, after which both objects share the same errors and charts
 * lists.
 */
package com.oplus.postmanservice.detect.result

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 子项诊断完成结果集合
 */
class DiagnosisData : Serializable {
    /**
     * The alternate names let Gson also read camelCase keys such as itemNo, while output always
     * uses the snake_case value.
     */
    @SerializedName(alternate = ["itemNo"], value = "item_no")
    var itemNo: String? = null

    @SerializedName("item_name")
    var itemName: String? = null

    @SerializedName("parent_name")
    var parentName: String? = null // 父项名称

    @SerializedName("parent_key")
    var parentKey: String? = null // 父项key

    @SerializedName("item_des")
    var itemDes: String? = null

    @SerializedName(alternate = ["diagnosisResult"], value = "diag_result")
    var diagnosisResult: String? = null // 诊断结果

    @SerializedName(alternate = ["diagnosisVersion"], value = "diag_version")
    var diagnosisVersion: String? = null // 诊断版本

    @SerializedName(alternate = ["mErrors"], value = "errors")
    var errors: MutableList<ErrorData> = ArrayList()
    @SerializedName(alternate = ["mCharts"], value = "charts")
    var charts: MutableList<ChartData> = ArrayList()
    @SerializedName(alternate = ["executeType"], value = "execute_type")
    var executeType = EXECUTE_TYPE_DEFAULT // 执行器类型

    fun addChartData(chartData: ChartData) {
        charts.add(chartData)
    }

    fun addErrorData(errorData: ErrorData) {
        errors.add(errorData)
    }

    /**
     * Lists are assigned by reference, not copied, so a later addErrorData or addChartData on
     * either object changes both.
     */
    fun set(diagnosisData: DiagnosisData) {
        itemNo = diagnosisData.itemNo
        itemName = diagnosisData.itemName
        parentName = diagnosisData.parentName
        parentKey = diagnosisData.parentKey
        itemDes = diagnosisData.itemDes
        diagnosisResult = diagnosisData.diagnosisResult
        diagnosisVersion = diagnosisData.diagnosisVersion
        errors = diagnosisData.errors
        charts = diagnosisData.charts
        executeType = diagnosisData.executeType
    }

    companion object {
        const val EXECUTE_TYPE_FAULT_TREE = "fault_tree_engine"

        // 执行器类型
       private const val EXECUTE_TYPE_DEFAULT = "default" // 默认
        /**
         * A fixed serialVersionUID keeps Java-serialized instances readable as long as this value
         * stays the same.
         */
        private const val serialVersionUID = -6142016825245829064L
    }
}
