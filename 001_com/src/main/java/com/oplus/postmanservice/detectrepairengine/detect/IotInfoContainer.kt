package com.oplus.postmanservice.detectrepairengine.detect

import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.detect.result.IotInfoData

/**
 * Gson-mapped pair holding IoT info entries under "iot_info_data" and a status string under
 * "status".
 */
data class IotInfoContainer<T>(@SerializedName("iot_info_data") val data: List<IotInfoData<T>>, @SerializedName(
    "status"
)val status: String)
