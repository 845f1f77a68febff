/*
 * Final payload sent through onData: app version name plus every collected result, under the keys
 * version and result_info.
 */
package com.oplus.postmanservice.detectrepairengine.repair

import com.google.gson.annotations.SerializedName

data class RepairResultContainer(
    @SerializedName("version")
    val version: String,
    @SerializedName("result_info")
    val resultArray: List<RepairResult>
)
