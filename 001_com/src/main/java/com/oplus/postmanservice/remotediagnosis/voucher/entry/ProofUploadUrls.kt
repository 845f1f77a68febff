/*
 * Gson model pairing tmp_record_id with the proof_collects list of per-file upload entries.
 */
package com.oplus.postmanservice.remotediagnosis.voucher.entry

import com.google.gson.annotations.SerializedName

data class ProofUploadUrls(
    @SerializedName("tmp_record_id")
    var recordId: String,

    @SerializedName("proof_collects")
    var urls: List<ProofUploadUrl>
)
