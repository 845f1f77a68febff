/*
 * Sends a detection result to the peer: handle builds a JSON object from the constructor string
 * with command mapped to mobile_detect_result and passes it to sendWithPre.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol

class MobileDetectCompleted(private val result: String) : BaseProtocol {

    override fun protocolKey(): String {
        return ""
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        result.toJsonObject("command" to "mobile_detect_result").let { response ->
            dataHandler.sendWithPre(response, true)
        }
    }
}
