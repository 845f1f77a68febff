/*
 * Answers with a mobile_detect_repair_result response whose result field is a one-element JSON
 * array holding the data string from the constructor, parsed as a JSON object.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import android.text.TextUtils
import com.google.gson.JsonArray
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol

class MobileDetectRepairResult(private val data: String) : BaseProtocol {

    companion object {
        private const val KEY_RESULT = "result"
        const val COMMAND_MOBILE_DETECT_REPAIR_RESULT = "mobile_detect_repair_result"
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_DETECT_REPAIR_RESULT
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // An empty data string skips the whole reply, so the peer gets no response at all in that
        // case.
        if (!TextUtils.isEmpty(data)) {
            val resultArray = JsonArray().apply {
                add(data.toJsonObject())
            }

            // The reply reuses the request's protocolVersion and this handler's own key, so it
            // matches the version the peer sent.
            val response = Response(
                protocolKey(),
                protocolVersion,
                null
            )

            dataHandler.sendWithPre(
                response.toJsonObject(
                        KEY_RESULT to resultArray
                ),
                true)
        }
    }
}
