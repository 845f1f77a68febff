/*
 * Pairs a detection id with a flag saying whether it needs a timeout.
 */
package com.oplus.postmanservice.detectrepairengine.detect.history

data class BackgroundDetectionItem(
    val id: String,
    val needTimeOut: Boolean
)
