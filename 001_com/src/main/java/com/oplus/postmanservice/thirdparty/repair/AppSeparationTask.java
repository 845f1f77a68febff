/*
 * Launches the activity bound to the multi-app intent action and maps the outcome to SUCCESS or
 * FAILED for the repair listener.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

public class AppSeparationTask extends RepairTask {

    public AppSeparationTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        try {
            Intent intent = new Intent("oplus.intent.action.OPLUS_MULTI_APP");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtils.getContext().startActivity(intent);
            // startActivity returns once the launch is handed off, so SUCCESS does not wait for
            // the screen to appear.
            sendMessage("SUCCESS");
        } catch (ActivityNotFoundException e) {
            // Catching ActivityNotFoundException means a device with no handler reports FAILED
            // rather than ending the task with an exception.
            android.util.Log.i(simpleName, "startActivity  ActivityNotFoundException: " + e.toString());
            sendMessage("FAILED");
        }
    }
}
