/*
 * Stand-in for the vendor compat library's ServiceManagerNative: hands on to the platform's
 * android.os.ServiceManager.
 */
package com.oplus.compat.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerNative {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
