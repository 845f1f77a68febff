package com.cloud.sdk.cloudstorage.upload

import com.cloud.sdk.cloudstorage.common.ErrorInfo
import com.cloud.sdk.cloudstorage.common.ICheckUploadStatus
import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.http.FileSyncModel
import com.cloud.sdk.cloudstorage.http.ResponseInfo
import com.cloud.sdk.cloudstorage.internal.ICancelHandler
import com.cloud.sdk.cloudstorage.internal.IProgressHandler
import java.io.File

/**
 * Stand-in (cloud storage SDK): what the upload tasks share: the file, the server config, the part
 * size, and the callback that ends the task once (complete or fail).
 */
abstract class BaseUploadTask(
    protected val file: File,
    protected val serverConfig: ServerConfig,
    protected val isRetry: Boolean,
    private val callback: UploadStatueCallback,
    checkUploadStatus: ICheckUploadStatus
) {
    enum class FailType { TOKEN_EXPIRED, SERVER_INFO_EXPIRED, OTHER_EXCEPTION }

    interface UploadStatueCallback {
        fun onComplete(info: ResponseInfo)

        fun onFail(type: FailType, errorInfo: ResponseInfo)

        fun onProgress(progress: Double)
    }

    /** One part of a multipart upload: multiplier * 512 KiB. */
    protected val partSize: Long = CloudStorageManager.sdkOptions.multiplier * 524288L

    internal val mResponseTag = FileSyncModel.ResponseTag(file.absolutePath)

    protected val progressHandler = IProgressHandler { written, total ->
        if (total > 0) onProgress(written.toDouble() / total)
    }

    /** The worker's check answers whether the request was cancelled. */
    protected val cancelHandler = object : ICancelHandler {
        override fun isCancelled(): Boolean = checkUploadStatus.check()
    }

    protected abstract fun execute()

    fun run() {
        try {
            execute()
        } catch (e: Exception) {
            onFail(FailType.OTHER_EXCEPTION, ErrorInfo(-1, e.message))
        }
    }

    protected fun getUrl(path: String): String = serverConfig.serverInfo.host.trimEnd('/') + path

    protected fun onComplete(info: ResponseInfo) = callback.onComplete(info)

    protected fun onFail(type: FailType, info: ResponseInfo) = callback.onFail(type, info)

    protected fun onProgress(progress: Double) = callback.onProgress(progress)
}
