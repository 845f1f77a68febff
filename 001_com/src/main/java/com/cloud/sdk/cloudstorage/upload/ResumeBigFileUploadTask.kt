/*
 * Uploads one file to the server in numbered parts and can resume from a saved progress record.
 * execute either loads that record (server file name, upload id, byte offset and the stored token
 * and server info) or asks the server to open a new multipart upload, then passes the starting
 * offset to uploadContent. uploadContent sends one encrypted part, and its completion handler
 * saves the new offset before either calling uploadContent for the next part or calling
 * completeUploadTask, so parts go out one at a time in order. completeUploadTask closes the upload
 * synchronously, deletes the record and reports success; errors at each stage are mapped to a
 * FailType and passed to onFail.
 */
package com.cloud.sdk.cloudstorage.upload

import com.cloud.sdk.cloudstorage.api.ApiException
import com.cloud.sdk.cloudstorage.api.ApiType
import com.cloud.sdk.cloudstorage.api.BusinessResponse
import com.cloud.sdk.cloudstorage.api.CloudServerException
import com.cloud.sdk.cloudstorage.api.CompleteTaskRequest
import com.cloud.sdk.cloudstorage.api.EapHttpClient
import com.cloud.sdk.cloudstorage.api.HttpException
import com.cloud.sdk.cloudstorage.api.ServerFileInfo
import com.cloud.sdk.cloudstorage.common.ErrorInfo
import com.cloud.sdk.cloudstorage.common.ICheckUploadStatus
import com.cloud.sdk.cloudstorage.data.DataRecorder
import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.http.ChecksumBody
import com.cloud.sdk.cloudstorage.http.EncryptFileBody
import com.cloud.sdk.cloudstorage.http.FileSyncModel
import com.cloud.sdk.cloudstorage.http.HttpHeaders
import com.cloud.sdk.cloudstorage.http.ResponseInfo
import com.cloud.sdk.cloudstorage.internal.ICompletionHandler
import com.cloud.sdk.cloudstorage.utils.OcsLog
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import okhttp3.MultipartBody
import org.json.JSONObject
import retrofit2.Response

/**
 * 断点续传
 */
