/*
 * Stand-in for the vendor system-API SDK's com.briberen.sysapi.net.wifi.WifiManagerNative:
 * a(enable) switches Wi-Fi through the platform's WifiManager (shrunk name as called).
 */
package com.briberen.sysapi.net.wifi;

import android.app.ActivityThread;
import android.net.wifi.WifiManager;

import com.briberen.sysapi.utils.exception.UnSupportedOsVersionException;

public class WifiManagerNative {

    public static boolean a(boolean enable) throws UnSupportedOsVersionException {
        WifiManager wifiManager = ActivityThread.currentApplication().getSystemService(WifiManager.class);
        if (wifiManager == null) {
            throw new UnSupportedOsVersionException("no wifi service");
        }
        return wifiManager.setWifiEnabled(enable);
    }
}
