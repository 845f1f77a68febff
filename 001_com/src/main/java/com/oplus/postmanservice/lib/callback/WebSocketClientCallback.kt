/*
 * Callback for WebSocket client events: connection open and close, text or binary messages, and
 * failures.
 */
package com.oplus.postmanservice.lib.callback

import okio.ByteString

interface WebSocketClientCallback {
    fun onOpen()

    fun onClosed()

    fun onReceive(message: String)

    fun onReceive(bytes: ByteString)

    fun onFailure(t: Throwable)
}
