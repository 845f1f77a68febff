package com.cloud.sdk.cloudstorage.http

import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.upload.CloudStorageManager
import java.io.File

/** Stand-in (cloud storage SDK): the headers every storage request carries. */
object HttpHeaders {
    const val TOKEN = "OCLOUD-TOKEN"
    const val DEVICE_ID = "OCLOUD-DEVICE-ID"
    const val FILE_NAME = "OCLOUD-FILE-NAME"
    const val FILE_SIZE = "OCLOUD-FILE-SIZE"

    fun addCommonHeader(
        headers: MutableMap<String, String>,
        filePath: String,
        serverConfig: ServerConfig?
    ): MutableMap<String, String> {
        serverConfig?.accessToken?.token?.let { headers[TOKEN] = it }
        headers[DEVICE_ID] = CloudStorageManager.sdkOptions.deviceId
        if (filePath.isNotEmpty()) {
            val file = File(filePath)
            headers[FILE_NAME] = file.name
            headers[FILE_SIZE] = file.length().toString()
        }
        return headers
    }
}
