/*
 * Opens the system notification center screen as a repair step. It reports SUCCESS once the launch
 * call returns, or FAILED when no activity matches the intent.
 */
package com.oplus.postmanservice.thirdparty.repair;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.util.HashMap;

public class AppNotificationTask extends RepairTask {

    public AppNotificationTask(Context context, String taskname, HashMap<String, String> params, IRepairListener repairListener) {
        super(context, taskname, params, repairListener);
    }

    @Override
    public void execute() {
        try {
            Intent intent = new Intent();
            // The explicit package and class target means only that exact component can answer; if
            // it is not installed, startActivity throws ActivityNotFoundException.
            intent.setClassName("com.oplus.notificationmanager", "com.oplus.notificationmanager.NotificationCenterActivity");
            // NEW_TASK allows starting from a context that is not an activity; the launch uses
            // ContextUtils.getContext(), not the constructor's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtils.getContext().startActivity(intent);
            sendMessage("SUCCESS");
        } catch (ActivityNotFoundException e) {
            android.util.Log.i(simpleName, "startActivity  ActivityNotFoundException: " + e.toString());
            sendMessage("FAILED");
        }
    }
}
