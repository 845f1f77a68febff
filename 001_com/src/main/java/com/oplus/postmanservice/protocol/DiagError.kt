/*
 * Gson model of one diagnosis error, holding its error number.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.annotations.SerializedName

data class DiagError(
    @SerializedName("error_no")
    val errorNo : String = "",
)
