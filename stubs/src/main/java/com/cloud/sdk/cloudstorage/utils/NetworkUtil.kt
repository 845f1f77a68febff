package com.cloud.sdk.cloudstorage.utils

import android.content.Context
import android.net.ConnectivityManager
import com.cloud.sdk.cloudstorage.upload.CloudStorageManager

/** Stand-in (cloud storage SDK): whether the device has a connected network. */
internal object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetWorkReady(): Boolean {
        val manager = CloudStorageManager.sdkOptions.context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
