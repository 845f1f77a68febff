package com.oplus.postmanservice.protocol.bean

import com.google.gson.annotations.SerializedName

/**
 * This class represents the response that is sent back for a request.
 */
data class Response(
    val command: String,
    @SerializedName("protocol_version")
    val protocolVersion: String,
    val status: String? = null
)
