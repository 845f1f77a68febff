package com.cloud.sdk.cloudstorage.internal

/** Stand-in (cloud storage SDK): bytes sent so far of a total. */
fun interface IProgressHandler {
    fun onProgress(bytesWritten: Long, totalSize: Long)
}
