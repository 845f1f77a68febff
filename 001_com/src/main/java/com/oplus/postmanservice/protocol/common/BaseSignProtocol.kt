/*
 * Gates signed protocols. Subclasses call this handle first. When the signature is not verified,
 * it replies with a heart beat result carrying sign_status 0 and then throws, so the subclass
 * never runs its own work.
 */
package com.oplus.postmanservice.protocol.common

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.exception.HandleException
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper

abstract class BaseSignProtocol : BaseProtocol {
    @Throws(HandleException::class)
    override fun handle(
        protocol: String, protocolVersion: String,
        dataHandler: DataHandler
    ) {
        //signature verify
        if (!SignatureVerifyHelper.isVerified()) {
            // The reply goes out before the throw, so the peer learns the sign status even though
            // the command is refused.
            dataHandler.sendWithPre(
                (Response(
                    HeartBeat.COMMAND_HEART_BEAT_RESULT,
                    protocolVersion,
                    "0"
                ).toJsonObject("sign_status" to "0")), true
            )
            throw HandleException(-2)
        } else {
            // Each accepted command resets the verify time.
            SignatureVerifyHelper.resetLastVerifyTime()
        }
    }
}
