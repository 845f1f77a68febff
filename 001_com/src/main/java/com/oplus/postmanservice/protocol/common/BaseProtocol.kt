package com.oplus.postmanservice.protocol.common

import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.exception.HandleException

/**
 * <p>Define the protocol structure.<p>
 * <p>All protocols should implements the interface.<p>
 *
 */
interface BaseProtocol {
    /**
     * Some actions when a protocol coming
     * @param protocol protocol
     * @param protocolVersion protocol version
     * @param dataHandler the implementation of the interface [DataHandler]
     * @throws HandleException handle exception
     */
    @Throws(HandleException::class)
    fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler)

    /**
     * Command key of the protocol, used to define the protocol usage.
     */
    fun protocolKey(): String
}
