/*
 * Repairs an outdated version by opening the OTA app's main screen and reporting SUCCESS or FAILED
 * through sendMessage.
 */
package com.oplus.postmanservice.basicinfo.repair;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

/**
 * 版本更新修复实现类
 */
public class OtaUpdateTask extends RepairTask {
    public OtaUpdateTask(Context context, String actionName,
            HashMap<String, String> allRepairParam, IRepairListener repairListener) {
        super(context, actionName, allRepairParam, repairListener);
    }

    @Override
    public void execute() {
        Intent intent = new Intent();
        intent.setPackage("com.oplus.ota");
        intent.setAction("com.oplus.ota.MAIN");
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first avoids ActivityNotFoundException when the OTA app is absent. SUCCESS
        // means only that the launch was requested.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            sendMessage("SUCCESS");
        } else {
            Log.e(simpleName, "OtaUpdateTask:No application that can handle this link found.");
            sendMessage("FAILED");
        }
    }
}
