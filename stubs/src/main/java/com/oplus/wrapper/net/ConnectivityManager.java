/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.net.ConnectivityManager: the
 * platform's tethering type constants.
 */
package com.oplus.wrapper.net;

public class ConnectivityManager {
    public static final int TETHERING_WIFI = android.net.TetheringManager.TETHERING_WIFI;
}
