package com.oplus.postmanservice.protocol.bean

import com.google.gson.annotations.SerializedName

/**
 * Device information, serialized with Gson.
 */
data class DeviceInfo(
    @SerializedName("open_id")
    val openId: String? = null,
    @SerializedName("imei")
    val imei: String? = null,
    @SerializedName("postman_version")
    val postmanVersion: String? = null,
    @SerializedName("local")
    val local: String? = null,
    @SerializedName("model")
    val model: String? = null,
    @SerializedName("release_version")
    val releaseVersion: String? = null,
    @SerializedName("rom_version")
    val romVersion: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("ota_version")
    val otaVersion: String? = null,
    @SerializedName("hardware")
    val hardware: String? = null,
    @SerializedName("prjversion")
    val projectVersion: String? = null,
    @SerializedName("android_v")
    val androidVersion: String? = null,
    @SerializedName("platform")
    val platform: String? = null,
    @SerializedName("romSize")
    val romSize: String? = null,
    @SerializedName("ramSize")
    val ramSize: String? = null,
    @SerializedName("brand")
    val brand: String? = null,
    @SerializedName("device_type")
    val deviceType: String? = null,
    @SerializedName("serial_no")
    val serialNo: String? = null,
    @SerializedName("feature_list")
    val supportedFeatures: List<String>,
    @SerializedName("remove_detect_no")
    var removeDetectNos: List<String>
)
