/*
 * JSON shape of a burn detection result, as parsed by BurnCameraFile.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class BurnDetectResult(
    @SerializedName("status") val status: String,
    @SerializedName("diag_data") val dataList: List<DiagData>?,
)
