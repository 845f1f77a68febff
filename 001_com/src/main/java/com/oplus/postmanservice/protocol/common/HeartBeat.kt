/*
 * Answers the peer's heart beat with a heart beat result that reports whether the signature is
 * currently verified, without the signature gate that signed handlers use.
 */
package com.oplus.postmanservice.protocol.common

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper

/**
 * Handle the message from ITOP to check if the data transfer is fine.
 */
class HeartBeat : BaseProtocol {
    override fun handle(
        protocol: String, protocolVersion: String,
        dataHandler: DataHandler
    ) {
        // Unlike BaseSignProtocol, an unverified state does not throw here; it is only reported as
        // sign_status 0.
        val verified =
            SignatureVerifyHelper.isVerified()
       // The third argument is "1" here, while BaseSignProtocol's rejection reply uses "0".
       val hbRes = Response(
                COMMAND_HEART_BEAT_RESULT,
                protocolVersion,
                "1"
            )
        dataHandler.sendWithPre(
            hbRes.toJsonObject("sign_status" to
                    if (verified) "1" else "0"), true
        )
    }

    override fun protocolKey(): String {
        return COMMAND_HEART_BEAT
    }

    companion object {
        const val COMMAND_HEART_BEAT = "heart_beat"
        const val COMMAND_HEART_BEAT_RESULT = "heart_beat_result"
        const val KEY_SIGN_STATUS = "sign_status"
    }
}
