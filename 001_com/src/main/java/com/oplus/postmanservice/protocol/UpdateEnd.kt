/*
 * Sends one update_end response with status "1" and the caller's protocol version, adding no other
 * fields. The incoming protocol text is not used, and protocolKey returns an empty string rather
 * than a command name.
 */
package com.oplus.postmanservice.protocol

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol

class UpdateEnd : BaseProtocol {
    companion object {
        private const val COMMAND_UPDATE_END = "update_end"
    }

    override fun protocolKey(): String {
        return ""
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        dataHandler.sendWithPre(
            Response(
                command = COMMAND_UPDATE_END,
                protocolVersion = protocolVersion,
                status = "1"
            ).toJsonObject(), true
        )
    }
}
