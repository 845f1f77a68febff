/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.net.NetworkCapabilities: hands on
 * to the hidden members of the platform's android.net.NetworkCapabilities.
 */
package com.oplus.wrapper.net;

public class NetworkCapabilities {
    private final android.net.NetworkCapabilities mCapabilities;

    public NetworkCapabilities(android.net.NetworkCapabilities capabilities) {
        mCapabilities = capabilities;
    }

    /** The SSID of a Wi-Fi network, null when there are no capabilities or no SSID. */
    public String getSsid() {
        return mCapabilities == null ? null : mCapabilities.getSsid();
    }
}
