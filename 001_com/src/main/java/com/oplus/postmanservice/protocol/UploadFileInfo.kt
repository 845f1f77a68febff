/*
 * Holds one chunk message of the upload_file command, filled by Gson through the SerializedName
 * keys. UploadFile reads the chunk number, the Base64 data, its size, the total size and the file
 * name from it.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class UploadFileInfo(
    @SerializedName("command") val command: String,
    @SerializedName("protocol_version") val protocolVersion: String,
    @SerializedName("cur_size") val curSize: Int,
    @SerializedName("buffer_num") val bufferNum: Int,
    @SerializedName("buffer_data") val bufferData: String,
    @SerializedName("total_size") val totalSize: Long,
    @SerializedName("category") val category: String,
    @SerializedName("file_name") val fileName: String,
)
