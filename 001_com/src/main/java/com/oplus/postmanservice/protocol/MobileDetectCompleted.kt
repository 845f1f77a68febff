/*
 * Sends a mobile_detect_result message that adds command and diag_data fields to the stored result
 * string; handle ignores the incoming protocol and version.
 */
package com.oplus.postmanservice.protocol

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.common.BaseProtocol

class MobileDetectCompleted(private val result: String, private val detectDetail: String) :
    BaseProtocol {

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        dataHandler.sendWithPre(
            result.toJsonObject(
                "command" to "mobile_detect_result",
                "diag_data" to detectDetail
            ),
            true
        )
    }

    /**
     * Returns an empty key instead of a command name.
     */
    override fun protocolKey() = ""
}
