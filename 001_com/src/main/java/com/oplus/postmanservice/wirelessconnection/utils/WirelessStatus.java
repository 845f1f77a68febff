/*
 * Lazily created process-wide holder of the wireless connection's port and a volatile status code;
 * isConnected counts any nonzero status as connected, and isConnectSuccess only status 3.
 */
package com.oplus.postmanservice.wirelessconnection.utils;

import com.oplus.postmanservice.common.utils.Log;

/**
 * connect status
 */
public class WirelessStatus {
    public static WirelessStatus instance;
    public int port = 53650;
    public volatile int status;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized WirelessStatus getInstance() {
        if (null == instance) {
            instance = new WirelessStatus();
        }
        return instance;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnected() {
        return 0 != status;
    }

    public boolean isConnectSuccess() {
        return 3 == status;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setStatus(int status) {
        // A status of 3 is never lowered to 2; that call is logged and ignored, so
        // WaitingActivity's setStatus(2) on create leaves an existing 3 in place.
        if (3 == this.status && 2 == status) {
            Log.e("WirelessStatus", "error set status");
        } else {
            this.status = status;
        }
    }
}
