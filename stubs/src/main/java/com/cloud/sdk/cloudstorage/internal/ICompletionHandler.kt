package com.cloud.sdk.cloudstorage.internal

import com.cloud.sdk.cloudstorage.http.ResponseInfo

/** Stand-in (cloud storage SDK): told when one request to the storage server ends. */
interface ICompletionHandler {
    fun complete(info: ResponseInfo, data: ByteArray?)
}
