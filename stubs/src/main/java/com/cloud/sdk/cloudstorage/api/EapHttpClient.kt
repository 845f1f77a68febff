package com.cloud.sdk.cloudstorage.api

import com.cloud.sdk.cloudstorage.data.ServerConfig
import com.cloud.sdk.cloudstorage.upload.CloudStorageManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

/**
 * Stand-in (cloud storage SDK): the HTTP clients of the storage server, at the options' hostUrl.
 */
object EapHttpClient {
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    val fileUploadService: FileUploadService by lazy {
        val host = CloudStorageManager.sdkOptions.hostUrl
        Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FileUploadService::class.java)
    }

    interface FileUploadService {
        @POST("/log-service/v2/config")
        fun getServerConfig(@HeaderMap headers: Map<String, String>): Call<BusinessResponse<ServerConfig>>

        @POST("/log-service/v2/init_multipart_upload")
        fun createBigFileUploadTask(@HeaderMap headers: Map<String, String>): Call<BusinessResponse<ServerFileInfo>>

        @POST("/log-service/v2/upload_complete")
        fun completeBigFileUploadTask(
            @HeaderMap headers: Map<String, String>,
            @Body request: CompleteTaskRequest
        ): Call<BusinessResponse<ServerFileInfo>>

        @POST("/log-service/v2/abort_upload")
        fun abortUpload(
            @HeaderMap headers: Map<String, String>,
            @Body request: CompleteTaskRequest
        ): Call<BusinessResponse<Any>>
    }
}
