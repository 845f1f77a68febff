package com.cloud.sdk.cloudstorage.upload

import com.cloud.sdk.cloudstorage.common.OCloudSdkOptions
import com.cloud.sdk.cloudstorage.common.UploadRequest
import com.cloud.sdk.cloudstorage.data.ServerConfigRepository
import java.util.concurrent.LinkedBlockingQueue

/**
 * Stand-in (cloud storage SDK): holds the options and runs the one UploadWorker that takes the
 * queued requests.
 */
object CloudStorageManager {
    lateinit var sdkOptions: OCloudSdkOptions
        private set

    private val requestQueue = LinkedBlockingQueue<UploadRequest>()
    private var worker: UploadWorker? = null

    internal fun optionsOrNull(): OCloudSdkOptions? = if (::sdkOptions.isInitialized) sdkOptions else null

    @Synchronized
    fun init(options: OCloudSdkOptions) {
        sdkOptions = options
        if (worker == null) {
            worker = UploadWorker(requestQueue, ServerConfigRepository()).apply { start() }
        }
    }

    fun addUploadFile(request: UploadRequest) {
        check(worker != null) { "CloudStorageManager is not initialized" }
        requestQueue.put(request)
    }

    fun cancelUpload(filePath: String) {
        worker?.cancel(filePath)
    }
}
