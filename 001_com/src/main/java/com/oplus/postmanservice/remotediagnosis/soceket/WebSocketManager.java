/*
 * Keeps one process-wide WebSocket connection and relays its events to callbacks supplied by the
 * caller. connectWebSocket stores the ConnectCallback, reads the server address from shared
 * preferences and asks the shared OkhttpClient to connect with mSocketListener. That listener
 * forwards open and failure to the stored callback and every incoming message to the
 * MessageCallback. setMessageCallback has to be called before the first message arrives, because
 * the listener calls mMessageCallback without a null check. sendMessage and close do nothing until
 * a client exists.
 */
package com.oplus.postmanservice.remotediagnosis.soceket;

import android.text.TextUtils;

import com.oplus.postmanservice.OkhttpClient;
import com.oplus.postmanservice.WebSocketClient;
import com.oplus.postmanservice.listener.SocketListener;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.SharedPrefsUtils;

import java.io.IOException;

import okio.ByteString;

/**
 * WebSocketClient manager
 */
public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WebSocketManager sInstance;
    private WebSocketClient mWebSocketClient;
    private ConnectCallback mConnectCallback;

    private MessageCallback mMessageCallback;

    /**
     * One listener serves every connection; it reads the callback fields when an event fires, so
     * whichever callbacks were set last receive the events.
     */
    private final SocketListener mSocketListener = new SocketListener() {
        @Override
        public void onClosed(int code, String reason) {
            Log.d(TAG, "SOCKET onClosed:" + reason);
        }

        @Override
        public void onOpen() {
            mConnectCallback.onSuccess();
            Log.d(TAG, "SOCKET onOpen");
        }

        @Override
        public void onFailure(Throwable throwable) {
            mConnectCallback.onFailure(throwable);
            Log.d(TAG, "SOCKET onFailure " + throwable.getMessage());
        }

        @Override
        public void onMessage(ByteString byteString) {
            mMessageCallback.onReceive(byteString);
            Log.d(TAG, "SOCKET onMessage: byte");
        }

        @Override
        public void onMessage(String text) throws IOException {
            mMessageCallback.onReceive(text);
            Log.d(TAG, "SOCKET onMessage:" + text);
        }
    };

    private WebSocketManager() {
    }

    /**
     * Get single instance.
     *
     * @return WebSocketManager
     */
    public static WebSocketManager getInstance() {
        if (sInstance == null) {
            synchronized (WebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new WebSocketManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * is webSocket connected
     *
     * @return state
     */
    public boolean isConnected() {
        return mWebSocketClient != null && mWebSocketClient.isConnected();
    }

    /**
     * Connect websocket
     *
     * @param connectCallback connect state callback
     */
    public void connectWebSocket(ConnectCallback connectCallback) {
        Log.d(TAG, "connectWebSocket: ");
        mConnectCallback = connectCallback;
        // Reads the server_address key from the remote_diagnosis preferences; an empty or absent
        // value makes the attempt fail without any network call.
        String serverIp = SharedPrefsUtils.getString("remote_diagnosis",
                ContextUtils.getContext(), "server_address");
        if (!TextUtils.isEmpty(serverIp)) {
            mWebSocketClient = OkhttpClient.Companion.getInstance()
                    .connectWebSocket(serverIp, mSocketListener);
        } else {
            Log.e(TAG, "Get it onFailure!");
            // This failure is reported synchronously, before connectWebSocket returns.
            mConnectCallback.onFailure(new Throwable("server address error"));
        }

    }

    /**
     * Send message to web socket
     *
     * @param msgData message
     */
    public void sendMessage(String msgData) {
        // Messages sent before a client exists are dropped silently.
        if (mWebSocketClient != null) {
            mWebSocketClient.send(msgData);
        }
    }

    /**
     * Set message callback
     *
     * @param messageCallback message callback
     */
    public void setMessageCallback(MessageCallback messageCallback) {
        mMessageCallback = messageCallback;
    }


    /**
     * Close web socket
     */
    public void close() {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
    }
}
