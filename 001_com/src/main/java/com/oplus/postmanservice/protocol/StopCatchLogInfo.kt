/*
 * Gson target for the stop_catch_log request, holding the command checked before stopping.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class StopCatchLogInfo(
    @SerializedName("command")
        val command: String,
    @SerializedName("protocol_version")
        val protocolVersion: String
)
