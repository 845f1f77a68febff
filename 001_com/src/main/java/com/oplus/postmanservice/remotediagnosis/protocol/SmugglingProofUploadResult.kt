/*
 * Sends the outcome of a proof upload to the web client and logs it as an event. The constructor
 * fixes every value to send. handle ignores the incoming text, builds one result frame and then
 * reports the record id and status through Reporter.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol

/**
 * response to the web client about the proof upload result
 */
class SmugglingProofUploadResult(
    private val key: String?,
    private val uploadUrls: List<ProofUploadUrl>?,
    private val uploadStatus: String,
    private val recordId: String?,
) : BaseProtocol {

    companion object {
        private const val COMMAND_SMUGGLING_PROOF_UPLOAD_RESULT = "smuggling_proof_upload_result"
        private const val KEY_UPLOAD_FILE_KEYS = "uploadFileKeys"
        private const val KEY_UPLOAD_STATUS = "uploadStatus"
        private const val KEY_DEC_KEY = "decry_key"
        private const val KEY_RECORD_ID = "tmp_record_id"

        /**
         * Status strings offered for uploadStatus; handle sends whatever string it was given
         * without checking it against these.
         */
        const val STATUE_SUCCESS = "OK"
        const val STATUE_CANCEL = "CANCEL"
        const val STATUE_FAIL = "FAIL"
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Null inputs become empty strings, so every key is present. uploadFileKeys holds only
        // each upload's fileKey, serialized as JSON text, or an empty string when uploadUrls is
        // null.
        val json = Response(COMMAND_SMUGGLING_PROOF_UPLOAD_RESULT, protocolVersion, "1")
            .toJsonObject(
                KEY_UPLOAD_FILE_KEYS to (uploadUrls?.map { it.fileKey }?.toJson() ?: ""),
                KEY_UPLOAD_STATUS to uploadStatus,
                KEY_DEC_KEY to (key ?: ""),
                KEY_RECORD_ID to (recordId ?: ""),
            )
        dataHandler.sendWithPre(json, true)
        // The event is reported after the send, and a null record id is reported as an empty
        // string.
        Reporter.reportUnlockResult(recordId ?: "", uploadStatus)
    }

    override fun protocolKey(): String {
        return COMMAND_SMUGGLING_PROOF_UPLOAD_RESULT
    }


    object Reporter {
        fun reportUnlockResult(recordId: String?, result: String) {
            EventReporter.Builder("prevent_smuggling", "voucher_upload_result")
                .setLogMap("result", result)
                .setLogMap("unique_id", recordId)
                .report()
        }
    }
}
