package com.oplus.postmanservice.lib

import com.oplus.postmanservice.OkhttpClient
import com.oplus.postmanservice.lib.callback.WebSocketClientCallback
import com.oplus.postmanservice.listener.SocketListener
import okio.ByteString

/**
 * A web socket that hands its events to a WebSocketClientCallback. The socket itself is the
 * app's OkhttpClient web socket (com.oplus.postmanservice.WebSocketClient); this class adds
 * reconnecting: a reconnect tries up to the given number of times and reports only its result,
 * not the events of its attempts.
 */
class WebSocketClient(private val mCallback: WebSocketClientCallback) {

    fun interface ReconnectCallback {
        fun onResult(success: Boolean)
    }

    private class Reconnect(val address: String, var triesLeft: Int, val result: ReconnectCallback)

    private var mSocket: com.oplus.postmanservice.WebSocketClient? = null

    /** Counts the sockets opened; events of an older socket are ignored. */
    private var mGeneration = 0
    private var mReconnect: Reconnect? = null

    @Synchronized
    fun connectWebSocket(address: String) {
        mSocket?.close()
        mReconnect = null
        open(address)
    }

    @Synchronized
    fun reconnectWebSocket(address: String, times: Int, result: ReconnectCallback) {
        mSocket?.close()
        mReconnect = Reconnect(address, times, result)
        open(address)
    }

    /** Sends on the open socket; a socket that never opened (its connect failed) sends nothing. */
    @Synchronized
    fun send(message: String) {
        mSocket?.takeIf { it.isConnected() }?.send(message)
    }

    @Synchronized
    fun close() {
        mReconnect = null
        mGeneration++
        mSocket?.close()
        mSocket = null
    }

    private fun open(address: String) {
        val generation = ++mGeneration
        mSocket = OkhttpClient.instance.connectWebSocket(address, Listener(generation))
    }

    private inner class Listener(private val generation: Int) : SocketListener {
        override fun onOpen() {
            val reconnect: Reconnect?
            synchronized(this@WebSocketClient) {
                if (generation != mGeneration) return
                reconnect = mReconnect
                mReconnect = null
            }
            if (reconnect != null) reconnect.result.onResult(true) else mCallback.onOpen()
        }

        override fun onFailure(throwable: Throwable) {
            var failed: Reconnect? = null
            synchronized(this@WebSocketClient) {
                if (generation != mGeneration) return
                val reconnect = mReconnect
                if (reconnect != null) {
                    reconnect.triesLeft--
                    if (reconnect.triesLeft > 0) {
                        open(reconnect.address)
                        return
                    }
                    mReconnect = null
                    failed = reconnect
                }
            }
            val result = failed?.result
            if (result != null) result.onResult(false) else mCallback.onFailure(throwable)
        }

        override fun onClosed(code: Int, reason: String) {
            if (generation == mGeneration) mCallback.onClosed()
        }

        override fun onMessage(bytes: ByteString) {
            if (generation == mGeneration) mCallback.onReceive(bytes)
        }

        override fun onMessage(text: String) {
            if (generation == mGeneration) mCallback.onReceive(text)
        }
    }
}
