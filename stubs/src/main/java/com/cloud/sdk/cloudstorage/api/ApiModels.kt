package com.cloud.sdk.cloudstorage.api

import com.google.gson.annotations.SerializedName

/*
 * Stand-in (cloud storage SDK): the JSON bodies of the storage server's API.
 * Every answer is {"code": 200, "msg": ..., "data": ...}.
 */

data class BusinessResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: T
)

/** The upload token; aesSecretKey (hex) encrypts the file blocks. expireTime is epoch millis. */
data class AccessToken(
    @SerializedName("token") val token: String,
    @SerializedName("aesSecretKey") val aesSecretKey: String,
    @SerializedName("expireTime") val expireTime: Long
) {
    fun isExpired(): Boolean = System.currentTimeMillis() >= expireTime
}

/** Where the files go: the base URL of the upload API. */
data class ServerInfo(@SerializedName("host") val host: String)

/** A multipart upload the server has opened: the file's key on the server and the upload id. */
data class ServerFileInfo(
    @SerializedName("key") val fileNameInServer: String,
    @SerializedName("uploadId") val uploadId: String
)

data class CompleteTaskRequest(
    @SerializedName("key") val fileNameInServer: String,
    @SerializedName("uploadId") val uploadId: String
)
