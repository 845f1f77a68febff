/*
 * Carries a test ID, result and phenomenon, serialized by Gson under keys testID, res and
 * phenomenon.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import com.google.gson.annotations.SerializedName

data class EngineerRequest(
        @SerializedName("testID")
        val testID: String,
        @SerializedName("res")
        val res:String,
        @SerializedName("phenomenon")
        val phenomenon:String
)
