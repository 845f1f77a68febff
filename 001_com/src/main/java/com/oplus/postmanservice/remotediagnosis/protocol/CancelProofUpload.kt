/*
 * Binds this protocol handler to the cancel_proof_upload command key that protocolKey reports; the
 * key is public so other code can refer to it.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol

class CancelProofUpload : BaseProtocol {

    companion object {
        const val COMMAND_CANCEL_PROOF_UPLOAD = "cancel_proof_upload"
    }

    override fun protocolKey(): String {
        return COMMAND_CANCEL_PROOF_UPLOAD
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
    }
}
