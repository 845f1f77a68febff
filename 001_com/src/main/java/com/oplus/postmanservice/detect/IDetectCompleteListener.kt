/*
 * Receives batches of diagnosis results; cancel and finish do nothing by default.
 */
package com.oplus.postmanservice.detect

interface IDetectCompleteListener<T> {
    fun onComplete(result: List<T>)
    fun onCancel() {}
    fun onFinish() {}
}
