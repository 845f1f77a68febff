/*
 * Gson model of a get_logfile request's log_type and log_mode fields.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class GetLogFileInfo(
    @SerializedName("log_type")
    val logType: String,
    @SerializedName("log_mode")
    val logMode: String
)
