/*
 * Runs a dedicated thread that takes upload requests from a shared blocking queue, with a
 * semaphore limiting how many are held at once. Each request is taken by acquireUpload and then
 * checked for cancellation and network readiness. Its access token is then checked, and the server
 * config is refreshed through the repository when needed before a small-file or resumable big-file
 * task is chosen. Outcomes are reported through releaseUpload, which drops the request from the
 * in-flight list, returns the permit and fires the completion callback. The cancel methods only
 * mark requests, and stopWorker sets a flag and interrupts the thread.
 */
package com.cloud.sdk.cloudstorage.upload

import android.text.TextUtils

import com.cloud.sdk.cloudstorage.api.ApiException
import com.cloud.sdk.cloudstorage.common.ErrorInfo
import com.cloud.sdk.cloudstorage.common.UploadRequest
import com.cloud.sdk.cloudstorage.data.DataRecorder
import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.data.ServerConfigRepository
import com.cloud.sdk.cloudstorage.http.ResponseInfo
import com.cloud.sdk.cloudstorage.utils.NetworkUtil
import com.cloud.sdk.cloudstorage.utils.OcsLog

import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

internal class UploadWorker(
    private val requestQueue: BlockingQueue<UploadRequest>,
    private val configRepo: ServerConfigRepository,
    concurrentCount: Int = 1
) : Thread(TAG) {

    private val stopFlag = AtomicBoolean(false)
    /**
     * Each acquireUpload takes one permit and each releaseUpload returns one, so a request that
     * never reaches releaseUpload keeps its permit.
     */
    private val semaphore = Semaphore(concurrentCount)
    /**
     * Copy-on-write lets cancel and containRequest iterate from other threads while the worker
     * adds and removes entries.
     */
    private val uploadingTaskList = CopyOnWriteArrayList<UploadRequest>()

    companion object {
        private const val TAG = "UploadWorker"
    }

    @Throws(InterruptedException::class)
    private fun acquireUpload() : UploadRequest {
        // The worker waits for a free slot before blocking on the queue, so it never pulls more
        // requests than there are permits.
        this.semaphore.acquire()
        val uploadRequest = this.requestQueue.take()
        this.uploadingTaskList.add(uploadRequest)
        return uploadRequest
    }

    /**
     * Failures report result code 2, with an ErrorInfo carrying the numeric code and message as
     * the response.
     */
    private fun handleUploadFailEvent(uploadRequest: UploadRequest, errCode: Int, errMsg: String) {
        this.releaseUpload(uploadRequest, 2, errMsg,
            ErrorInfo(errCode, errMsg))
    }

    private fun releaseUpload(
        uploadRequest: UploadRequest, resultCode: Int, resultMsg: String, responseInfo: ResponseInfo) {
        // The request is removed and its permit returned before the callback runs.
        this.uploadingTaskList.remove(uploadRequest)
        this.semaphore.release()
        uploadRequest.completeCallback?.onComplete(uploadRequest, resultCode, resultMsg, responseInfo)
        OcsLog.w(TAG) {
            "releaseUpload resultCode=$resultCode, msg=$resultMsg, response=$responseInfo, request=$uploadRequest"
        }
    }

    private fun requestUpload(
        uploadRequest: UploadRequest, serverConfig: ServerConfig, isRetry: Boolean = false) {
        val uploadFile = File(uploadRequest.filePath)
        val uploadCallback = object : BaseUploadTask.UploadStatueCallback {

            override fun onComplete(info: ResponseInfo) {
                releaseUpload(
                    uploadRequest, 1, "", info)
            }

            override fun onFail(type: BaseUploadTask.FailType, errorInfo: ResponseInfo) {
                // Token expiry retries with the current config, while expired server info retries
                // with null. Both kinds share retryTime, so with retryTime at 5 the next failure
                // of either kind is reported as result 2.
                if (uploadRequest.retryTime < 5 && type == BaseUploadTask.FailType.TOKEN_EXPIRED) {
                    uploadRequest.incRetryTime()
                    updateConfigAndUploadFile(serverConfig, uploadRequest, true)
                } else if (uploadRequest.retryTime < 5 && type == BaseUploadTask.FailType.SERVER_INFO_EXPIRED) {
                    uploadRequest.incRetryTime()
                    updateConfigAndUploadFile(null, uploadRequest, true)
                } else {
                    releaseUpload(uploadRequest, 2,
                        errorInfo.error ?: "unknown reason", errorInfo)
                }
            }

            override fun onProgress(progress: Double) {
                uploadRequest.progressCallback?.onProgress(uploadRequest.filePath, progress)
            }
        }
        // The task can poll this lambda to see a cancel made after the upload started.
        val checkUploadStatus = { uploadRequest.isCancel }
        // Files up to multiplier * 512 KiB go through the single-request upload.
        val baseUploadTask = when {
            // For example, with a multiplier of 2 the limit is 1048576 bytes, so a 1 MiB file
            // takes the small path and one byte more takes the resumable path.
            uploadFile.length() <= (CloudStorageManager.sdkOptions.multiplier * 524288L) ->
                SmallFileUploadTask(
                    uploadFile, serverConfig, uploadCallback, checkUploadStatus, isRetry)
            else -> ResumeBigFileUploadTask(
                uploadFile, serverConfig, uploadCallback, checkUploadStatus, isRetry)
        }
        baseUploadTask.run()
    }

    private fun updateConfigAndUploadFile(
        serverConfig: ServerConfig?, uploadRequest: UploadRequest, isRetry: Boolean = false) {
        OcsLog.i(TAG) { "updateConfigAndUploadFile serverConfig=$serverConfig" }
        try {
            // This receives the old server info, or null when no config exists or when server info
            // has expired. Any failure becomes code -104, and an ApiException's own code is
            // included in the message.
            val newServerConfig = configRepo.updateServerConfig(serverConfig?.serverInfo)
            requestUpload(uploadRequest, newServerConfig, isRetry)
        } catch (e: ApiException) {
            handleUploadFailEvent(
                uploadRequest, -104, "request server config failed. ${e.code}: ${e.message}")
        } catch (e: Exception) {
            handleUploadFailEvent(
                uploadRequest, -104, "request server config exception: ${e.message}")
        }
    }

    /**
     * Cancelling only sets a flag on the first request with a matching path. A queued request is
     * then reported with -116 when the worker reaches it.
     */
    fun cancel(filePath: String) {
        for (request in requestQueue) {
            if (request.filePath == filePath) {
                request.cancel()
                return
            }
        }
        for (request in uploadingTaskList) {
            if (request.filePath == filePath) {
                request.cancel()
                break
            }
        }
    }

    fun cancelAll() {
        for (request in requestQueue) {
            request.cancel()
        }
        for (request in uploadingTaskList) {
            request.cancel()
        }
    }

    fun cancelAllLowTask() {
        for (request in requestQueue) {
            // Requests with priority 2 count as low here, whether they are queued or in flight.
            if (request.priority == 2) {
                request.cancel()
            }
        }
        for (request in uploadingTaskList) {
            if (request.priority == 2) {
                request.cancel()
            }
        }
    }

    fun containRequest(filePath: String): Boolean {
        for (request in requestQueue) {
            // A request with an empty path never matches, even when the filePath argument is
            // empty.
            if (request != null && !TextUtils.isEmpty(request.filePath) && request.filePath == filePath) {
                return true
            }
        }
        for (request in uploadingTaskList) {
            if (request != null && !TextUtils.isEmpty(request.filePath) && request.filePath == filePath) {
                return true
            }
        }
        return false
    }

    override fun run() {
        OcsLog.i(TAG) { "upload worker start" }
        // Expired records are cleaned once, before the first request is taken.
        DataRecorder.cleanExpiredRecord(this.configRepo.deleteCacheFileService)
        while (!this.stopFlag.get()) {
            try {
                val uploadRequest = acquireUpload()
                if (uploadRequest.isCancel) {
                    handleUploadFailEvent(
                        uploadRequest, -116, "User cancel the upload request")
                    continue
                }
                if (!NetworkUtil.isNetWorkReady()) {
                    handleUploadFailEvent(uploadRequest, -103, "Network not connected")
                    continue
                }
                val serverConfig = configRepo.getServerConfig()
                // Config is refreshed when it is missing, has no token or its token has expired.
                if ((serverConfig == null) || (serverConfig.accessToken == null) || (serverConfig.accessToken.isExpired())) {
                    updateConfigAndUploadFile(serverConfig, uploadRequest)
                } else {
                    requestUpload(uploadRequest, serverConfig)
                }
            } catch (e : InterruptedException) {
                // An interrupt ends the loop only when stopFlag is set. Otherwise the worker goes
                // back to waiting for a permit.
                OcsLog.i(TAG) { "upload worker interrupted" }
            }
        }
    }

    fun stopWorker() {
        // The flag is set before the interrupt so that the woken loop sees it and exits.
        this.stopFlag.getAndSet(true)
        interrupt()
    }

}
