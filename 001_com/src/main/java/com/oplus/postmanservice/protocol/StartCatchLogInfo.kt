/*
 * Holds the fields Gson reads from the start_catch_log JSON, mapped by their serialized names.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class StartCatchLogInfo(
    @field:SerializedName("command") val command: String,
    @field:SerializedName("category") val category: String,
    @field:SerializedName("protocol_version") val protocolVersion: String
) {
}
