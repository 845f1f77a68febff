/*
 * Runs a calibration by launching a diagnostic activity in another package with a fixed index,
 * then waits for that package to report back through the engineer-result listener. execute
 * registers this task with callbackManager only once the launch succeeds. onResult reacts only to
 * the same index: it turns the reported text into SUCCESS or FAILED, sends it and unregisters, so
 * each launch yields one report.
 */
package com.oplus.postmanservice.sensor.repair;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.engineer.IEngineerResultListener;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

public class AlertSliderCalibrationTask extends RepairTask implements IEngineerResultListener {

    public AlertSliderCalibrationTask(Context context, String id, HashMap<String, String> params, IRepairListener callback) {
        super(context, id, params, callback);
    }

    @Override
    public void execute() {
        Intent intent = new Intent();
        final ComponentName componentName = new ComponentName("com.oplus.engineermode",
                "com.oplus.engineermode.diagnostic.DiagnosticMainActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("index", "150201");
        intent.putExtra("isFromField", true);
        CommonUtils.addLaunchedApp("com.oplus.engineermode");
        try {
            // If the activity is missing, FAILED is sent and the early return skips registration,
            // so no later onResult can send a second result.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(simpleName, "startRepair error ", e);
            sendMessage("FAILED");
            return;
        }
        callbackManager.registerListener(this);
    }

    @Override
    public void onResult(String index, String result, String reserve) {
        // Results for other indices are ignored and leave the listener registered; a null result,
        // or one without "SUCCESS" such as "FAIL", maps to FAILED.
        if ("150201".equals(index)) {
            boolean resultFlag;
            if (result != null) {
                resultFlag = result.contains("SUCCESS");
            } else {
                resultFlag = false;
            }
            sendMessage(resultFlag ? "SUCCESS" : "FAILED");
            callbackManager.unregisterListener(this);
        }
    }
}
