/*
 * Gathers detect results in one shared JSON array and wraps them, with device info, the current
 * time in milliseconds and the detect type, into a JSON detail string. addToTotalResult and
 * clearTotalResult are synchronized on this object. totalResult and getDetectDetail read the array
 * without that lock.
 */
package com.oplus.postmanservice.protocol.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.protocol.bean.DeviceInfo
import com.oplus.postmanservice.protocol.common.MobileInfo

object UnifyResultStructure {

    private const val MOBILE_RECORD_RESULT = "mobile_record_result"

    @Volatile
    private var mUploadResult = JsonArray()

    /**
     * The getter turns a stored null into an empty string and keeps it, so reads never return
     * null.
     */
    var DETECT_TYPE: String? = null
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }

    @JvmStatic
    val totalResult: JsonArray
        get() = mUploadResult

    @JvmStatic
    @Synchronized
    fun addToTotalResult(json: JsonObject?) {
        mUploadResult.add(json)
    }

    @JvmStatic
    @Synchronized
    fun clearTotalResult() {
        // Replaces the array rather than emptying it, so an array already obtained from
        // totalResult keeps its old entries.
        mUploadResult = JsonArray()
    }

    @JvmStatic
    fun getDetectDetail() = DetectDetail(
            DetectData(MOBILE_RECORD_RESULT, mUploadResult, "1".toInt()),
            MobileInfo.getDeviceInfo(),
            System.currentTimeMillis().toString(), DETECT_TYPE).toJson()

    data class DetectDetail(
            @SerializedName("detect_result") val detectResult: DetectData,
            @SerializedName("device_info") val deviceInfo: DeviceInfo,
            @SerializedName("diagnosis_time") val diagnosisTime: String,
            @SerializedName("diagnostician_type") val diagnosticianType: String?,
    )

    data class DetectData(
            @SerializedName("command") val command: String,
            @SerializedName("diag_data") val diagData: JsonArray,
            @SerializedName("status") val status: Int,
    )
}
