package com.cloud.sdk.cloudstorage.data

import com.cloud.sdk.cloudstorage.api.ApiType
import com.cloud.sdk.cloudstorage.api.CloudServerException
import com.cloud.sdk.cloudstorage.api.DeleteCacheFileService
import com.cloud.sdk.cloudstorage.api.EapHttpClient
import com.cloud.sdk.cloudstorage.api.HttpException
import com.cloud.sdk.cloudstorage.api.ServerInfo
import com.cloud.sdk.cloudstorage.http.HttpHeaders

/**
 * Stand-in (cloud storage SDK): the current server config, kept in memory and on disk
 * (DataRecorder), fetched again from the server when missing or expired.
 */
internal class ServerConfigRepository {
    val deleteCacheFileService = DeleteCacheFileService()

    @Volatile
    private var serverConfig: ServerConfig? = null

    fun getServerConfig(): ServerConfig? {
        return serverConfig ?: DataRecorder.loadServerConfig()?.also { serverConfig = it }
    }

    /**
     * @param serverInfo the upload host still in use, or null when that too must be renewed
     */
    @Throws(Exception::class)
    fun updateServerConfig(serverInfo: ServerInfo?): ServerConfig {
        val headers = HttpHeaders.addCommonHeader(mutableMapOf(), "", null)
        serverInfo?.let { headers["OCLOUD-HOST"] = it.host }
        val response = EapHttpClient.fileUploadService.getServerConfig(headers).execute()
        if (!response.isSuccessful) {
            throw HttpException(ApiType.ServerConfigApi, response.code(), response.message())
        }
        val body = response.body()
        if (body == null || body.code != 200 || body.data == null) {
            throw CloudServerException(ApiType.ServerConfigApi, body?.code ?: 0, body?.msg)
        }
        val config = body.data
        DataRecorder.saveServerConfig(config)
        serverConfig = config
        return config
    }
}
