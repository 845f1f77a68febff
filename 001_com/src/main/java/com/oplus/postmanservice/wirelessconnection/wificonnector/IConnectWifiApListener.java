/*
 * Callbacks reporting a successful Wi-Fi access point connection or an error code.
 */
package com.oplus.postmanservice.wirelessconnection.wificonnector;

/**
 * wifi connect listener
 */
public interface IConnectWifiApListener {
    void onWifiApConnected();

    void onWifiApError(int errorCode);
}
