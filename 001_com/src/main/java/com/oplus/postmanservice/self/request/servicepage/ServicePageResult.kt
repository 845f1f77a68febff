/*
 * Gson-mapped lookup response holding a code, the JSON "url" field stored as msg, and a list of
 * per-id result entries.
 */
package com.oplus.postmanservice.self.request.servicepage

import com.google.gson.annotations.SerializedName

data class ServicePageResult @JvmOverloads constructor(
        @field:SerializedName("code")
        val code: String,

        @field:SerializedName("url")
        val msg: String,

        @field:SerializedName("data")
        val data: List<ServicePageResultData>
)
