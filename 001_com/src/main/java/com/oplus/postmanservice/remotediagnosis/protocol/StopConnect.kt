/*
 * Tells the peer that the connection is ending by sending a stop_connect frame with no extra
 * fields.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseProtocol

/**
 * stop_connect command
 */
class StopConnect : BaseProtocol {

    companion object {
        private const val COMMAND_STOP_CONNECT = "stop_connect"
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Sending can throw IllegalArgumentException once the link is gone. That case is logged as
        // a warning and swallowed, and any other exception still propagates.
        try {
            dataHandler.sendWithPre(
                Response(
                    COMMAND_STOP_CONNECT,
                    protocolVersion
                ).toJsonObject(), true)
        } catch (e: IllegalArgumentException) {
            //Workaround for send frame after disconnect
            Log.w("DataHandler", "disconnect with:${e.message}")
        }
    }

    /**
     * Returns an empty key rather than the stop_connect command name.
     */
    override fun protocolKey(): String {
        return ""
    }
}
