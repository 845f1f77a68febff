package com.oplus.postmanservice.aftersaledetect

/**
 * the offline detection result
 */
data class OfflineDetectResult(var timeStamp: Long, val result: String)
