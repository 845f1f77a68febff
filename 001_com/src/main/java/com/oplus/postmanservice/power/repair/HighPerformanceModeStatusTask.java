/*
 * Repair task that asks the power manager content provider to switch high performance mode off,
 * then checks a system property to decide whether it worked. On every path the outcome is recorded
 * under the high performance repair item in RepairHistory and sent as one SUCCESS or FAILED
 * message.
 */
package com.oplus.postmanservice.power.repair;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.wrapper.os.SystemProperties;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.HashMap;

public class HighPerformanceModeStatusTask extends RepairTask {

    public HighPerformanceModeStatusTask(Context context, String id,
                                        HashMap<String, String> operation, IRepairListener listener) {
        super(context, id, operation, listener);
    }

    @Override
    public void execute() {
        try {
            // modeState 0 is passed to setHighPerformanceMode, and the provider is addressed by
            // the authority parsed from the URI.
            Bundle bundle = new Bundle();
            bundle.putInt("modeState", 0);
            ContextUtils.getContext().getContentResolver()
              .call(UriConverter.parse("content://com.oplus.powermanager").getAuthority(),
              "setHighPerformanceMode", null, bundle);
            String highPerformanceValue = SystemProperties.get("sys.oplus.high.performance");
            // Succeeds only when the property is non-empty and not 1: a value of 0 gives SUCCESS,
            // while 1 or an empty value gives FAILED.
            if (!highPerformanceValue.equals("")
                && Integer.parseInt(highPerformanceValue) != 1) {
                RepairHistory.saveRepairInfo(RepairItem.SYSTEM_PROPERTY_HIGH_PERFORMANCE,
                    "SUCCESS");
                sendMessage("SUCCESS");
            } else {
                Log.e(simpleName, "HighPerformanceModeStatus repair fail");
                RepairHistory.saveRepairInfo(RepairItem.SYSTEM_PROPERTY_HIGH_PERFORMANCE, "FAILED");
                sendMessage("FAILED");
            }
        } catch (Exception e) {
            Log.e(simpleName, "HighPerformanceModeStatus repair exception: " + e.toString());
            RepairHistory.saveRepairInfo(RepairItem.SYSTEM_PROPERTY_HIGH_PERFORMANCE, "FAILED");
            sendMessage("FAILED");
        }
    }
}
