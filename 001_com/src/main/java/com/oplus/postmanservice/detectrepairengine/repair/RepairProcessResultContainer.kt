/*
 * Status payload for one item, sent through onStatus: app version name and one result, under the
 * keys version and result_info.
 */
package com.oplus.postmanservice.detectrepairengine.repair

import com.google.gson.annotations.SerializedName

data class RepairProcessResultContainer(
    @SerializedName("version")
    val version: String,
    @SerializedName("result_info")
    val resultInfo: RepairResult
)
