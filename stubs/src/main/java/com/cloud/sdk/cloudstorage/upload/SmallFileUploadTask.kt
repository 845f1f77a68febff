package com.cloud.sdk.cloudstorage.upload

import com.cloud.sdk.cloudstorage.common.ErrorInfo
import com.cloud.sdk.cloudstorage.common.ICheckUploadStatus
import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.http.ChecksumBody
import com.cloud.sdk.cloudstorage.http.EncryptFileBody
import com.cloud.sdk.cloudstorage.http.FileSyncModel
import com.cloud.sdk.cloudstorage.http.HttpHeaders
import com.cloud.sdk.cloudstorage.http.ResponseInfo
import com.cloud.sdk.cloudstorage.internal.ICompletionHandler
import java.io.File
import okhttp3.MultipartBody

/**
 * Stand-in (cloud storage SDK): sends a small file in one multipart request (the encrypted file,
 * then its CRC32 checksum).
 */
class SmallFileUploadTask(
    file: File,
    serverConfig: ServerConfig,
    callback: UploadStatueCallback,
    checkUploadStatus: ICheckUploadStatus,
    isRetry: Boolean = false
) : BaseUploadTask(file, serverConfig, isRetry, callback, checkUploadStatus) {

    companion object {
        private const val URL_UPLOAD = "/log-service/v2/upload"
    }

    override fun execute() {
        val headers = HttpHeaders.addCommonHeader(mutableMapOf(), file.absolutePath, serverConfig)
        headers["Encrypt-Block-Size"] = EncryptFileBody.BLOCK_SIZE.toString()
        val checksumBody = ChecksumBody()
        val fileBody = EncryptFileBody(
            file, serverConfig.accessToken.aesSecretKey, checksumBody, progressHandler, cancelHandler
        )
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("fileBody", "fileName", fileBody)
            .addFormDataPart("checksumBody", null, checksumBody)
            .build()
        FileSyncModel.postFile(mResponseTag, getUrl(URL_UPLOAD), headers, body, object : ICompletionHandler {
            override fun complete(info: ResponseInfo, data: ByteArray?) {
                when {
                    info.isOK() -> {
                        onProgress(1.0)
                        onComplete(info)
                    }
                    info.isNeedUpdateConfig -> onFail(FailType.SERVER_INFO_EXPIRED, info)
                    info.isNeedUpdateToken -> onFail(FailType.TOKEN_EXPIRED, info)
                    else -> onFail(FailType.OTHER_EXCEPTION, ErrorInfo(-221, info))
                }
            }
        })
    }
}
