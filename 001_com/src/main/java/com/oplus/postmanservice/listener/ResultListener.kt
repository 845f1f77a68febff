package com.oplus.postmanservice.listener

/**
 * Result of an asynchronous HTTP call of OkhttpClient: the response body, or the error.
 */
interface ResultListener {
    fun onResponse(response: String)

    fun onError(e: Exception)
}
