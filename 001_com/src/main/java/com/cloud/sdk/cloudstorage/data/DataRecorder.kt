/*
 * Keeps upload resume records and a server configuration as UTF-8 JSON files under the app's files
 * directory, each named by an MD5 of a type tag plus the reversed path. Saving, loading and
 * deleting an upload record all use the "upload-v2" tag with the file's absolute path, so they
 * agree on one name. The server config goes in the files directory root, not recorderDir, which is
 * the only directory that cleanExpiredRecord scans. First access to the object reads
 * CloudStorageManager.sdkOptions.context and creates recorderDir.
 */
package com.cloud.sdk.cloudstorage.data

import com.cloud.sdk.cloudstorage.api.AccessToken
import com.cloud.sdk.cloudstorage.api.DeleteCacheFileService
import com.cloud.sdk.cloudstorage.api.ServerFileInfo
import com.cloud.sdk.cloudstorage.api.ServerInfo
import com.cloud.sdk.cloudstorage.upload.CloudStorageManager
import com.cloud.sdk.cloudstorage.utils.FileUtil
import com.cloud.sdk.cloudstorage.utils.MD5Utils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.util.Date

internal object DataRecorder {
    /**
     * 48 h = 48 × 3,600,000 ms = 172,800,000 ms.
     */
    private const val RECORD_VALID_DAYS_IN_MILLIS = 48 * 60 * 60 * 1000L
    private const val CONFIG_FILENAME = "server-config"
    private val gson = Gson()
    private val cacheRootDir =
        CloudStorageManager.sdkOptions.context.filesDir.absolutePath
    private val recorderDir = "$cacheRootDir/recorders/"

    init {
        FileUtil.ensureDirExist(recorderDir)
    }

    private fun getFileName(type: String, file: String): String? {
        // For type "upload-v2" and file "/a/b", the key is "upload-v2_._b/a/" before hashing.
        val key =
            "${type}_._${StringBuffer(file).reverse()}"
        // An empty hash becomes null, and every caller then skips the read, write or delete.
        return MD5Utils.computeMd5(key).ifEmpty {
            null
        }
    }

    private fun outOfDate(file: File): Boolean {
        // A record is expired when its modification time plus 48 h is earlier than the current
        // time.
        return file.lastModified() + RECORD_VALID_DAYS_IN_MILLIS < Date().time
    }

