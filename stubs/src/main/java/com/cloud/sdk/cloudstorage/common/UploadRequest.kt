package com.cloud.sdk.cloudstorage.common

/**
 * Stand-in (cloud storage SDK): one file to upload, with its callbacks. Priority 2 is low. The
 * status check is kept for the caller; cancel() is what stops the upload.
 */
class UploadRequest(
    val filePath: String,
    val priority: Int,
    val progressCallback: IProgressCallback?,
    val completeCallback: ICompleteCallback?,
    val checkUploadStatus: ICheckUploadStatus?,
    retryTime: Int
) {
    @Volatile
    var retryTime: Int = retryTime
        private set

    @Volatile
    var isCancel: Boolean = false
        private set

    fun incRetryTime() {
        retryTime++
    }

    fun cancel() {
        isCancel = true
    }

    override fun toString(): String = "UploadRequest(filePath=$filePath, priority=$priority, retryTime=$retryTime)"
}
