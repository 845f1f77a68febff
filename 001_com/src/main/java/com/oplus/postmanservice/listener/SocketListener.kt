package com.oplus.postmanservice.listener

import java.io.IOException
import okio.ByteString

/**
 * Events of a web socket that WebSocketClient forwards from OkHttp.
 */
interface SocketListener {
    fun onOpen()

    fun onClosed(code: Int, reason: String)

    fun onFailure(throwable: Throwable)

    fun onMessage(bytes: ByteString)

    @Throws(IOException::class)
    fun onMessage(text: String)
}
