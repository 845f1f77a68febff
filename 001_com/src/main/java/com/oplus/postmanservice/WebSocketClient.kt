/*
 * Receives OkHttp WebSocket events, tracks whether the socket is open and forwards each event and
 * message to a SocketListener. The socket handle is stored only in onOpen, so sends must wait for
 * that callback. Closing, whether from the peer or through close, calls AesKeyUtils.clearKey().
 */
package com.oplus.postmanservice

import android.util.Log
import com.oplus.postmanservice.listener.SocketListener
import com.oplus.postmanservice.protocol.security.AesKeyUtils
import java.io.IOException
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketClient(private val mSocketListener: SocketListener) : WebSocketListener() {
    companion object {
        private const val TAG = "WebSocketClient"

        private const val NORMAL_CLOSE_CODE = 1000
    }

    private lateinit var mWebSocket: WebSocket
    /**
     * Set true in onOpen and false in onClosed, onFailure and close; close uses it to skip closing
     * a socket that never opened.
     */
    private var mIsConnect = false

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        AesKeyUtils.clearKey()
        mIsConnect = false
        mSocketListener.onClosed(code, reason)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        mIsConnect = true
        mWebSocket = webSocket
        mSocketListener.onOpen()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        mIsConnect = false
        mSocketListener.onFailure(t)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        mSocketListener.onMessage(bytes)
    }

    @Throws(IOException::class)
    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        mSocketListener.onMessage(text)
    }

    /**
     * send string
     */
    fun send(message: String) {
        // Logs the boolean returned by OkHttp's send, which is false when the message could not be
        // queued, for example after the socket started closing.
        Log.d(TAG, "SOCKET send function returned: ${mWebSocket.send(message)}")
    }

    /**
     * send byte
     */
    fun send(message: ByteString) {
        mWebSocket.send(message)
    }

    /**
     * socket state
     */
    fun isConnected(): Boolean {
        return mIsConnect
    }

    /**
     * close
     */
    fun close() {
        AesKeyUtils.clearKey()
        // Code 1000 is the normal-closure status; the flag is cleared right away instead of
        // waiting for onClosed.
        if (mIsConnect) {
            mWebSocket.close(NORMAL_CLOSE_CODE, "client close")
        }
        mIsConnect = false
    }

}
