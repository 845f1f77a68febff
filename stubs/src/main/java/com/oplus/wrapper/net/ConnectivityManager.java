/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.net.ConnectivityManager: the
 * platform's tethering type constants, and stopTethering handed on to the platform's
 * ConnectivityManager.
 */
package com.oplus.wrapper.net;

public class ConnectivityManager {
    public static final int TETHERING_WIFI = android.net.TetheringManager.TETHERING_WIFI;

    private android.net.ConnectivityManager manager;

    public ConnectivityManager(android.net.ConnectivityManager manager) {
        this.manager = manager;
    }

    public void stopTethering(int type) {
        manager.stopTethering(type);
    }
}