class ResumeBigFileUploadTask(
    file: File,
    serverConfig: ServerConfig,
    callback: BaseUploadTask.UploadStatueCallback,
    checkUploadStatus: ICheckUploadStatus,
    isRetry: Boolean = false
) : BaseUploadTask(
    file, serverConfig, isRetry, callback, checkUploadStatus
) {

    companion object {
        private const val TAG = "ResumeAliFileUploadTask"
        /**
         * Passed into every CloudServerException and HttpException this class builds.
         */
        private val API_TYPE: ApiType = ApiType.AccessTokenApi
        private const val URL_ALI_UPLOAD_COMPLETE = "/log-service/v2/upload_complete"
        private const val URL_ALI_UPLOAD_CONTENT = "/log-service/v2/upload-part"
        private const val URL_ALI_UPLOAD_INIT = "/log-service/v2/init_multipart_upload"
    }

    /**
     * 初始化方法
     */
    @Throws(IOException::class)
    private fun createUploadTask(): ServerFileInfo? {
        val headers = HttpHeaders.addCommonHeader(
            mutableMapOf(), file.absolutePath, serverConfig
        )
        val response =
            EapHttpClient.fileUploadService.createBigFileUploadTask(headers).execute()
        // isOkResponse throws instead of returning false, so a non-200 reply never reaches the
        // null return below.
        if (isOkResponse(response)) {
            val resp = response.body()
            if (resp != null) {
                // A reply with code 200 but a blank upload id or server file name is still treated
                // as a server error, raised with that reply's code and msg.
                if (resp.data.uploadId.isBlank() || resp.data.fileNameInServer.isBlank()) {
                    OcsLog.w(TAG) { "createUploadTask2:$resp" }
                    throw CloudServerException(API_TYPE, resp.code, resp.msg)
                }
                OcsLog.v(TAG) { "createUploadTask1:$resp" }
                return resp.data
            }

        }
        return null
    }

    /**
     * Returns true or throws, never false: an HTTP failure raises HttpException, and a missing
     * body or a business code other than 200 raises CloudServerException.
     */
    private fun <T> isOkResponse(retrofitResponse: Response<BusinessResponse<T>>): Boolean {
        if (retrofitResponse.isSuccessful) {
            val responseBody = retrofitResponse.body()
            if (responseBody == null) {
                throw CloudServerException(
                    API_TYPE, 0, "unknown exception: body is empty"
                )
            } else {
                if (responseBody.code != 200) {
                    throw CloudServerException(API_TYPE, responseBody.code, responseBody.msg)
                }
            }
        } else {
            throw HttpException(API_TYPE, retrofitResponse.code(), retrofitResponse.message())
        }
        return true
    }

    /**
     * 计算分片序号与分片大小
     */
    private fun computePartNum(offset: Long): Long {
        // Part numbers start at 1; with a partSize of 5 MiB, offset 0 gives part 1 and offset 10
        // MiB gives part 3.
        return offset / partSize + 1L
    }

    /**
     * Only the last part can be shorter: a 12 MiB file with 5 MiB parts at offset 10 MiB gives 2
     * MiB.
     */
    private fun computePartSize(offset: Long, file: File): Long {
        val lastSize = file.length() - offset
        return if (lastSize > partSize) partSize else lastSize
    }

    /**
     * 开始上传内容
     */
    private fun uploadContent(
        offset: Long,
        serverFileInfo: ServerFileInfo,
        serverConfig: ServerConfig
    ) {
        val url = getUrl(URL_ALI_UPLOAD_CONTENT)
        val headers: MutableMap<String, String> = mutableMapOf()
        // 32 KiB, sent to the server in the Encrypt-Block-Size header.
        val cryptBlock = 1024 * 32
        val partSize = computePartSize(offset, file)
        val partNum = computePartNum(offset)
        // Covers a record whose parts were all sent, and an empty file at offset 0; both go
        // straight to completion without posting a part.
        if (offset >= file.length()) {
            completeUploadTask(serverFileInfo)
            return
        }
        val completionHandler = object : ICompletionHandler {
            override fun complete(info: ResponseInfo, data: ByteArray?) {
                if (info.isOK()) {
                    // The next offset is this part's end, for example 5 MiB + 5 MiB = 10 MiB.
                    val offSet = offset + partSize
                    OcsLog.v(TAG) { "postFileComplete1:$offSet" }
                    val uploadRecord =
                        DataRecorder.FileInfo.builder(serverFileInfo, file, offSet)
                    // Progress is saved before the next part starts, so a restart resumes after
                    // the last acknowledged part, not from zero.
                    DataRecorder.saveUploadProgress(serverConfig, uploadRecord)
                    OcsLog.v(TAG) { "postFileComplete2:$offSet" }
                    if (offSet >= file.length()) {
                        OcsLog.v(TAG) { "postFileComplete3" }
                        completeUploadTask(serverFileInfo)
                    } else {
                        OcsLog.v(TAG) { "postFileComplete4" }
                        // Recursion through the callback keeps exactly one part request in flight.
                        uploadContent(offSet, serverFileInfo, serverConfig)
                    }
                } else {
                    // Config and token expiry keep the server's ResponseInfo; any other failure is
                    // wrapped under code -221.
                    if (info.isNeedUpdateConfig) {
                        // 配置信息过期
                        onFail(FailType.SERVER_INFO_EXPIRED, info)
                    } else if (info.isNeedUpdateToken) {
                        // token过期，需要更新token
                        onFail(FailType.TOKEN_EXPIRED, info)
                    } else {
                        OcsLog.v(TAG) { "postFileComplete5:$info" }
                        onFail(FailType.OTHER_EXCEPTION, ErrorInfo(-221, info))
                    }
                }
            }
        }
        val reqHeaders = HttpHeaders.addCommonHeader(
            headers, file.absolutePath, serverConfig
        )
        // The same ChecksumBody instance goes to EncryptFileBody and is added as its own form part
        // after fileBody.
        val checksumBody = ChecksumBody()
        headers["Encrypt-Block-Size"] = cryptBlock.toString()
        // Encrypts only partSize bytes starting at offset, using the key of the config passed in,
        // which may be the one restored from the record.
        val encryptFileBody = EncryptFileBody(
            file, serverConfig.accessToken.aesSecretKey, checksumBody, progressHandler,
            cancelHandler, offset, partSize
        )
        OcsLog.d(TAG) { "postFile1:$partNum#$offset#$partSize#$serverFileInfo" }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("fileBody", "fileName", encryptFileBody)
        builder.addFormDataPart("checksumBody", null, checksumBody)
        builder.addFormDataPart("partNumber", partNum.toString())
        builder.addFormDataPart("uploadId", serverFileInfo.uploadId)
        builder.addFormDataPart("key", serverFileInfo.fileNameInServer)
        val multiBody = builder.build()
        // The outcome of this part comes back only through completionHandler.
        FileSyncModel.postFile(mResponseTag, url, reqHeaders, multiBody, completionHandler)
    }

    /**
     * The network call below runs outside the try, so an IOException from it propagates to whoever
     * called this method.
     */
    private fun completeUploadTask(serverFileInfo: ServerFileInfo) {
        OcsLog.v(TAG) { "completeUploadTask1" }
        val headers = HttpHeaders.addCommonHeader(
            mutableMapOf(), file.absolutePath, serverConfig
        )
        val completeTaskRequest =
            CompleteTaskRequest(serverFileInfo.fileNameInServer, serverFileInfo.uploadId)
        val retrofitResponse =
            EapHttpClient.fileUploadService.completeBigFileUploadTask(headers, completeTaskRequest)
                .execute()
        OcsLog.v(TAG) { "completeUploadTask2" }
        try {
            if (isOkResponse(retrofitResponse)) {
                val resp = retrofitResponse.body()
                OcsLog.v(TAG) { "completeUploadTask3" }
                if (resp != null) {
                    // The record is removed before success is reported, so a later upload of the
                    // same path opens a new multipart upload.
                    DataRecorder.deleteUploadRecord(file.absolutePath)
                    //通知成功
                    onProgress(1.0)
                    // The typed body is turned into a JSONObject through Gson so ResponseInfo can
                    // carry it with the reply headers.
                    val json = Gson().toJson(resp)
                    val response = JSONObject(json)
                    val responseInfo =
                        ResponseInfo(resp.code, retrofitResponse.headers().toMap(), response)
                    onComplete(responseInfo)
                }
            } else {
                OcsLog.v(TAG) { "completeUploadTask5" }
                onFail(
                    FailType.OTHER_EXCEPTION,
                    ErrorInfo(
                        -227,
                        "response code = ${retrofitResponse.code()}, msg = ${retrofitResponse.message()}"
                    )
                )
            }
        } catch (e: Exception) {
            OcsLog.w(TAG) { "completeUploadTask6:$e" }
            onFail(FailType.OTHER_EXCEPTION, ErrorInfo(-227, e.message))
        }
    }

    /**
     * 任务执行
     */
    override fun execute() {
        try {
            // Progress records are keyed by the file's absolute path.
            val info = DataRecorder.loadUploadProgress(file.absolutePath)
            if (info != null) {
                val (serverInfo, token, fileInfo) = info
                //非重试时，使用记录中的旧配置
                val serverConfig =
                    if (isRetry) serverConfig else ServerConfig(token, serverInfo)
                val serverFileInfo =
                    ServerFileInfo(
                        fileNameInServer = fileInfo.fileNameInServer,
                        uploadId = fileInfo.uploadId
                    )
                // Resumes at the byte offset stored in the record.
                uploadContent(fileInfo.uploadProgress, serverFileInfo, serverConfig)
            } else {
                val uploadInfo = createUploadTask()
                // If createUploadTask returns null, the NullPointerException is handled by the
                // generic catch below as SERVER_INFO_EXPIRED with -104.
                uploadContent(0, uploadInfo!!, serverConfig)
            }
        } catch (e: ApiException) {
            OcsLog.w(TAG) { "execute2:$e" }
            onFail(FailType.OTHER_EXCEPTION, ErrorInfo(-221, e.message.toString()))
        } catch (ex: Exception) {
            OcsLog.w(TAG) { "execute3:$ex" }
            onFail(FailType.SERVER_INFO_EXPIRED, ErrorInfo(-104, ""))
        }
    }
}
