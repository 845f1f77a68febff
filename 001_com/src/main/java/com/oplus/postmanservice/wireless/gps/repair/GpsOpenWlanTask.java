/*
 * When a WifiManager is available, calls a native Wi-Fi helper and turns on always-available
 * scanning through a wrapped manager, then records SUCCESS in the repair history and sends it to
 * the listener.
 */
package com.oplus.postmanservice.wireless.gps.repair;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.briberen.sysapi.net.wifi.WifiManagerNative;
import com.briberen.sysapi.utils.exception.UnSupportedOsVersionException;

import java.util.HashMap;

public class GpsOpenWlanTask extends RepairTask {
    public GpsOpenWlanTask(Context context, String sTask, HashMap<String, String> mParams,
                           IRepairListener listener) {
        super(context, sTask, mParams, listener);
    }

    @Override
    public void execute() {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // With no WifiManager, both steps inside are skipped, but the task still records and
        // reports SUCCESS below.
        if (wifiManager != null) {
            try {
                WifiManagerNative.a(true);
            } catch (UnSupportedOsVersionException e) {
                Log.w(simpleName, "setWifiEnabled error " + e);
            }
            com.oplus.wrapper.net.wifi.WifiManager wrappedWifiManager =
                    new com.oplus.wrapper.net.wifi.WifiManager(wifiManager);
            // The wrapper is built from the same WifiManager checked above, so it is never given a
            // null manager.
            wrappedWifiManager.setScanAlwaysAvailable(true);
        }
        RepairHistory.saveRepairInfo("0208", "SUCCESS");
        sendMessage("SUCCESS");
    }
}
