package com.cloud.sdk.cloudstorage.api

import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.http.HttpHeaders

/**
 * Stand-in (cloud storage SDK): asks the server to drop the parts of a multipart upload whose
 * local record has expired.
 */
class DeleteCacheFileService {
    fun request(fileNameInServer: String, absolutePath: String, serverConfig: ServerConfig) {
        val headers = HttpHeaders.addCommonHeader(mutableMapOf(), absolutePath, serverConfig)
        EapHttpClient.fileUploadService
            .abortUpload(headers, CompleteTaskRequest(fileNameInServer, ""))
            .execute()
    }
}
