/*
 * Routes each request to the first BaseProtocol in the list whose protocolKey equals the request's
 * command, sharing one DataHandler and protocol version; raw data passes through preRequest first,
 * and no match throws HandleException(-3).
 */
package com.oplus.postmanservice.protocol

import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.exception.HandleException

open class ProtocolInterceptorChain(
    private val interceptors: List<BaseProtocol>,
    private val dataHandler: DataHandler,
    private val protocolVersion: String
) {

    @Throws(HandleException::class)
    fun proceed(data: String) {
        val request = dataHandler.preRequest(data)
        val command = request.toJsonObject().get("command").asString
        proceed(command, request)
    }

    @Throws(HandleException::class)
    open fun proceed(command: String, data: String) {
        for (protocol in interceptors) {
            if (protocol.protocolKey() == command) {
                protocol.handle(data, protocolVersion, dataHandler)
                return
            }
        }
        throw HandleException(-3)
    }

    /**
     * Runs the given protocol directly with empty data, skipping preRequest and key matching.
     */
    fun proceed(protocol : BaseProtocol) {
        protocol.handle("", protocolVersion, dataHandler)
    }
}
