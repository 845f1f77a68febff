/*
 * Receives repair result strings and a separate finish notification.
 */
package com.oplus.postmanservice.detect

interface IIotRepairListener {
    fun onRepairResult(result: String)

    fun onFinish()
}
