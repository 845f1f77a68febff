/*
 * Stand-in for the vendor system-API SDK's com.briberen.sysapi.net.ConnectivityManagerNative:
 * b(type) stops tethering through the platform's TetheringManager (shrunk name as called).
 */
package com.briberen.sysapi.net;

import android.app.ActivityThread;
import android.net.TetheringManager;

import com.briberen.sysapi.utils.exception.UnSupportedOsVersionException;

public class ConnectivityManagerNative {

    public static void b(int type) throws UnSupportedOsVersionException {
        TetheringManager tetheringManager =
                ActivityThread.currentApplication().getSystemService(TetheringManager.class);
        if (tetheringManager == null) {
            throw new UnSupportedOsVersionException("no tethering service");
        }
        tetheringManager.stopTethering(type);
    }
}
