/*
 * Stand-in for the vendor framework wrapper com.oplus.wrapper.os.ServiceManager: hands on to the
 * platform's android.os.ServiceManager.
 */
package com.oplus.wrapper.os;

import android.os.IBinder;

public class ServiceManager {

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }

    public static IBinder checkService(String name) {
        return android.os.ServiceManager.checkService(name);
    }
}
