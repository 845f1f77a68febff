/*
 * Replies with a prepare_log_result message carrying the stored auth_id and the result string
 * given at construction, sent through sendWithPre.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol

/**
 * result is sent unchanged; the CONFIRM_ constants name four codes: agree, disagree, timeout and
 * failure to start capture.
 */
class PrepareLogResult(val result: String) : BaseProtocol {
    companion object {
        private const val KEY_RESULT = "result"
        private const val COMMAND_OPEN_LOG_CONFIRM = "prepare_log_result"

        private const val KEY_AUTH_ID = "authId"
        const val CONFIRM_AGREE = "0"
        const val CONFIRM_DISAGREE = "1"
        const val CONFIRM_TIMEOUT = "2"
        const val CONFIRM_START_CATCH_FAIL = "3"
    }

    override fun protocolKey(): String {
        return ""
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        ContextUtils.getContext().let { ctx ->
            val response = Response(COMMAND_OPEN_LOG_CONFIRM, protocolVersion)
            // auth_id is read from what PrepareLog saved under remote_diagnosis and sent under the
            // key authId; if nothing was stored, an empty string is sent instead.
            response.toJsonObject(
                KEY_AUTH_ID to SharedPrefsUtils.getString(
                    ctx,
                    "remote_diagnosis",
                    "auth_id",
                    ""
                ),
                KEY_RESULT to result
            ).let { response ->
                dataHandler.sendWithPre(response, true)
            }
        }
    }
}
