package com.oplus.postmanservice.detect.realtime.checkitem

/**
 * 检测项抛出的异常
 */
data class DetectionException(val exception: String)
