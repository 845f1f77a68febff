/*
 * Gson model of a diagnosis result string and its error list.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class DiagData(
    @SerializedName("diag_result")
    val result: String = "",
    @SerializedName("errors")
    val dataList: MutableList<DiagError>?,
)
