/*
 * Turns off developer options, USB debugging and wireless debugging in the global settings, then
 * reads each switch back and writes it again if it still reads non-zero. It records the outcome in
 * the repair history and reports it through sendMessage. The task counts as a success only when
 * the latest write for each of the three switches returned true.
 */
package com.oplus.postmanservice.stability.background.repair;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

public class RepairAdbDebug extends RepairTask {
    public RepairAdbDebug(Context context, String taskId, HashMap<String, String> params,
                          IRepairListener listener) {
        super(context, taskId, params, listener);
    }

    @Override
    public void execute() {
        // These three writes always run, and their return values stand unless the read-back check
        // below replaces them.
        boolean isDevelopmentSwitchClose = Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        boolean isAdbSwitchClose = Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        boolean isWifiAdbSwitchClose = Settings.Global.putInt(context.getContentResolver(), "adb_wifi_enabled", 0);
        // The switches are read through the resolver from ContextUtils, while every write goes
        // through this task's own context.
        ContentResolver resolver = ContextUtils.getContext().getContentResolver();

        int developSwitch = Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        int adbSwitch = Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0);
        int wifiAdbSwitch = Settings.Global.getInt(resolver, "adb_wifi_enabled", 0);
        Log.d(simpleName, "startRepair: developSwitch = " + developSwitch +
                " adbSwitch = " + adbSwitch + " wifiSwitch = " + wifiAdbSwitch);
        // A switch is written again only if it still reads non-zero, and its flag then takes the
        // result of that retry. For example, if ADB reads 1 and the retry returns true,
        // isAdbSwitchClose becomes true even when the first write returned false.
        if (developSwitch != 0) {
            isDevelopmentSwitchClose = Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        }
        if (adbSwitch != 0) {
            isAdbSwitchClose = Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        }
        if (wifiAdbSwitch != 0) {
            isWifiAdbSwitchClose = Settings.Global.putInt(context.getContentResolver(), "adb_wifi_enabled", 0);
        }
        Log.d(simpleName, "startRepair: isDevelopmentSwitchClose=" + isDevelopmentSwitchClose+
                " isAdbSwitchClose=" + isAdbSwitchClose + " isWifiAdbSwitchClose=" + isWifiAdbSwitchClose);
        // All three flags must be true to log success and save code "0102"; any false flag saves
        // "0101" and reports FAILED.
        if (isDevelopmentSwitchClose && isAdbSwitchClose && isWifiAdbSwitchClose) {
            Log.e(simpleName, "adb debug repair success");
            RepairHistory.saveRepairInfo("0102", "SUCCESS");
            sendMessage("SUCCESS");
        } else {
            Log.e(simpleName, "adb debug repair fail");
            RepairHistory.saveRepairInfo("0101", "FAILED");
            sendMessage("FAILED");
        }
    }
}
