/*
 * Pairs the smuggling_proof_upload command string with an IBaseCmdHandler implementation.
 */
package com.oplus.postmanservice.protocol

import org.json.JSONObject

/**
 * [Browser发送]通知通道上传凭证
 */
class SmugglingProofUpload : IBaseCmdHandler {
    override fun handleCommand(dataJson: JSONObject?) {

    }

    companion object {
        /**
         * [Browser发送]通知通道上传凭证
         */
        const val COMMAND_SMUGGLING_PROOF_UPLOAD = "smuggling_proof_upload"

    }
}
