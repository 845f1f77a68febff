/*
 * Gson maps the JSON fields file_key and pre_sign_url onto this pair.
 */
package com.oplus.postmanservice.remotediagnosis.voucher.entry

import com.google.gson.annotations.SerializedName

data class ProofUploadUrl(
    @SerializedName("file_key")
    var fileKey: String,

    @SerializedName("pre_sign_url")
    var preSignUrl: String
)
