/*
 * Upload outcome states: finished, failed with a code and message, or still pending.
 */
package com.oplus.postmanservice.remotediagnosis.ui.voucher

sealed class Result {
    object Success : Result()
    data class Error(val code: Int, val msg: String) : Result()
    object Wait : Result()
}
