/*
 * Gson-mapped error record with snake_case JSON keys; errorItem defaults to null, so callers can
 * pass only the code and info.
 */
package com.oplus.postmanservice.communication.service

import com.google.gson.annotations.SerializedName

data class DetectExceptionData (
    @SerializedName("error_code")
    val errorCode:String?,
    @SerializedName("error_info")
    val errorInfo:String?,
    @SerializedName("error_item")
    val errorItem:String?= null
) {
    companion object {
        const val FRAME_ERROR_TYPE_COMMAND_ERROR = "detect_frame_error_2"
    }
}
