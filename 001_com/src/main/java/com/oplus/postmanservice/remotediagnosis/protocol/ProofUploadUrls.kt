/*
 * Gson binds tmp_record_id to recordId and the proof_collects array to a list of ProofUploadUrl.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.google.gson.annotations.SerializedName

data class ProofUploadUrls(
    @SerializedName("tmp_record_id")
    var recordId: String,
    @SerializedName("proof_collects")
    var urls: List<ProofUploadUrl>
)
