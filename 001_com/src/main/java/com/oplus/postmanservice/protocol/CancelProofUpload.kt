/*
 * Pairs the cancel_proof_upload command string with an IBaseCmdHandler implementation.
 */
package com.oplus.postmanservice.protocol

import org.json.JSONObject

/**
 * [Browser发送]取消当前上传凭证流程
 */
class CancelProofUpload : IBaseCmdHandler {
    override fun handleCommand(dataJson: JSONObject?) {
    }

    companion object {
        /**
         * [Browser发送]取消当前上传凭证流程
         */
        const val COMMAND_CANCEL_PROOF_UPLOAD = "cancel_proof_upload"
    }
}
