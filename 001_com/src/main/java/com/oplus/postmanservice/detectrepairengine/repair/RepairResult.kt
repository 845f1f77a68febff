/*
 * One repair outcome, such as "FAILED", serialized as repair_item and result.
 */
package com.oplus.postmanservice.detectrepairengine.repair

import com.google.gson.annotations.SerializedName

data class RepairResult(
    @SerializedName("repair_item")
    val item: String,
    @SerializedName("result")
    val result: String
)
