/*
 * Repair task that asks the system, through the wrapper ConnectivityManager, to stop Wi-Fi
 * tethering, then records and reports the outcome. The outcome is "SUCCESS" whenever the
 * WifiManager service was obtained, whatever state the hotspot reports afterwards. A null
 * WifiManager or any exception gives "FAILED". Each path first saves the result in RepairHistory
 * under HOT_SPOT_DETECTION and then calls sendMessage with the same text.
 */
package com.oplus.postmanservice.heat.repair;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

public class DetectionHotSpotTask extends RepairTask {
    public DetectionHotSpotTask(Context context, String taskId, HashMap<String, String> params, IRepairListener listener) {
        super(context, taskId, params, listener);
    }

    @Override // com.oplus.postmanservice.repair.RepairTask
    public void execute() {
        try {
            WifiManager wifimanager = (WifiManager) ContextUtils.getContext().getSystemService(Context.WIFI_SERVICE);
            com.oplus.wrapper.net.wifi.WifiManager wrappedWifiManager = new com.oplus.wrapper.net.wifi.WifiManager(wifimanager);
            ConnectivityManager connectivityManager = (ConnectivityManager) ContextUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            com.oplus.wrapper.net.ConnectivityManager wrappedConnectivityManager = new com.oplus.wrapper.net.ConnectivityManager(connectivityManager);
            boolean apEnabled = false;
            // This logs the literal false before the stop request, not the actual hotspot state.
            Log.i(this.simpleName, "关闭热点:" + false);
            // The stop request runs before wifimanager is checked for null. An exception thrown
            // here ends in the catch block and reports "FAILED".
            wrappedConnectivityManager.stopTethering(com.oplus.wrapper.net.ConnectivityManager.TETHERING_WIFI);
            if (wifimanager != null) {
                // The state is read after the stop request, so ENABLED here means the hotspot was
                // still reported on. It only changes the logged value, not the result.
                if (wrappedWifiManager.getWifiApState() == com.oplus.wrapper.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED) {
                    apEnabled = true;
                }
                Log.i(this.simpleName, "关闭热点:" + apEnabled);
                Log.e(this.simpleName, "wifi repair success");
                RepairHistory.saveRepairInfo(RepairItem.HOT_SPOT_DETECTION, "SUCCESS");
                sendMessage("SUCCESS");
                return;
            }
            Log.e(this.simpleName, "wifi repair fail");
            RepairHistory.saveRepairInfo(RepairItem.HOT_SPOT_DETECTION, "FAILED");
            sendMessage("FAILED");
        } catch (Exception e) {
            Log.e(this.simpleName, "wifi repair exception: ", e);
            RepairHistory.saveRepairInfo(RepairItem.HOT_SPOT_DETECTION, "FAILED");
            sendMessage("FAILED");
        }
    }
}
