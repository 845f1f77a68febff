package com.oplus.postmanservice.detect.result

import com.google.gson.annotations.SerializedName

/**
 * 返回检测报告的json
 * @property data List<DiagnosisData>
 * @property status String
 */
data class ResultContainer(
    @SerializedName("diag_data")
    val data:List<DiagnosisData>,
    @SerializedName("status")

    val status:String

)
