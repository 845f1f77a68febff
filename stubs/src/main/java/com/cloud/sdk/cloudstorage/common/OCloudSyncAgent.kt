package com.cloud.sdk.cloudstorage.common

import com.cloud.sdk.cloudstorage.upload.CloudStorageManager

/** Stand-in for the cloud storage SDK's entry point: hands on to the upload manager. */
object OCloudSyncAgent {
    fun init(options: OCloudSdkOptions) {
        CloudStorageManager.init(options)
    }

    fun addUploadFile(request: UploadRequest) {
        CloudStorageManager.addUploadFile(request)
    }

    fun cancelUpload(filePath: String) {
        CloudStorageManager.cancelUpload(filePath)
    }
}
