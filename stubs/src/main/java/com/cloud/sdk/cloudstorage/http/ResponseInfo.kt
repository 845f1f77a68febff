package com.cloud.sdk.cloudstorage.http

import org.json.JSONObject

/**
 * Stand-in (cloud storage SDK): the outcome of one request to the storage server. OK is status 200
 * with no error. A 401 (or -9, a 403 with expired authorization) asks for a new token; a 410 asks
 * for a new server config.
 */
open class ResponseInfo @JvmOverloads constructor(
    val statusCode: Int,
    val headers: Map<String, String?>,
    val json: JSONObject?,
    val host: String = "",
    val path: String = "",
    val ip: String = "",
    val port: Int = -1,
    val duration: Long = 0,
    val contentLength: Long = 0,
    val error: String? = null
) {
    val isNeedUpdateToken: Boolean
        get() = statusCode == 401 || statusCode == -9

    val isNeedUpdateConfig: Boolean
        get() = statusCode == 410

    fun isOK(): Boolean = statusCode == 200 && error == null

    override fun toString(): String =
        "ResponseInfo{statusCode=$statusCode, error=$error, host=$host, path=$path, json=$json}"
}
