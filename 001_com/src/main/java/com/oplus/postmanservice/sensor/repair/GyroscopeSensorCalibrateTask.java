/*
 * Calibrates a sensor by starting a diagnostic activity in another package with a fixed index,
 * then turns the index-matched result from the engineer-result listener into SUCCESS or FAILED.
 * Registration with callbackManager happens only after startActivity returns. onResult unregisters
 * right after sending, so each run reports once, and the listener is not registered at all when
 * the launch fails.
 */
package com.oplus.postmanservice.sensor.repair;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.engineer.IEngineerResultListener;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

public class GyroscopeSensorCalibrateTask extends RepairTask implements IEngineerResultListener {

    private static final String TAG = "GyroscopeSensorCalibrate";

    public GyroscopeSensorCalibrateTask(Context context, String id, HashMap<String, String> params, IRepairListener callback) {
        super(context, id, params, callback);

    }

    @Override
    public void execute() {
        Log.i(TAG, "Start");
        // The 100 ms pause blocks whatever thread calls execute, and it comes before the launch is
        // built.
        SystemClock.sleep(100);
        Intent intent = new Intent();
        final ComponentName componentName = new ComponentName("com.oplus.engineermode",
                "com.oplus.engineermode.diagnostic.DiagnosticMainActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("index", "150112");
        CommonUtils.addLaunchedApp("com.oplus.engineermode");
        try {
            // On a missing activity, FAILED is sent and the return skips registration, so onResult
            // is never attached.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startRepair error ", e);
            sendMessage("FAILED");
            return;
        }
        callbackManager.registerListener(this);
    }

    @Override
    public void onResult(String index, String result, String reserve) {
        // Other indices send nothing and keep the listener registered; null or text without
        // "SUCCESS" counts as FAILED.
        if ("150112".equals(index)) {
            boolean resultFlag;
            if (result != null) {
                resultFlag = result.contains("SUCCESS");
            } else {
                resultFlag = false;
            }
            Log.e(TAG, "Repair Result: " + (resultFlag ? "SUCCESS" : "FAILED"));
            sendMessage(resultFlag ? "SUCCESS" : "FAILED");

            callbackManager.unregisterListener(this);
        }
    }
}
