package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

/**
 *      GiveUpCatchLog实体类
 */
data class GiveUpCatchLogInfo (
        @SerializedName("command")
        val command: String,
        @SerializedName("protocol_version")
        val protocolVersion: String
)
