package com.cloud.sdk.cloudstorage.common

import android.content.Context

/**
 * Stand-in for the cloud storage SDK's options: the storage server's URL (hostUrl) and the device
 * the uploads come from. Files up to multiplier * 512 KiB go up in one request.
 */
class OCloudSdkOptions private constructor(builder: Builder) {
    val context: Context = builder.context.applicationContext ?: builder.context
    val hostUrl: String = builder.hostUrl
    val deviceId: String = builder.deviceId
    val verboseLog: Boolean = builder.verboseLog
    val regionMark: String = builder.regionMark
    val logCallback: ILogCallback? = builder.logCallback
    val statisticsDispatcher: IStatisticsDispatcher? = builder.statisticsDispatcher
    val multiplier: Int = 4

    class Builder(val context: Context, val hostUrl: String) {
        internal var deviceId: String = ""
        internal var verboseLog: Boolean = false
        internal var regionMark: String = ""
        internal var logCallback: ILogCallback? = null
        internal var statisticsDispatcher: IStatisticsDispatcher? = null

        fun setDeviceId(deviceId: String) = apply { this.deviceId = deviceId }

        fun setVerboseLog(verboseLog: Boolean) = apply { this.verboseLog = verboseLog }

        fun setRegionMark(regionMark: String) = apply { this.regionMark = regionMark }

        fun setLogCallback(logCallback: ILogCallback?) = apply { this.logCallback = logCallback }

        fun setStatisticsDispatcher(dispatcher: IStatisticsDispatcher?) =
            apply { this.statisticsDispatcher = dispatcher }

        fun build(): OCloudSdkOptions {
            require(hostUrl.isNotBlank()) { "hostUrl is empty" }
            return OCloudSdkOptions(this)
        }
    }
}
