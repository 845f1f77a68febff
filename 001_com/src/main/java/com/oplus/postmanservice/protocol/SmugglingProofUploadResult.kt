/*
 * Builds and sends the result reply for a proof upload. The constructor takes the upload data, and
 * handleCommand turns it into a JSON message sent through Utils.ackToClient, then reports the
 * upload status as an event. From the request JSON it reads only the command name.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.Gson
import com.oplus.postmanservice.eventreport.EventReporter
import com.oplus.postmanservice.remotediagnosis.voucher.entry.ProofUploadUrl
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.utils.Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * [通知Browser]通道上传结果
 */
class SmugglingProofUploadResult(
    private val key: String?,
    private val uploadUrls: List<ProofUploadUrl>?,
    private val uploadStatus: String,
    private val recordId: String?
) : IBaseCmdHandler {

    override fun handleCommand(dataJson: JSONObject?) {
        if (dataJson == null) return
        // Only each upload URL's fileKey is kept, encoded as a JSON array string. For example,
        // keys k1 and k2 become ["k1","k2"], and a null list becomes an empty string rather than
        // [].
        val uploadFileKeysInJson =
            if (uploadUrls != null) Gson().toJson(uploadUrls.map { it.fileKey }) else ""
        val decryKeyInJson = key ?: ""
        // Null key and recordId also become empty strings, so every reply field is present.
        val tmpIdInJson = if (recordId != null) recordId else ""
        val resultData = JSONObject()
        try {
            // A request with command smuggling_proof_upload yields smuggling_proof_upload_result.
            // A request without a command gives just _result, because optString returns an empty
            // string for a missing key.
            resultData.put("command", dataJson.optString("command") + "_result")
            resultData.put(
                KEY_UPLOAD_FILE_KEYS, uploadFileKeysInJson
            )
            resultData.put(KEY_UPLOAD_STATUS, uploadStatus)
            resultData.put(KEY_DEC_KEY, decryKeyInJson)
            resultData.put(KEY_RECORD_ID, tmpIdInJson)
            Utils.ackToClient(resultData, "1")
            // The status is reported unchanged after the reply, inside the same try.
            Reporter.reportUnlockResult(uploadStatus)
        } catch (e: JSONException) {
            Log.e(TAG, "set result json error")
        }
    }

    private object Reporter {

        fun reportUnlockResult(result: String) {
            EventReporter.Builder(
                "prevent_smuggling", "voucher_upload_result"
            ).setLogMap("result", result).report()
        }
    }

    companion object {
        /**
         * [通知Browser]通道上传结果
         */
        private const val COMMAND_SMUGGLING_PROOF_UPLOAD_RESULT =
            "smuggling_proof_upload_result"

        private const val KEY_UPLOAD_FILE_KEYS = "uploadFileKeys"

        private const val KEY_UPLOAD_STATUS = "uploadStatus"

        private const val KEY_DEC_KEY = "decry_key"

        private const val KEY_RECORD_ID = "tmp_record_id"

        private const val TAG = "SmugglingProofUploadResult"
        /**
         * These are status strings a caller can pass as uploadStatus. They reach the client and
         * the event report unchanged.
         */
        const val STATUE_CANCEL = "CANCEL"

        const val STATUE_SUCCESS = "OK"
        const val STATUE_FAIL = "FAIL"
    }
}
