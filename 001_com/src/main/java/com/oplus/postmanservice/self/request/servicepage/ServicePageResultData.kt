/*
 * Gson-mapped entry for one requested id, giving its url and whether that id is supported.
 */
package com.oplus.postmanservice.self.request.servicepage

import com.google.gson.annotations.SerializedName

data class ServicePageResultData @JvmOverloads constructor(
        @field:SerializedName("id")
        val id: String,

        @field:SerializedName("url")
        val url: String,

        @field:SerializedName("isSupported")
        val isSupported: Boolean
)
