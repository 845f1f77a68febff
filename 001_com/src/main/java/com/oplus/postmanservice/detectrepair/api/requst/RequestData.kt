/*
 * Pairs an integer detect type with a string payload, under Gson keys detectType and data.
 */
package com.oplus.postmanservice.detectrepair.api.requst

import com.google.gson.annotations.SerializedName

data class RequestData(
        @SerializedName("detectType")
        val detectType: Int,
        @SerializedName("data")
        val data: String,
)
