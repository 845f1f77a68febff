/*
 * Gson binds the JSON keys file_key and pre_sign_url to these two mutable string properties.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.google.gson.annotations.SerializedName

data class ProofUploadUrl(
    @SerializedName("file_key")
    var fileKey: String,
    @SerializedName("pre_sign_url")
    var preSignUrl: String
)
