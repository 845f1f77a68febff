/*
 * Accepts the smuggling_proof_upload command key with a handler that ignores the protocol text and
 * sends nothing back through the data handler.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol

class SmugglingProofUpload() : BaseProtocol {

    companion object {
        const val COMMAND_SMUGGLING_PROOF_UPLOAD = "smuggling_proof_upload"
    }


    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Nothing is done for this command
    }

    override fun protocolKey(): String {
        return COMMAND_SMUGGLING_PROOF_UPLOAD
    }
}
