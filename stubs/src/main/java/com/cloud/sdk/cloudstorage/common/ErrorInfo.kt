package com.cloud.sdk.cloudstorage.common

import com.cloud.sdk.cloudstorage.http.ResponseInfo

/** Stand-in (cloud storage SDK): a failure that the SDK itself reports, by code and message. */
class ErrorInfo(code: Int, message: String?) :
    ResponseInfo(code, HashMap(), null, "", "", "", -1, 0, 0, message ?: "") {

    /** Wraps a failed response; its text keeps the inner code. */
    constructor(code: Int, cause: ResponseInfo) : this(code, cause.toString())
}
