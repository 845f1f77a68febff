package com.oplus.postmanservice.detect.realtime.checkitem

/**
 * Receives a result string with its list, whose elements may be null.
 */
interface IUserDefinedResultCallback {

    fun onUserResult(result: String, resultList: List<Any?>)
}
