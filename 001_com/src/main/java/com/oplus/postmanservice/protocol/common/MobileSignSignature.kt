/*
 * Handles mobile_sign_signature. It parses the request with Gson and verifies the signature with
 * SignatureVerifyHelper, in the mode that isIntraNetType derives from the intranet field. It then
 * replies with mobile_sign_result, which carries success or error and the repair-mode flag. The
 * listener hears signatureStart before parsing, and success or fail only after the reply has been
 * sent.
 */
package com.oplus.postmanservice.protocol.common

import com.google.gson.Gson
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.listener.SignatureListener
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper

/**
 * Checks the peer's signature of the challenge that mobile_sign_start handed out; a good one
 * unlocks the signed protocols (see [BaseSignProtocol]).
 */
class MobileSignSignature(private val listener: SignatureListener?) : BaseProtocol {
    override fun protocolKey(): String = COMMAND_MOBILE_SIGN_SIGNATURE

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        listener?.signatureStart()
        Reporter.reportRequestForVerifySign()
        val request = Gson().fromJson(protocol, MobileSignSignatureRequest::class.java)
        val result = SignatureVerifyHelper.verifySignature(
            request.signature, SignatureVerifyHelper.isIntraNetType(request.intranet)
        )
        Log.d(TAG, "verifySignature result = $result")
        Reporter.reportResultForVerifySign(result)
        dataHandler.sendWithPre(
            Response(COMMAND_MOBILE_SIGN_RESULT, protocolVersion).toJsonObject(
                KEY_SIGN_RESULT to if (result) SignatureVerifyHelper.SUCCESS else SignatureVerifyHelper.ERROR,
                KEY_IS_REPAIR_MODE to CommonUtils.isRepairMode()
            ), true
        )
        // These callbacks run after sendWithPre, so the peer's result goes out before the listener
        // reacts; with a null listener the outcome is only sent and reported.
        if (result) listener?.signatureSuccess() else listener?.signatureFail()
    }

    object Reporter {
        fun reportRequestForVerifySign() {
            EventReporter.Builder("start_type", "request_sign").report()
        }

        fun reportResultForVerifySign(result: Boolean) {
            // sign_status is "success" or "error", matching the result in the reply.
            EventReporter.Builder("start_type", "sign_device")
                .setLogMap("sign_status", if (result) "success" else "error").report()
        }
    }

    companion object {
        private const val TAG = "MobileSignSignature"
        private const val COMMAND_MOBILE_SIGN_SIGNATURE = "mobile_sign_signature"
        private const val COMMAND_MOBILE_SIGN_RESULT = "mobile_sign_result"
        private const val KEY_SIGN_RESULT = "sign_result"
        private const val KEY_IS_REPAIR_MODE = "is_repair_mode"
    }
}
