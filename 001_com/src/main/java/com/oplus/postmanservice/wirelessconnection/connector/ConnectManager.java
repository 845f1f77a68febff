/*
 * Opens the phone's first, short-lived socket to the PC and sends a verify message carrying the
 * local port and token. The caller stores the PC endpoint with setPcConfig and the local port with
 * setLocalAddress, then calls connectServer. connectServer replaces any live IoClient and runs
 * connectPc on a new thread. Replies reach the MessageCallback; if every attempt fails,
 * ConnectStatus.onConnectTimeout is called from that thread.
 */
package com.oplus.postmanservice.wirelessconnection.connector;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.wirelessconnection.connector.client.IoClient;
import com.oplus.postmanservice.wirelessconnection.connector.client.MessageCallback;
import com.oplus.postmanservice.wirelessconnection.connector.data.ConnectionConfig;
import com.oplus.postmanservice.wirelessconnection.connector.data.MobileInfo;

/**
 * connect manager
 *
 */
public class ConnectManager {
    private static final String TAG = "ConnectManager";

    /**
     * Three attempts, with a one-second pause after each failure, including the last one. With
     * IoClient's 7-second connect timeout the worst case is about 3 × (7 + 1) = 24 seconds before
     * onConnectTimeout.
     */
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_INTERVAL = 1000;

    public final ConnectionConfig config = new ConnectionConfig();

    public IoClient ioClient;

    public ConnectStatus status;

    public ConnectManager(ConnectStatus status) {
        this.status = status;
    }

    /**
     * 尝试连接局域网服务器
     */
    public void connectServer(MessageCallback callback) {
        Log.i(TAG, "connectServer() start");
        // A new client is built from the current config on every call, so setPcConfig must run
        // first. Connecting happens off the caller's thread.
        // A client already disconnected (after a verified first stage) has no connector left.
        if (ioClient != null && ioClient.connector != null) {
            ioClient.disconnect();
        }
        ioClient = new IoClient(config, callback);
        new Thread(this::connectPc).start();
    }

    public void disconnect() {
        // Requires a prior connectServer call; after this, connecting again needs a new
        // connectServer.
        ioClient.disconnect();
    }

    /**
     * socket连接server，如果一次未连接成功，间隔后进行重试，重试用尽则回调超时
     */
    public final void connectPc() {
        for (int i = 0; i < RETRY_COUNT; i++) {
            if (ioClient.connect()) {
                //主动连接pc需要的信息：port、verify、version
                MobileInfo mobileInfo = new MobileInfo();
                // Both values go out as strings; a token that was never set becomes the text null
                // through String.valueOf.
                mobileInfo.setConnectData(String.valueOf(config.getLocalPort()), String.valueOf(config.getToken()));
                mobileInfo.setCommand("connect_wlan_verify");
                mobileInfo.setProtocolVersion(CommonUtils.getVersionName(ContextUtils.getContext()));
                Gson gson = new Gson();
                String message = gson.toJson(mobileInfo);
                // Success returns right after sending, without waiting for the reply, which
                // arrives later on the callback.
                ioClient.send2(message);
                Log.i(TAG, "connectPC() success");
                return;
            }
            try {
                Thread.sleep(RETRY_INTERVAL);
            } catch (InterruptedException e) {
                Log.e(TAG, "connectServer() thread sleep error");
            }
        }

        status.onConnectTimeout();
    }

    /**
     * Only the port is later sent to the PC; the address is just stored in the config.
     */
    public void setLocalAddress(String address, int port) {
        config.setLocalIp(address).setLocalPort(port);
    }

    public void setPcConfig(String host, int port, String token) {
        config.setHost(host)
                .setPort(port)
                .setToken(token);
    }
}