    /**
     * 删除两天之前的记录
     */
    fun cleanExpiredRecord(service: DeleteCacheFileService) {
        try {
            val list = FileUtil.listRecord(recorderDir) ?: return
            for (file in list) {
                if (file.isFile && outOfDate(file)) {
                    // The buffer is sized to the whole file, so a single read is expected to fill
                    // it.
                    val buffered = ByteArray(file.length().toInt())
                    val success = FileInputStream(file).use {
                        val len = it.read(buffered)
                        if (len == 0) return@use false
                        val jsonStr = String(
                            buffered,
                            StandardCharsets.UTF_8
                        )
                        // JSON that cannot be parsed gives null, and the record then counts as
                        // handled and is deleted.
                        val breakPointInfo = try {
                            gson.fromJson(
                                jsonStr,
                                BreakPointInfo::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        } ?: return@use true
                        val fileInfo = breakPointInfo.fileInfo
                        // Gson can leave these non-null Kotlin fields null, so they are checked
                        // here. A record without fileInfo is deleted without any server call.
                        if (fileInfo == null) return@use true
                        // A record without a token or server info is kept, because no ServerConfig
                        // can be built to call the service.
                        if (breakPointInfo.accessToken == null ||
                            breakPointInfo.serverInfo == null
                        ) return@use false
                        val serverConfig = ServerConfig(
                            breakPointInfo.accessToken,
                            breakPointInfo.serverInfo
                        )
                        // The file is marked for deletion once request returns. If it throws, the
                        // outer catch ends the scan, and any files not yet checked stay until the
                        // next call.
                        service.request(
                            fileInfo.fileNameInServer,
                            fileInfo.absolutePath,
                            serverConfig
                        )
                        true
                    }
                    if (success) {
                        file.delete()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteUploadRecord(absolutePath: String) {
        getFileName(
            "upload-v2",
            absolutePath
        )?.let {
            FileUtil.delete(recorderDir, it)
        }
    }

    /**
     * Returns null if there is no name, the file cannot be read or the JSON fails to parse.
     */
    fun loadServerConfig(): ServerConfig? {
        var serverConfig: ServerConfig? = null
        val recordKey = getFileName(
            "config",
            CONFIG_FILENAME
        )
        recordKey?.let {
            FileUtil.read(
                cacheRootDir,
                it
            )?.let { buffer ->
                try {
                    val config = String(
                        buffer,
                        StandardCharsets.UTF_8
                    )
                    // On a parse exception, serverConfig stays null.
                    serverConfig =
                        gson.fromJson(config, ServerConfig::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return serverConfig
    }

    fun loadUploadProgress(absolutePath: String): BreakPointInfo? {
        var breakPointInfo: BreakPointInfo? = null
        val recordKey = getFileName(
            "upload-v2",
            absolutePath
        )
        recordKey?.let {
            FileUtil.read(
                recorderDir,
                it
            )?.let { buffer ->
                val config = String(
                    buffer,
                    StandardCharsets.UTF_8
                )
                // A parse failure gives null, so the caller treats the upload as having no saved
                // progress.
                breakPointInfo = try {
                    gson.fromJson(config, BreakPointInfo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
        return breakPointInfo
    }

    fun saveServerConfig(serverConfig: ServerConfig) {
        // Overwrites the single config record that loadServerConfig reads from the same root
        // directory.
        gson.toJson(serverConfig)?.let {
            getFileName(
                "config",
                CONFIG_FILENAME
            )?.let { recordKey ->
                FileUtil.write(
                    cacheRootDir,
                    recordKey,
                    it.toByteArray(StandardCharsets.UTF_8)
                )
            }
        }
    }

    fun saveUploadProgress(serverConfig: ServerConfig, fileInfo: FileInfo) {
        // Combines the config's server info and access token with the file snapshot, so
        // cleanExpiredRecord can later call the delete service without other state.
        gson.toJson(BreakPointInfo(serverConfig.serverInfo, serverConfig.accessToken, fileInfo))
            ?.let {
                getFileName(
                    "upload-v2",
                    fileInfo.absolutePath
                )?.let { recordKey ->
                    FileUtil.write(
                        recorderDir,
                        recordKey,
                        it.toByteArray(StandardCharsets.UTF_8)
                    )
                }
            }
    }

    /**
     * One JSON record per upload. The field names are pinned with SerializedName so stored records
     * keep matching these properties.
     */
    data class BreakPointInfo(
        @SerializedName("serverInfo")
        val serverInfo: ServerInfo,
        @SerializedName("accessToken")
        val accessToken: AccessToken,
        @SerializedName("fileInfo")
        val fileInfo: FileInfo
    )


    /**
     * Pairs the server-side name and upload id with the local file's path, size, modification time
     * and progress.
     */
    data class FileInfo(
        @SerializedName("fileNameInServer")
        val fileNameInServer: String,
        @SerializedName("uploadId")
        val uploadId: String,
        @SerializedName("absolutePath")
        val absolutePath: String,
        @SerializedName("fileSize")
        val fileSize: Long,
        @SerializedName("lastModify")
        val lastModify: Long,
        @SerializedName("progress")
        val uploadProgress: Long
    ) {
        companion object {
            /**
             * Size and modification time are read from the file at call time, alongside the given
             * progress.
             */
            fun builder(
                serverFileInfo: ServerFileInfo,
                file: File,
                progress: Long
            ): FileInfo {
                return FileInfo(
                    serverFileInfo.fileNameInServer,
                    serverFileInfo.uploadId,
                    file.absolutePath,
                    file.length(),
                    file.lastModified(),
                    progress
                )
            }
        }
    }
}
