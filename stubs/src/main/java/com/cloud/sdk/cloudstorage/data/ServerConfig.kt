package com.cloud.sdk.cloudstorage.data

import com.cloud.sdk.cloudstorage.api.AccessToken
import com.cloud.sdk.cloudstorage.api.ServerInfo
import com.google.gson.annotations.SerializedName

/** Stand-in (cloud storage SDK): the upload token and the upload host that the server handed out. */
data class ServerConfig(
    @SerializedName("accessToken") val accessToken: AccessToken,
    @SerializedName("serverInfo") val serverInfo: ServerInfo
)
