/*
 * Gson-mapped pair of a repair item's name and its result string, stored under the repair_item and
 * result keys.
 */
package com.oplus.postmanservice.detectrepair.api.result

import com.google.gson.annotations.SerializedName

data class RepairResultItem(
    @SerializedName("repair_item") var repairItem: String,
    @SerializedName("result") val result: String,
)
