/*
 * One chunk of the prepare_log upload: Base64 data, its size, and the whole transfer's size.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class PrepareLogRequest(
    @SerializedName("buffer_data") val bufferData: String,
    @SerializedName("cur_size") val curSize: Int,
    @SerializedName("total_size") val totalSize: Int
)
