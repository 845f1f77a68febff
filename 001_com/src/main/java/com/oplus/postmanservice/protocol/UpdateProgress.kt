/*
 * Sends one update_progress response with status "1" and a progress field holding the string given
 * to the constructor, so each progress value needs its own instance. The incoming protocol text is
 * not used, and protocolKey returns an empty string.
 */
package com.oplus.postmanservice.protocol

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol

class UpdateProgress(private val progress: String) : BaseProtocol {
    companion object {
        private const val COMMAND_UPDATE_PROGRESS = "update_progress"
        private const val KEY_PROGRESS = "progress"
    }

    override fun protocolKey(): String {
        return ""
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        dataHandler.sendWithPre(
            Response(
                command = COMMAND_UPDATE_PROGRESS,
                protocolVersion = protocolVersion,
                status = "1"
            ).toJsonObject(
                Pair(KEY_PROGRESS, progress)
            ), true
        )
    }
}
