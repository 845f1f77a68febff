/*
 * Groups background detection items under a name and a class prefix.
 */
package com.oplus.postmanservice.detectrepairengine.detect.history

data class BackgroundDetection(
    val name: String,
    val classPrefix: String,
    val detectionIdList: List<BackgroundDetectionItem>
)
