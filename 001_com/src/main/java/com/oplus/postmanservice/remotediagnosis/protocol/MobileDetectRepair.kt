/*
 * Handles the mobile_detect_repair command by only logging the received protocol text under the
 * MobileDetectRepair tag; protocolVersion is not read and nothing is sent back.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol

class MobileDetectRepair : BaseProtocol {

    companion object {
        const val COMMAND_MOBILE_DETECT_REPAIR = "mobile_detect_repair"
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_DETECT_REPAIR
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Log.i("MobileDetectRepair", "protocol = $protocol")
    }
}
