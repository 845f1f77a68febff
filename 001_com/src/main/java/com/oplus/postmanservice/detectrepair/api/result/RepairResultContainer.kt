/*
 * Gson-mapped repair report holding an optional version string and the list of per-item results
 * read from result_info.
 */
package com.oplus.postmanservice.detectrepair.api.result

import com.google.gson.annotations.SerializedName

data class RepairResultContainer(
    @SerializedName("version") var version: String? = null,
    @SerializedName("result_info") var resultInfo: List<RepairResultItem>
)
