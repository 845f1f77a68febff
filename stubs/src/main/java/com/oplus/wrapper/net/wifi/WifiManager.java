/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.net.wifi.WifiManager: hands on to
 * the hidden members of the platform's android.net.wifi.WifiManager.
 */
package com.oplus.wrapper.net.wifi;

public class WifiManager {
    public static final int WIFI_AP_STATE_ENABLED = android.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED;

    private final android.net.wifi.WifiManager mWifiManager;

    public WifiManager(android.net.wifi.WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public int getWifiApState() {
        return mWifiManager.getWifiApState();
    }

    public void forget(int networkId, android.net.wifi.WifiManager.ActionListener listener) {
        mWifiManager.forget(networkId, listener);
    }

    public void setScanAlwaysAvailable(boolean available) {
        mWifiManager.setScanAlwaysAvailable(available);
    }
}
